package com.amazon.avod.playbackclient.fadeout.impl;

import com.amazon.avod.playbackclient.presenters.UserControlsPresenter;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Enables, disables and restarts the fadeout of a single {@link UserControlsPresenter} through a
 * {@link UserControlsFaderHelper}, once initialized with a fadeout duration.
 */
public class UserControlsFaderController {
    /**
     * This matches the zero duration the fader rejects, so an unset duration can never be
     * attached.
     */
    private static final long NOT_INITIALIZED = 0;

    private final UserControlsPresenter mUserControlsPresenter;
    private final UserControlsFaderHelper mUserControlsFaderHelper;

    private boolean mIsInitialized = false;
    private long mFadeoutDurationMillis = NOT_INITIALIZED;

    public UserControlsFaderController(@Nonnull UserControlsPresenter userControlsPresenter,
                                       @Nonnull UserControlsFaderHelper userControlsFader) {
        mUserControlsPresenter = Preconditions.checkNotNull(userControlsPresenter);
        mUserControlsFaderHelper = Preconditions.checkNotNull(userControlsFader);
    }

    public UserControlsFaderController(@Nonnull final UserControlsPresenter userControlsPresenter) {
        this(userControlsPresenter, new UserControlsFaderHelper(new UserControlsFader()));
    }

    /**
     * Initialize the fade out controller with the provided fadeout duration.
     *
     * @param fadeoutDurationMillis How long fadeout should take when enabled.
     */
    public void initialize(final long fadeoutDurationMillis) {
        // A second initialize throws IllegalStateException. reset clears the flag so the
        // controller can be initialized again.
        Preconditions.checkState(!mIsInitialized, "Already initialized.");
        mIsInitialized = true;
        this.mFadeoutDurationMillis = fadeoutDurationMillis;

        // Fadeout starts enabled, and the tracker may disable it right after when requests are
        // pending.
        mUserControlsFaderHelper.enable(mUserControlsPresenter, mFadeoutDurationMillis);
    }

    /**
     * Reset the fade out controller and make sure fade out is disabled.
     */
    public void reset() {
        checkInitialized();
        // reset leaves the fader detached, so a later initialize can attach it again without
        // tripping its already-attached check.
        mUserControlsFaderHelper.disable();
        this.mFadeoutDurationMillis = NOT_INITIALIZED;
        this.mIsInitialized = false;
    }

    private void checkInitialized() {
        Preconditions.checkState(mIsInitialized, "Not initialized.");
    }

    /**
     * Enable fade out by attaching the {@link com.amazon.avod.playbackclient.fadeout.impl.UserControlsFader}.
     */
    public void enable() {
        checkInitialized();
        mUserControlsFaderHelper.enable(mUserControlsPresenter, mFadeoutDurationMillis);
    }

    /**
     * Disable fade out by detaching the {@link com.amazon.avod.playbackclient.fadeout.impl.UserControlsFader}.
     */
    public void disable() {
        checkInitialized();
        mUserControlsFaderHelper.disable();
    }

    /**
     * Refresh the fadeout countdown timer even when there is no user input.  Do not use this as a
     * reaction to user input if it can be handled by {@link #enable()} and {@link #disable()}.
     */
    public void resetFadeout() {
        // This does nothing while keep-visible requests hold fadeout disabled.
        checkInitialized();
        mUserControlsFaderHelper.resetFadeout();
    }

    /**
     * Helper class to track whether a {@link UserControlsFader} is attached.
     */
    @VisibleForTesting
    static class UserControlsFaderHelper {
        private final UserControlsFader mUserControlsFader;

        /**
         * The flag makes enable and disable idempotent. The fader's attach and detach throw
         * IllegalStateException when repeated, and initialize followed by the tracker's
         * onEnableFadeout enables twice.
         */
        private boolean mIsEnabled = false;

        public UserControlsFaderHelper(@Nonnull UserControlsFader userControlsFader) {
            mUserControlsFader = Preconditions.checkNotNull(userControlsFader);
        }

        public void enable(@Nonnull UserControlsPresenter userControlsPresenter, long fadeoutDuration) {
            if (!mIsEnabled) {
                mUserControlsFader.attach(userControlsPresenter, fadeoutDuration);
                mIsEnabled = true;
            } // else we're already enabled
        }

        public void disable() {
            if (mIsEnabled) {
                mUserControlsFader.detach();
                mIsEnabled = false;
            } // else we're already disabled
        }

        public void resetFadeout() {
            // While disabled the fader is detached and its resetFadeout would throw, so the call
            // is dropped.
            if (mIsEnabled) {
                mUserControlsFader.resetFadeout();
            }
        }
    }
}
