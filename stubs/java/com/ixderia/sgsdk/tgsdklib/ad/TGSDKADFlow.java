package com.ixderia.sgsdk.tgsdklib.ad;

/**
 * Stand-in for the ad-mediation host's price flow; the adapters return no flow.
 */
public class TGSDKADFlow {
    public static class AdFlow {
    }
}
