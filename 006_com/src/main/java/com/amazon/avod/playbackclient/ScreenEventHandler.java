/*
 * Ends the hosting activity when the screen goes dark, but only when the playback config asks for
 * teardown on sleep. Two paths lead there: a broadcast receiver that listens for screen-off
 * intents between initialize and cleanup, and finishIfSleeping, which asks the power manager for
 * the current screen state. The registration flag pairs initialize with cleanup, so unregistering
 * only follows a registration. Both paths read the config at the time of the event rather than
 * caching it.
 */
package com.amazon.avod.playbackclient;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.amazon.avod.playbackclient.config.PlaybackConfig;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * A class that deals with Screen related events.
 */
class ScreenEventHandler {
    private final Activity mActivity;
    private final PlaybackConfig mPlaybackConfig;
    private final ScreenEventReceiver mScreenEventReceiver;
    private final PowerManager mPowerManager;
    /**
     * Set by initialize and cleared by cleanup. Android throws if a receiver that is not
     * registered is unregistered, so this flag guards that call.
     */
    private boolean mIsReceiverRegistered;

    /**
     * Event handler to manage events related to the screen.
     */
    ScreenEventHandler(@Nonnull final Activity activity, @Nonnull final PlaybackConfig playbackConfig) {
        mActivity = Preconditions.checkNotNull(activity, "Activity cannot be null");
        mPlaybackConfig = Preconditions.checkNotNull(playbackConfig, "Playback config cannot be null");
        mScreenEventReceiver = new ScreenEventReceiver(activity, playbackConfig);
        // Fetched once at construction and reused on every finishIfSleeping call.
        mPowerManager = (PowerManager)mActivity.getSystemService(Context.POWER_SERVICE);
    }

    /**
     * Perform initialization upon Activity startup.
     */
    void initialize() {
        // The receiver gets only screen-off broadcasts from this filter. It stays registered until
        // cleanup runs.
        mActivity.registerReceiver(mScreenEventReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
        mIsReceiverRegistered = true;
    }

    /**
     * Finishes this activity if {@link PlaybackConfig#getShouldTeardownPlaybackOnSleep()} is {@code true} and {@link PowerManager#isScreenOn()}
     * is {@code false}.
     */
    void finishIfSleeping() {
        // Both conditions must hold. With teardown disabled, a dark screen leaves playback
        // running. With teardown enabled and the screen on, nothing happens. This polls the
        // current state, so it does not wait for a broadcast.
        if (mPlaybackConfig.getShouldTeardownPlaybackOnSleep() && !mPowerManager.isScreenOn()) {
            DLog.log("Finishing activity since the screen was off");
            mActivity.finish();
        }
    }

    /**
     * Unregisters the screen event receiver if currently registered.
     */
    void cleanup() {
        // Skipping when nothing is registered lets cleanup be called before initialize or more
        // than once without an exception.
        if (this.mIsReceiverRegistered) {
            mActivity.unregisterReceiver(mScreenEventReceiver);
            mIsReceiverRegistered = false;
        }
    }

    /**
     * Static nested class, so it keeps its own activity and config references instead of an
     * implicit reference to the handler.
     */
    @VisibleForTesting
    static class ScreenEventReceiver extends BroadcastReceiver {
        private final Activity mActivity;
        private final PlaybackConfig mPlaybackConfig;

        ScreenEventReceiver(final Activity activity, final PlaybackConfig config) {
            mActivity = activity;
            mPlaybackConfig = config;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            // The teardown setting is read on each broadcast. The action is checked again even
            // though the filter admits only screen-off.
            if (mPlaybackConfig.getShouldTeardownPlaybackOnSleep() && action.equals(Intent.ACTION_SCREEN_OFF)) {
                DLog.log("Received screen off intent, finishing activity");
                mActivity.finish();
            }
        }
    }
}
