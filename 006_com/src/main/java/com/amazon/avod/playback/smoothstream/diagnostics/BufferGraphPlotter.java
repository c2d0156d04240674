package com.amazon.avod.playback.smoothstream.diagnostics;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.amazon.avod.media.TimeSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * Plots, over the content time window, how much content was buffered in the renderer and in memory
 * when each video fragment arrived.
 */
class BufferGraphPlotter implements GraphPlotter {
    /**
     * The top of the buffer axis.
     */
    private static final double MAX_BUFFER_SECONDS = 60.0;

    private final GraphArea mArea = new GraphArea();
    private final Paint mNativeBufferPaint = BandwidthGraphPlotter.newPaint(Color.BLUE);
    private final Paint mMemoryBufferPaint = BandwidthGraphPlotter.newPaint(Color.rgb(255, 165, 0));
    private final Paint mAxisPaint = BandwidthGraphPlotter.newPaint(Color.GRAY);

    void init(final PointF bottomLeft, final PointF topRight) {
        mArea.init(bottomLeft, topRight);
    }

    @Override
    public void draw(final Canvas canvas, final DiagnosticDataCollector data) {
        if (!mArea.isInitialized()) {
            return;
        }
        final TimeSpan playHead = data.getPlayHead();
        canvas.drawLine(mArea.left(), mArea.bottom(), mArea.right(), mArea.bottom(), mAxisPaint);

        final List<DiagnosticDataPoint> points;
        synchronized (data.getDiagnosticDataPoints()) {
            points = new ArrayList<>(data.getDiagnosticDataPoints());
        }
        PointF lastNative = null;
        PointF lastMemory = null;
        for (final DiagnosticDataPoint point : points) {
            final float x = mArea.x(point.getTimeStamp(), playHead);
            if (!mArea.containsX(x)) {
                continue;
            }
            final PointF nativeBuffer = new PointF(x,
                    mArea.y(Math.abs(point.getNativeBuffer().getTotalMilliseconds()) / 1000.0, MAX_BUFFER_SECONDS));
            final PointF memoryBuffer = new PointF(x,
                    mArea.y(Math.abs(point.getMemoryBuffer().getTotalMilliseconds()) / 1000.0, MAX_BUFFER_SECONDS));
            if (lastNative != null) {
                canvas.drawLine(lastNative.x, lastNative.y, nativeBuffer.x, nativeBuffer.y, mNativeBufferPaint);
                canvas.drawLine(lastMemory.x, lastMemory.y, memoryBuffer.x, memoryBuffer.y, mMemoryBufferPaint);
            }
            lastNative = nativeBuffer;
            lastMemory = memoryBuffer;
        }
    }
}
