package com.cysarel;

import com.cysarel.manager.AdManager;
import com.cysarel.model.AdResource;

/**
 * Gives the registered resources their state after a preload, and keeps the delay before the next
 * try after a failed one.
 */
public class AdStatusManager {

    private static AdStatusManager instance;
    private int reloadDelay;

    private AdStatusManager() {
    }

    public static synchronized AdStatusManager getInstance() {
        if (instance == null) {
            instance = new AdStatusManager();
        }
        return instance;
    }

    public void notifyStatus(String adId, int code) {
        AdResource adResource = AdManager.getInstance().findResource(adId);
        if (adResource != null) {
            adResource.setState(code);
        }
    }

    public void setReloadDelay(int reloadDelay) {
        this.reloadDelay = reloadDelay;
    }
}
