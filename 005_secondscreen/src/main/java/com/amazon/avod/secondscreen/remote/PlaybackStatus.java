package com.amazon.avod.secondscreen.remote;

import static com.google.common.base.Preconditions.checkNotNull;

import com.amazon.avod.messaging.event.ATVDeviceStatusEvent.StatusEventName;
import com.amazon.avod.util.EnumUtils;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Encapsulates and standardizes the different internal states of remote playback 
 * devices. 
 */
public enum PlaybackStatus {
    /**
     * Indicates that a title is currently being played on the device. This status 
     * is reported when the device is playing, buffering or paused. 
     */
    ACTIVE,
    
    /**
     * Indicates that the device is currently not playing any title. This status is
     * reported when the device is stopped, idle or has reported an error.
     */
    INACTIVE,
    
    /**
     * Indicates that the status of the device is not known.
     */
    UNKNOWN;
    
    /** Maps the {@code ATVDeviceStatusEvent} status event names to their respective 
     * standardized {@code PlaybackStatus} enumerated object. */
    private static final Map<StatusEventName, PlaybackStatus> MAPPED_STATES =
            EnumUtils.checkFullMapping(StatusEventName.class, ImmutableMap.<StatusEventName, PlaybackStatus>builder()
                    .put(StatusEventName.BUFFERING, ACTIVE)
                    .put(StatusEventName.PAUSED,    ACTIVE)
                    .put(StatusEventName.PLAYING,   ACTIVE)
                    .put(StatusEventName.ERROR,     INACTIVE)
                    .put(StatusEventName.IDLE,      INACTIVE)
                    .put(StatusEventName.STOPPED,   INACTIVE)
                    .put(StatusEventName.UNKNOWN,   UNKNOWN)
                    .build());
    
    /**
     * Returns the standardized {@code PlaybackStatus} related to the supplied status 
     * event name, using a fixed mapping of the statuses of {@code ATVDeviceStatusEvent}.
     * 
     * @param status
     *  the status whose {@code PlaybackStatus} representation will be returned.
     * @return
     *  the {@link PlaybackStatus} object mapped to the specified status.
     */
    public static @Nonnull PlaybackStatus valueOf(final @Nonnull StatusEventName status) {
        // A null status fails here with NullPointerException, so the @Nonnull return is never
        // reached with a null key.
        checkNotNull(status);
        // BUFFERING, PAUSED and PLAYING give ACTIVE; ERROR, IDLE and STOPPED give INACTIVE;
        // UNKNOWN gives UNKNOWN. This static overload takes a StatusEventName, so the enum's
        // built-in valueOf(String) still resolves by constant name.
        return MAPPED_STATES.get(status);
    }
}
