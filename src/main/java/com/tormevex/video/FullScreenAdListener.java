/*
 * Callback interface through which FullScreenAd reports failure, display and dismissal.
 */
package com.tormevex.video;

public interface FullScreenAdListener {
	void onFullScreenAdFailed(String message);
	void onFullScreenAdShow();
	void onFullScreenAdDismiss();
}
