/*
 * Turns a package-added broadcast into a download-service request by reading the installed package
 * name from the intent data and sending it to DownloadService under ACTION_PKG_ADD.
 */
package com.tormevex.video;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

class PackageAddedHandler {
	public static void handlePackageAdded(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			String packageName = null;
			Uri data = intent.getData();
			if (data != null) {
				packageName = data.getSchemeSpecificPart();
			}
			if (packageName != null) {
				// getSchemeSpecificPart of "package:com.example" is already "com.example"; if a
				// colon is still present, only the text after the first one is kept, so
				// "x:com.example" becomes "com.example".
				if (packageName.contains(":")) {
					packageName = packageName.subSequence(
							packageName.indexOf(":") + 1, packageName.length())
							.toString();
				}
				// The service reads the name back under the key "pkg".
				Bundle b = new Bundle();
				b.putString("pkg", packageName);
				DownloadService.actionDownloadService(context, DownloadService.ACTION_PKG_ADD, b);
			}

		}
	}
}
