package com.amazon.avod.playback.smoothstream.diagnostics;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.diagnostics.DiagnosticsController;

import java.util.ArrayList;
import java.util.List;

/**
 * Plots, over the content time window, the bitrate of each downloaded video fragment, the
 * bandwidth it came at and the averaged bandwidth, with download errors, buffering and CDN
 * switches marked.
 */
class BandwidthGraphPlotter implements GraphPlotter {
    private static final DiagnosticsController.BandwidthScale DEFAULT_SCALE = DiagnosticsController.BandwidthScale.MBPS_5;
    private static final float POINT_RADIUS = 3.0f;

    private final GraphArea mArea = new GraphArea();
    private final Paint mBitratePaint = newPaint(Color.GREEN);
    private final Paint mBandwidthPaint = newPaint(Color.YELLOW);
    private final Paint mAverageBandwidthPaint = newPaint(Color.CYAN);
    private final Paint mErrorPaint = newPaint(Color.RED);
    private final Paint mBufferingPaint = newPaint(Color.MAGENTA);
    private final Paint mCdnSwitchPaint = newPaint(Color.WHITE);
    private final Paint mAxisPaint = newPaint(Color.GRAY);
    private DiagnosticsController.BandwidthScale mScale = DEFAULT_SCALE;

    void init(final PointF bottomLeft, final PointF topRight) {
        mArea.init(bottomLeft, topRight);
    }

    void setAxisScale(final DiagnosticsController.BandwidthScale scale) {
        mScale = scale == null ? DEFAULT_SCALE : scale;
    }

    @Override
    public void draw(final Canvas canvas, final DiagnosticDataCollector data) {
        if (!mArea.isInitialized()) {
            return;
        }
        final TimeSpan playHead = data.getPlayHead();
        final double max = mScale.getMaxBitsPerSecond();

        canvas.drawLine(mArea.left(), mArea.bottom(), mArea.right(), mArea.bottom(), mAxisPaint);
        canvas.drawLine(mArea.right(), mArea.bottom(), mArea.right(), mArea.top(), mAxisPaint);

        final List<DiagnosticDataPoint> points;
        synchronized (data.getDiagnosticDataPoints()) {
            points = new ArrayList<>(data.getDiagnosticDataPoints());
        }
        PointF lastBitrate = null;
        for (final DiagnosticDataPoint point : points) {
            final float x = mArea.x(point.getTimeStamp(), playHead);
            if (!mArea.containsX(x)) {
                continue;
            }
            final PointF bitrate = new PointF(x, mArea.y(point.getBitrate(), max));
            if (lastBitrate != null) {
                // The quality is a step function: flat until the next fragment.
                canvas.drawLine(lastBitrate.x, lastBitrate.y, bitrate.x, lastBitrate.y, mBitratePaint);
                canvas.drawLine(bitrate.x, lastBitrate.y, bitrate.x, bitrate.y, mBitratePaint);
            }
            lastBitrate = bitrate;
            canvas.drawCircle(x, mArea.y(point.getBandwidthBitsPerSecond(), max), POINT_RADIUS, mBandwidthPaint);
            canvas.drawCircle(x, mArea.y(point.getAveragedBandwidthBitsPerSecond(), max), POINT_RADIUS,
                    mAverageBandwidthPaint);
        }

        final List<ErrorDataPoint> errors;
        synchronized (data.getErrorDataPoints()) {
            errors = new ArrayList<>(data.getErrorDataPoints());
        }
        for (final ErrorDataPoint error : errors) {
            final float x = mArea.x(error.getTimeStamp(), playHead);
            if (mArea.containsX(x)) {
                canvas.drawCircle(x, mArea.y(error.getBitrate(), max), 2 * POINT_RADIUS, mErrorPaint);
            }
        }

        drawMarkers(canvas, playHead, data.getBufferingDataPoints(), mBufferingPaint);
        drawMarkers(canvas, playHead, data.getCdnSwitchedDataPoints(), mCdnSwitchPaint);
    }

    private <T extends DataPoint> void drawMarkers(final Canvas canvas, final TimeSpan playHead,
            final java.util.TreeSet<T> markers, final Paint paint) {
        final List<T> copy;
        synchronized (markers) {
            copy = new ArrayList<>(markers);
        }
        for (final T marker : copy) {
            final float x = mArea.x(marker.getTimeStamp(), playHead);
            if (mArea.containsX(x)) {
                canvas.drawLine(x, mArea.bottom(), x, mArea.top(), paint);
            }
        }
    }

    static Paint newPaint(final int color) {
        final Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2.0f);
        return paint;
    }
}
