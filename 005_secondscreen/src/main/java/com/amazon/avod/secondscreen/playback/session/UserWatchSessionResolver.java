package com.amazon.avod.secondscreen.playback.session;

import static com.google.common.base.Preconditions.checkNotNull;

import com.amazon.avod.core.Item;
import com.amazon.avod.messaging.ATVRemoteDevice;
import com.amazon.avod.messaging.event.ATVDeviceStatusEvent;
import com.amazon.avod.messaging.metrics.context.MetricsContextManager;
import com.amazon.avod.secondscreen.remote.PlaybackStatus;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class is responsible for resolving the {@code UserWatchSession} associated with a 
 * remote device when it's playing a title.
 */
public class UserWatchSessionResolver {
    /**
     * Session ids come from this manager, looked up by the remote device's key.
     */
    private final MetricsContextManager mMetricsContextManager;

    /**
     * Creates a new {@code UserWatchSessionResolver} that will use the provided
     * {@code MetricsContextManager} to resolve the active remote {@code UserWatchSession}.
     * 
     * @throws NullPointerException if {@code metricsContextManager} is {@code null}.
     */
    public UserWatchSessionResolver(final @Nonnull MetricsContextManager metricsContextManager) {
        mMetricsContextManager = checkNotNull(metricsContextManager);
    }

    /**
     * Resolves the active {@code UserWatchSession} identifier of the remote device,
     * provided it is currently playing one of the versions of the given item.
     * 
     * @param atvRemoteDevice
     *  the remote device that is apparently playing a title already. 
     * @param item
     *  the item to check whether {@code atvRemoteDevice} is currently playing
     *  one of its associated versions.
     * @return
     *  the last known {@code UserWatchSession} identifier of the remote device if it
     *  last played one of the item's versions and is still active (playing, buffering
     *  or paused); {@code null} otherwise.
     * @throws NullPointerException if any of the specified parameters is {@code null}.
     */
    @Nullable
    public String resolveActiveUserWatchSessionIdentifier(final @Nonnull ATVRemoteDevice atvRemoteDevice, final @Nonnull Item item) {
        checkNotNull(atvRemoteDevice);
        checkNotNull(item);

        // The title is matched first; the playback state is read only when the title matches. A
        // device that last played a different title gives null even while it is playing.
        return wasLastPlayingTitle(atvRemoteDevice, item) 
                ? resolveActiveUserWatchSessionIdentifier(atvRemoteDevice) : null;
    }

    /**
     * Resolves the active {@code UserWatchSession} identifier of the remote device,
     * provided it is currently playing the given ASIN.
     * 
     * @param atvRemoteDevice
     *  the remote device that is apparently playing a title already.
     * @param asin
     *  the Amazon Standard Identification Number (ASIN) to check whether
     *  {@code atvRemoteDevice} is currently playing.
     * @return
     *  the last known {@code UserWatchSession} identifier of the remote device if it
     *  last played the given ASIN and is still active (playing, buffering or paused);
     *  {@code null} otherwise.
     * @throws NullPointerException if any of the specified parameters is {@code null}.
     */
    @Nullable
    public String resolveActiveUserWatchSessionIdentifier(final @Nonnull ATVRemoteDevice atvRemoteDevice, final @Nonnull String asin) {
        checkNotNull(atvRemoteDevice);
        checkNotNull(asin);

        return wasLastPlayingTitle(atvRemoteDevice, asin) 
                ? resolveActiveUserWatchSessionIdentifier(atvRemoteDevice) : null;
    }

    /** If remote device is playing a title, resolves active {@code UserWatchSession} identifier */
    @Nullable
    private String resolveActiveUserWatchSessionIdentifier(final ATVRemoteDevice atvRemoteDevice) {
        // The last known status is reduced to a PlaybackStatus. Only ACTIVE (playing, buffering or
        // paused) lets an id through; INACTIVE and UNKNOWN give null.
        final ATVDeviceStatusEvent.StatusEventName statusName = ATVDeviceStatusEvent.StatusEventName.fromString(
                atvRemoteDevice.getLastKnownStatus().getEventName());
        final boolean currentlyPlaying = PlaybackStatus.ACTIVE == PlaybackStatus.valueOf(statusName);

        // Even for an active device this can be null when the manager holds no id for its key.
        return currentlyPlaying ? getLastKnownUserWatchSessionIdentifier(atvRemoteDevice) : null;
    }

    /**
     * Returns the last known {@code UserWatchSession} information on the remote device.
     * 
     * @param atvRemoteDevice
     *  the {@code ATVRemoteDevice} related to the user watch session we want to obtain
     *  an identifier of.
     * @return
     *  the identifier of the last known {@code UserWatchSession} identifier represented
     *  by the {@code atvRemoteDevice}.
     * @throws NullPointerException if the specified parameter is {@code null}.
     */
    @Nullable
    public String getLastKnownUserWatchSessionIdentifier(final @Nonnull ATVRemoteDevice atvRemoteDevice) {
        checkNotNull(atvRemoteDevice);
        // There is no playback check here, so a stopped or idle device still returns its last id.
        // Callers that need an active session go through resolveActiveUserWatchSessionIdentifier.
        return mMetricsContextManager.getLastKnownUserWatchSessionId(atvRemoteDevice.getDeviceKey());
    }

    /** Check if the last playing title on the remote device is same as asin */
    private boolean wasLastPlayingTitle(final @Nonnull ATVRemoteDevice atvRemoteDevice, final @Nonnull String asin) {
        final String lastPlayingAsin = getLastPlayingAsin(atvRemoteDevice);
        // The receiver is the non-null argument, so a status that carries no ASIN gives false
        // rather than a NullPointerException.
        return asin.equals(lastPlayingAsin);
    }

    /** Check if the last playing title on the remote device is same as one of the item version */
    private boolean wasLastPlayingTitle(final @Nonnull ATVRemoteDevice atvRemoteDevice, final @Nonnull Item item) {
        final String lastPlayingAsin = getLastPlayingAsin(atvRemoteDevice);
        // An exact match against any one of the item's related ASINs is enough.
        return item.getRelatedAsins().contains(lastPlayingAsin);
    }

    /** Extract ASIN from the last known status on the remote device */
    @Nullable
    private String getLastPlayingAsin(final @Nonnull ATVRemoteDevice atvRemoteDevice) {
        // This assumes the last known status is an ATVDeviceStatusEvent; any other type throws
        // ClassCastException.
        final ATVDeviceStatusEvent lastKnownStatusEvent = (ATVDeviceStatusEvent) atvRemoteDevice.getLastKnownStatus();
        return lastKnownStatusEvent.getAsin();
    }
}
