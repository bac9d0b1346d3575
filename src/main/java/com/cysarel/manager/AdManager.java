/*
 * Keeps one process-wide, lock-guarded set of ad resources and answers lookups on it by full id or
 * by base id, the id with its uid suffix removed by AdResource.stripUid. Every public method
 * synchronizes on the single instance, so adds, removals and scans never interleave. Lookups scan
 * the whole set and return the first match in hash-set order, or null when nothing matches.
 */
package com.cysarel.manager;

import android.text.TextUtils;

import com.cysarel.constants.StatusCode;
import com.cysarel.model.AdInfo;
import com.cysarel.model.AdResource;

import java.util.HashSet;
import java.util.Set;

public class AdManager {

    /**
     * AdResource does not override equals or hashCode, so the set compares by identity and two
     * resources with the same id are both kept.
     */
    private Set<AdResource> adResources = new HashSet<>();
    private static AdManager instance = null;

    private AdManager() {
    }

    /**
     * Creates the instance on the first call; being synchronized, concurrent first calls still
     * share one instance.
     */
    public static synchronized AdManager getInstance() {
        if (instance == null)
            instance = new AdManager();

        return instance;
    }

    public synchronized AdInfo getInfo(String adId) {
        for (AdResource adResource : adResources) {
            if (TextUtils.equals(adId, adResource.getId())) {
                return adResource.getInfo();
            }
        }

        return null;
    }

    public synchronized void addResource(AdResource adResource) {
        if (adResource != null) {
            adResources.add(adResource);
        }
    }

    public synchronized boolean removeResource(String adId) {
        AdResource adResource = findResource(adId);
        // Returns false when no resource has this id.
        return null != adResource && adResources.remove(adResource);
    }

    public synchronized AdResource findResource(String adId) {
        for (AdResource adResource : adResources) {
            if (TextUtils.equals(adId, adResource.getId())) {
                return adResource;
            }
        }

        return null;
    }

    /**
     * Matches the id after its uid suffix is removed, and only resources whose state is
     * StatusCode.PRELOAD_FINISHED.
     */
    public synchronized AdResource findLoadedResource(String adId) {
        // Ids without the "_2uid_" separator strip to an empty string, so they match here only
        // when adId is empty too.
        for (AdResource adResource : adResources) {
            if (TextUtils.equals(adId, AdResource.stripUid(adResource.getId()))
                    && adResource.getState() == StatusCode.PRELOAD_FINISHED)
                return adResource;
        }

        return null;
    }

    /**
     * Counts every resource that shares the base id, whatever its state; e.g. "a_2uid_x" and
     * "a_2uid_y" give 2 for "a".
     */
    public synchronized int countResources(String adId) {
        int count = 0;
        for (AdResource adResource : adResources) {
            if (TextUtils.equals(adId, AdResource.stripUid(adResource.getId()))) {
                count++;
            }
        }

        return count;
    }
}
