/*
 * Switches the download service's throttling as the app's visibility changes. In the foreground
 * throttling is turned off. In the background it is turned on while the device is active and off
 * while it is not. initializePostInjection must run before any state change is delivered, because
 * it stores the download service that the listener uses and only then registers the listener with
 * the visibility tracker.
 */
package com.amazon.avod.util;

import com.amazon.avod.media.downloadservice.DownloadService;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * This class is responsible for dynamically throttling downloads.
 */
public final class DownloadThrottleManager {
    /**
     * Sixty seconds in milliseconds (60 × 1000 = 60000), handed to the visibility tracker together
     * with the listener at registration.
     */
    @VisibleForTesting
    static final long THROTTLE_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(60);
    private static final DownloadThrottleManager INSTANCE = new DownloadThrottleManager();
    private final ApplicationVisibilityTracker mAppStateMonitor;
    /**
     * Null until initializePostInjection, and both checkSetThrottle and the listener dereference
     * it.
     */
    private DownloadService mDownloadService;

    public static DownloadThrottleManager getInstance() {
        return INSTANCE;
    }

    private DownloadThrottleManager() {
        this(ApplicationVisibilityTracker.getInstance());
    }

    /**
     * Constructor used by unit tests
     */
    @VisibleForTesting
    DownloadThrottleManager(final @Nonnull ApplicationVisibilityTracker appStateMonitor) {
        mAppStateMonitor = Preconditions.checkNotNull(appStateMonitor);
    }

    public void initializePostInjection(final DownloadService downloadService) {
        // Assign other members
        mDownloadService = Preconditions.checkNotNull(downloadService);

        // Start listening for app state changes
        mAppStateMonitor.addListener(new DownloadThrottleApplicationStateListener(), THROTTLE_DELAY_MILLIS);
    }

    private void checkSetThrottle(final boolean isDeviceActive) {
        // Each branch compares against the current state, so setThrottling is called only when the
        // value actually changes. For example, an active device that is already throttling causes
        // no call.
        if (isDeviceActive && !mDownloadService.isThrottling()) {
            DLog.log("Enabling download throttling. Screen awake.");
            mDownloadService.setThrottling(true);
        } else if (!isDeviceActive && mDownloadService.isThrottling()) {
            DLog.log("Disabling download throttling. Screen asleep.");
            mDownloadService.setThrottling(false);
        }
    }

    /**
     * Updates download throttling on application state changes
     */
    private class DownloadThrottleApplicationStateListener implements ApplicationVisibilityTracker.ApplicationStateListener {

        @Override
        public void onApplicationStateChanged(final ApplicationVisibility oldState, final ApplicationVisibility newState) {
            final boolean foreground = newState.isAppInForeground();
            // The foreground case turns throttling off whatever the device state is.
            if (foreground) {
                if (mDownloadService.isThrottling()) {
                    mDownloadService.setThrottling(false);
                }
            } else {
                // In the background, throttle only while the device is active.
                checkSetThrottle(newState.isDeviceActive());
            }
        }
    }
}
