package com.amazon.avod.client.animation;

import android.view.animation.Animation;

/**
 * An animation listener which listens only for animation end events.
 */
public abstract class AnimationEndListener implements Animation.AnimationListener {
    //suppressing as we want to ignore these methods
    @Override
    @SuppressWarnings("PMD.UncommentedEmptyMethodBody")
    public final void onAnimationRepeat(final Animation animation) {
        //ignores animation repetition
    }

    /**
     * Start, like repeat, is final, so subclasses can only react to the end of an animation.
     */
    @Override
    @SuppressWarnings("PMD.UncommentedEmptyMethodBody")
    public final void onAnimationStart(final Animation animation) {
        //ignores animation start
    }

    /**
     * Re-declared abstract so that every subclass has to implement the end callback.
     */
    @Override
    public abstract void onAnimationEnd(Animation animation);
}
