package com.amazon.avod.ads.api;

import com.amazon.avod.ads.api.internal.AdCreativeHolderNode;
import com.amazon.avod.ads.api.internal.AdInfoNode;
import com.amazon.avod.ads.http.AdHttpClient;
import com.amazon.avod.ads.parser.vast.VastTracking;
import com.amazon.avod.ads.parser.vast.VastTrackingEventType;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.net.URI;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Represents a user-specified media instance to be consumed by the end user.
 * Multiple Creative instances can be defined for the same Ad Information object.
 */
public abstract class Creative {
    /**
     * The events collected by getTimeBasedBeacons. start and complete are not included, even
     * though Beacon has default offsets for them.
     */
    private static final Set<VastTrackingEventType> TIME_BASED_EVENTS =
            Sets.newHashSet(VastTrackingEventType.firstQuartile,
                            VastTrackingEventType.midpoint,
                            VastTrackingEventType.thirdQuartile,
                            VastTrackingEventType.progress);

    /**
     * Its parent is the AdInfoNode whose hierarchy is visited when tracking events are sent or
     * collected.
     */
    private final AdCreativeHolderNode mParent;
    private final AdHttpClient mHttpClient;
    private final List<VastTracking> mTrackingEvents;
            
    /*
     * Constructor.
     * 
     * @param parent The parent node in the hierarchy of AdInfo objects, 
     *               representing a single AdInfo element of the underlying
     *               XML tree.
     * @param httpClient An HTTP client to use for communicating with the server,
     *                   specifically for the purpose of sending tracking events
     *                   for this Creative.
     * @param trackingEvents A list of tracking events defined for this Creative
     *                       object.
     */
    protected Creative(final AdCreativeHolderNode parent,
                                final AdHttpClient httpClient,
                                final List<VastTracking> trackingEvents) {
        // Stored without null checks. CreativeCompanion checks parent and client before calling
        // this.
        mParent = parent;
        mHttpClient = httpClient;
        mTrackingEvents = trackingEvents;
    }
    
    /**
     * Sends an AdInfo Tracking Event to the AdInfo specification.  The beacon at
     * load time will have specified a VastTrackingEventType, which will specify
     * which event corresponds to the current beacon instance.
     * 
     * @param eventType The type of event 
     * @param accumulatedPlayTime
     *            Net duration of time player has accumulated during playback of
     *            ad
     * @param streamURI
     *            Asset URI specifying the actual media object presently being
     *            streamed
     * @throws AdNetworkException exception on network error
     */
    public void sendTrackingEvent(final VastTrackingEventType eventType,
            final Duration accumulatedPlayTime,
            final URI streamURI) throws AdNetworkException {
        // For every node that callOnParentsAndThrow visits, this sends each matching tracking
        // event of every creative of this type, not only this creative's. One call can therefore
        // fire several beacons.
        AdInfoNode.ThrowingParentCaller<AdNetworkException> caller = new AdInfoNode.ThrowingParentCaller<AdNetworkException>() {
            @Override
            public void call(final AdInfoNode parent) throws AdNetworkException {
                // A node without a creative holder contributes nothing and is skipped rather than
                // failing.
                if (parent == null || parent.getCreativeHolder() == null) {
                    return;
                }
                
                List<Creative> thisCreativeType = parent.getCreativeHolder().getCreatives(getCreativeType());
                
                // An AdNetworkException from one send leaves call() at once, so the remaining
                // matches in that node are not sent.
                for (Creative sourceCreative : thisCreativeType) {
                    for (VastTracking event : sourceCreative.getTrackingEvents()) {
                        if (event.getEventType() == eventType) {
                            getHttpClient().sendVastBeacon(event.getUri(), accumulatedPlayTime, streamURI);
                        }
                    }
                }
            }
        };
        
        getAdInfoNode().callOnParentsAndThrow(caller);
    }
    
    /**
     * @return A list of {@link Beacon} instances representing tracking events for
     *         this Creative that are time-based.  Time-based events are: firstQuartile,
     *         midpoint, thirdQuartile, progress
     */
    public List<Beacon> getTimeBasedBeacons() {
        // Filled across every node visited, in visit order. An empty list means no time-based
        // tracking was found. Each Beacon uses this creative's client, even for events taken from
        // another creative.
        final List<Beacon> outputList = Lists.newLinkedList();
        
        AdInfoNode.ParentCaller caller = new AdInfoNode.ParentCaller() {
            @Override
            public void call(final AdInfoNode parent) {
                if (parent.getCreativeHolder() == null) {
                    return;
                }
                
                List<Creative> thisCreativeType = parent.getCreativeHolder().getCreatives(getCreativeType());
                
                for (Creative creative : thisCreativeType) {
                    for (VastTracking event : creative.getTrackingEvents()) {
                        if (TIME_BASED_EVENTS.contains(event.getEventType())) {
                            outputList.add(new Beacon(event, mHttpClient));
                        }
                    }
                }
            }
        };
        getAdInfoNode().callOnParents(caller);
        
        return outputList;
    }
    
    /**
     * @return True if this Creative object can be displayed to the user, false
     *         otherwise.
     */
    public abstract boolean isDisplayable();
    
    /**
     * @return The AdInfo of which the Creative object is a part of.
     */
    @Nonnull
    public AdInfo getAdInfo() {
        // The same object that getAdInfoNode returns: the holder's parent serves as both AdInfo
        // and AdInfoNode.
        return mParent.getParent();
    }
    
    /**
     * @return The CreativeType encapsulated by this object
     */
    @Nonnull
    public abstract CreativeType getCreativeType();
    
    /**
     * @return The AdCreativeHolderNode encapsulating this object
     */
    @Nonnull
    protected AdCreativeHolderNode getCreativeHolderParent() {
        return mParent;
    }
    
    /**
     * @return The AdInfoNode encapsulating this object
     */
    @Nonnull
    protected AdInfoNode getAdInfoNode() {
        return mParent.getParent();
    }
    
    /**
     * @return the stored HttpClient element.
     */
    @Nonnull
    protected AdHttpClient getHttpClient() {
        return mHttpClient;
    }
    
    /**
     * The list passed to the constructor, returned without a copy.
     */
    @Nonnull
    protected List<VastTracking> getTrackingEvents() {
        return mTrackingEvents;
    }
}
