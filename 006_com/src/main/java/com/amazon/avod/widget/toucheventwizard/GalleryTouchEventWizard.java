package com.amazon.avod.widget.toucheventwizard;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import javax.annotation.Nonnull;

/**
 * Passes down and up events straight through. After a down, other events pass through too, except
 * moves, which are held back until they travel beyond the touch slop horizontally. Registered
 * views are ignored.
 */
public class GalleryTouchEventWizard implements TouchEventWizard {

    /**
     * The down event at the start of the gesture, used to measure how far a move
     * has travelled horizontally.
     */
    private MotionEvent mCurrentDownEvent;

    /**
     * Whether or not a given gesture can be treated as on the gallery view, based
     * on the down event.
     */
    private boolean mStartedMotionInView = false;

    private final int mTouchSlop;

    public GalleryTouchEventWizard(@Nonnull final Context context) {
        final ViewConfiguration viewConfig = ViewConfiguration.get(context);
        this.mTouchSlop = viewConfig.getScaledTouchSlop();
    }
    
    @Override
    public void addViewForForwarding(@Nonnull final TouchEventWizardListeningView view) {
        /* no-op */
    }

    @Override
    public boolean onTouchEvent(@Nonnull final TouchEventWizardListeningView eventHandler,
            @Nonnull final MotionEvent event, final boolean fromWizard) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            // Keeps a copy because the passed event is only valid during this call. The copy is
            // recycled when the up event arrives.
            this.mCurrentDownEvent = MotionEvent.obtain(event);
            this.mStartedMotionInView = true;
            return eventHandler.defaultOnTouchEvent(event);

        } else if (event.getAction() == MotionEvent.ACTION_UP) {

            if (this.mCurrentDownEvent != null) {
                this.mCurrentDownEvent.recycle();
                this.mCurrentDownEvent = null;
            }

            this.mStartedMotionInView = false;
            return eventHandler.defaultOnTouchEvent(event);
        }

        // Until a down is seen, every event except up reports unhandled. This also keeps
        // mCurrentDownEvent non-null for the move branch.
        if (this.mStartedMotionInView) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {

                /**
                 * Only pass the move on once it has travelled horizontally beyond the
                 * touch slop.
                 */
                final int deltaX =
                        (int) Math.abs(event.getX() - this.mCurrentDownEvent.getX());
                // deltaX is truncated to an int. With a 16 px slop, a move of 16.9 px counts as 16
                // and is held back; 17 px is passed on.
                if (deltaX > this.mTouchSlop) {
                    return eventHandler.defaultOnTouchEvent(event);
                }

            } else {
                return eventHandler.defaultOnTouchEvent(event);
            }
        }

        return false;
    }
}
