/*
 * Wires the optional back and home views of the playback screen to click and touch listeners. A
 * back click goes to the activity's own back handling. A home click records a profiler marker and
 * brings up the device home screen with an ACTION_MAIN intent in CATEGORY_HOME. Both views share
 * one touch listener that fades them while pressed, using a fade alpha and duration read from
 * resources once in the constructor. All wiring happens at construction, and the only object kept
 * afterwards is the activity.
 */
package com.amazon.avod.playbackclient.presenters.impl;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.amazon.avod.clickstream.annotate.SuppressClickstreamReason;
import com.amazon.avod.perf.Marker;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playbackclient.R;
import com.amazon.avod.playbackclient.presenters.PlaybackNavigationPresenter;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Navigation buttons (back and home) for the playback activity.
 */
@NotThreadSafe
public class DefaultPlaybackNavigationPresenter implements PlaybackNavigationPresenter {
    /**
     * Start value of the press fade and the opacity restored on release.
     */
    private static final float FULL_AlPHA = 1.0f;

    private final Activity mActivity;

    /**
     * Routes the on-screen back button through the activity's onBackPressed, so it behaves the
     * same as the hardware back key.
     */
    private final View.OnClickListener mOnBackClickedListener = new View.OnClickListener() {
        // Back button in playback activity
        @SuppressClickstreamReason("Duplicate report.")
        @Override
        public void onClick(final View v) {
            mActivity.onBackPressed();
        }
    };

    private final View.OnClickListener mOnHomeClickedListener = new View.OnClickListener() {

        @SuppressClickstreamReason("Duplicate report.")
        @Override
        public void onClick(final View view) {
            // The profiler marker is chosen by the clicked view's id; a view with neither id
            // records no marker but still leaves for the home screen.
            if (view.getId() == R.id.NavigateBack) {
                Profiler.trigger(Marker.PLAYBACK_BACK_BUTTON_CLICK);
            } else if (view.getId() == R.id.NavigateHome) {
                Profiler.trigger(Marker.PLAYBACK_HOME_BUTTON_CLICK);
            }
            // An ACTION_MAIN intent with CATEGORY_HOME resolves to the launcher, so the playback
            // activity is sent to the background rather than finished here.
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            mActivity.startActivity(startMain);
        }
    };

    /**
     * Opacity of a pressed button, read with getDimension so the resource value arrives as a
     * float.
     */
    private final float mFadedAlpha;
    private final int mAnimationDuration;

    private final View.OnTouchListener mOnSoftBarButtonTouchedListener = new View.OnTouchListener() {
        @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
        @Override
        public boolean onTouch(final View view, final MotionEvent event) {
            // Fade the software navigation buttons, such as back and home,
            // when they are being pressed
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Fades from full opacity to mFadedAlpha over mAnimationDuration milliseconds;
                    // setFillAfter keeps the faded look after the animation ends, until the finger
                    // lifts.
                    Animation alphaAnimationFaded = new AlphaAnimation(FULL_AlPHA, mFadedAlpha);
                    alphaAnimationFaded.setDuration(mAnimationDuration);
                    alphaAnimationFaded.setFillAfter(true);
                    view.startAnimation(alphaAnimationFaded);
                    break;

                case MotionEvent.ACTION_UP:
                    // clearAnimation drops the filled-after fade, and setAlpha makes sure the view
                    // ends fully opaque.
                    view.clearAnimation();
                    view.setAlpha(FULL_AlPHA);
                    break;

                // Moves and any other actions leave the current fade in place.
                default:
                    break;
            }
            // Return false so that the touch event continues to be executed and other
            // listeners get a chance to handle the event.
            return false;
        }
    };

    /**
     * @param backButton The button to go to the previous page.
     * @param homeButton The button to go to the home page.
     */
    public DefaultPlaybackNavigationPresenter(@Nonnull final Activity activity, @Nullable final View backButton, @Nullable final View homeButton) {
        // The activity is required because both click listeners call into it.
        mActivity = Preconditions.checkNotNull(activity);

        final Resources resources = activity.getResources();
        mAnimationDuration = resources.getInteger(R.integer.fake_softkey_fade_duration);
        mFadedAlpha = resources.getDimension(R.dimen.fake_softkey_fade_alpha);

        // A null button is skipped, so a layout may leave out either button.
        if (backButton != null) {
            backButton.setOnClickListener(mOnBackClickedListener);
            backButton.setOnTouchListener(mOnSoftBarButtonTouchedListener);
        }
        if (homeButton != null) {
            homeButton.setOnClickListener(mOnHomeClickedListener);
            homeButton.setOnTouchListener(mOnSoftBarButtonTouchedListener);
        }
    }
}
