/*
 * Maps an InLine section of an ad and serves it both through VastAdData and through its own
 * getters. AdSystem, AdTitle, Impression and Creatives are required, so a successful parse always
 * has them; the other parts are optional and null when missing.
 */
package com.amazon.avod.ads.parser.vast;

import com.google.common.collect.Lists;

import java.net.URI;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

/**
 * Captures the information of a VastAd that has an inline section.
 */
public class VastInline implements VastAdData {
    @Element(name = "AdSystem")
    private VastAdSystem mAdSystem;

    @Element(name = "AdTitle")
    private String mAdTitle;

    @ElementList(entry = "Survey", inline = true, required = false)
    private List<URI> mSurvey;

    @ElementList(entry = "Error", inline = true, required = false)
    private List<URI> mErrors;

    @ElementList(entry = "Impression", inline = true)
    private List<VastImpression> mImpressions;

    @ElementList(name = "Creatives", entry = "Creative")
    private List<VastInlineCreative> mCreatives;

    @Element(name = "Description", required = false)
    private String mDescription;

    @Element(name = "Advertiser", required = false)
    private String mAdvertiser;

    @Element(name = "Pricing", required = false)
    private VastPricing mPricing;

    public VastAdSystem getAdSystem() {
        return mAdSystem;
    }

    public String getAdTitle() {
        return mAdTitle;
    }

    /**
     * Returns the VastImpression objects together with their ids; getImpressions gives only their
     * URIs.
     */
    public List<VastImpression> getImpression() {
        return mImpressions;
    }

    public List<VastInlineCreative> getCreatives() {
        return mCreatives;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getAdvertiser() {
        return mAdvertiser;
    }

    public VastPricing getPricing() {
        return mPricing;
    }

    public List<URI> getSurvey() {
        return mSurvey;
    }

    /* (non-Javadoc)
     * @see com.amazon.avod.ads.parser.vast.VastAdData#getErrors()
     */
    @Override
    public List<URI> getErrors() {
        // Error is optional, so this returns null, not an empty list, when the ad has no Error
        // elements.
        return mErrors;
    }

    /* (non-Javadoc)
     * @see com.amazon.avod.ads.parser.vast.VastAdData#getImpressions()
     */
    @Override
    public List<URI> getImpressions() {
        // Impression is a required list, so mImpressions is non-null here. A new list is built on
        // each call and keeps document order; for example, two Impression elements give a
        // two-element list of their URIs.
        final List<URI> impressions = Lists.newArrayListWithCapacity(mImpressions.size());
        for (final VastImpression impression : mImpressions) {
            impressions.add(impression.getUri());
        }
        
        return impressions;
    }
}
