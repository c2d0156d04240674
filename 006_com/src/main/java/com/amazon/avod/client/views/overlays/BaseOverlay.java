package com.amazon.avod.client.views.overlays;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * An {@link Overlay} that draws nothing and consumes no event. Subclasses override what they need.
 */
public abstract class BaseOverlay implements Overlay {

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        return false;
    }

    @Override
    public void dispatchDraw(final Canvas canvas) {
        // draws nothing
    }

    @Override
    public void cleanUp() {
        // holds nothing
    }
}
