package com.ixderia.sgsdk.tgsdklib.ad;

/**
 * Stand-in for the ad-mediation host's ad request: its type and scene.
 */
public class TGSDKADConfig {
    public enum TGAdType {
        TGAdType3rdInteract,
        TGAdType3rdAward
    }

    public TGAdType type;
    public String scene;

    public TGSDKADConfig(TGAdType type, String scene) {
        this.type = type;
        this.scene = scene;
    }
}
