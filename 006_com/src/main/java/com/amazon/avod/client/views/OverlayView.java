/*
 * Layers a list of Overlay objects over a FrameLayout. Each overlay draws after the children and
 * gets every touch and key event first; the frame's own handling runs only when no overlay
 * consumed the event.
 */
package com.amazon.avod.client.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amazon.avod.client.views.overlays.Overlay;
import com.google.common.collect.Lists;

import java.util.List;

public class OverlayView extends FrameLayout {

    /**
     * Overlays are drawn and receive events in the order they were added; nothing removes them,
     * and cleanUp leaves the list intact.
     */
    private final List<Overlay> mOverlays = Lists.newLinkedList();
    
    public OverlayView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public OverlayView(final Context context) {
        this(context, null);
    }

    public void addOverlay(final Overlay overlay) {
        mOverlays.add(overlay);
    }

    public void cleanUp() {
        for (final Overlay overlay: mOverlays) {
            overlay.cleanUp();
        }
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        super.dispatchDraw(canvas);

        for (final Overlay overlay: mOverlays) {
            overlay.dispatchDraw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        boolean ret = false;

        for (final Overlay overlay: mOverlays) {
            // The overlay call comes first in the OR so it runs for every overlay even after an
            // earlier one returned true; with ret first, short-circuiting would skip the rest.
            ret = overlay.onTouchEvent(event) || ret;
        }

        return ret || super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        boolean ret = false;

        for (final Overlay overlay: mOverlays) {
            ret = overlay.dispatchTouchEvent(event) || ret;
        }

        return ret || super.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        boolean ret = false;

        for (final Overlay overlay: mOverlays) {
            ret = overlay.dispatchKeyEvent(event) || ret;
        }

        return ret || super.dispatchKeyEvent(event);
    }
}
