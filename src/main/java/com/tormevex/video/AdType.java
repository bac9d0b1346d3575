/*
 * Integer codes for the ad_type request field; AdBanner sends AD_BANNER, 2.
 */
package com.tormevex.video;

public class AdType {
    
    /**
     * 激励广告
     */
    public static final int REWARD_VIDEO = 1;
    /**
     * 按钮广告
     */
    public static final int AD_BANNER = 2;
    /**
     * 插屏广告
     */
    public static final int AD_INTERSTITIAL =3;
    /**
     * 全屏广告
     */
    public static final int AD_FULLSCREEN =4;

}
