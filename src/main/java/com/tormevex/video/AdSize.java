/*
 * Maps numeric ad-size codes to pixel width and height, and picks a size code from
 * Device.device_width for banners, interstitials and splash ads. Codes outside 1 to 9, including
 * Size_NA, give 0 by 0. Each picker returns the largest candidate no wider than the screen, or its
 * smallest candidate when the screen is narrower than all of them.
 */
package com.tormevex.video;

/**
 * 广告尺寸定义
 */
public final class AdSize {
    static final int Size_NA = -1;
    public static final int Size_320X50 = 1;
    public static final int Size_480X75 = 2;
    public static final int Size_640X100 = 3;
    public static final int Size_728X90 = 4;
    public static final int Size_960X150 = 5;
    public static final int Size_300X250 = 6;
    public static final int Size_600X500 = 7;
    public static final int Size_960X640 = 8;
    public static final int Size_1024X768 = 9;

    /**
     * Pairs with getAdHeight and uses the same codes.
     */
    public static final int getAdWidth(int adSize) {
        int width;
        switch (adSize) {
        case Size_320X50:
            width = 320;
            break;
        case Size_480X75:
            width = 480;
            break;
        case Size_640X100:
            width = 640;
            break;
        case Size_728X90:
            width = 728;
            break;
        case Size_960X150:
            width = 960;
            break;
        case Size_300X250:
            width = 300;
            break;
        case Size_600X500:
            width = 600;
            break;
        case Size_960X640:
            width = 960;
            break;
        case Size_1024X768:
            width = 1024;
            break;
        default:
            width = 0;
            break;
        }
        return width;
    }

    public static final int getAdHeight(int adSize) {
        int height;
        switch (adSize) {
        case Size_320X50:
            height = 50;
            break;
        case Size_480X75:
            height = 75;
            break;
        case Size_640X100:
            height = 100;
            break;
        case Size_728X90:
            height = 90;
            break;
        case Size_960X150:
            height = 150;
            break;
        case Size_300X250:
            height = 250;
            break;
        case Size_600X500:
            height = 500;
            break;
        case Size_960X640:
            height = 640;
            break;
        case Size_1024X768:
            height = 768;
            break;
        default:
            height = 0;
            break;
        }
        return height;
    }

    /**
     * 根据屏幕宽度获取合适的插屏广告尺寸
     * 
     * @return
     */
    public static int getFixInterstitial() {
        // value is always value2 + 300, so the test only asks whether the screen is at least 600
        // wide: 720 gives Size_600X500 and 480 gives Size_300X250.
        int bannerWidth = Device.device_width;
        int value = bannerWidth - 300;
        int result = Size_300X250;
        int value2 = bannerWidth - 600;
        if (value2 >= 0 && value > value2) {
            value = value2;
            result = Size_600X500;
        }
        return result;
    }

    /**
     * Widths of 1024 or more give Size_1024X768, and anything narrower gives Size_960X640.
     */
    public static int getFixSplash() {
        int bannerWidth = Device.device_width;
        int value = bannerWidth - 960;
        int result = Size_960X640;
        int value2 = bannerWidth - 1024;
        if (value2 >= 0 && value > value2) {
            value = value2;
            result = Size_1024X768;
        }
        return result;
    }

    /**
     * 根据屏幕宽度获取合适的广告尺寸
     * 
     * @return
     */
    public static int getFixAdBanner() {
        // Each candidate is wider than the last, so value > value2 holds whenever value2 >= 0. A
        // width of 720 passes 480 and 640 but fails 728, giving Size_640X100.
        int bannerWidth = Device.device_width;
        int value = bannerWidth - 320;
        int result = Size_320X50;

        int value2 = bannerWidth - 480;
        if (value2 >= 0 && value > value2) {
            value = value2;
            result = Size_480X75;
        }

        value2 = bannerWidth - 640;
        if (value2 >= 0 && value > value2) {
            value = value2;
            result = Size_640X100;
        }

        value2 = bannerWidth - 728;
        if (value2 >= 0 && value > value2) {
            value = value2;
            result = Size_728X90;
        }

        value2 = bannerWidth - 960;
        if (value2 >= 0 && value > value2) {
            value = value2;
            result = Size_960X150;
        }
        return result;
    }
}
