package com.amazon.avod.client.views.overlays;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.amazon.avod.config.UserConfig;

import java.util.Arrays;

/**
 * FPS float overlay. A tap near the top of the view toggles the measurement on and off.
 *
 */
public class PerformanceMetricsOverlay extends BaseOverlay {

    private static final boolean BORDER_ENABLED = true;
    private static final boolean TOUCH_ENABLED = true;

    /**
     * Holds 65 frame durations. At 60 fps that is about 65 * 16.7 = 1083 msec of frames, just over
     * TP90_INTERVAL.
     */
    private static final int FRAME_HISTORY_LENGTH = 65;
    private static final int FPS_INTERVAL = 200; // msec
    private static final int FPS_CALC_INTERVAL = 100;
    private static final int TP90_INTERVAL = 1000; // msec
    private static final int TP90_CALC_INTERVAL = 500;

    private static final int MAX_FPS = 65;

    private final View mView;
    private final UserConfig mUserConfig;

    private boolean mRunningMetrics = true;
    private long mStartTime = 0;
    private long mLastFrameTime = 0;
    private long mLastFpsCalcTime = 0;
    private long mLastTP90CalcTime = 0;
    private int mAverageFps = 0;
    private int mTP90Fps = 0;

    // Circular buffer of frame durations in msec, newest entry at mLastFrameHistoryIndex.
    private int mFrameHistory[];
    private int mSortedFrameHistory[];
    private int mLastFrameHistoryIndex = 0;


    public PerformanceMetricsOverlay(final View baseView, final UserConfig userConfig) {
        mView = baseView;

        if (TOUCH_ENABLED) {
            //Start recording only when TOUCH_ENABLED is true
            initStats();
        }
        mUserConfig = userConfig;
        // The stored setting replaces the default of true, so measuring starts in the state last
        // saved by onTouchEvent.
        mRunningMetrics = mUserConfig.isPerformanceMetricsEnabled();
    }

    private void initStats() {
        if (mFrameHistory == null) {
            mFrameHistory = new int[FRAME_HISTORY_LENGTH];
        }
        if (mSortedFrameHistory == null) {
            mSortedFrameHistory = new int[FRAME_HISTORY_LENGTH];
        }

        for (int i = 0, n = mFrameHistory.length; i < n; i++) {
            mFrameHistory[i] = 0;
        }
        mStartTime = 0;
        mLastFrameTime = 0;
        mLastFpsCalcTime = 0;
        mLastTP90CalcTime = 0;
        mLastFrameHistoryIndex = 0;
        mAverageFps = 0;
        mTP90Fps = 0;
    }

    private void updateStats() {
        long now = System.currentTimeMillis();
        if (mStartTime == 0) {
            // First time actually.
            mStartTime = now;
        }
        // Advance before writing, so mLastFrameHistoryIndex always points at the newest duration.
        // It wraps from 64 back to 0.
        mLastFrameHistoryIndex = (mLastFrameHistoryIndex + 1) % FRAME_HISTORY_LENGTH;
        mFrameHistory[mLastFrameHistoryIndex] = (int)(now - mLastFrameTime);
        mLastFrameTime = now;
        // The average is recomputed at most every 100 msec and the TP90 at most every 500 msec,
        // not on every frame.
        if (now - mLastFpsCalcTime >= FPS_CALC_INTERVAL) {
            calculateAverageFps();
            mLastFpsCalcTime = now;
        }
        if (now - mLastTP90CalcTime >= TP90_CALC_INTERVAL) {
            calculateTP90Fps();
            mLastTP90CalcTime = now;
        }
    }

    private void calculateAverageFps() {
        // Only calculate once a full interval has passed since measuring started.
        int fps = 0;
        // Until FPS_INTERVAL msec have passed since the first sampled frame, mAverageFps keeps its
        // previous value.
        if (mLastFrameTime - mStartTime >= FPS_INTERVAL) {
            fps = 0;
            long now = 0;
            // Walk back from the newest frame until the frame times cover the interval.
            for (int i = mLastFrameHistoryIndex;
                    now < FPS_INTERVAL;
                    i = (i - 1 + FRAME_HISTORY_LENGTH) % FRAME_HISTORY_LENGTH) {
                fps++;
                now += mFrameHistory[i];
            }
            // Example: 12 frames covering 204 msec give 12 / 0.204 = 58.8, truncated to 58 fps.
            mAverageFps = (int)((float)fps / (now / 1000f));
        }
    }

    /*
     * Sets mTP90Fps to the frame rate matching the 90th percentile frame time
     * of the frames drawn during the last TP90_INTERVAL.
     */
    private void calculateTP90Fps() {
        // Until a full TP90_INTERVAL has been sampled, mTP90Fps keeps its previous value, which is
        // 0 after initStats.
        if (mLastFrameTime - mStartTime >= TP90_INTERVAL) {
            int frameCount = 0;
            long now = 0;

            for (int i = mLastFrameHistoryIndex; now < TP90_INTERVAL; i = (i - 1 + FRAME_HISTORY_LENGTH) % FRAME_HISTORY_LENGTH) {
                now += mFrameHistory[i];
                mSortedFrameHistory[frameCount] = mFrameHistory[i];
                frameCount++;
                // Stops once every slot of the 65-slot history has been read.
                if (frameCount == FRAME_HISTORY_LENGTH) {
                    break;
                }
            }

            // sort
            Arrays.sort(mSortedFrameHistory, 0, frameCount);

            // Index into the durations sorted ascending, rounded to the nearest slot. For example,
            // 60 frames give 0.9 * 59 = 53.1, so slot 53. Longer durations sort higher, so this
            // picks a slow frame.
            float firstIndex = 0.9f * (frameCount - 1);
            int firstIndexInt = (int) (firstIndex + 0.5f);

            // Converts that duration to a rounded frame rate. For example, 20 msec gives 50 fps.
            mTP90Fps = (int) ((1000 / (float)mSortedFrameHistory[firstIndexInt]) + 0.5f);
        }
    }
    @Override
    public void dispatchDraw(final Canvas canvas) {
        if (mRunningMetrics) {
            updateStats();
            // Requests another draw, so each draw adds one sample while measuring is on.
            mView.invalidate();
        }

        // Values stay on screen after measuring stops. Only initStats resets them to 0.
        if (mAverageFps != 0 || mTP90Fps != 0) {
            Paint ovlPainter = new Paint();
            ovlPainter.setARGB(255, 255, 255, 255);

            float scaleFactor = 1.25f;
            ovlPainter.setTextSize(24f * scaleFactor);
            int avgFpsWidth = 120;//shift avg from the right edge of screen
            int tp90FpsWidth = 280;//add a 160 px "gap" between avg and tp90
            canvas.drawText("FPS: " + Integer.toString(mAverageFps), (mView.getWidth() - avgFpsWidth), 40f, ovlPainter);
            canvas.drawText("TP90: " + Integer.toString(mTP90Fps), (mView.getWidth() - tp90FpsWidth), 40f, ovlPainter);
        }

        if (mRunningMetrics && BORDER_ENABLED) {

            // Paint 4 border lines around the view. Red below 20 fps, yellow at 40 fps, white at 60+ fps.
            float percent = Math.max(Math.min(mAverageFps, 40), 20);
            // Green ramps from 0 to 255 over 20 to 40 fps, and blue over 40 to 60 fps. At 30 fps
            // green is 127 and blue is 0.
            percent = (percent - 20)/20f;
            int green = (int)(percent*255);
            percent = Math.max(Math.min(mAverageFps, 60), 40);
            percent = (percent - 40)/20f;
            int blue = (int)(percent*255);

            Paint borderPainter = new Paint();
            borderPainter.setARGB(255, 255, green, blue);
            borderPainter.setStrokeWidth(0f);

            // top
            canvas.drawLine(0, 0, mView.getWidth()-1, 0, borderPainter);
            // left
            canvas.drawLine(0, 0, 0, mView.getHeight()-1, borderPainter);
            // bottom
            canvas.drawLine(0, mView.getHeight()-1, mView.getWidth()-1, mView.getHeight()-1, borderPainter);
            // right
            canvas.drawLine(mView.getWidth()-1, 0, mView.getWidth()-1, mView.getHeight()-1, borderPainter);
        }

    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        boolean isHandled = false;
        // Only a press within the top 100 px toggles. Other touches are returned as unhandled.
        if (event.getAction() == MotionEvent.ACTION_DOWN && event.getY() < 100) {
            isHandled = true;
            mRunningMetrics = !mRunningMetrics;
            mUserConfig.setPerformanceMetricsEnabled(mRunningMetrics);
            // Restarting clears the history and mStartTime, so the paused gap is not counted as
            // one long frame.
            if (mRunningMetrics) {
                //Start recording only when mRunningMetrics is enabled
                initStats();
                mView.invalidate();
            }

        }
        return isHandled;
    }
}
