/*
 * Supplies the adapter version string, 1.8.0, for its Baiyun subclass.
 */
package com.ixderia.sgsdk.adsdk;

import com.ixderia.sgsdk.tgsdklib.ad.ITGSDKAD;

public abstract class TGSDKADBaiyunVersion implements ITGSDKAD {
    public String version() {
        return "1.8.0";
    }
}
