package com.amazon.avod.secondscreen.devicepicker.internal;

import android.util.Pair;
import android.view.View;

import com.amazon.avod.connectivity.ConnectionChangeListener;
import com.amazon.avod.connectivity.DetailedNetworkInfo;
import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.secondscreen.devicepicker.DevicePickerButtonModel;
import com.amazon.avod.secondscreen.devicepicker.PrimaryScreenAvailabilityMonitor;
import com.amazon.avod.secondscreen.listener.PrimaryScreenAvailabilityListener;
import com.amazon.avod.threading.UIThreadUtils;
import com.amazon.avod.util.DLog;
import com.amazon.messaging.common.registry.RemoteDeviceRegistry;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Class to manage view changes.
 *
 * All views have their visibility changed on the main thread.
 */
@NotThreadSafe
public class DevicePickerButtonVisibilityController {
    /**
     * Either callback recomputes every registered view. On unavailability, computeVisibility
     * receives false for all of them.
     */
    private final PrimaryScreenAvailabilityListener mPrimaryScreenAvailabilityListener = new PrimaryScreenAvailabilityListener() {
        @Override
        public void onPrimaryScreenUnavailable() {
            DLog.log("No available primary screens; hide device picker buttons.");
            onPrimaryScreenAvailabilityChanged(false);
        }

        @Override
        public void onPrimaryScreenAvailable() {
            DLog.log("Primary screen(s) available; show device picker buttons.");
            onPrimaryScreenAvailabilityChanged(true);
        }
    };
    /**
     * A network change does not pass on a fixed value. It recomputes from both data connection and
     * monitor, so it can show as well as hide the buttons.
     */
    private final ConnectionChangeListener mConnectionChangeListener = new ConnectionChangeListener() {
        @Override
        public void onConnectionChange(final DetailedNetworkInfo from, final DetailedNetworkInfo to) {
            DLog.log("Network connection changed; update device picker button visibility");
            final boolean primaryScreenAvailable = computePrimaryScreenAvailability();
            onPrimaryScreenAvailabilityChanged(primaryScreenAvailable);
        }
    };
    private final PrimaryScreenAvailabilityMonitor mPrimaryScreenAvailabilityMonitor;
    private final NetworkConnectionManager mNetworkConnectionManager;
    /**
     * Guarded by synchronizing on the set itself. Pairs compare by both members, so registering
     * the same view with the same model twice keeps one entry. The same view with a different
     * model adds a second entry. Entries are never removed, not even by destroy.
     */
    private final Set<Pair<View, DevicePickerButtonModel>> mViewModelPairs;
    /**
     * Set by destroy. Runnables already posted check it when they run, so updates queued before
     * destroy are dropped if they execute afterwards.
     */
    private boolean mIsFinishing;

    /**
     * Testable ctor.
     */
    @VisibleForTesting
    DevicePickerButtonVisibilityController(
        @Nonnull final PrimaryScreenAvailabilityMonitor primaryScreenAvailabilityMonitor,
        @Nonnull final NetworkConnectionManager networkConnectionManager) {
        mPrimaryScreenAvailabilityMonitor = Preconditions.checkNotNull(primaryScreenAvailabilityMonitor, "primaryScreenAvailabilityMonitor must not be null.");
        mNetworkConnectionManager = Preconditions.checkNotNull(networkConnectionManager, "networkConnectionManager must not be null.");
        mViewModelPairs = Sets.newHashSet();
        mIsFinishing = false;

        // Listeners are attached before any view is registered. Early callbacks then post an empty
        // batch.
        mNetworkConnectionManager.registerListener(mConnectionChangeListener);
        mPrimaryScreenAvailabilityMonitor.addPrimaryScreenAvailabilityListener(mPrimaryScreenAvailabilityListener);
    }

    /**
     * Application constructor. Creates the monitor from the given registry.
     */
    public DevicePickerButtonVisibilityController(
            @Nonnull final RemoteDeviceRegistry remoteDeviceRegistry,
            @Nonnull final NetworkConnectionManager networkConnectionManager) {
        this(new PrimaryScreenAvailabilityMonitor(remoteDeviceRegistry), networkConnectionManager);
    }

    /**
     * Register a view and a model and set the correct visibility of the view.
     *
     * @param view To control the visibility of.
     * @param devicePickerButtonModel Model of DevicePickerButton
     */
    public void registerViewWithModel(@Nonnull final View view, @Nonnull final DevicePickerButtonModel devicePickerButtonModel) {
        Preconditions.checkNotNull(view, "view must not be null.");
        Preconditions.checkNotNull(devicePickerButtonModel, "devicePickerButtonModel must not be null.");
        // Registering after destroy throws IllegalStateException.
        Preconditions.checkState(!mIsFinishing, "Cannot register model after destroy() has been called.");

        synchronized (mViewModelPairs) {
            mViewModelPairs.add(new Pair<>(view, devicePickerButtonModel));
        }

        // The view gets its visibility right away instead of waiting for the next availability or
        // network callback.
        final boolean primaryScreenAvailable = computePrimaryScreenAvailability();
        final int visibility = computeVisibility(primaryScreenAvailable, devicePickerButtonModel);
        setVisibilityOnUiThread(view, visibility);
    }

    /**
     * Clean up.
     */
    public void destroy() {
        // The flag is set first, so runnables already queued skip their change even while
        // listeners are being removed.
        mIsFinishing = true;

        mNetworkConnectionManager.unregisterListener(mConnectionChangeListener);
        mPrimaryScreenAvailabilityMonitor.cleanUp();
    }

    /**
     * Return the desired visibility based on global and model-specific knowledge.
     *
     * Subclasses can add additional model-specific visibility logic, potentially using
     * {@link #setVisibilityOnUiThread(View, int)}.
     *
     * @param primaryScreenAvailable Is a primary screen available for this model?
     * @param devicePickerButtonModel The model.
     * @return View.VISIBLE or View.GONE.
     */
    protected int computeVisibility(final boolean primaryScreenAvailable, @Nonnull final DevicePickerButtonModel devicePickerButtonModel) {
        // Base rule. Subclasses override this, and the override is what every caller here uses,
        // including registration and batch updates.
        return primaryScreenAvailable ? View.VISIBLE : View.GONE;
    }

    /**
     * Change the visibility of a view on UI thread given visibility state.
     *
     * If this controller is being destroyed, will not perform the operation.
     *
     * @param view The view.
     * @param visibility From {@link View}.
     */
    protected final void setVisibilityOnUiThread(final View view, final int visibility) {
        // Always posted, even from the UI thread, so the change takes effect later, never inside
        // this call.
        UIThreadUtils.postToUIThread(new Runnable() {
            @Override
            public void run() {
                if (!mIsFinishing) {
                    view.setVisibility(visibility);
                }
            }
        });
    }

    /**
     * Set the visibility of a list of views on UI thread given visibility state.
     *
     * * This method hides/makes visible multiple views in a single Runnable on the UI thread.
     * * Using this instead of setVisibilityOnUiThread(...) will help to avoid overloading the UI thread when you need to hide/make visible multiple views from this class.
     * * If this controller is being destroyed, will not perform the operation.
     *
     * @param viewVisibilityList The list of views and their visibilities that we need to apply to the views that are always part of viewModelPair elements
     */
    protected final void setVisibilityOnUiThreadBatch(final ImmutableList<Pair<View, Integer>> viewVisibilityList) {
        UIThreadUtils.postToUIThread(new Runnable() {
            @Override
            public void run() {
                if (!mIsFinishing) {
                    for (Pair<View, Integer> viewVisibility : viewVisibilityList) {
                        final View view = viewVisibility.first;
                        final int visibility = viewVisibility.second;

                        view.setVisibility(visibility);
                    }

                }
            }
        });
    }

    /**
     * Update visibility of all views given primary screen availability.
     *
     * @param primaryScreenAvailable Is a primary screen available?
     */
    private void onPrimaryScreenAvailabilityChanged(final boolean primaryScreenAvailable) {
        // Visibilities are computed under the lock into an immutable snapshot. Only that snapshot
        // reaches the UI thread, so later registrations cannot change a batch already posted.
        final ImmutableList.Builder<Pair<View, Integer>> viewVisibilityListBuilder = ImmutableList.builder();

        //This list is used to collect info about all views and their respective visibilities. Receiving this data and applying it in a batch is best
        // because we're making sure we're
        //not performing too many tasks (that forward hide/show commands to the views) on the UI thread.
        synchronized (mViewModelPairs) {
            for (final Pair<View, DevicePickerButtonModel> viewModelPair : mViewModelPairs) {
                final int visibility = computeVisibility(primaryScreenAvailable, viewModelPair.second);
                viewVisibilityListBuilder.add(new Pair<>(viewModelPair.first, visibility));
            }
        }

        final ImmutableList<Pair<View, Integer>> viewVisibilityList = viewVisibilityListBuilder.build();

        //Attempt to set the visibility of views on the UI thread.
        setVisibilityOnUiThreadBatch(viewVisibilityList);
    }

    /**
     * Checks data connection and primary screen availability.
     */
    protected boolean computePrimaryScreenAvailability() {
        // Without a data connection the monitor is not consulted. Availability requires both a
        // connection and an available primary screen.
        return !mNetworkConnectionManager.hasDataConnection() ? false : mPrimaryScreenAvailabilityMonitor.isPrimaryScreenAvailable();
    }
}
