package com.amazon.avod.ads.api;

import com.amazon.avod.ads.api.internal.AdNode;

import java.util.List;

import javax.annotation.Nullable;

/**
 * Represents a series of related AdInfo elements specified by a server response.
 * This is a convenience class that aggregates a series of Ads, creatives, media
 * files, and their relationships together to provide to the user.
 * 
 * This interface is the base of all other Ad definitions in the library. It encapsulates
 * essential elements of AdInfo.
 */
public interface AdInfo extends AdNode {
    /**
     * @return Whether this AdInfo represents several AdInfo instances under a single
     *         AdPod wrapper or simply a standalone Ad.
     */
    boolean isAdPod();
        
    
    /**
     * @return A list of all valid AdInfo elements. This can be empty if none are
     *         defined.
     */
    List<AdInfo> getDisplayableAds();
    
    /**
     * @return An identifier specified by the AdInfo server, or null if none
     *         is defined.
     */
    @Nullable
    String getAdId();
}
