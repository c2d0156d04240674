/*
 * Wraps a parsed VAST companion-ads group, turning each listed companion into a CreativeCompanion
 * that shares this group's parent node and HTTP client. The group's required setting and an inline
 * flag chosen by the caller are kept alongside that list.
 */
package com.amazon.avod.ads.api;

import com.amazon.avod.ads.api.internal.AdCreativeHolderNode;
import com.amazon.avod.ads.http.AdHttpClient;
import com.amazon.avod.ads.parser.vast.VastCompanion;
import com.amazon.avod.ads.parser.vast.VastCompanionAds;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Represents an Ad companion creatives list within an Ad as defined by the VAST
 * specification, meant to wrap all defined Companions in an Ad group.
 */
public class CreativeCompanionAds {
    
    private final AdCreativeHolderNode mParent;
    private final AdHttpClient mHttpClient;
    private final VastCompanionAds.AdsRequired mAdsRequired;
    private final boolean mInline;
    private final List<CreativeCompanion> mCompanions;
    
    public CreativeCompanionAds(final AdCreativeHolderNode parent,
            final AdHttpClient httpClient,
            final VastCompanionAds companionAds,
            final boolean inline) {
        mCompanions = Lists.newLinkedList();
        mParent = Preconditions.checkNotNull(parent);
        mHttpClient = Preconditions.checkNotNull(httpClient);
        Preconditions.checkNotNull(companionAds);
        
        mInline = inline;
        // When the parsed group gives no required value, none is used instead, so getAdsRequired
        // never returns null.
        mAdsRequired = Optional.fromNullable(companionAds.getRequired()).or(VastCompanionAds.AdsRequired.none);
        // A group with no companions leaves the list empty rather than null. Otherwise companions
        // keep their parsed order.
        if (companionAds.getCompanions() != null) {
            for (VastCompanion companion : companionAds.getCompanions()) {
                mCompanions.add(new CreativeCompanion(mParent, mHttpClient, companion));
            }
        }
    }
    
    public VastCompanionAds.AdsRequired getAdsRequired() {
        return mAdsRequired;
    }
    
    public boolean isDisplayable() {
        // Displayability comes only from the inline flag passed in, not from whether any companion
        // has a resource.
        return mInline;
    }
    
    @Nonnull
    public List<CreativeCompanion> getCompanions() {
        // Returns the internal list itself, so a caller's changes to it show up here.
        return mCompanions;
    }

}
