package com.amazon.avod.client.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A {@link LinearLayout} that is an {@link AtvView}: it tells its press listeners when its
 * pressed state changes.
 */
public class AtvLinearLayout extends LinearLayout implements AtvView {

    private final List<PressListener> mPressListeners = new CopyOnWriteArrayList<PressListener>();

    public AtvLinearLayout(final Context context) {
        super(context);
    }

    public AtvLinearLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addPressListener(final PressListener listener) {
        if (listener != null && !mPressListeners.contains(listener)) {
            mPressListeners.add(listener);
        }
    }

    @Override
    public void removePressListener(final PressListener listener) {
        mPressListeners.remove(listener);
    }

    @Override
    public void setPressed(final boolean pressed) {
        final boolean changed = pressed != isPressed();
        super.setPressed(pressed);
        if (changed) {
            for (final PressListener listener : mPressListeners) {
                listener.onPressEvent(pressed);
            }
        }
    }
}
