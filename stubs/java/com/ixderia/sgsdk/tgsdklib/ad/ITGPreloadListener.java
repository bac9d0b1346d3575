package com.ixderia.sgsdk.tgsdklib.ad;

/**
 * Stand-in for the ad-mediation host's listener type of that name; the adapters only keep it.
 */
public interface ITGPreloadListener {
}
