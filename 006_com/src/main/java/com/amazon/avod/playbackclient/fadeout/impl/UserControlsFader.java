/*
 * Hides an attached presenter after a fixed delay by posting a hide runnable on a Handler, which
 * uses the main looper unless one is supplied. attach must come before detach or resetFadeout.
 * attach registers a show/hide listener and records the duration. After that, each show starts the
 * countdown and each hide cancels it. detach cancels any pending hide and unregisters the
 * listener.
 */
package com.amazon.avod.playbackclient.fadeout.impl;

import android.os.Handler;
import android.os.Looper;

import com.amazon.avod.playbackclient.presenters.UserControlsPresenter;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Hides an attached {@link UserControlsPresenter} after a fixed delay whenever it is showing.
 */
class UserControlsFader {
    private UserControlsPresenter mUserControlsPresenter = null;
    /**
     * Stays 0 while detached. attach only accepts positive values, so 3000 means the controls hide
     * 3000 ms after the latest show or reset.
     */
    private long mFadeoutDurationMillis = 0;

    private final UserControlsPresenter.OnShowHideListener mOnShowHideListener = new UserControlsPresenter.OnShowHideListener() {
        @Override
        public void onShow() {
            scheduleFadeout();
        }

        @Override
        public void onHide() {
            cancelFadeout();
        }
    };
    /**
     * Dereferences the presenter when it runs, so detach cancels this runnable before clearing
     * that field.
     */
    private final Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            mUserControlsPresenter.hide();
        }
    };
    private final Handler mHandler;

    /**
     * Lets a caller supply the handler that runs the delayed hide, instead of the main-looper one.
     */
    @VisibleForTesting
    UserControlsFader(@Nonnull final Handler handler) {
        mHandler = Preconditions.checkNotNull(handler);
    }

    public UserControlsFader() {
        this(new Handler(Looper.getMainLooper()));
    }

    public void attach(@Nonnull UserControlsPresenter userControlsPresenter, long fadeoutDurationMillis) {
        Preconditions.checkState(!isAttached(), "Already attached. Please detach previous presenter first.");
        Preconditions.checkNotNull(userControlsPresenter);
        checkFadeoutDuration(fadeoutDurationMillis);

        mUserControlsPresenter = userControlsPresenter;
        mUserControlsPresenter.addOnShowHideListener(mOnShowHideListener);
        mFadeoutDurationMillis = fadeoutDurationMillis;

        DLog.devf("Attaching fader with %dms fadeout", mFadeoutDurationMillis);

        // A presenter that is already showing at attach gets no onShow, so the countdown is
        // started here.
        scheduleFadeoutIfNeeded();
    }

    public void detach() {
        Preconditions.checkState(isAttached(), "Not attached.");

        DLog.devf("Detaching fader with %dms fadeout", mFadeoutDurationMillis);

        // Cancelling before the presenter is nulled keeps a queued hide from running against null.
        cancelFadeout();
        mFadeoutDurationMillis = 0L;

        mUserControlsPresenter.removeOnShowHideListener(mOnShowHideListener);
        mUserControlsPresenter = null;
    }

    private boolean isAttached() {
        return mUserControlsPresenter != null;
    }

    /**
     * Start fadeout countdown from the beginning,
     * or start it now if it hasn't yet.  If schedule is stopped for a
     * non-usage-based reason, such as the surface is hidden, fadeout
     * should not happen.
     */
    public void resetFadeout() {
        Preconditions.checkState(isAttached(), "Not attached.");

        DLog.devf("Restarting fader with %dms fadeout", mFadeoutDurationMillis);

        scheduleFadeoutIfNeeded();
    }

    private void scheduleFadeoutIfNeeded() {
        if (mUserControlsPresenter.isShowing()) {
            scheduleFadeout();
        }
    }

    private void scheduleFadeout() {
        // Removing the earlier post makes each call restart the countdown rather than add a second
        // one. With 3000 ms, shows at 0 and at 1000 lead to a single hide at 4000.
        mHandler.removeCallbacks(mHideRunnable);
        mHandler.postDelayed(mHideRunnable, mFadeoutDurationMillis);
    }

    private void cancelFadeout() {
        mHandler.removeCallbacks(mHideRunnable);
    }

    /**
     * A zero or negative duration throws IllegalArgumentException. Any other value is returned
     * unchanged.
     */
    private static long checkFadeoutDuration(final long fadeoutDurationMillis) {
        Preconditions.checkArgument(fadeoutDurationMillis > 0, "Fadeout duration must be positive, instead got %s.", fadeoutDurationMillis);
        return fadeoutDurationMillis;
    }
}
