package com.ixderia.sgsdk.tgsdklib.ad;

/**
 * Stand-in for the ad-mediation host's ad listener.
 */
public interface ITGADListener {
    void onShowSuccess(String name);

    void onShowFailed(String name, String error);

    void onADClose(String name);
}
