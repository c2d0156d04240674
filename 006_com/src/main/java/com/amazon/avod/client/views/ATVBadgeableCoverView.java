package com.amazon.avod.client.views;

import amazon.widget.BadgeableCoverView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A {@link BadgeableCoverView} that can show a pressed state. Showing it is off until
 * {@link #setPressedEnabled(boolean)} turns it on; {@link #press()} then shows a short press, e.g.
 * when the cover is chosen from a list.
 */
public class ATVBadgeableCoverView extends BadgeableCoverView {

    private static final long PRESS_DURATION_MILLIS = 150;

    private boolean mIsPressedEnabled;

    private final Runnable mUnpress = new Runnable() {
        @Override
        public void run() {
            setPressed(false);
        }
    };

    public ATVBadgeableCoverView(final Context context) {
        super(context);
    }

    public ATVBadgeableCoverView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ATVBadgeableCoverView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param pressedEnabled whether the cover shows its pressed state
     */
    public void setPressedEnabled(final boolean pressedEnabled) {
        mIsPressedEnabled = pressedEnabled;
        if (!pressedEnabled) {
            setPressed(false);
        }
    }

    public boolean isPressedEnabled() {
        return mIsPressedEnabled;
    }

    @Override
    public void setPressed(final boolean pressed) {
        super.setPressed(pressed && mIsPressedEnabled);
    }

    /**
     * Shows the pressed state briefly.
     */
    public void press() {
        if (mIsPressedEnabled) {
            removeCallbacks(mUnpress);
            setPressed(true);
            postDelayed(mUnpress, PRESS_DURATION_MILLIS);
        }
    }
}
