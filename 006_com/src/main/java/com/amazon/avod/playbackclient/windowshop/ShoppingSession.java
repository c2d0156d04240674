package com.amazon.avod.playbackclient.windowshop;

import android.app.Activity;

import com.amazon.avod.fsm.SimpleTrigger;
import com.amazon.avod.playbackclient.launcher.ExternalStoreLauncher;
import com.google.common.annotations.VisibleForTesting;

import javax.annotation.Nonnull;

/**
 * Represents a single shopping session, i.e. when the user leaves playback for the shopping application
 * and may then come back or not.
 */
public class ShoppingSession {
    /**
     * All session behavior lives in the state machine; this class only sends it triggers.
     */
    private final ShoppingSessionStateMachine mStateMachine;

    /**
     * Creates a new shopping session.
     *
     * @param activity The activity that is launching the clickthrough
     * @param storeLauncher The launcher for the external store
     * @param clickthroughUrl The clickthrough URL to launch
     * @param refMarker  The refMarker to use when opening the shopping session
     * @param listener The listener to receive events for this shopping session
     */
    public ShoppingSession(@Nonnull final Activity activity,
                           @Nonnull final ExternalStoreLauncher storeLauncher,
                           @Nonnull final String clickthroughUrl,
                           @Nonnull final String refMarker,
                           @Nonnull final ShoppingSessionListener listener) {
        // Each session builds its own state machine, so sessions share no state.
        this(new ShoppingSessionStateMachine(activity, storeLauncher, clickthroughUrl, refMarker, listener));
    }

    @VisibleForTesting
    public ShoppingSession(final ShoppingSessionStateMachine stateMachine) {
        mStateMachine = stateMachine;
    }

    /**
     * This triggers a new shopping session to launch asynchronously.
     */
    public void launchAsynchronously() {
        // Returns before anything is launched. Success, failure or cancellation arrives only
        // through ShoppingSessionListener.
        mStateMachine.doTrigger(new SimpleTrigger<>(ShoppingSessionStateMachine.ShoppingSessionAction.START));
    }

    /**
     * This will cancel out the internal state machines if it's still running.
     */
    public void cancel() {
        // What CANCEL does depends on the state machine's current state. Per the listener docs,
        // cancelling before launch reports onCancelledLaunching.
        mStateMachine.doTrigger(new SimpleTrigger<>(ShoppingSessionStateMachine.ShoppingSessionAction.CANCEL));
    }

    /**
     * Receives the outcome of the asynchronous launch started by launchAsynchronously().
     */
    public interface ShoppingSessionListener {
        /**
         * Notifies when a shopping session was desired to have happened but ultimately failed to be launched
         */
        void onFailureLaunching(@Nonnull final String message);

        /**
         * Notifies when a shopping session has started successfully
         */
        void onSuccessLaunching(@Nonnull final String message);

        /**
         * Notifies when a shopping session was cancelled before the actual bound application started from the asynchronous launch
         */
        void onCancelledLaunching();

        /**
         * Notifies when a shopping session was complete
         */
        void onClosed(final boolean launchedShopping);
    }
}
