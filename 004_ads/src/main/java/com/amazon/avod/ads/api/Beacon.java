package com.amazon.avod.ads.api;

import com.amazon.avod.ads.http.AdHttpClient;
import com.amazon.avod.ads.parser.vast.VastOffsetType;
import com.amazon.avod.ads.parser.vast.VastTracking;
import com.amazon.avod.ads.parser.vast.VastTrackingEventType;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.net.URI;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Represents a data object used to send events using the
 * {@link Beacon#sendEvent(Duration, URI)} method.
 */
public class Beacon {
    
    /**
     * Fallback offsets for tracking entries that carry none. start and complete map to the ad's
     * two ends, and the quartile events use 0.25, 0.50 and 0.75. Any other event type has no
     * default.
     */
    private static final Map<VastTrackingEventType, Offset> DEFAULT_OFFSETS;
    static {
        // Built once and shared by all Beacons, so every getOffset call for the same defaulted
        // event type returns the same Offset instance.
        DEFAULT_OFFSETS = Maps.newEnumMap(VastTrackingEventType.class);
        DEFAULT_OFFSETS.put(VastTrackingEventType.start, new Offset(VastOffsetType.START));
        DEFAULT_OFFSETS.put(VastTrackingEventType.firstQuartile, new Offset(0.25f));
        DEFAULT_OFFSETS.put(VastTrackingEventType.midpoint, new Offset(0.50f));
        DEFAULT_OFFSETS.put(VastTrackingEventType.thirdQuartile, new Offset(0.75f));
        DEFAULT_OFFSETS.put(VastTrackingEventType.complete, new Offset(VastOffsetType.END));
    }

    private final VastTracking mVastEvent;
    private final AdHttpClient mHttpClient;

    /**
     * Package-private: Beacons are created inside this package, for example by
     * Creative.getTimeBasedBeacons. Both arguments are required.
     */
    Beacon(final VastTracking vastEvent, final AdHttpClient httpClient) {
        mVastEvent = Preconditions.checkNotNull(vastEvent);
        mHttpClient = Preconditions.checkNotNull(httpClient);
    }

    /**
     * @return The VastTrackingEventType which fired for this event
     */
    @Nonnull
    public VastTrackingEventType getEventType() {
        return mVastEvent.getEventType();
    }

    /**
     * @return The absolute offset in the Ad itself from which this tracking
     *         event was fired, could be null if no offset exists for the 
     *         event. Also defaults to normal offsets for time events as defined
     *         in the AdInfo spec.
     */
    @Nullable
    public Offset getOffset() {
        Offset offset;
        
        // An explicit offset on the tracking entry takes precedence over the default and gives a
        // new Offset on every call. An event with neither, such as progress without an offset,
        // returns null.
        if (mVastEvent.getOffset() != null) {
            offset = new Offset(mVastEvent.getOffset());
        } else if (DEFAULT_OFFSETS.containsKey(mVastEvent.getEventType())) {
            offset = DEFAULT_OFFSETS.get(mVastEvent.getEventType());
        } else {
            offset = null;
        }
        return offset;
    }

    /**
     * Sends an AdInfo Tracking Event to the VAST specification. The beacon at
     * load time will have specified a VastTrackingEventType, which will specify
     * which event corresponds to the current beacon instance.
     * 
     * @param accumulatedPlayTime
     *            Net duration of time player has accumulated during playback of
     *            ad
     * @param streamURI
     *            Asset URI specifying the actual media object presently being
     *            streamed
     * @throws AdNetworkException exception on network error
     */
    public void sendEvent(final Duration accumulatedPlayTime,
            final URI streamURI) throws AdNetworkException {
        // Sends only to this entry's own URI. Unlike Creative.sendTrackingEvent, it does not walk
        // the node hierarchy.
        mHttpClient.sendVastBeacon(mVastEvent.getUri(), accumulatedPlayTime, streamURI);
    }
}
