package com.amazon.avod.secondscreen;

import android.util.Pair;

import com.amazon.avod.messaging.event.ATVDeviceStatusEvent;
import com.amazon.avod.messaging.event.internal.BufferingDeviceStatusEvent;
import com.amazon.avod.messaging.event.internal.DefaultATVDeviceStatusEvent;
import com.amazon.avod.messaging.event.internal.IdleDeviceStatusEvent;
import com.amazon.avod.messaging.event.internal.PausedDeviceStatusEvent;
import com.amazon.avod.messaging.event.internal.PlayingDeviceStatusEvent;
import com.amazon.avod.messaging.event.internal.StoppedDeviceStatusEvent;
import com.amazon.avod.messaging.event.internal.UnknownDeviceStatusEvent;
import com.amazon.avod.secondscreen.remote.PlaybackStatus;
import com.amazon.avod.util.DLog;
import com.amazon.messaging.common.DeviceStatusEvent;
import com.amazon.messaging.common.StatusEventListener;
import com.amazon.messaging.common.registry.RegistryChangeListener;
import com.amazon.messaging.common.registry.RemoteDeviceRegistry;
import com.amazon.messaging.common.remotedevice.RemoteDevice;
import com.amazon.messaging.common.remotedevice.RemoteDeviceDetails;
import com.amazon.messaging.common.remotedevice.RemoteDeviceKey;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.MapMaker;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Used to register listeners which keep track of the playback state of second screen devices,
 * notifying them when a device becomes active, inactive or unknown for the ASINs they are interested in.
 */
@ThreadSafe
public class RemoteDevicePlaybackMonitor {

    /**
     * Status events that the {@link RemoteDevicePlaybackMonitor} will listen to in order to determine
     * the playback state of a remote device
     */
    private static final ImmutableSet<Class<? extends DefaultATVDeviceStatusEvent>> PLAYBACK_STATUS_EVENTS
        = ImmutableSet.of(PlayingDeviceStatusEvent.class, BufferingDeviceStatusEvent.class, PausedDeviceStatusEvent.class,
                          StoppedDeviceStatusEvent.class, IdleDeviceStatusEvent.class, UnknownDeviceStatusEvent.class);

    /**
     * Asin filters of registered {@link PlaybackListener}.
     */
    private final Map<PlaybackListener, AsinFilter> mPlaybackListeners = new MapMaker()
            .concurrencyLevel(4)
            .weakKeys()
            .makeMap();

    /**
     * Map of {@link RemoteDeviceKey} to a pair of its latest Asin and {@link PlaybackStatus}.
     */
    private final Map<RemoteDeviceKey, Pair<String, PlaybackStatus>> mRemoteDevicePlaybackStatusMap
        = Maps.newHashMap();

    private final RemoteDeviceRegistry mRegistry;
    private final DeviceAvailabilityListener mAvailabilityListener;

    /**
     * Status event listener to receive updates about the state of the playback of a second screen device.
     */
    private final StatusEventListener mPlaybackListener = new StatusEventListener(){

        @Override
        public void onStatusEventReceived(final RemoteDevice device, final DeviceStatusEvent status) {
            // The ASIN is read from the device's last known status rather than from the incoming
            // event, and the cast fails with a ClassCastException if that status is not an
            // ATVDeviceStatusEvent.
            String asin = ((ATVDeviceStatusEvent) device.getLastKnownStatus()).getAsin();

            // The playback status, unlike the ASIN, comes from the event that was just received.
            PlaybackStatus playbackStatus = PlaybackStatus.valueOf(ATVDeviceStatusEvent.StatusEventName.fromString(status.getEventName()));
            notifyPlaybackListeners(device.getDeviceDetails(), asin, playbackStatus);
        }
    };

    /**
     * Listener for various APV-specific events about the playback state of a
     * second screen device.
     */
    public interface PlaybackListener {
        /**
         * A second screen device has become actively playing content.
         *
         * @param details information about the remote device
         * @param asin asin of the active content
         */
        void onRemotePlaybackActive(RemoteDeviceDetails details, String asin);

        /**
         * A second screen device has become inactive but retains some
         * playable state (eg: paused).
         *
         * @param details information about the remote device
         * @param asin asin of the previously active content
         */
        void onRemotePlaybackInactive(RemoteDeviceDetails details, String asin);

        /**
         * The playback state of a second screen device is unknown, e.g. because it is no longer available.
         *
         * @param details information about the remote device
         * @param asin asin of the previously active content, if any is available
         */
        void onRemotePlaybackUnknown(RemoteDeviceDetails details, @Nullable String asin);
    }

    /**
     * Create instance.
     * @param registry the RemoteDeviceRegistry that will be used for finding devices to talk to.
     */
    public RemoteDevicePlaybackMonitor(@Nonnull final RemoteDeviceRegistry registry) {
        // Devices already active are subscribed here. Devices that become active later are
        // subscribed through onDeviceActivityStatusChange.
        mRegistry = Preconditions.checkNotNull(registry);
        registerDeviceListeners(mRegistry.getActiveDevices());
        mAvailabilityListener = new DeviceAvailabilityListener();
        mRegistry.addRegistryChangeListener(mAvailabilityListener);
    }

    /**
     * Find all second screen devices actively playing any of a set of asins.
     * A given device is only included if it has an ASIN that is present in a provided set of ASINs.
     *
     * @param asinSet set of asins to check for
     * @return map of remote device to asins that are currently playing.
     */
    public Map<RemoteDeviceKey, String> getActiveRemoteDeviceForASINSet(@Nonnull final Set<String> asinSet) {
        Preconditions.checkNotNull(asinSet);

        Map<RemoteDeviceKey, String> result = Maps.newHashMap();

        for (RemoteDevice remoteDevice : mRegistry.getActiveDevices()) {
            ATVDeviceStatusEvent event = (ATVDeviceStatusEvent) remoteDevice.getLastKnownStatus();

            // A device counts only when the name of its last known status maps to ACTIVE. The ASIN
            // in the result is that same status's ASIN.
            if (PlaybackStatus.ACTIVE
                    == PlaybackStatus.valueOf(ATVDeviceStatusEvent.StatusEventName.fromString(event
                        .getEventName()))) {
                if (asinSet.contains(event.getAsin())) {
                    result.put(remoteDevice.getDeviceKey(), event.getAsin());
                }
            }
        }

        return result;
    }

    /**
     * Find all current remote playback sessions
     *
     * @return map of remote device to asins that are currently playing.
     */
    public Map<RemoteDeviceKey, String> getAllRemotePlaybackSessions() {
        Map<RemoteDeviceKey, String> result = Maps.newHashMap();

        for (RemoteDevice remoteDevice : mRegistry.getActiveDevices()) {
            ATVDeviceStatusEvent event = (ATVDeviceStatusEvent) remoteDevice.getLastKnownStatus();

            if (PlaybackStatus.ACTIVE
                    == PlaybackStatus.valueOf(ATVDeviceStatusEvent.StatusEventName.fromString(event.getEventName()))) {
                result.put(remoteDevice.getDeviceKey(), event.getAsin());
            }
        }

        return result;
    }

    /**
     * Register a listener that will receive remote playback callbacks only for
     * a specific set of ASINs. A null set registers for all ASINs; an empty set registers nothing.
     * Registering a listener again replaces its previous filter.
     *
     * @param listener listener to register
     * @param asinSet set of ASINs to register for updates
     */
    public void registerPlaybackListener(@Nonnull final PlaybackListener listener,
            @Nullable final Set<String> asinSet) {
        Preconditions.checkNotNull(listener);
        if (asinSet == null) {
            registerPlaybackListener(listener);
        } else if (!asinSet.isEmpty()) {
            // The copy keeps later changes to the caller's set from altering the filter. An empty
            // set neither adds nor removes anything, so an earlier registration keeps its old
            // filter.
            ImmutableSet<String> immutableAsinSet = ImmutableSet.copyOf(asinSet);
            // Keys are weak, so the caller must keep its own strong reference to the listener or
            // it may stop being called without being unregistered.
            mPlaybackListeners.put(listener, new AsinFilter(immutableAsinSet));
        }
    }

    /**
     * Register a listener that will receive all remote playback callbacks.
     * Registering a listener again replaces its previous filter.
     *
     * @param listener listener to register
     */
    public void registerPlaybackListener(@Nonnull final PlaybackListener listener) {
        Preconditions.checkNotNull(listener);
        // Weak keys are compared by identity, so only the same listener object replaces an earlier
        // filter.
        mPlaybackListeners.put(listener, AsinFilter.ALL_ASINS);
    }

    /**
     * Remove a {@link PlaybackListener} from continuing to receive playback status messages
     *
     * @param listener to remove
     */
    public void unregisterPlaybackListener(@Nonnull final PlaybackListener listener) {
        Preconditions.checkNotNull(listener);
        mPlaybackListeners.remove(listener);
    }

    /**
     * Clean up internal data and listeners. This instance should not be used after calling destroy.
     */
    public void destroy() {
        mRegistry.removeRegistryChangeListener(mAvailabilityListener);
        // Only devices active at this moment are unsubscribed, using the same six event types they
        // were subscribed with.
        unregisterDeviceListeners(mRegistry.getActiveDevices());
        // Registered PlaybackListeners are left in place.
    }

    /**
     * Notify listeners registered with a playback monitor that the playback status of a second screen device has changed
     * @param details the device details associated with the device relevant to this event
     * @param asin the asin relating to the title this event refers to. Keep in mind this can change through a series of 3+ events (eg. PAUSED -> BUFFERING -> PLAYING)
     * @param playbackStatus the playback status relating to the event.
     */
    private void notifyPlaybackListeners(final RemoteDeviceDetails details,
            final String asin, final PlaybackStatus playbackStatus) {
        String asinToUse;
        // The read, compare and write of the tracking map happen under one lock so two events for
        // the same device cannot both pass the duplicate check. Listeners are called after the
        // lock is released, so callbacks from concurrent events may reach listeners in either
        // order.
        synchronized (mRemoteDevicePlaybackStatusMap) {
            Pair<String, PlaybackStatus> lastKnownAsinAndPlaybackStatus = mRemoteDevicePlaybackStatusMap.get(details.getDeviceKey());

            String lastKnownAsin;
            PlaybackStatus lastKnownPlaybackStatus;

            if (lastKnownAsinAndPlaybackStatus != null) {
                lastKnownAsin = lastKnownAsinAndPlaybackStatus.first;
                lastKnownPlaybackStatus = lastKnownAsinAndPlaybackStatus.second;
            } else {
                lastKnownAsin = null;
                lastKnownPlaybackStatus = null;
            }

            // Track the last known state so we don't flood listeners unnecessarily by reporting duplicate states.
            asinToUse = determineAsinToUse(asin, lastKnownAsin);

            // If for some reason no ASIN could be determined, we should just drop this update.
            if (asinToUse == null){
                // Dropping here also keeps a null ASIN away from AsinFilter.apply, which would
                // throw on null.
                return;
            }

            // If the ASIN is already known to be playing and the status is already known to be this state:
            if (Objects.equal(asinToUse, lastKnownAsin)
                && Objects.equal(playbackStatus, lastKnownPlaybackStatus)
                ) {
                // Example: two ACTIVE events in a row for ASIN A on one device notify listeners
                // once. A change of either ASIN or status notifies again.
                return;
            }

            // Otherwise we should go ahead and update our tracking map and inform everyone that something has changed.
            mRemoteDevicePlaybackStatusMap.put(details.getDeviceKey(), new Pair<>(asinToUse,
                    playbackStatus));
        }

        DLog.logf("Received playback event for %s, status is now %s [asin=%s].",
                details, playbackStatus, asinToUse);

        // Iterating this concurrent map does not lock it. A listener registered or unregistered
        // during the loop may or may not be called, and listeners that have been garbage collected
        // simply drop out.
        for (Map.Entry<PlaybackListener, AsinFilter> entry : mPlaybackListeners.entrySet()) {
            AsinFilter asinFilter = entry.getValue();
            if (asinFilter.apply(asinToUse)) {

                PlaybackListener listenerToNotify = entry.getKey();
                // A status outside these three cases produces no callback, though it has already
                // been stored in the tracking map.
                switch (playbackStatus) {
                    case INACTIVE:
                        listenerToNotify.onRemotePlaybackInactive(details, asinToUse);
                        break;
                    case ACTIVE:
                        listenerToNotify.onRemotePlaybackActive(details, asinToUse);
                        break;
                    case UNKNOWN:
                        listenerToNotify.onRemotePlaybackUnknown(details, asinToUse);
                        break;
                    default:
                }
            }
        }
    }

    /**
     * Simple method for selecting the correct ASIN to use given the last known ASIN and the newly received/notified ASIN.
     * @param newAsin the new Asin as received or reported through an event
     * @param lastKnownAsin the last asin mapped to the device we're currently processing an event for.
     * @return the new ASIN if present, otherwise the last known ASIN; null if both are null
     */
    @Nullable
    private String determineAsinToUse(@Nullable final String newAsin, @Nullable final String lastKnownAsin) {
        // Example: last known ASIN A and an event without an ASIN gives A. A new ASIN B always
        // wins over A.
        if (newAsin == null) {
            // If the latest event didn't contain an ASIN, we can't just drop this update
            // we'll just snap on to the old ASIN.
            return lastKnownAsin;
        }
        return newAsin;
    }

    /**
     * Notify listeners for a device that has become inactive. No playback update arrives for this,
     * so the listeners are notified manually.
     */
    private void notifyPlaybackListenersForDisconnectedDevice(RemoteDevice disconnectedDevice) {
        ATVDeviceStatusEvent lastKnownStatusEvent = (ATVDeviceStatusEvent) disconnectedDevice.getLastKnownStatus();
        ATVDeviceStatusEvent.StatusEventName lastKnownStatusEventName = ATVDeviceStatusEvent.StatusEventName.fromString(lastKnownStatusEvent.getEventName());

        /*
         * If this device that's disconnected was previously active, report it as unknown
         */
        if (PlaybackStatus.ACTIVE == PlaybackStatus.valueOf(lastKnownStatusEventName)) {
            // Only a device last seen as ACTIVE is reported as UNKNOWN. If its last status carries
            // no ASIN, the tracked ASIN is used. If neither exists, the update is dropped.
            notifyPlaybackListeners(disconnectedDevice.getDeviceDetails(),
                                    lastKnownStatusEvent.getAsin(),
                                    PlaybackStatus.UNKNOWN);
        }
    }

    /**
     * Register our internal {@link StatusEventListener} on the {@link RemoteDevice}s given to us.
     * @param devices the Collection of {@link RemoteDevice}s to subscribe to events on
     */
    private void registerDeviceListeners(final Collection<RemoteDevice> devices) {
        for (RemoteDevice device : devices) {
            // Each device gets mPlaybackListener once per event type in PLAYBACK_STATUS_EVENTS,
            // six registrations per device. Removal must repeat the same set.
            for (Class eventType : PLAYBACK_STATUS_EVENTS) {
                device.addStatusEventListener(
                    mPlaybackListener,
                    eventType);
            }
        }
    }

    /**
     * Unregister previously registered listeners for the given {@link RemoteDevice}s.
     * @param devices the Collection of {@link RemoteDevice}s to unsubscribe from events on
     */
    private void unregisterDeviceListeners(final Collection<RemoteDevice> devices) {
        for (RemoteDevice device : devices) {
            for (Class eventType : PLAYBACK_STATUS_EVENTS) {
                device.removeStatusEventListener(mPlaybackListener, eventType);
            }
        }
    }

    @VisibleForTesting
    /* package */ static class AsinFilter {

        /** A filter that will pass everything. */
        static final AsinFilter ALL_ASINS = new AsinFilter();

        @Nullable
        private final ImmutableSet<String> mAsins;

        /**
         * Only ALL_ASINS is built with this constructor. The null set is what makes it pass every
         * ASIN.
         */
        private AsinFilter() {
            mAsins = null;
        }

        /* package */ AsinFilter(@Nonnull final ImmutableSet<String> asins) {
            mAsins = Preconditions.checkNotNull(asins);
        }

        /**
         * The ASIN must be non-null; notifyPlaybackListeners drops null ASINs before reaching
         * here.
         */
        public boolean apply(@Nonnull final String asin) {
            Preconditions.checkNotNull(asin);
            // Example: a filter of {A, B} passes A and rejects C, while ALL_ASINS passes both.
            return (mAsins == null) ? true : mAsins.contains(asin);
        }
    }

    private class DeviceAvailabilityListener implements RegistryChangeListener {
        @Override
        public void onDeviceFound(final RemoteDeviceDetails device) {
            // Nothing to do, listeners are registered when the device becomes active.
        }

        @Override
        public void onDeviceLost(final RemoteDeviceDetails device) {
            // Nothing to do here.
        }

        @Override
        public void onDeviceActivityStatusChange(final RemoteDeviceDetails device,
                final boolean isActive) {
            // ImmutableList.of rejects null, so a key the registry no longer resolves ends in a
            // NullPointerException here.
            RemoteDevice targetDevice = mRegistry.getDeviceByDeviceKey(device.getDeviceKey());
            final ImmutableList<RemoteDevice> targetDeviceList = ImmutableList.of(targetDevice);
            if (isActive) {
                registerDeviceListeners(targetDeviceList);
            } else {
                unregisterDeviceListeners(targetDeviceList);
                // Device listeners are removed before UNKNOWN is reported, so UNKNOWN comes from
                // the device's last known status rather than from a new status event.
                notifyPlaybackListenersForDisconnectedDevice(targetDevice);
            }
        }
    }
}
