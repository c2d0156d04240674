package com.amazon.avod.client.views.overlays;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Something drawn over a view, which may also see its touch and key events first.
 */
public interface Overlay {

    /**
     * @return true if the overlay consumed the touch event.
     */
    boolean dispatchTouchEvent(MotionEvent event);

    /**
     * @return true if the overlay handled the touch event.
     */
    boolean onTouchEvent(MotionEvent event);

    /**
     * @return true if the overlay consumed the key event.
     */
    boolean dispatchKeyEvent(KeyEvent event);

    /**
     * Draws the overlay after the view it covers has drawn itself.
     */
    void dispatchDraw(Canvas canvas);

    /**
     * Releases whatever the overlay holds; it is not used afterwards.
     */
    void cleanUp();
}
