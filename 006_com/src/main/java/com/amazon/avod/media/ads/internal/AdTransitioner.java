package com.amazon.avod.media.ads.internal;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.platform.Handlers;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.concurrent.ExecutorService;

/**
 * Instances of this type animate transitions between content and Ad Clips (and vice versa) using
 * a simple fade effect which results in a dip to black.
 */
public class AdTransitioner {
    /**
     * Every view change is posted to this handler, so callers may call from any thread.
     */
    private final Handler mUiHandler;
    private final View mTransitionView;
    private final ExecutorService mExecutor;

    /**
     * The out animation ends fully opaque and the in animation ends fully transparent. Fill-after
     * keeps that final alpha between transitions.
     */
    private final Animation mTransitionOutAnimation;
    private final Animation mTransitionInAnimation;

    private ViewGroup mParentViewGroup;

    /**
     * Constructs an instance of {@link AdTransitioner}.
     *
     * @param context An Android {@link Context} instance used to create the transition view.
     *        Must not be null.
     */
    public AdTransitioner(final Context context, final ExecutorService executor) {
        // The 1→0 animation is passed as the fourth argument (transitionInAnimation) and the 0→1
        // animation as the fifth. Out therefore fades the black view in, and in fades it away.
        // Swapping them reverses both transitions.
        this(Handlers.getUIHandler(),
             new View(context),
             executor,
             createAlphaAnimation(1f, 0f, new AccelerateInterpolator()),
             createAlphaAnimation(0f, 1f, new DecelerateInterpolator()));
    }

    @VisibleForTesting
    AdTransitioner(final Handler uiHandler,
                   final View transitionView,
                   final ExecutorService executor,
                   final Animation transitionInAnimation,
                   final Animation transitionOutAnimation) {
        mUiHandler = uiHandler;
        mTransitionView = transitionView;
        mExecutor = executor;
        mTransitionOutAnimation = transitionOutAnimation;
        mTransitionInAnimation = transitionInAnimation;
    }

    /**
     * Constructs a new {@link AlphaAnimation} which fades from one alpha to another along the given
     * {@link Interpolator}.
     * @param fromAlpha Starting alpha value.
     * @param toAlpha Ending alpha value.
     * @param interpolator {@link Interpolator} used to specify the rate of change.
     */
    private static AlphaAnimation createAlphaAnimation(float fromAlpha, float toAlpha, Interpolator interpolator) {
        final AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
        animation.setInterpolator(interpolator);
        // Fill-after holds the last alpha when the animation ends. Without it the view would jump
        // back to full alpha and stay black after transitionIn.
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        return animation;
    }

    /**
     * Called to initialize this {@link AdTransitioner} to begin accepting animation requests.
     * Must be called before an animation is requested.
     *
     * @param parentViewGroup The {@link ViewGroup} to which the transition view should be added.
     *        Must not be null.
     * @throws IllegalStateException If called a second time.
     */
    public void initialize(final ViewGroup parentViewGroup) {
        // The check only looks at mParentViewGroup. After terminate() clears it, initialize may be
        // called again.
        Preconditions.checkState(mParentViewGroup == null, "Initialize may only be called once.");
        mParentViewGroup = Preconditions.checkNotNull(parentViewGroup);
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Starts transparent, so adding the view does not cover content until a transition
                // starts.
                mTransitionView.setBackgroundColor(Color.argb(0, 0, 0, 0));

                RelativeLayout.LayoutParams layout =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                                        RelativeLayout.LayoutParams.MATCH_PARENT);
                // Added as the last child. It fills the parent and is drawn after, and
                // so above, the other children.
                parentViewGroup.addView(mTransitionView, layout);
            }
        });
    }

    /**
     * Called to inform this {@link AdTransitioner} that it no longer needs to retain references
     * to interface components.
     */
    public void terminate() {
        // The field is cleared at once, but removal is posted. A second terminate() finds null and
        // posts nothing.
        final ViewGroup pvg = mParentViewGroup;
        mParentViewGroup = null;
        if (pvg != null) {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    pvg.removeView(mTransitionView);
                }
            });
        }
    }

    /**
     * Transitions out (to black) over a given amount of time and executes an optional completion
     * callback.
     * Must be called prior to {@link #transitionIn(TimeSpan, Runnable)} and {@link #terminate()}.
     * @param duration The length of time over which to transition.  Must be greater than zero.
     * @param completionCallback An optional {@link Runnable} which will be executed when the
     *        transition is completed.
     */
    public void transitionOut(final TimeSpan duration, final Runnable completionCallback) {
        startTransition(mTransitionOutAnimation, duration, completionCallback);
    }

    /**
     * Transitions in (from black) over a given amount of time and executes an optional completion
     * callback.
     * Must be called prior to {@link #terminate()}.
     * @param duration The length of time to transition.  Must be greater than zero.
     * @param completionCallback An optional {@link Runnable} which will be executed when the
     *        transition is completed.
     */
    public void transitionIn(final TimeSpan duration, final Runnable completionCallback) {
        startTransition(mTransitionInAnimation, duration, completionCallback);
    }

    /**
     * The listener and duration are set on the UI thread just before starting, so the most recent
     * request's callback and duration win.
     */
    private void startTransition(final Animation animation,
                                 final TimeSpan duration,
                                 final Runnable completionCallback) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                animation.setAnimationListener(new TransitionAnimationListener(completionCallback));
                // TimeSpan is converted to whole milliseconds. Per the javadoc, duration must be
                // above zero.
                animation.setDuration(duration.getTotalMilliseconds());
                mTransitionView.startAnimation(animation);
            }
        });
    }

    @VisibleForTesting
    class TransitionAnimationListener implements Animation.AnimationListener {
        private final Runnable mCompletionCallback;

        public TransitionAnimationListener(final Runnable completionCallback) {
            mCompletionCallback = completionCallback;
        }

        @Override
        public void onAnimationEnd(final Animation animation) {
            // A null callback is allowed and skipped. Otherwise the callback runs on the executor,
            // not on the UI thread.
            if (null != mCompletionCallback) {
                mExecutor.submit(mCompletionCallback);
            }
        }

        @Override
        public void onAnimationRepeat(final Animation animation) {
        }

        @Override
        public void onAnimationStart(final Animation animation) {
            // Turns the view black only once an animation starts. Until then its alpha animation
            // has nothing visible to fade.
            mTransitionView.setBackgroundColor(Color.argb(255, 0, 0, 0));
        }
    }
}
