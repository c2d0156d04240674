package com.amazon.avod.controls.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Animated version of the LoadingSpinner that transitions the view
 * on/off screen using an animation rather than just toggling view visibility
 */
public class AnimatedLoadingSpinner extends LoadingSpinner {
    /**
     * Plays the hide animation first and sets the container tree to GONE only when it ends, so
     * isShowing() stays true while the spinner fades out.
     */
    private static class AnimatedHideAction implements LoadingSpinnerAction {
        private final Animation mHideAnimation;

        AnimatedHideAction(final Context context, final int spinnerHideAnimationId) {
            mHideAnimation = AnimationUtils.loadAnimation(context, spinnerHideAnimationId);
        }

        @Override
        public boolean perform(final ViewGroup spinnerContainer) {
            // The same Animation instance is reused for every hide, so a reference check is enough
            // to see that it is already running.
            if (spinnerContainer.getAnimation() == mHideAnimation) {
                // we are already playing the hide animation
                // return false immediately. this is because we need a
                // no-op if, for example, the hide animation has already begun playing
                // but we get another call to hide the spinner.
                // we don't want to either (1) interrupt the animation or (2) replay the animation
                return false;
            }

            // The listener is replaced on every call, so only the container passed to the latest
            // perform is set to GONE when the animation ends.
            mHideAnimation.setAnimationListener(new Animation.AnimationListener() {
                  @Override
                  public void onAnimationStart(Animation animation) {
                  }

                  @Override
                  public void onAnimationRepeat(Animation animation) {
                  }

                  @Override
                  public void onAnimationEnd(Animation animation) {
                      LoadingSpinner.setViewVisibilityDeep(spinnerContainer, View.GONE);
                  }
            });

            // Cancels a show animation that may still be running, so the hide animation starts
            // from a clean state.
            spinnerContainer.clearAnimation();
            spinnerContainer.startAnimation(mHideAnimation);
            return true;
        }
    }

    /**
     * Plays the show animation. It always reports true; LoadingSpinner only calls it while the
     * spinner is not showing or is playing the hide animation.
     */
    private static class AnimatedShowAction implements LoadingSpinnerAction {
        private final Animation mShowAnimation;

        AnimatedShowAction(final Context context, final int spinnerShowAnimationId) {
            mShowAnimation = AnimationUtils.loadAnimation(context, spinnerShowAnimationId);
        }

        @Override
        public boolean perform(final ViewGroup spinnerContainer) {
            spinnerContainer.clearAnimation();
            spinnerContainer.startAnimation(mShowAnimation);

            // even though the spinner view is effectively still hidden at first,
            // mark it as visible so that when things like the progress bar are animated to show
            // they don't happen while everything is invisible.
            LoadingSpinner.setViewVisibilityDeep(spinnerContainer, View.VISIBLE);
            return true;
        }
    }

    public AnimatedLoadingSpinner(final Context context,
                                  final int spinnerLayoutId,
                                  final int spinnerShowAnimationId,
                                  final int spinnerHideAnimationId,
                                  final int spinnerBackgroundColorId,
                                  final int announceOnShowTextId) {
        super(
                context,
                spinnerLayoutId,
                new AnimatedShowAction(context, spinnerShowAnimationId),
                new AnimatedHideAction(context, spinnerHideAnimationId),
                spinnerBackgroundColorId,
                announceOnShowTextId);
    }
}
