package com.amazon.avod.xray.card.controller;

import android.view.animation.Animation;

/**
 * An {@link XrayController} whose show and hide {@link Animation}s can be set.
 */
public interface AnimatedXrayController extends XrayController {

    /**
     * Sets the {@link Animation} that will be used to show this Controller.
     */
    void setShowAnimation(final int animationResId);

    /**
     * Sets the {@link Animation} that will be used to show this Controller.
     */
    void setShowAnimation(final Animation animation);

    /**
     * Sets the {@link Animation} that will be used to hide this Controller.
     */
    void setHideAnimation(final int animationResId);

    /**
     * Sets the {@link Animation} that will be used to hide this Controller.
     */
    void setHideAnimation(final Animation animation);
}
