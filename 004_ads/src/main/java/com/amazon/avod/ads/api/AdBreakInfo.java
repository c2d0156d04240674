package com.amazon.avod.ads.api;

import com.amazon.avod.ads.api.internal.AdDocument;
import com.amazon.avod.ads.http.AdHttpClient;
import com.amazon.avod.ads.parser.vmap.VmapAdBreak;
import com.amazon.avod.ads.parser.vmap.VmapTracking;
import com.amazon.avod.ads.parser.vmap.VmapTrackingEventType;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Represents a playback range on the streaming asset in which some Ad is expected to
 * be shown. The AdBreakInfo by default is empty of any AdInfo displayable elements,
 * and must be resolved upon a call to {@link #retrieveAdInfo()}.
 * 
 * Events can be sent to AdInfo servers regarding the progress of the AdBreak, including
 * whether or not it was ultimately displayed or not. 
 * 
 * This object is, as such, a convenience class which encapsulates the various parts
 * of an AdBreak to allow for easy playback.  
 */
public class AdBreakInfo {
    private final AdHttpClient mHttpClient;
    private final VmapAdBreak mInnerAdBreak;
    private final Offset mOffset;
    private final Duration mRepeatInterval;

    /**
     * The only non-final field. It stays null until retrieveAdInfo resolves it or the test
     * constructor supplies one. Once set it is never replaced, because retrieveAdInfo does nothing
     * while it is non-null.
     */
    private AdDocument mDocument;
    
    /**
     * Constructor.
     * 
     * @param vmapAdBreak The AdBreak this object represents
     * @param adHttpClient The HTTP Client to use for communications with the Ad servers.
     */
    public AdBreakInfo(final VmapAdBreak vmapAdBreak,
            final AdHttpClient adHttpClient) {
        // Starts with no document, so getAdPod and getAdBuffet throw IllegalStateException until
        // retrieveAdInfo has succeeded.
        this(vmapAdBreak, adHttpClient, null);
    }
    
    /**
     * Full Constructor, visible for testing, which allows an initial AdDocument
     * to be supplied.
     * 
     * @param vmapAdBreak The AdBreak this object represents
     * @param adHttpClient The HTTP Client to use for communications with the Ad servers.
     * @param vastDocument The initial AdDocument to represent as part of this AdBreak.
     */
    @VisibleForTesting
    AdBreakInfo(final VmapAdBreak vmapAdBreak,
            final AdHttpClient adHttpClient,
            final AdDocument vastDocument) {
        // The break and the client are required, and a null fails here with NullPointerException.
        // vastDocument may be null.
        mInnerAdBreak = Preconditions.checkNotNull(vmapAdBreak);
        mHttpClient = Preconditions.checkNotNull(adHttpClient);
        mDocument = vastDocument;
        // The offset is built once from the break's time offset, so getOffset always returns this
        // same instance.
        mOffset = new Offset(mInnerAdBreak.getTimeOffset());
        // repeatAfter is optional. When it is absent the interval is kept as null rather than a
        // zero Duration, and getRepeatInterval reports null as no repeat.
        if (mInnerAdBreak.getRepeatAfter() != null) {
            mRepeatInterval = new Duration(mInnerAdBreak.getRepeatAfter());
        } else {
            mRepeatInterval = null;
        }
    }
    
    /**
     * @return The point in the streaming asset after which this Ad Break could be
     *         shown, if a linear Ad break. 
     */
    @Nonnull
    public Offset getOffset() {
        return mOffset;
    }
    
    /**
     * @return True if it is possible that the underlying document's AdInfo 
     *         could contain an linear Ad.
     */
    public boolean hasLinear() {
        return mInnerAdBreak.getBreakType().hasLinear();
    }
    /**
     * @return True if it is possible that the underlying document's AdInfo 
     *         could contain an nonlinear Ad.
     */
    public boolean hasNonLinear() {
        return mInnerAdBreak.getBreakType().hasNonLinear();
    }
    /**
     * @return True if it is possible that the underlying document's AdInfo 
     *         could contain an display-type Ad.
     */
    public boolean hasDisplay() {
        return mInnerAdBreak.getBreakType().hasDisplay();
    }
    
    /**
     * @return The name of the AdBreak, or null if none is defined.
     */
    @Nullable
    public String getId() {
        return mInnerAdBreak.getBreakId();
    }
    
    /**
     * Null if no repeat interval is defined, otherwise a valid time duration.
     * 
     * @return The length of time from the time this Ad Break was shown to 
     *         the next time it can be shown.
     */
    @Nullable
    public Duration getRepeatInterval() {
        return mRepeatInterval;
    }
    
    /**
     * @return Whether or not the Ad Info delivered by this AdBreakInfo, if any, 
     *         can be shown with other Creatives.
     */
    public boolean allowMultipleAds() {
        return mInnerAdBreak.getAdSource() != null && mInnerAdBreak.getAdSource().getAllowMultipleAds();
    }
    
    /**
     * Sends an event to the AdInfo server specifying some occurred event
     * in the AdBreak.
     * 
     * @param eventType to choose events from as defined in the VMAP 
     *        specification
     * @throws AdNetworkException exception on network error
     */
    public void sendEvent(final VmapTrackingEventType eventType) throws AdNetworkException {
        // Sends one beacon per tracking entry of the given type, in list order, and sends nothing
        // if none match. A network failure ends the loop, so later matching entries are not sent.
        for (VmapTracking event : mInnerAdBreak.getTrackingEvents()) {
            if (event.getEventType() == eventType) {
                mHttpClient.sendVmapBeacon(event.getUri());
            }
        }
    }
    
    /**
     * Sends an Error event to the AdInfo server, specifying an AdBreakErrorCode
     * from the list of defined errors.  The error method is sent whenever a fatal error 
     * occurs in a system component that is desired to be reported to the AdInfo 
     * server.
     * 
     * @param code The VMAP-defined error code for the problem
     * @param systemCode The system-specific error message to report along
     *                   with the error code.
     *                   
     * @throws AdNetworkException exception on network error
     */
    public void sendError(final AdBreakErrorCode code,
            final String systemCode) throws AdNetworkException {
        // Only error-type entries are used. The code and systemCode are handed to the client with
        // each beacon.
        for (VmapTracking event : mInnerAdBreak.getTrackingEvents()) {
            if (event.getEventType() == VmapTrackingEventType.error) {
                mHttpClient.sendVmapBeacon(event.getUri(), code, systemCode);
            }
        }
    }

    /**
     * @return AdPod The Ad Pod defined within the underlying AdInfo document, or 
     *         null if the document doesn't contain one. 
     */
    @Nullable
    public AdInfo getAdPod() {
        // Throws IllegalStateException before resolution. A resolved document can still return
        // null here.
        Preconditions.checkState(mDocument != null, "Document has not been resolved.");
        return mDocument.getAdPod(); 
    }
    
    /**
     * @return The list of displayable Ad Infos defined withing the underlying
     *         AdInfo document. The document must have been resolved.
     */
    @Nonnull
    public List<? extends AdInfo> getAdBuffet() {
        Preconditions.checkState(mDocument != null, "Document has not been resolved.");
        return mDocument.getAdBuffet();
    }
    
    /**
     * @return true if no AdDocument has been resolved yet
     */
    public boolean hasUnresolvedDocument() {
        return mDocument == null;
    }
    
    /**
     * Requests the underlying AdInfo document for the Ad Break, which contains the
     * definition of what Ads can be shown during this Ad Break.
     * 
     * @throws AdParsingException exception on document parsing error
     * @throws AdNetworkException exception on network error 
     */
    public void retrieveAdInfo() throws AdParsingException, AdNetworkException {
        // Resolves at most once. Inline VAST data takes precedence over an ad tag URI. With no ad
        // source, or with neither inside it, the document stays null and nothing is thrown, so
        // callers should check hasUnresolvedDocument afterwards.
        if (mDocument == null && mInnerAdBreak.getAdSource() != null) {
            if (mInnerAdBreak.getAdSource().getVastData() != null) {
                mDocument = new AdDocument(mHttpClient, mInnerAdBreak.getAdSource().getVastData().getVastDocument());
            } else if (mInnerAdBreak.getAdSource().getAdTagURI() != null) {
                // Only this branch fetches over the network. If it throws, mDocument stays null
                // and a later call tries again.
                mDocument = AdDocument.retrieveAdDocument(mHttpClient, mInnerAdBreak.getAdSource().getAdTagURI().getUri());
            }
        }
    }
    
    @Override
    public String toString() {
        // Reports only whether a document is resolved, not its contents.
        return MoreObjects.toStringHelper(getClass())
                .add("Document resolved", mDocument != null)
                .add("Offset", mOffset.toString())
                .add("Repeat Interval", mRepeatInterval).toString();
    }
}
