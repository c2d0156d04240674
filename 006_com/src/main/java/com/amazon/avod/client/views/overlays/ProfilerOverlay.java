package com.amazon.avod.client.views.overlays;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.amazon.avod.R;
import com.amazon.avod.perf.Profiler;

/**
 * This overlay is able to be toggled on and off, and shows its current state.
 *
 */
public class ProfilerOverlay extends BaseOverlay {

    private final View mView;
    /** mHeaderHeight is for detecting touch within header area. */
    private final int mHeaderHeight;
    private final Paint mRedPaint;
    private boolean mIsRunning;

    public ProfilerOverlay(final View baseView) {
        mView = baseView;
        mHeaderHeight = mView.getResources().getDimensionPixelSize(R.dimen.header_bar_height);

        // Starts from the profiler's current state so the red dot matches it from the first draw.
        mIsRunning = Profiler.isFileLogging();

        mRedPaint = new Paint();
        mRedPaint.setARGB(255, 255, 0, 0);
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        // If tap was done in header area and in left half, toggle profiler state
        if (event.getAction() == MotionEvent.ACTION_DOWN && event.getY() < mHeaderHeight
                && event.getX() < mView.getWidth() / 2f) {
            // Uses the state the toggle returns rather than flipping a local flag, so the two
            // cannot disagree.
            mIsRunning = Profiler.toggleFileLogging();
            mView.invalidate();
        }
        // Never consume the event
        return false;
    }

    @Override
    public void dispatchDraw(final Canvas canvas) {
        if (mIsRunning) {
            // Red dot in the top-left corner while file logging is on.
            canvas.drawCircle(25f, 25f, 10f, mRedPaint);
        }
    }
}
