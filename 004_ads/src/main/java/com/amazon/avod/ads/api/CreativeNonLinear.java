package com.amazon.avod.ads.api;

import com.amazon.avod.ads.api.internal.AdInfoNode;
import com.amazon.avod.ads.http.AdHttpClient;
import com.amazon.avod.ads.parser.vast.VastInlineNonLinear;
import com.amazon.avod.ads.parser.vast.VastWrapperNonLinear;
import com.google.common.base.Preconditions;

import java.net.URI;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Public API class for a single Non-Linear VAST Creative.
 */
public class CreativeNonLinear {
    
    /**
     * Gives access to the ad node used to send click beacons to the parent ads.
     */
    private final @Nonnull CreativeNonLinearAds mParent;
    private final @Nonnull AdHttpClient mHttpClient;
    private final @Nonnull VastWrapperNonLinear mWrapperNonLinear;
    private final @Nullable VastInlineNonLinear mInlineNonLinear;
    private final @Nullable Resource mResource;

    /**
     * @param httpClient HTTP client used to send beacons
     * @param parent Non Linear ad group that this Non Linear creative belongs to.
     * @param parserObject If the object is a Wrapper, {@link #isDisplayable()} will always return false.
     *            {@link #getResource()} will not be usable.
     */
    public CreativeNonLinear(final @Nonnull AdHttpClient httpClient, final @Nonnull CreativeNonLinearAds parent,
            final @Nonnull VastWrapperNonLinear parserObject) {
        mParent = Preconditions.checkNotNull(parent);
        mHttpClient = Preconditions.checkNotNull(httpClient);
        // The wrapper view is kept for every instance. Size, scaling and click tracking are read
        // from it, so they work for Wrapper and InLine creatives alike.
        mWrapperNonLinear = Preconditions.checkNotNull(parserObject);
        // Only an InLine non-linear has a resource and click-through. For a Wrapper, both stay
        // null.
        if (parserObject instanceof VastInlineNonLinear) {
            mInlineNonLinear = (VastInlineNonLinear) parserObject;
            // Resource throws for any type other than static, iframe or HTML, so such an InLine
            // creative cannot be built.
            mResource = new Resource(mInlineNonLinear.getResource());
        } else {
            mInlineNonLinear = null;
            mResource = null;
        }
    }

    /**
     * Check if THIS is something that can be displayed to the user, or
     * if it is a <Wrapper>, in which case it is not.
     *
     * @return true if {@link #getResource()} will be non-null.
     */
    public boolean isDisplayable() {
        return (mInlineNonLinear != null);
    }    
    
    /**
     * @return Width for the application to use when displaying the Non Linear Ad, or null if the width was not specified.
     */
    public @Nullable Integer getWidth() {
        return mWrapperNonLinear.getWidth();
    }
    /**
     * @return Height for the application to use when displaying the Non Linear Ad, or null if the height was not specified.
     */
    public @Nullable Integer getHeight() {
        return mWrapperNonLinear.getHeight();
    }
    /**
     * @return Expanded Width for the application to use when displaying the Non Linear Ad, or null if the Expanded width was not specified.
     */
    public @Nullable Integer getExpandedWidth() {
        return mWrapperNonLinear.getExpandedWidth();
    }
    /**
     * @return Expanded Height for the application to use when displaying the Non Linear Ad, or null if the Expanded height was not specified.
     */
    public @Nullable Integer getExpandedHeight() {
        return mWrapperNonLinear.getExpandedHeight();
    }
    /**
     * @return true if the ad is scalable, or null if the scalability wasn't specified
     */
    public @Nullable Boolean isScalable() {
        return mWrapperNonLinear.isScalable();
    }
    /**
     * @return true if the ad has to maintain its aspect ratio when scaling, or null if the aspect ratio wasn't specified
     */
    public @Nullable Boolean isMaintainAspectRatio() {
        return mWrapperNonLinear.isMaintainAspectRatio();
    }
    /**
     * @return the minimum appropriate Duration that should be suggested to the client, or
     *      null if no suggested duration was specified.
     */
    public @Nullable Duration getMinimumSuggestedDuration() {
        // A new Duration is built on each call.
        return (mWrapperNonLinear.getMinSuggestedDuration() == null) ? null : new Duration(mWrapperNonLinear.getMinSuggestedDuration());
    }

    /**
     * @return URI to be used if the user clicks through the non linear ad, or null if there is no clickthrough URI.
     *      Make sure to call {@link #isDisplayable()} first, as this fails if the creative is not displayable.
     */
    public @Nullable URI getClickThroughUri() {
        // For a Wrapper this throws NullPointerException instead of returning null. A null return
        // therefore always means an InLine creative without a click-through.
        Preconditions.checkNotNull(mInlineNonLinear);
        return mInlineNonLinear.getNonLinearClickThrough();
    }

    /**
     * @return the {@link Resource} object to use to display the non linear ad.
     *      Make sure to call {@link #isDisplayable()} first, as this fails if the creative is not displayable.
     */
    public @Nullable Resource getResource() {
        // For an InLine creative, mResource is never null, because the constructor always builds
        // it.
        Preconditions.checkNotNull(mInlineNonLinear);
        return mResource;
    }
    
    /**
     * Call each of the <NonLinearClickTracking> URIs of this creative and of the matching creatives of the parents.
     * @param playHead the current play head position
     * @param assetUri the URI of the asset being played
     * @throws AdNetworkException
     */
    public void sendClickThroughEvent(final Duration playHead, final URI assetUri)
            throws AdNetworkException {

        // This creative's own click tracking is sent first, then that of the non-linear creatives
        // of each parent ad.
        internalSendClickThroughEvent(playHead, assetUri);
        /* After executing event on THIS, execute for each of the parents of THIS... */
        mParent.getAdInfoNode().callOnParentsAndThrow(new AdInfoNode.ThrowingParentCaller<AdNetworkException>() {
            @Override
            public void call(final AdInfoNode node) throws AdNetworkException {
                // Skipping this creative's own ad node keeps its beacons from being sent twice.
                if ((node != mParent.getAdInfo()) && (node.getCreativeHolder() != null)) {
                    for (CreativeNonLinearAds nonLinear : node.getCreativeHolder().getNonLinearCreatives()) {
                        // Every non-linear creative in every non-linear group of a parent ad is
                        // beaconed, with no matching against this one.
                        for (CreativeNonLinear creativeNonLinear : nonLinear.getNonLinearAds()) {
                            creativeNonLinear.internalSendClickThroughEvent(playHead, assetUri);
                        }
                    }
                }
            }
        });
    }

    private void internalSendClickThroughEvent(final Duration playHead, final URI assetUri)
            throws AdNetworkException {
        // A null list means no click tracking. An exception from one beacon stops the rest.
        if (mWrapperNonLinear.getNonLinearClickTracking() != null) {
            for (final URI clickTracking : mWrapperNonLinear.getNonLinearClickTracking()) {
                mHttpClient.sendVastBeacon(clickTracking, playHead, assetUri);
            }
        }
    }
}
