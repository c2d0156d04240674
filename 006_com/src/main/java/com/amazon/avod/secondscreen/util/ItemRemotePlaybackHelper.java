package com.amazon.avod.secondscreen.util;

import com.amazon.avod.core.Item;
import com.amazon.avod.secondscreen.RemoteDevicePlaybackMonitor;
import com.amazon.avod.secondscreen.RemoteDevicePlaybackMonitor.PlaybackListener;
import com.amazon.avod.util.DLog;
import com.amazon.messaging.common.registry.RemoteDeviceRegistry;
import com.amazon.messaging.common.remotedevice.RemoteDeviceDetails;
import com.amazon.messaging.common.remotedevice.RemoteDeviceKey;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * <p>
 * This class provides several APIs to query remote playback states. Similar to {@link RemoteDevicePlaybackMonitor}. However, this
 * class is aware of the higher level {@link Item} concept in order to tell whether one single Item or a list of Items is being played remotely
 * in some device(s). In addition, when a playback listener is registered, the listener receives the callback based on an Item change, instead of an
 * ASIN change.
 * </p>
 *
 * <p>
 * Each {@link Item} exposes a set of related ASINs; an Item is considered to be played remotely when any of its related ASINs is
 * being played on a remote device.
 * </p>
 */
@ThreadSafe
public class ItemRemotePlaybackHelper {

    private final RemoteDeviceRegistry mRemoteDeviceRegistry;
    private final RemoteDevicePlaybackMonitor mRemoteDevicePlaybackMonitor;

    /**
     * Mapping between {@link ItemRemotePlaybackStatusListener}s and ASIN-based {@link PlaybackListener}.
     * Access is guarded by a lock on the map itself.
     */
    private final Map<ItemRemotePlaybackStatusListener, PlaybackListener> mPlaybackListeners;

    /**
     * Constructor
     *
     * @param remoteDeviceRegistry the registry of remote devices known by the remote communication system. Cannot be null.
     */
    public ItemRemotePlaybackHelper(@Nonnull final RemoteDeviceRegistry remoteDeviceRegistry) {
        // The public constructor builds its own monitor for the same registry; destroy() tears it
        // down.
        this(remoteDeviceRegistry, new RemoteDevicePlaybackMonitor(remoteDeviceRegistry));
    }

    /**
     * Constructor
     * <p>
     * Note: do not make this method public without a good reason.
     *
     * @param registry the registry of remote devices known by the remote communication system. Cannot be null.
     * @param monitor The {@link RemoteDevicePlaybackMonitor} to use to receive {@link RemoteDevicePlaybackMonitor.PlaybackListener} callbacks for each relatedAsin in the list. Cannot be null.
     */
    @VisibleForTesting
    ItemRemotePlaybackHelper(@Nonnull final RemoteDeviceRegistry registry, @Nonnull final RemoteDevicePlaybackMonitor monitor) {
        mRemoteDeviceRegistry = Preconditions.checkNotNull(registry, "registry");
        mRemoteDevicePlaybackMonitor = Preconditions.checkNotNull(monitor, "monitor");
        // A plain HashMap; every read and write below happens inside synchronized
        // (mPlaybackListeners).
        mPlaybackListeners = Maps.newHashMap();
    }

    /**
     * Registers an {@link ItemRemotePlaybackStatusListener} with this tracker that will be notified when there's a change in the remote
     * playback state for any item in the supplied items.
     * <p/>
     * This registers one RemoteDevicePlaybackMonitor.PlaybackListener per list of items and registers it with the playback
     * monitor with all related asins (deduplicated) of these items.
     * @param items The list of {@link Item}s for which we want callbacks when remote playback state changes on any device for any of the related asins.
     * @param itemRemotePlaybackStatusListener Callback for when Item playback state on a remote device changes. Cannot be null. This is called for callbacks
     * originating from a change with any ASIN in the set of related asins for this item.
     */
    public void registerItemRemotePlaybackStatusListener(@Nonnull final ImmutableList<Item> items,
                                              @Nonnull final ItemRemotePlaybackStatusListener itemRemotePlaybackStatusListener) {
        // Both checks run before the lock is taken, so a null argument changes nothing.
        Preconditions.checkNotNull(items);
        Preconditions.checkNotNull(itemRemotePlaybackStatusListener);
        // Deregister, register and put all run under one lock, so two concurrent registrations of
        // the same listener cannot leave two monitor listeners behind. The nested deregister call
        // takes the same lock again, which Java's intrinsic locks allow.
        synchronized (mPlaybackListeners) {
            //if we are already listening, remove listener first and start over
            deregisterItemRemotePlaybackListener(itemRemotePlaybackStatusListener);
            //the playback monitor will send callbacks with the ASIN that has the new state, but our listeners don't know about
            //ASINs - instead, they use Items. So we use the mapping between the ASINs and the known items to find out which items
            //match the current ASIN and then forward the callback with the relevant Item.
            final PlaybackListener playbackListener = new MultiItemRemotePlaybackListener(items, itemRemotePlaybackStatusListener);
            // The set builder drops duplicates: two items that both relate ASIN A register A once.
            // An empty item list registers an empty set.
            final ImmutableSet.Builder<String> allRelatedAsinsBuilder = ImmutableSet.builder();
            for (Item item : items) {
                final ImmutableSet<String> relatedAsins = item.getRelatedAsins();
                allRelatedAsinsBuilder.addAll(relatedAsins);
            }
            final ImmutableSet<String> allRelatedAsins = allRelatedAsinsBuilder.build();
            // Registered with the monitor before it is recorded here; if registration throws, the
            // map keeps no entry for the listener.
            mRemoteDevicePlaybackMonitor.registerPlaybackListener(playbackListener, allRelatedAsins);
            mPlaybackListeners.put(itemRemotePlaybackStatusListener, playbackListener);
        }
    }

    /**
     * Deregisters the supplied {@link ItemRemotePlaybackStatusListener} from being notified of remote state changes.
     *
     * @param itemRemotePlaybackStatusListener The listener to remove. Cannot be null.
     */
    public void deregisterItemRemotePlaybackListener(@Nonnull final ItemRemotePlaybackStatusListener itemRemotePlaybackStatusListener) {
        Preconditions.checkNotNull(itemRemotePlaybackStatusListener);
        synchronized (mPlaybackListeners) {
            // A listener that was never registered is ignored.
            if (mPlaybackListeners.containsKey(itemRemotePlaybackStatusListener)) {
                final PlaybackListener playbackListener = mPlaybackListeners.get(itemRemotePlaybackStatusListener);
                mRemoteDevicePlaybackMonitor.unregisterPlaybackListener(playbackListener);
                mPlaybackListeners.remove(itemRemotePlaybackStatusListener);
            }
        }
    }

    /**
     * Checks whether the specified {@link Item} is being played on a remote device.
     *
     * @param item to determine if it is being played on a remote device. Cannot be null.
     * @return true if the specified {@link Item} is being played on a remote device; false otherwise.
     */
    public boolean isItemPlayingRemotely(@Nonnull final Item item) {
        Preconditions.checkNotNull(item);
        // True exactly when getActiveDeviceKey finds a device, so the same rules for empty ASIN
        // sets apply.
        return getActiveDeviceKey(item) != null;
    }

    /**
     * Checks for the active remote device running playback for the specified {@link Item}.
     *
     * @param item to determine the active remote device details for. Cannot be null.
     * @return the {@link RemoteDeviceDetails} for the active remote device playing the specified {@link Item}; null if no remote device is currently playing.
     */
    @Nullable
    public RemoteDeviceDetails getActiveDeviceDetails(@Nonnull final Item item) {
        Preconditions.checkNotNull(item);
        final RemoteDeviceKey deviceKey = getActiveDeviceKey(item);
        // The key is resolved through the registry to get its device details.
        return deviceKey == null ? null : mRemoteDeviceRegistry.getDeviceByDeviceKey(deviceKey)
                .getDeviceDetails();
    }

    /**
     * Checks for the active device key of the remote device running playback for the specified {@link Item}.
     * @param item to determine the active remote device key for. Cannot be null.
     * @return the {@link RemoteDeviceKey} of the active remote device playing the specified {@link Item}; null if no remote device is currently playing.
     */
    @Nullable
    public RemoteDeviceKey getActiveDeviceKey(@Nonnull final Item item) {
        Preconditions.checkNotNull(item);
        RemoteDeviceKey deviceKeyReturnValue = null;
        ImmutableSet<String> relatedAsins = item.getRelatedAsins();
        // An item without related ASINs is never reported as playing remotely, and the monitor is
        // not queried.
        if (!relatedAsins.isEmpty()) {
            // It's possible that more than one device is playing a playback session for this Item.
            // For the current API design, we need to select one of them to return.
            Map<RemoteDeviceKey, String> activeDeviceKeysMap = mRemoteDevicePlaybackMonitor.getActiveRemoteDeviceForASINSet(relatedAsins);
            if (!activeDeviceKeysMap.isEmpty()) {
                // When several devices play the item, the first key in the map's iteration order
                // is returned and the rest are only logged.
                deviceKeyReturnValue = (activeDeviceKeysMap.keySet().iterator()).next();
                if (activeDeviceKeysMap.size() > 1) {
                    DLog.warnf("%d devices are playing this Item (%s). Currently we just return one of them.", activeDeviceKeysMap.size(), item);
                }
            }
        }
        return deviceKeyReturnValue;
    }

    public void destroy() {
        // Destroys the monitor this helper holds, including one passed to the test constructor.
        mRemoteDevicePlaybackMonitor.destroy();
    }

    /**
     * Multi-item {@link PlaybackListener} implementation.
     */
    private static class MultiItemRemotePlaybackListener implements PlaybackListener {

        /**
         * One instance per registered status listener; keeps the registered item list to map each
         * ASIN callback back to the items that relate it.
         */
        private final ImmutableList<Item> mItems;
        private final ItemRemotePlaybackStatusListener mItemRemotePlaybackStatusListener;

        /**
         * Constructor.
         * @param itemRemotePlaybackStatusListener Callback for when Item playback state on a remote device changes.
         * @param items The items to monitor for status changes. Cannot be null.
         */
        public MultiItemRemotePlaybackListener(@Nonnull final ImmutableList<Item> items, @Nonnull final ItemRemotePlaybackStatusListener itemRemotePlaybackStatusListener) {
            mItems = items;
            mItemRemotePlaybackStatusListener = itemRemotePlaybackStatusListener;
        }

        /**
         * All three remote states lead to the same notification; the device details and the state
         * itself are dropped, so the status listener has to query the current state, for example
         * through isItemPlayingRemotely.
         */
        @Override
        public void onRemotePlaybackInactive(final RemoteDeviceDetails remoteDeviceDetails, String relatedAsin) {
            notifyItemRemotePlaybackStatusListener(relatedAsin);
        }

        @Override
        public void onRemotePlaybackActive(final RemoteDeviceDetails remoteDeviceDetails, String relatedAsin) {
            notifyItemRemotePlaybackStatusListener(relatedAsin);
        }

        @Override
        public void onRemotePlaybackUnknown(final RemoteDeviceDetails remoteDeviceDetails, String relatedAsin) {
            notifyItemRemotePlaybackStatusListener(relatedAsin);
        }

        /**
         * Notifies the {@link ItemRemotePlaybackStatusListener} for every Item in the list whose related ASINs contain
         * the ASIN whose remote state changed.
         * @param relatedAsin The relatedAsin for the item which had a change.
         */
        private void notifyItemRemotePlaybackStatusListener(final String relatedAsin) {
            // An ASIN related to several items notifies the listener once per item; an ASIN
            // related to none notifies nothing. An item listed twice is notified twice.
            for (Item item : mItems) {
                final ImmutableSet<String> relatedAsins = item.getRelatedAsins();
                if (relatedAsins.contains(relatedAsin)) {
                    mItemRemotePlaybackStatusListener.onItemRemotePlaybackStatusChanged(item);
                }
            }
        }
    }

    /**
     * Listener for callbacks when the remote playback status of an item changes.
     */
    public interface ItemRemotePlaybackStatusListener {

        /**
         * Callback for when Item playback state on a remote device changes.
         * @param item The item which had a change.
         */
        void onItemRemotePlaybackStatusChanged(final Item item);

    }
}
