/*
 * Shows a short toast with the skip distance each time a skip key is pressed, and cancels
 * thumbnail seeking when back is pressed during speeding. initialize must run before any key
 * event, because it creates the SkipToastFactory and registers that factory's show/hide listener
 * with the user controls. The first skip toast carries a speed hint, sits at a shifted X position
 * and stays up for 2000 ms. After that, the cached toasts are dropped and rebuilt without the
 * hint, and they stay up for 500 ms. reset unregisters the listener again.
 */
package com.amazon.avod.playbackclient.presenters.impl;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.avod.playbackclient.R;
import com.amazon.avod.playbackclient.config.PlaybackConfig;
import com.amazon.avod.playbackclient.control.PlaybackController;
import com.amazon.avod.playbackclient.control.PlaybackProgressEventListener;
import com.amazon.avod.playbackclient.creators.PlaybackPresenters;
import com.amazon.avod.playbackclient.presenters.PlaybackFeatureFocusManager;
import com.amazon.avod.playbackclient.presenters.UserControlsPresenter;
import com.amazon.avod.playbackclient.usercontrols.OnPlaybackKeyEventListener;
import com.amazon.avod.util.ProfiledLayoutInflater;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

/**
 * Manages playback speed skip
 */
public class SpeedSkipPresenter implements OnPlaybackKeyEventListener{

    private static final int FIRST_SPEED_BUMP = 15;
    private static final int SECOND_SPEED_BUMP = 35;

    private final Context mContext;
    private PlaybackController mPlaybackController;
    private final boolean mShouldShowToast;
    private SkipToastFactory mSkipToastFactory;
    private UserControlsPresenter mUserControls;
    /**
     * Lets reset skip the listener removal when initialize never ran, since mUserControls and
     * mSkipToastFactory are still null then.
     */
    private boolean mIsInitialized;

    /**
     * @param context the context
     * @param shouldShowToast whether or not to show a toast if skip forward and back keyEvent.
     */
    public SpeedSkipPresenter(final @Nonnull Context context, final boolean shouldShowToast) {
        // Uses the shared PlaybackConfig instance, but this constructor stores only the context
        // and the toast flag.
        this(context, PlaybackConfig.getInstance(), shouldShowToast);
    }

    @VisibleForTesting
    SpeedSkipPresenter(final @Nonnull Context context, final PlaybackConfig playbackConfig,
            boolean shouldShowToast) {
        mContext = Preconditions.checkNotNull(context, "Context cannot be null");
        mShouldShowToast = shouldShowToast;
    }

    /**
     * Must be called before any key event or onBackPressed, since those read mSkipToastFactory and
     * mPlaybackController, which stay null until here.
     */
    public void initialize(final @Nonnull PlaybackPresenters playbackPresenters,
            final @Nonnull PlaybackController playbackController,
            final @Nonnull PlaybackFeatureFocusManager featureFocusManager) {
        mPlaybackController = Preconditions.checkNotNull(playbackController,
                "Playback controller cannot be null");
        mUserControls = Preconditions.checkNotNull(playbackPresenters.getUserControlsPresenter(),
                "User controls presenter cannot be null");

        mSkipToastFactory = new SkipToastFactory(mContext, mUserControls);
        // Registers the factory's listener so that any cached skip toast is cancelled once the
        // user controls appear.
        mUserControls.addOnShowHideListener(mSkipToastFactory.mOnUserControlsShowHide);
        mIsInitialized = true;
    }

    @Override
    public void onPlayKeyEvent(@Nonnull final String trackingString) {
        // Do nothing
    }

    @Override
    public void onPauseKeyEvent(@Nonnull final String trackingString) {
        // Do nothing
    }

    @Override
    public void onSpeedKeyEvent(final boolean isForward, @Nonnull final String trackingString) {
        // A speed key use counts as the first skip, so toasts built later hide the speed hint. The
        // toast delay is changed only in showToast, not here.
        mSkipToastFactory.mIsFirstSkip = false;
    }

    @Override
    public void onContinuedSpeedKeyEvent(final boolean isForward,
            @Nonnull final String trackingString) {
        // Do nothing
    }

    @Override
    public void onSkipKeyEvent(final boolean isForward, @Nonnull final String trackingString) {
        // Without the flag, skip keys still reach this presenter but show nothing.
        if (mShouldShowToast) {
            mSkipToastFactory.showToast(isForward);
        }
    }

    /**
     * Returns true only while the controller is in SPEEDING mode, after cancelling the thumbnail
     * update, so the caller can treat the back press as consumed. In any other mode it returns
     * false and changes nothing.
     */
    public boolean onBackPressed() {
        PlaybackProgressEventListener.Mode currentMode = mPlaybackController.getMode();
        boolean isBackHandled = false;
        if (currentMode == PlaybackProgressEventListener.Mode.SPEEDING) {
            mPlaybackController.cancelThumbUpdate();
            isBackHandled = true;
        }
        return isBackHandled;
    }

    /**
     * Safe to call before initialize, and calling it more than once only repeats the removal.
     */
    public void reset() {
        if (mIsInitialized) {
            mUserControls.removeOnShowHideListener(mSkipToastFactory.mOnUserControlsShowHide);
        }
    }

    /**
     * Builds, caches and shows the forward and back skip toasts. It also holds the first-skip
     * state that controls the hint text, the hint position and the display time.
     */
    private static class SkipToastFactory {

        /**
         * The first toast stays up for 2000 ms so the hint can be read, and later toasts stay up
         * for 500 ms. Both values are in milliseconds for Handler.postDelayed.
         */
        private static final int INITIAL_TOAST_DELAY = 2000;
        private static final int NORMAL_TOAST_DELAY = 500;

        private final Context mContext;
        private final UserControlsPresenter mUserControls;

        /**
         * Stays true until the first showToast call or a speed key event. It is read both when a
         * toast is built and when it is positioned.
         */
        private boolean mIsFirstSkip = true;

        private final int mToastControlsShowingPositionY;
        private final int mToastPositionX;
        private final int mToastPositionY;

        /**
         * Created lazily by getToast and set back to null by reset, so the next request rebuilds
         * the view with the current hint state.
         */
        private Toast mSkipForwardToast;
        private Toast mSkipBackToast;

        private final long mSkipBackDistance;
        private final long mSkipForwardDistance;
        private int mToastDelay = INITIAL_TOAST_DELAY;
        /**
         * Overwritten by each createImageToast call, but it is only used while mIsFirstSkip is
         * true.
         */
        private int mToastHintPositionX;

        /**
         * On show, cancels whichever cached toasts exist; either one may still be null if that
         * direction was never skipped. onHide does nothing.
         */
        private UserControlsPresenter.OnShowHideListener mOnUserControlsShowHide = new UserControlsPresenter.OnShowHideListener() {
            @Override
            public void onShow() {
                if (mSkipForwardToast != null) {
                    mSkipForwardToast.cancel();
                }

                if (mSkipBackToast != null) {
                    mSkipBackToast.cancel();
                }
            }

            @Override
            public void onHide() {

            }
        };

        SkipToastFactory(final @Nonnull Context context, final @Nonnull UserControlsPresenter userControls,
            final @Nonnull PlaybackConfig playbackConfig) {
            mContext = Preconditions.checkNotNull(context, "Context cannot be null");
            mUserControls =
                    Preconditions.checkNotNull(userControls, "UserControlsPresenter cannot be null");
            Preconditions.checkNotNull(playbackConfig, "PlaybackConfig cannot be null");

            mSkipBackDistance = playbackConfig.getSkipBackDistanceMillis();
            mSkipForwardDistance = playbackConfig.getSkipForwardDistanceMillis();
            // Pixel offsets come from dimension resources. The controls-showing Y replaces the
            // normal Y while the user controls are visible.
            mToastControlsShowingPositionY =
                context.getResources().getDimensionPixelOffset(R.dimen.avod_skip_toast_position_upper_y);
            mToastPositionX =
                context.getResources().getDimensionPixelOffset(R.dimen.avod_skip_toast_position_x);
            mToastPositionY =
                context.getResources().getDimensionPixelOffset(R.dimen.avod_skip_toast_position_y);
        }

        public SkipToastFactory(final @Nonnull Context context, final @Nonnull UserControlsPresenter userControls) {
            this(context, userControls, PlaybackConfig.getInstance());
        }

        /**
         * Returns the cached toast for the direction, building it on first use. After reset, the
         * next call builds a fresh one.
         */
        private Toast getToast(final boolean shouldSkipForward) {
            if (shouldSkipForward) {
                if (mSkipForwardToast == null) {
                    mSkipForwardToast = createImageToast(shouldSkipForward);
                }

                return mSkipForwardToast;
            }

            if (mSkipBackToast == null) {
                mSkipBackToast = createImageToast(shouldSkipForward);
            }
            return mSkipBackToast;
        }

        public void showToast(final boolean shouldSkipForward) {
            final Toast toast = getToast(shouldSkipForward);
            // X is the hint-centred position only for the first skip. Y depends on whether the
            // user controls are showing at the moment the toast is shown.
            toast.setGravity(Gravity.CENTER | Gravity.NO_GRAVITY, mIsFirstSkip ? mToastHintPositionX : mToastPositionX,
                    mUserControls.isShowing()
                        ? mToastControlsShowingPositionY
                            : mToastPositionY);
            toast.show();

            // new Handler() binds to the calling thread's Looper, so showToast must be called from
            // a thread that has one, such as the UI thread.
            final Handler handler = new Handler();
            // Cancels this exact toast after mToastDelay. The runnable holds its own reference, so
            // it still works after reset drops the cached one.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toast.cancel();
                }
            }, mToastDelay);

            // Runs once. It switches to the 500 ms delay and drops both cached toasts so the next
            // ones are built with the hint hidden and at the normal X.
            if (mIsFirstSkip) {
                mIsFirstSkip = false;
                mToastDelay = NORMAL_TOAST_DELAY;
                reset();
            }
        }

        private Toast createImageToast(final boolean shouldSkipForward) {
            final Toast toast = new Toast(mContext);
            final View skipToast;
            if (shouldSkipForward) {
                skipToast = ProfiledLayoutInflater.from(mContext).inflate(
                        R.layout.player_toast_skip_forward, null);
            } else {
                skipToast = ProfiledLayoutInflater.from(mContext).inflate(
                        R.layout.player_toast_skip_back, null);
            }
    
            TextView skipText = (TextView) skipToast.findViewById(R.id.SkipText);

            // Converts milliseconds to whole seconds with truncation. For example, 10000 becomes
            // "10" and 1500 becomes "1".
            final long skipDistanceMillis = shouldSkipForward ? mSkipForwardDistance : mSkipBackDistance;
            skipText.setText(String.valueOf(TimeUnit.MILLISECONDS.toSeconds(skipDistanceMillis)));
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(skipToast);

            // The hint view is present in both layouts, and it is hidden for every toast built
            // after the first skip.
            if (!mIsFirstSkip) {
                toast.getView().findViewById(R.id.SpeedHintText).setVisibility(View.GONE);
            }
            // Computed after setView, because the measurement looks the hint view up through
            // toast.getView().
            mToastHintPositionX = calculateToastHintPosition(toast);
            return toast;
        }

        /**
         * Only clears the cache. Toasts already shown are still cancelled by their pending
         * runnables.
         */
        private void reset() {
            mSkipForwardToast = null;
            mSkipBackToast = null;
        }

        // Line up the hint speed message center with the bottom Skip messages
        private int calculateToastHintPosition(Toast toast) {
            View speedText = toast.getView().findViewById(R.id.SpeedHintText);
            speedText.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Shifts the base X right by half the hint's measured width. For example, a base of 40
            // px and a hint 200 px wide give 40 + 100 = 140.
            return mToastPositionX + (speedText.getMeasuredWidth() / 2);
        }
    }
}
