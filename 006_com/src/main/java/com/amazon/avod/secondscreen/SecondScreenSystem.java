/*
 * Sets up second screen support, with the atomic flag as the only mutable state shared between
 * calls. initialize() prepares the self device details for the identity and checks whether the
 * device is eligible. When the WhisperPlay library is absent, it waits for a valid config and
 * stops if that config disables the feature. A primary device enables sync and initializes the
 * manager right away on the calling thread. A companion device instead registers a visibility
 * listener that switches sync on and off with foreground and device-active state, and initializes
 * the manager on the manager's serial executor only on the first active callback.
 */
package com.amazon.avod.secondscreen;

import android.content.Context;

import com.amazon.avod.SecondScreenGen5Hack;
import com.amazon.avod.identity.Identity;
import com.amazon.avod.media.playback.reporting.EventReporterFactory;
import com.amazon.avod.messaging.ATVRemoteDevice;
import com.amazon.avod.messaging.util.RemoteDeviceDetailsHelper;
import com.amazon.avod.util.ApplicationVisibility;
import com.amazon.avod.util.ApplicationVisibilityTracker;
import com.amazon.avod.util.ConfigManager;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

/**
 * Facade for initializing and using the Amazon Secondscreen system
 */
public class SecondScreenSystem {
    private final SecondScreenManager mSecondScreenManager;
    private final RemoteDeviceDetailsHelper mRemoteDeviceDetailsHelper;
    private final SecondScreenConfig mSecondScreenConfig;
    private final ConfigManager mConfigManager;
    private final ApplicationVisibilityTracker mApplicationVisibilityTracker;
    private final Context mAppContext;
    private final EventReporterFactory mEventReporterFactory;
    private final Identity mIdentity;

    /**
     * Set only by the companion listener's first active callback through getAndSet, so later
     * active callbacks just toggle sync; the primary path neither reads nor sets it.
     */
    private final AtomicBoolean mHasInitializedSecondScreen = new AtomicBoolean(false);
    /**
     * Read once at construction and passed to addListener together with the companion listener.
     */
    private final long mBackgroundSyncDisableDelay;

    /**
     * Takes every collaborator directly; each null argument fails immediately with a
     * NullPointerException through checkNotNull.
     */
    @VisibleForTesting
    SecondScreenSystem(@Nonnull final SecondScreenManager secondScreenManager,
            @Nonnull final RemoteDeviceDetailsHelper remoteDeviceDetailsHelper, 
            @Nonnull final SecondScreenConfig ssConfig, @Nonnull final ConfigManager configManager,
            @Nonnull final ApplicationVisibilityTracker appStateTracker,
            @Nonnull final Context context, @Nonnull final EventReporterFactory reporterFactory,
            @Nonnull final Identity identity) {
        
        mSecondScreenManager = Preconditions.checkNotNull(secondScreenManager, "manager");
        mRemoteDeviceDetailsHelper = Preconditions.checkNotNull(remoteDeviceDetailsHelper, "helper");
        mSecondScreenConfig = Preconditions.checkNotNull(ssConfig, "ssConfig");
        mConfigManager = Preconditions.checkNotNull(configManager, "configManager");
        mApplicationVisibilityTracker = Preconditions.checkNotNull(appStateTracker, "appStateTracker");
        mAppContext = Preconditions.checkNotNull(context, "context");
        mEventReporterFactory = Preconditions.checkNotNull(reporterFactory, "reporterFactory");
        mIdentity = Preconditions.checkNotNull(identity, "identity");
        // Reads from mSecondScreenConfig, so this line must stay after that field is assigned.
        mBackgroundSyncDisableDelay = mSecondScreenConfig.getBackgroundSyncDisableDelayInMillis();
    }

    public SecondScreenSystem(@Nonnull final ConfigManager configManager,
            @Nonnull final ApplicationVisibilityTracker appStateTracker,
            @Nonnull final Context context, @Nonnull final EventReporterFactory reporterFactory,
            @Nonnull final Identity identity) {
        // Supplies the shared singleton manager, details helper and config, and passes the
        // remaining arguments through unchanged.
        this(
                SecondScreenManager.getInstance(),
                RemoteDeviceDetailsHelper.getInstance(),
                SecondScreenConfig.getInstance(),
                configManager,
                appStateTracker,
                context,
                reporterFactory,
                identity);
    }
    
    /**
     * Initialize the AmazonSecondScreen system.
     * It checks to see if second screen is valid for the device. If second screen is valid, it will perform
     * the initialization process.
     * 
     * {@link com.amazon.avod.util.ApplicationVisibilityTracker} is used to listen to app state and enables/disabled
     * sync based on that.
     */
    public void initialize() {
        // Runs on every call before eligibility is checked, so the helper is initialized even when
        // the method later returns without setting up second screen.
        mRemoteDeviceDetailsHelper.initialize(mIdentity);
        final boolean isDeviceEligibleForSecondScreen = SecondScreenConfigHelper.isDeviceEligibleForSecondScreen(mAppContext);
        final boolean isCompanionDevice;

        if (!isDeviceEligibleForSecondScreen) {
            DLog.log("This device is not eligible for second screen.");
        } else {
            // When the library is available, the enabled flag is never consulted and eligibility
            // alone decides whether setup continues.
            if (!SecondScreenGen5Hack.isWhisperPlayLibraryAvailable()) {
                // Without the WhisperPlay library, return early if second screen is not enabled.
                mConfigManager.waitForValidConfig();
    
                // Read only after waitForValidConfig returns, so the value comes from the config
                // manager's valid config or its default, as the log below states.
                final boolean isSecondScreenEnabled = mSecondScreenConfig.getShouldSecondScreenBeEnabled();
    
                if (!isSecondScreenEnabled) {
                    DLog.log("Second screen is disabled according to our latest valid config (or its default if "
                            + "server was not reached or no value was set).");
                    // Returning here skips the role check, so neither sync nor a listener is set
                    // up.
                    return;
                }
            }

            // Reached only for eligible devices that either have the library or passed the enabled
            // check.
            isCompanionDevice = SecondScreenConfigHelper.isCompanionDevice(mAppContext);

            DLog.logf("This device is eligible for second screen as a %s device.", 
                    isCompanionDevice ? "Companion" : "Primary");

            //For primary we enable sync immediately, for companion we wait on foreground activity and active state
            if (isCompanionDevice) {
                // The listener keeps the companion flag so its deferred initialization passes the
                // same role to the manager.
                final ApplicationVisibilityTracker.ApplicationStateListener appStateListener 
                    = new SecondScreenApplicationStateListener(isCompanionDevice);
                mApplicationVisibilityTracker.addListener(appStateListener, mBackgroundSyncDisableDelay);
            } else {
                // Sync is enabled before the manager is initialized, and both happen synchronously
                // on the caller's thread without touching the one-time flag.
                mSecondScreenManager.enableSync(true);
                initialize(isCompanionDevice);
            }
        }
    }

    private void initialize(final boolean isCompanionDevice) {
        // Describes this device using details from the helper that was initialized at the start of
        // initialize().
        ATVRemoteDevice selfReferringRemoteDevice = new SelfReferringRemoteDevice(mAppContext, mRemoteDeviceDetailsHelper.getDeviceDetailsForSelfDevice());
        mSecondScreenManager.initialize(mAppContext, selfReferringRemoteDevice, isCompanionDevice, mEventReporterFactory);
    }

    private class SecondScreenApplicationStateListener implements ApplicationVisibilityTracker.ApplicationStateListener {

        private final boolean mIsCompanionDevice;

        private SecondScreenApplicationStateListener(final boolean isCompanionDevice) {
            mIsCompanionDevice = isCompanionDevice;
        }

        @Override
        public void onApplicationStateChanged(final ApplicationVisibility oldState, final ApplicationVisibility newState) {
            // Both conditions are required; for example, an app in the foreground on an inactive
            // device still gets sync disabled.
            final boolean isAppActiveAndDeviceActive = newState.isAppInForeground() && newState.isDeviceActive();
            if (isAppActiveAndDeviceActive) {
                DLog.log("Application has come to the foreground and device is active: enabling sync");
                mSecondScreenManager.enableSync(true);
            } else {
                DLog.logf("Application is in %s and device is %s: disabling syncing", 
                        newState.isAppInForeground() ? "foreground" : "background", 
                        newState.isDeviceActive() ? "active" : "inactive");
                // Runs on every inactive or background callback, including ones that arrive before
                // initialization has happened.
                mSecondScreenManager.enableSync(false);
            }

            /*
             * We only want to initialize the first time the app becomes active
             */
            if (isAppActiveAndDeviceActive && !mHasInitializedSecondScreen.getAndSet(true)) {
                DLog.log("Application has come to foreground and device is active: initializing second screen");
                // The one-time initialization is queued on the manager's serial executor rather
                // than run in the callback. By then, enableSync(true) above has already been
                // called for this callback.
                final ExecutorService executorService = mSecondScreenManager.getSerialTaskExecutor();
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Calls the outer class's private initialize with the stored companion
                        // flag, which is true on this path.
                        initialize(mIsCompanionDevice);
                    }
                });
            }
        }
    }
}
