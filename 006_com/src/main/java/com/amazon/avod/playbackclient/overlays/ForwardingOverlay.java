package com.amazon.avod.playbackclient.overlays;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.amazon.avod.client.views.overlays.Overlay;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * An {@link Overlay} that passes every call to the overlay it wraps; subclasses override the calls
 * they change.
 *
 * @param <T> The type of the wrapped overlay.
 */
public class ForwardingOverlay<T extends Overlay> implements Overlay {
    private final T mDelegate;

    public ForwardingOverlay(@Nonnull final T delegate) {
        mDelegate = Preconditions.checkNotNull(delegate, "delegate");
    }

    /**
     * @return The wrapped overlay.
     */
    @Nonnull
    protected T getDelegate() {
        return mDelegate;
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        return mDelegate.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        return mDelegate.onTouchEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        return mDelegate.dispatchKeyEvent(event);
    }

    @Override
    public void dispatchDraw(final Canvas canvas) {
        mDelegate.dispatchDraw(canvas);
    }

    @Override
    public void cleanUp() {
        mDelegate.cleanUp();
    }
}
