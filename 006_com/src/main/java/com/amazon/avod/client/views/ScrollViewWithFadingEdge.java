package com.amazon.avod.client.views;

import amazon.widget.ScrollView;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.amazon.avod.R;
import com.amazon.avod.widget.toucheventwizard.TouchEventWizard;
import com.amazon.avod.widget.toucheventwizard.TouchEventWizardListeningView;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * ScrollView that reports scroll and rotation changes to listeners, routes touch events through a
 * {@link TouchEventWizard} and scales fling velocity by a configurable friction factor.
 */
public class ScrollViewWithFadingEdge extends ScrollView implements TouchEventWizardListeningView {
    private static final float FLING_FRICTION_FACTOR_DEFAULT = 1.0f;
    private OnScrollListener mOnScrollChangedListener = null;
    private RotationVolatile mOnRotateListener = null;
    private TouchEventWizard mTouchEventWizard = TouchEventWizard.DEFAULT_WIZARD;
    /** Multiplier applied to the original fling velocity. */
    private final float mFlingFrictionFactor;

    public ScrollViewWithFadingEdge(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScrollViewWithFadingEdge);
        mFlingFrictionFactor = getFrictionFactor(a);
        // The fraction must be read before recycling, because the TypedArray cannot be used after
        // recycle().
        a.recycle();
    }

    private static float getFrictionFactor(TypedArray a) {
        // Both bases are 1, so a "50%" or "50%p" attribute gives 0.5. When the attribute is
        // absent, the factor is 1.0 and flings keep their original speed.
        return a.getFraction(R.styleable.ScrollViewWithFadingEdge_flingFrictionFactor, 1, 1, FLING_FRICTION_FACTOR_DEFAULT);
    }

    @Override
    public void setTouchEventWizard(@Nonnull TouchEventWizard wizard) {
        mTouchEventWizard = Preconditions.checkNotNull(wizard, "Cannot attach null wizard. Did you mean to use DEFAULT_WIZARD?");
    }

    @Override
    public boolean defaultOnTouchEvent(MotionEvent event) {
        // This goes straight to the superclass handler. Calling onTouchEvent here would route the
        // event back into the wizard.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event, boolean fromDev) {
        return mTouchEventWizard.onTouchEvent(this, event, fromDev);
    }

    /** {@inheritDoc} */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Framework touch events are passed with fromDev false, so every touch goes through the
        // current wizard.
        return onTouchEvent(event, false);
    }

    /**
     * Sets a {@link OnScrollListener} to be notified when
     * this View's scroll changes.
     *
     * @param l The listener to notify when this view's scroll has changed.
     */
    public void setOnScrollListener(final OnScrollListener l) {
        mOnScrollChangedListener = l;
    }

    /**
     * Sets a {@link RotationVolatile} to help with applying custom rotation logic.
     *
     * @param l The listener to help with applying custom rotation logic
     */
    public void setOnRotateListener(final RotationVolatile l) {
        mOnRotateListener = l;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        if (mOnScrollChangedListener != null) {
            // The listener runs before the superclass handler and receives only the new vertical
            // offset.
            mOnScrollChangedListener.onScrollChanged(t);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mOnRotateListener != null) {
            // This runs after the superclass has applied the new configuration, and for any
            // configuration change, not only rotation.
            mOnRotateListener.handleRotate(this.getContext());
        }
    }

    /**
     * Scales the fling velocity by the configured friction factor.
     *
     * {@inheritDoc}
     */
    @Override
    public void fling(int velocityY) {
        // The product is truncated toward zero. For example, a velocity of -1001 with a factor of
        // 0.5 becomes -500.
        super.fling(((int) (velocityY * mFlingFrictionFactor)));
    }

    /**
     * <p>
     * Interface definition for a callback to be invoked when the scroll
     * view has been scrolled.
     * </p>
     */
    public interface OnScrollListener {
        /**
         * Called when the scroll view has been scrolled.
         *
         * @param scrollY current y value
         */
        public void onScrollChanged(int scrollY);
    }
}
