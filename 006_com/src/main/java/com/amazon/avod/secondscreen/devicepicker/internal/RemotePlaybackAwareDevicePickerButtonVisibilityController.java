package com.amazon.avod.secondscreen.devicepicker.internal;

import android.util.Pair;
import android.view.View;

import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.core.Item;
import com.amazon.avod.secondscreen.devicepicker.DevicePickerButtonModel;
import com.amazon.avod.secondscreen.devicepicker.PrimaryScreenAvailabilityMonitor;
import com.amazon.avod.secondscreen.util.ItemRemotePlaybackHelper;
import com.amazon.messaging.common.registry.RemoteDeviceRegistry;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Controls visibility of views corresponding to device picker buttons based on the network connection, presence of primary screens, and whether
 * the item of interest is currently playing remotely.
 *
 * Views will be hidden if there is no network connection, if no primary screens are available, or if the item is currently playing remotely.
 *
 * All views have their visibility changed on the main thread.
 */
@NotThreadSafe
public class RemotePlaybackAwareDevicePickerButtonVisibilityController extends DevicePickerButtonVisibilityController
        implements ItemRemotePlaybackHelper.ItemRemotePlaybackStatusListener {
    private final ItemRemotePlaybackHelper mItemRemotePlaybackHelper;
    /**
     * This is separate from the base class's private set; each registration lands in both. The
     * base set drives availability and network updates. This one drives remote-playback updates
     * and the item list given to the helper.
     */
    private final Set<Pair<View, DevicePickerButtonModel>> mViewModelPairs;

    /**
     * Constructor.
     */
    public RemotePlaybackAwareDevicePickerButtonVisibilityController(
        @Nonnull final RemoteDeviceRegistry remoteDeviceRegistry,
        @Nonnull final NetworkConnectionManager networkConnectionManager,
        @Nonnull final ItemRemotePlaybackHelper itemRemotePlaybackHelper) {
        this(new PrimaryScreenAvailabilityMonitor(remoteDeviceRegistry), networkConnectionManager, itemRemotePlaybackHelper);
    }

    /**
     * Testable constructor.
     */
    @VisibleForTesting
    RemotePlaybackAwareDevicePickerButtonVisibilityController(
        @Nonnull final PrimaryScreenAvailabilityMonitor primaryScreenAvailabilityMonitor,
        @Nonnull final NetworkConnectionManager networkConnectionManager,
        @Nonnull final ItemRemotePlaybackHelper itemRemotePlaybackHelper) {
        super(primaryScreenAvailabilityMonitor, networkConnectionManager);
        mItemRemotePlaybackHelper = Preconditions.checkNotNull(itemRemotePlaybackHelper);
        mViewModelPairs = Sets.newHashSet();
    }

    /**
     * Register a view and a model and set the correct visibility of the view. Register for notification of the model's item's remote playback
     * status.
     *
     * @param view To control the visibility of.
     * @param devicePickerButtonModel Model of DevicePickerButton
     */
    @Override
    public void registerViewWithModel(
            @Nonnull final View view,
            @Nonnull final DevicePickerButtonModel devicePickerButtonModel) {
        // Super computes the initial visibility through this class's override, so remote playback
        // is already considered before the pair is added here.
        super.registerViewWithModel(view, devicePickerButtonModel);

        synchronized (mViewModelPairs) {
            mViewModelPairs.add(new Pair<>(view, devicePickerButtonModel));
            // The listener is registered again with the full item list on every registration.
            // Items shared by several models appear more than once.
            updateItemRemotePlaybackListener();
        }
    }

    /**
     * Clean up.
     */
    @Override
    public void destroy() {
        // Deregisters before the base cleanup, so no remote-playback callbacks are expected once
        // the flag is set.
        mItemRemotePlaybackHelper.deregisterItemRemotePlaybackListener(this);

        super.destroy();
    }

    /**
     * Return the desired visibility based on global and model-specific knowledge. A view should be hidden if there is no available primary screens
     * or if the model's item is currently playing remotely.
     *
     * @param primaryScreenAvailable Is a primary screen available for this model?
     * @param devicePickerButtonModel The model.
     * @return View.VISIBLE or View.GONE.
     */
    @Override
    protected int computeVisibility(final boolean primaryScreenAvailable, @Nonnull final DevicePickerButtonModel devicePickerButtonModel) {
        // Hidden unless a primary screen is available and the item is not playing remotely.
        int visibility = View.GONE;
        if (primaryScreenAvailable) {
            final Item item = devicePickerButtonModel.getItem();
            if (!mItemRemotePlaybackHelper.isItemPlayingRemotely(item)) {
                visibility = View.VISIBLE;
            }
        }

        return visibility;
    }

    /**
     * Handles the case when remote playability changes for the given item.
     *
     * @param item The item that has changed.
     */
    @Override
    public void onItemRemotePlaybackStatusChanged(final Item item) {
        synchronized (mViewModelPairs) {
            // Without a data connection or a primary screen the views stay hidden, as the base
            // class keeps them.
            final boolean primaryScreenAvailable = computePrimaryScreenAvailability();
            for (final Pair<View, DevicePickerButtonModel> viewModelPair : mViewModelPairs) {
                final Item itemInPair = viewModelPair.second.getItem();
                // Objects.equal also matches null items. Every pair holding the item is updated,
                // each with its own posted runnable rather than a batch.
                if (Objects.equal(item, itemInPair)) {
                    final View view = viewModelPair.first;
                    final int visibility = computeVisibility(primaryScreenAvailable, viewModelPair.second);
                    setVisibilityOnUiThread(view, visibility);
                }
            }
        }
    }

    /**
     * Updates item remote playback status listener to include all items corresponding to device picker buttons.
     */
    private void updateItemRemotePlaybackListener() {
        synchronized (mViewModelPairs) {
            final ImmutableList.Builder<Item> itemsBuilder = ImmutableList.builder();
            for (final Pair<View, DevicePickerButtonModel> viewModelPair : mViewModelPairs) {
                final Item item = viewModelPair.second.getItem();
                itemsBuilder.add(item);
            }
            final ImmutableList<Item> items = itemsBuilder.build();
            // Called under the lock with every registered item, never with a partial list.
            mItemRemotePlaybackHelper.registerItemRemotePlaybackStatusListener(items, this);
        }
    }
}
