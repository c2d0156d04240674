package com.amazon.avod.playbackclient.fadeout.impl;

import com.amazon.avod.playbackclient.fadeout.FadeoutContext;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Implementation of {@link FadeoutContext} which works with any core player {@link UserControlsPresenter}.
 * Whenever {@link #initialize(long)} is called, the held {@link UserControlsPresenter} will be
 * updated to be properly attached to the {@link KeepVisibleRequestTracker} returned by
 * {@link #getKeepVisibleRequestTracker()}.  Callers should stop controlling the fadeout of the held
 * presenter as well before initialization and after calling {@link #reset()}.
 */
public class UserControlsFadeoutContext implements FadeoutContext {
    private final UserControlsFaderController mFaderController;
    private final BaseKeepVisibleRequestTracker.OnFadeoutStateChangedListener mListener;
    private final BaseKeepVisibleRequestTracker mRequestTracker;

    /**
     * The tracker starts with no listener, so requests made before initialize are only recorded.
     */
    public UserControlsFadeoutContext(@Nonnull UserControlsFaderController faderController) {
        mFaderController = Preconditions.checkNotNull(faderController);
        mListener = createListenerForFader(faderController);
        mRequestTracker = new BaseKeepVisibleRequestTracker();
    }

    /**
     * Initialize the fade out controller with the provided fadeout duration and start processing
     * requests from the {@link KeepVisibleRequestTracker}.
     *
     * @param fadeoutDurationMillis How long fadeout should take when enabled.
     */
    public void initialize(long fadeoutDurationMillis) {
        DLog.logf("Initialize with %dms timeout and start processing requests", fadeoutDurationMillis);
        // The controller must be initialized before the listener is set. setListener calls enable
        // or disable at once, and the controller throws IllegalStateException until initialized.
        // Pending requests then detach the fader that initialize just attached.
        mFaderController.initialize(fadeoutDurationMillis);
        mRequestTracker.setListener(mListener);
    }

    /**
     * Reset the fade out controller and stop listening for user tracker requests.
     */
    public void reset() {
        DLog.log("Reset and ignore further tracker requests");
        // Once the listener is cleared, later requests are only recorded. The next initialize
        // replays their combined state.
        mFaderController.reset();
        mRequestTracker.setListener(null);
    }

    @Override
    public KeepVisibleRequestTracker getKeepVisibleRequestTracker() {
        return mRequestTracker;
    }

    /**
     * Initialize a listener which can update the {@link UserControlsFaderController}.
     */
    private static BaseKeepVisibleRequestTracker.OnFadeoutStateChangedListener createListenerForFader(@Nonnull final UserControlsFaderController faderController) {
        Preconditions.checkNotNull(faderController);
        return new BaseKeepVisibleRequestTracker.OnFadeoutStateChangedListener() {
            @Override
            public void onEnableFadeout() {
                faderController.enable();
            }

            @Override
            public void onDisableFadeout() {
                faderController.disable();
            }

            @Override
            public void onResetFadeout() {
                faderController.resetFadeout();
            }
        };
    }

}
