package com.amazon.avod.xray.card.controller;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.amazon.avod.R;
import com.amazon.avod.client.animation.AnimationEndListener;
import com.amazon.avod.util.ViewUtils;
import com.amazon.avod.util.actions.ViewActions;

import javax.annotation.concurrent.NotThreadSafe;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * A base {@link AnimatedXrayController} implementation that manages show/hide {@link Animation}s.
 * The Controller's view will be added to the specified parent {@link ViewGroup} only when
 * necessary for {@link #show()} or {@link #showAnimated(RunAfterAnimationAction)} to work.
 * <p/>
 * <b>NOTE:</b> This Controller assumes that, <u>except for during the Controller's show and hide
 * {@link Animation}s</u>, the underlying {@link View} will be present in its parent ViewGroup
 * <b>OR</b> not present <b>AND</b> hidden, but not in an inconsistent state where it's present
 * but set to {@link View#GONE}.
 * <p/>
 * <b>NOTE:</b> Implementations of this Controller are <b>NOT</b> thread-safe, and should only be
 * used and mutated by one thread.
 *
 * @param <V> the type of the {@link View} managed by this Controller
 */
@NotThreadSafe
public abstract class BaseAnimatedXrayController<V extends View> implements AnimatedXrayController {
    /**
     * An action to run after an animation has finished running. See {@link #NOTHING_TO_RUN} if no
     * action needs to be performed after the animation.
     */
    public interface RunAfterAnimationAction {
        void perform();
    }

    /**
     * For convenience when {@link RunAfterAnimationAction}s are optional.
     */
    public static final RunAfterAnimationAction NOTHING_TO_RUN = null;

    /**
     * The parent {@link Activity} with which the {@link BaseAnimatedXrayController}'s underlying
     * {@link View} are associated.
     */
    private final Activity mActivity;

    /**
     * The top-level {@link View} that this Controller manages and attaches to the {@link #mViewParent}.
     */
    private final V mXrayView;

    /**
     * The top-level {@link ViewGroup} in which to place this Controller's {@link #mXrayView}.
     */
    private final ViewGroup mViewParent;

    /**
     * The {@link Animation} to play when showing this Controller's {@link #mXrayView}.
     */
    private Animation mShowAnimation;

    /***
     * The {@link Animation} to play when hiding this Controller's {@link #mXrayView}.
     */
    private Animation mHideAnimation;

    /**
     * Instantiates a new {@link BaseAnimatedXrayController}, hiding its {@link #mXrayView} and
     * removing it from the specified parent initially.
     *
     * @param activity {@link #mActivity}.
     * @param detailsView {@link #mXrayView}.
     * @param viewParent {@link #mViewParent}.
     */
    public BaseAnimatedXrayController(final Activity activity, final V detailsView, final ViewGroup viewParent) {
        // The three views are required and held for the controller's lifetime; a null argument
        // fails here rather than on the first show or hide.
        mActivity = checkNotNull(activity, "Activity provided was null.");
        mXrayView = checkNotNull(detailsView, "View provided was null");
        mViewParent = checkNotNull(viewParent, "Parent View provided was null.");

        // Hide before detaching, so the view starts out absent and hidden, which is the only
        // consistent detached state this class expects.
        hideView();
        detach();

        // Defaults keep both animation fields non-null from construction on; hideInner and
        // showAnimated use them without null checks.
        setShowAnimation(R.anim.xray_fade_in);
        setHideAnimation(R.anim.xray_fade_out);
    }

    /**
     * @return The parent {@link Activity} of {@link #mXrayView}.
     */
    protected Activity getActivity() {
        return mActivity;
    }

    /**
     * @return The top-level {@link View} managed by this Controller.
     */
    protected V getView() {
        return mXrayView;
    }

    /**
     * @return The top-level {@link ViewGroup} in which this Controller's top-level {@link View}
     * resides.
     */
    protected ViewGroup getViewParent() {
        return mViewParent;
    }

    @Override
    public void show() {
        showInner();
    }

    /**
     * The {@link #showInner()} implementation here simply attaches this Controller's
     * {@link #mXrayView} to {@link #mViewParent} (if necessary) and shows the view.
     * <p/>
     * Subclasses can override this method and choose when to call the super {@link #showInner()}
     * implementation.
     *
     * @see XrayCardViewController
     */
    protected void showInner() {
        // Attach before making visible, the reverse of the hideInner order, so the view is never
        // detached while visible.
        attach();
        showView();
    }

    /**
     * Called after the action following the show {@link Animation} has run. By default, this method
     * does nothing, but subclasses can override this method to refresh the Card.
     */
    protected void refreshIfNecessary() {
    }

    @Override
    public void hide() {
        hideInner();
    }

    /**
     * The {@link #hideInner()} implementation here simply hides this Controller's {@link #mXrayView}
     * and detaches it from {@link #mViewParent} (if necessary).
     * <p/>
     * Subclasses can override this method and choose to call {@code super.hideInner()}. This allows
     * opportunities to perform UI actions and clean-ups based on the sub-classes' decisions.
     */
    protected void hideInner() {
        // Drop the end listeners before clearing, so cancelling an in-flight animation cannot
        // still run a pending after-action, such as the posted hideInner from hideAnimated.
        mHideAnimation.setAnimationListener(null);
        mShowAnimation.setAnimationListener(null);

        mXrayView.clearAnimation();

        hideView();
        detach();
    }

    @Override
    public void setShowAnimation(final int animationResId) {
        // Each call loads a new Animation; a listener set on the previous one is not carried over.
        mShowAnimation = AnimationUtils.loadAnimation(mActivity, animationResId);
    }

    @Override
    public void setHideAnimation(final int animationResId) {
        mHideAnimation = AnimationUtils.loadAnimation(mActivity, animationResId);
    }

    @Override
    public void setShowAnimation(final Animation animation) {
        mShowAnimation = checkNotNull(animation, "Show animation was null!");
    }

    @Override
    public void setHideAnimation(final Animation animation) {
        mHideAnimation = checkNotNull(animation, "Hide animation was null!");
    }

    public void showAnimated(final RunAfterAnimationAction runAfterAnimation) {
        // This replaces any earlier listener, so only the action from the latest showAnimated call
        // runs.
        mShowAnimation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                runActionAfterShowAnimation(runAfterAnimation);
            }
        });

        // The view must be attached and visible before the animation starts, or the show animation
        // has nothing on screen to play on.
        showInner();
        mXrayView.startAnimation(mShowAnimation);
    }

    public void hideAnimated(final RunAfterAnimationAction runAfterAnimation) {
        mHideAnimation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(final Animation animation) {
                hideAndRunActionAfterAnimation(runAfterAnimation);
            }
        });

        // The view stays attached and visible during the hide animation; it is hidden and detached
        // only after the animation ends.
        mXrayView.startAnimation(mHideAnimation);
    }

    @Override
    public boolean isShowing() {
        // Still true while a hide animation is playing, because visibility changes only once it
        // ends.
        return mXrayView.getVisibility() == View.VISIBLE;
    }

    /**
     * Cancels and clears the current {@link Animation} (if not already cancelled) in
     * {@link #mXrayView}.
     */
    protected final void cancelAnimation() {
        // Unlike hideInner, this leaves the animation listeners in place.
        mXrayView.clearAnimation();
    }

    /**
     * Runs the specified {@link RunAfterAnimationAction} after the currently running
     * {@link #mShowAnimation} ends.
     */
    private final void runActionAfterShowAnimation(final RunAfterAnimationAction runAfterAnimation) {
        // With a null action nothing is posted, so refreshIfNecessary is skipped as well.
        if (runAfterAnimation != null) {
            mXrayView.post(new Runnable() {
                @Override
                public void run() {
                    runAfterAnimation.perform();
                    refreshIfNecessary();
                }
            });
        }
    }

    /**
     * Posts a task that hides the current {@link #mXrayView} and then performs the specified
     * <tt>runAfterAnimation</tt> (if it's not {@code null}) action. This method should be run after
     * the {@link #mHideAnimation} ends.
     */
    private final void hideAndRunActionAfterAnimation(final RunAfterAnimationAction runAfterAnimation) {
        // Posted so that hideInner, which clears the animation and its listener, runs after the
        // end callback has returned.
        mXrayView.post(new Runnable() {
            @Override
            public void run() {
                // Here the view is hidden before the action runs, while on the show path the view
                // is already visible when its action runs.
                hideInner();
                if (runAfterAnimation != null) {
                    runAfterAnimation.perform();
                }
            }
        });
    }

    /**
     * Makes this Controller's {@link #mXrayView} visible.
     */
    private void showView() {
        ViewUtils.setViewVisibility(mXrayView, true);
    }

    /**
     * Hides this Controller's {@link #mXrayView}.
     */
    private void hideView() {
        ViewUtils.setViewVisibility(mXrayView, false);
    }

    /**
     * Adds this Controller's {@link #mXrayView} to {@link #mViewParent}, if it is not already a
     * child.
     */
    private void attach() {
        /* Note: we cannot check the view's visibility and whether or not it's in the parent at the
           exact same time; there will be times when the Controller is in an invalid state when
           attached but GONE. But, for our purposes, we'll assume we can keep track of it properly */
        if (mXrayView.getParent() == null) {
            // addView with no index appends, so the view is drawn above the parent's other
            // children.
            mViewParent.addView(mXrayView);
        }
    }

    /**
     * Removes this Controller's {@link #mXrayView} from {@link #mViewParent}, if it is currently a
     * child.
     */
    private void detach() {
         ViewActions.REMOVE_FROM_PARENT.perform(mXrayView);
    }
}
