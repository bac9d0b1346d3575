package com.tormevex.video;

/**
 * 手机广告监听
 */
public interface AdBannerListener {
    /**
     * 广告发生了问题
     * 
     * @param error
     */
    public void onAdError(String error);

    /**
     * 广告显示了
     * @param tag
     */
    public void onAdShow(Object tag);

    /**
     * 该广告被点击了
     */
    public void onAdClick();
    
}
