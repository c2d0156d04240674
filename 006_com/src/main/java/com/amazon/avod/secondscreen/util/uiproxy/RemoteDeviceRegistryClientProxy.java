package com.amazon.avod.secondscreen.util.uiproxy;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.secondscreen.util.uiproxy.DiscardAwareRunnable.DiscardTrigger;
import com.amazon.avod.threading.ProfiledRunnable;
import com.amazon.avod.threading.UIThreadUtils;
import com.amazon.avod.util.DLog;
import com.amazon.messaging.common.registry.RegistryChangeListener;
import com.amazon.messaging.common.registry.RemoteDeviceRegistry;
import com.amazon.messaging.common.remotedevice.RemoteDevice;
import com.amazon.messaging.common.remotedevice.RemoteDeviceDetails;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Proxies between the {@link RemoteDeviceRegistry} and its UI consumers.
 *
 * <h1>Why</h1>
 * The registry changes callbacks are not guaranteed to be on the UI Thread.  This class is
 * responsible for forwarding calls to the UI Thread and disabling the feature at destruction
 * time.  A {@link RegistryChangeListener} is far simpler to reason about in terms of threading.
 *
 * <h1>Warning</h1>
 * This class is not thread safe and should only be used from UI Thread.
 */
@NotThreadSafe
public class RemoteDeviceRegistryClientProxy {

    /**
     * The registry only ever holds the wrapper, never the consumer's listener. Removal must
     * therefore look up and pass the same wrapper instance that was added.
     */
    private final Map<RegistryChangeListener, OnUiThreadRegistryChangeListener> mLookupMap;
    private final RemoteDeviceRegistry mRemoteDeviceRegistry;
    /**
     * One trigger is shared by every wrapper this proxy creates, so a single discard silences all
     * of them, including runnables already posted.
     */
    private final DiscardTrigger mRunnableDiscardTrigger;

    /**
     * @param remoteDeviceRegistry Manages and backs the cached nearby device list.
     */
    public RemoteDeviceRegistryClientProxy(@Nonnull final RemoteDeviceRegistry remoteDeviceRegistry) {
        // Each proxy gets its own trigger, so destroying one proxy leaves the others delivering.
        this(remoteDeviceRegistry, new DiscardTrigger());
    }

    @VisibleForTesting
    RemoteDeviceRegistryClientProxy(@Nonnull final RemoteDeviceRegistry remoteDeviceRegistry,
                                    final DiscardTrigger discardTrigger) {
        mRemoteDeviceRegistry = Preconditions.checkNotNull(remoteDeviceRegistry);
        mRunnableDiscardTrigger = Preconditions.checkNotNull(discardTrigger);
        mLookupMap = Maps.newHashMap();

    }

    /**
     * Adds a new {@link RegistryChangeListener}, ensuring the callbacks are executed on the UI
     * Thread and the UI event is disabled when the entity is destroyed.
     *
     * @param registryChangeListener To add.
     */
    public void addRegistryChangeListener(@Nonnull final RegistryChangeListener registryChangeListener) {
        Preconditions.checkNotNull(registryChangeListener, "Listener is required.");

        // Adding the same listener twice is a no-op, so each consumer gets one wrapper and one
        // callback per event.
        if (mLookupMap.containsKey(registryChangeListener)) {
            DLog.dev("Already added this listener");
            return;
        }

        OnUiThreadRegistryChangeListener onUiThreadListener
                = new OnUiThreadRegistryChangeListener(mRunnableDiscardTrigger, registryChangeListener);
        // The wrapper is recorded before registering so that remove and destroy can always find
        // what the registry holds.
        mLookupMap.put(registryChangeListener, onUiThreadListener);
        mRemoteDeviceRegistry.addRegistryChangeListener(onUiThreadListener);
    }

    /**
     * Removes the previously added {@link RegistryChangeListener}.
     *
     * @param registryChangeListener To remove.
     */
    public void removeRegistryChangeListener(@Nonnull final RegistryChangeListener registryChangeListener) {
        Preconditions.checkNotNull(registryChangeListener, "Listener is required.");

        // Unknown listeners return early instead of being passed to the registry, which never saw
        // them.
        if (!mLookupMap.containsKey(registryChangeListener)) {
            DLog.dev("Nothing to remove; this listener was never added.");
            return;
        }

        // The registry is given the stored wrapper, since that is the object it registered.
        OnUiThreadRegistryChangeListener original = mLookupMap.remove(registryChangeListener);
        mRemoteDeviceRegistry.removeRegistryChangeListener(original);
    }

    /**
     * @return All the devices known to the {@link RemoteDeviceRegistry}.
     */
    public Collection<RemoteDevice> getAllDevices() {
        // Passes straight through on the caller's thread; unlike listener callbacks, nothing here
        // is posted to the UI thread.
        return mRemoteDeviceRegistry.getAllDevices();
    }

    /**
     * @return All the active devices known to the {@link RemoteDeviceRegistry}.
     */
    public Collection<RemoteDevice> getActiveDevices() {
        return mRemoteDeviceRegistry.getActiveDevices();
    }

    /**
     * Stops this proxy from delegating any future calls to the UI Thread and disables the feature.
     */
    public void destroy() {
        // Discard comes first so that events already posted, or arriving while the loop
        // unregisters, are dropped. A second destroy throws from discard(). Listeners added after
        // destroy share the discarded trigger, so their events are always dropped.
        mRunnableDiscardTrigger.discard();

        for (final OnUiThreadRegistryChangeListener registeredListener : mLookupMap.values()) {
            mRemoteDeviceRegistry.removeRegistryChangeListener(registeredListener);
        }

        // Clearing afterwards turns later remove calls into no-ops instead of registry calls.
        mLookupMap.clear();
    }

    /**
     * Internal implementation runnable for
     * {@link RegistryChangeListener#onDeviceActivityStatusChange(RemoteDeviceDetails, boolean)}
     */
    @VisibleForTesting
    static class OnDeviceStatusChangedRunnable implements Runnable {

        private final RegistryChangeListener mOnRegistryChangeListener;
        private final RemoteDeviceDetails mRemoteDeviceDetails;
        private final boolean mIsActive;

        /**
         * The event arguments are captured at callback time, so the UI thread sees the values from
         * that moment.
         */
        public OnDeviceStatusChangedRunnable(@Nonnull final RegistryChangeListener registryChangeListener,
                                             @Nonnull final RemoteDeviceDetails remoteDeviceDetails,
                                             final boolean isActive) {
            mOnRegistryChangeListener = Preconditions.checkNotNull(registryChangeListener);
            mRemoteDeviceDetails = Preconditions.checkNotNull(remoteDeviceDetails);
            mIsActive = isActive;
        }

        @Override
        public void run() {
            mOnRegistryChangeListener.onDeviceActivityStatusChange(mRemoteDeviceDetails, mIsActive);
        }
    }

    /**
     * Internal implementation runnable for {@link RegistryChangeListener#onDeviceFound(RemoteDeviceDetails)}
     */
    @VisibleForTesting
    static class OnDeviceFoundRunnable implements Runnable {

        private final RegistryChangeListener mOnRegistryChangeListener;
        private final RemoteDeviceDetails mRemoteDeviceDetails;

        public OnDeviceFoundRunnable(@Nonnull final RegistryChangeListener registryChangeListener,
                                     @Nonnull final RemoteDeviceDetails remoteDeviceDetails) {
            mOnRegistryChangeListener = Preconditions.checkNotNull(registryChangeListener);
            mRemoteDeviceDetails = Preconditions.checkNotNull(remoteDeviceDetails);
        }

        @Override
        public void run() {
            mOnRegistryChangeListener.onDeviceFound(mRemoteDeviceDetails);
        }
    }

    /**
     * Internal implementation runnable for {@link RegistryChangeListener#onDeviceLost(RemoteDeviceDetails)}
     */
    @VisibleForTesting
    static class OnDeviceLostRunnable implements Runnable {

        private final RegistryChangeListener mOnRegistryChangeListener;
        private final RemoteDeviceDetails mRemoteDeviceDetails;

        public OnDeviceLostRunnable(@Nonnull final RegistryChangeListener registryChangeListener,
                                    @Nonnull final RemoteDeviceDetails remoteDeviceDetails) {
            mOnRegistryChangeListener = Preconditions.checkNotNull(registryChangeListener);
            mRemoteDeviceDetails = Preconditions.checkNotNull(remoteDeviceDetails);
        }

        @Override
        public void run() {
            mOnRegistryChangeListener.onDeviceLost(mRemoteDeviceDetails);
        }
    }

    /**
     * Handles delegating {@link Runnable} to the UI thread.  Allows easier testability.
     */
    @VisibleForTesting
    static class UIThreadUtilsDelegate {

        /**
         * Executes the runnable on the UI Thread
         *
         * @param runnableName For logging
         * @param runnable To execute
         */
        public void execute(@Nonnull final String runnableName, @Nonnull final Runnable runnable) {
            // Hands the runnable to the UI thread instead of running it on the registry's calling
            // thread, with the name attached for profiling.
            UIThreadUtils.postToUIThread(new ProfiledRunnable(runnable, Profiler.TraceLevel.DEBUG,
                    "%s notification to UI thread", runnableName));
        }
    }

    /**
     * Implementation of a {@link RegistryChangeListener} that wraps the listener of consumers
     * and ensures their events are executed on the UI thread.  This makes understanding the
     * code much easier since the client does not have to care about thread to execute on UI Thread.
     */
    @VisibleForTesting
    static class OnUiThreadRegistryChangeListener implements RegistryChangeListener {

        /** Purposefully static to avoid memory leaks */
        private static final UIThreadUtilsDelegate UI_THREAD_UTILS_DELEGATE
                = new UIThreadUtilsDelegate();

        /**
         * These fields are all final and the trigger is thread safe. Callbacks arriving on
         * registry threads therefore never touch the proxy's unsynchronized map.
         */
        private final DiscardTrigger mDiscardTrigger;
        private final RegistryChangeListener mOnRegistryChangeListener;
        private final UIThreadUtilsDelegate mUiThreadUtilsDelegate;

        public OnUiThreadRegistryChangeListener(@Nonnull final DiscardTrigger discardTrigger,
                                                @Nonnull final RegistryChangeListener registryChangeListener) {
            // Production wrappers share one static delegate; tests inject their own through the
            // other constructor.
            this(discardTrigger, registryChangeListener, UI_THREAD_UTILS_DELEGATE);
        }

        @VisibleForTesting
        public OnUiThreadRegistryChangeListener(@Nonnull final DiscardTrigger discardTrigger,
                                                @Nonnull final RegistryChangeListener registryChangeListener,
                                                @Nonnull final UIThreadUtilsDelegate uiThreadUtilsDelegate) {
            mDiscardTrigger = Preconditions.checkNotNull(discardTrigger,
                    "DiscardTrigger is required to disable the runnables after posting them to run on" +
                    " the UI thread.");
            mOnRegistryChangeListener = Preconditions.checkNotNull(registryChangeListener,
                    "Listener is required to delegate callbacks to.");
            mUiThreadUtilsDelegate = Preconditions.checkNotNull(uiThreadUtilsDelegate,
                    "A delegate for posting to the UI thread is required.");
        }

        /**
         * Forwards the lost device to the wrapped listener on the UI thread.
         *
         * @param remoteDeviceDetails The details of the device that was lost.
         */
        @Override
        public void onDeviceLost(final RemoteDeviceDetails remoteDeviceDetails) {
            DLog.devf("Device %s lost", remoteDeviceDetails);
            execute(
                    "DeviceLost",
                    new OnDeviceLostRunnable(mOnRegistryChangeListener, remoteDeviceDetails));
        }

        /**
         * Forwards the found device to the wrapped listener on the UI thread.
         *
         * @param remoteDeviceDetails The {@link RemoteDeviceDetails} of the newly discovered device.
         */
        @Override
        public void onDeviceFound(final RemoteDeviceDetails remoteDeviceDetails) {
            DLog.devf("Device %s found", remoteDeviceDetails);
            execute(
                    "DeviceFound",
                    new OnDeviceFoundRunnable(mOnRegistryChangeListener, remoteDeviceDetails));
        }

        /**
         * Forwards the device activity status change to the wrapped listener on the UI thread.
         *
         * @param remoteDeviceDetails The details of updated device.
         * @param isActive true if device is active, false otherwise.
         */
        @Override
        public void onDeviceActivityStatusChange(final RemoteDeviceDetails remoteDeviceDetails,
                                                 final boolean isActive) {
            DLog.devf("Device %s changed to %s", remoteDeviceDetails, isActive);
            execute(
                    "DeviceActivity",
                    new OnDeviceStatusChangedRunnable(mOnRegistryChangeListener, remoteDeviceDetails, isActive));
        }

        /**
         * Wraps the runnable with a discarding runnable that will discard execution once the remote
         * device registry client proxy discards this.
         *
         * @param runnableName For logging and profiling.
         * @param runnable To execute on UI Thread.
         */
        private void execute(@Nonnull final String runnableName,
                                     @Nonnull final Runnable runnable) {
            // The wrap happens when the event is posted, but the discard check happens when it
            // runs on the UI thread.
            mUiThreadUtilsDelegate.execute(
                    runnableName,
                    new DiscardAwareRunnable(mDiscardTrigger, runnable));
        }
    }
}
