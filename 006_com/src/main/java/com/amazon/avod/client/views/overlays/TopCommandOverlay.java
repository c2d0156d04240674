/*
 * Shows the output of one `top -n 1` run over a view, refreshed every four seconds, and lets a tap
 * on a small header strip switch between the first 12 lines and all lines. A single-thread
 * scheduled executor runs the refresh task, which reads every output line into an immutable list
 * and publishes it through a volatile field. It then posts an invalidate, and dispatchDraw reads
 * that field once per frame on the UI thread. The schedule starts in the constructor and runs
 * until cleanUp shuts the executor down.
 */
package com.amazon.avod.client.views.overlays;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.threading.NamedExecutors;
import com.amazon.avod.util.DLog;
import com.google.common.collect.ImmutableList;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Overlay for displaying the raw output of top command
 */
public class TopCommandOverlay extends BaseOverlay {

    private static final int HEADER_LINE_SPACING_DP = 25;
    private static final int HEADER_TEXT_SIZE_SP = 25;
    private static final int LINE_SPACING_DP = 15;
    private static final int TEXT_SIZE_SP = 15;
    private static final int LEFT_MARGIN_DP = 20;
    private static final int NO_OF_LINES_IN_SUMMARY = 12;

    private static final int TEXT_COLOR = 0xFF00FF00;
    private static final String TOP_EXPANDED_VIEW_HEADER = "TOP EXPANDED VIEW";
    private static final String TOP_SUMMARY_VIEW_HEADER = "TOP SUMMARY VIEW";
    private static final String[] TOP_COMMAND = {"top", "-n", "1"};
    private static final int DISPLAY_REFRESH_SECONDS = 4;

    /**
     * Pixel sizes shared by every instance. The first constructed overlay fills them from its own
     * view's display metrics, and sTextSizePX still being 0 marks them as unconverted.
     */
    private static float sLineSpacingPX = 0;
    private static float sTextSizePX = 0;
    private static float sHeaderLineSpacingPX = 0;
    private static float sHeaderTextSizePX = 0;
    private static float sLeftMarginPX = 0;

    // Area dimension for expanding or collapsing the view
    private static final String TOGGLE_TEXT = "-TOGGLE-";
    private static final int TOGGLE_X_MIN_VALUE_DP = 500;
    private static final int TOGGLE_X_MAX_VALUE_DP = 650;
    private static final int TOGGLE_Y_MIN_VALUE_DP = 0;
    private static final int TOGGLE_Y_MAX_VALUE_DP = 25;

    private static float sToggleXMinValuePX = 0;
    private static float sToggleXMaxValuePX = 0;
    private static float sToggleYMinValuePX = 0;
    private static float sToggleYMaxValuePX = 0;

    /**
     * One Paint is shared by all instances, so dispatchDraw sets its text size again before the
     * header and before the body lines.
     */
    private static final Paint sPaint = new Paint();

    private boolean mExpandStatus = false;
    private final View mView;

    private final ScheduledExecutorService mSingleThreadExecutor = NamedExecutors.newSingleThreadScheduledExecutor("RefreshTopTask",
            Profiler.TRACE_LV_3);

    // Raw results of the top command
    private volatile ImmutableList<String> mTopResults = ImmutableList.of();

    static {
        sPaint.setARGB(255, 255, 255, 255);
        // setColor replaces the white from setARGB above, so the text ends up opaque green.
        sPaint.setColor(TEXT_COLOR);
        sPaint.setTextAlign(Paint.Align.LEFT);
    }

    public TopCommandOverlay(final View baseView) {
        mView = baseView;
        if (sTextSizePX == 0) {
            convertAllDPToPX();
        }
        // The first run starts immediately and later runs follow every four seconds. With a fixed
        // rate, a slow top run delays the next start rather than overlapping it.
        mSingleThreadExecutor.scheduleAtFixedRate(new RefreshTopTask(), 0, DISPLAY_REFRESH_SECONDS, TimeUnit.SECONDS);
    }

    @Override
    public void dispatchDraw(final Canvas canvas) {
        // The volatile field is read once, so the whole frame uses one list even if the task
        // replaces it mid-draw.
        ImmutableList<String> cachedResults = mTopResults;

        // Draw Header
        sPaint.setTextSize(sHeaderTextSizePX);
        canvas.drawText(TOGGLE_TEXT, sToggleXMinValuePX, sHeaderLineSpacingPX, sPaint);
        String headerText = mExpandStatus ? TOP_EXPANDED_VIEW_HEADER : TOP_SUMMARY_VIEW_HEADER;
        canvas.drawText(headerText, 0f, sHeaderLineSpacingPX, sPaint);

        // Result text
        sPaint.setTextSize(sTextSizePX);
        // Each line moves down by sLineSpacingPX before it is drawn. At density 2 the first result
        // baseline is 50 + 30 = 80 px.
        float yPoint = sHeaderLineSpacingPX;

        int cachedSize = cachedResults.size();
        // With 30 result lines, summary mode draws 12 and expanded mode draws 30. With 5 lines,
        // both modes draw 5.
        int availableSummaryLines = Math.min(cachedSize, NO_OF_LINES_IN_SUMMARY);
        int maxLines = mExpandStatus ? cachedSize : availableSummaryLines;
        for (int i = 0; i < maxLines; i++) {
            String resStr = cachedResults.get(i);
            yPoint += sLineSpacingPX;
            canvas.drawText(resStr, sLeftMarginPX, yPoint, sPaint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        if (isEventQualified(event)) {
            // Only the flag changes here; the redraw from invalidate applies it.
            mExpandStatus = !mExpandStatus;
            mView.invalidate();
        }
        // Never consume the event
        return false;
    }

    private boolean isEventQualified(final MotionEvent event) {
        // The bounds are inclusive. At density 1 a down press qualifies for x from 500 to 650 px
        // and y from 0 to 25 px.
        return event.getAction() == MotionEvent.ACTION_DOWN && event.getX() >= sToggleXMinValuePX
                && event.getX() <= sToggleXMaxValuePX && event.getY() >= sToggleYMinValuePX
                && event.getY() <= sToggleYMaxValuePX;
    }

    @Override
    public void cleanUp() {
        // Without this call the executor keeps running top every four seconds.
        mSingleThreadExecutor.shutdown();
    }

    private void convertAllDPToPX() {
        sLineSpacingPX = convertDPToPX(LINE_SPACING_DP);
        sTextSizePX = convertDPToPX(TEXT_SIZE_SP);
        sHeaderLineSpacingPX = convertDPToPX(HEADER_LINE_SPACING_DP);
        sHeaderTextSizePX = convertDPToPX(HEADER_TEXT_SIZE_SP);
        sLeftMarginPX = convertDPToPX(LEFT_MARGIN_DP);
        sToggleXMinValuePX = convertDPToPX(TOGGLE_X_MIN_VALUE_DP);
        sToggleXMaxValuePX = convertDPToPX(TOGGLE_X_MAX_VALUE_DP);
        sToggleYMinValuePX = convertDPToPX(TOGGLE_Y_MIN_VALUE_DP);
        sToggleYMaxValuePX = convertDPToPX(TOGGLE_Y_MAX_VALUE_DP);
    }

    private float convertDPToPX(final int data) {
        // The value is multiplied by screen density. The SP constants also go through this DIP
        // conversion, so they ignore the user's font scale.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, data, mView.getContext().getResources()
                .getDisplayMetrics());
    }

    /**
     * Runs on the executor thread and builds a new list each run, so a reader only ever sees a
     * finished list.
     */
    private class RefreshTopTask implements Runnable {
        @Override
        public void run() {
            // Immutable data container
            ImmutableList.Builder<String> listBuilder = ImmutableList.builder();

            // Use linux top command to get detailed CPU utilization.
            ProcessBuilder processBuilder = new ProcessBuilder(TOP_COMMAND);
            Process topProcess = null;
            BufferedReader mBuffer = null;
            try {
                // Starting the process
                topProcess = processBuilder.start();
                mBuffer = new BufferedReader(new InputStreamReader(topProcess.getInputStream()));

                // Pulling output line by line.
                String inLine = mBuffer.readLine();
                while (inLine != null) {
                    listBuilder.add(inLine);
                    inLine = mBuffer.readLine();
                }
                // Waits for top to exit only after reading all its output, so a full pipe never
                // blocks it.
                topProcess.waitFor();
            } catch (InterruptedException e) {
                DLog.errorf("Interrupted exception occurred. Top overlay might not work as expected! %s", e);
                // InterruptedException can only come from waitFor, which runs after start
                // succeeded, so topProcess is set here.
                topProcess.destroy();
                return;
            } catch (IOException e) {
                DLog.errorf("IO exception while issuing unix TOP command. Top overlay might not work as expected! %s",
                        e);
                // On failure the previous results stay published and keep being drawn.
                return;
            } finally {
                if (mBuffer != null) {
                    try {
                        // Closing the reader also closes the process's output stream it wraps.
                        mBuffer.close();
                    } catch (IOException ioe) {
                        DLog.errorf("Error while closing buffer! %s", ioe);
                    }
                }
            }

            // Replace the cached results and issue a redraw
            mTopResults = listBuilder.build();
            // postInvalidate is used because this runs off the UI thread.
            mView.postInvalidate();
        }
    }

}
