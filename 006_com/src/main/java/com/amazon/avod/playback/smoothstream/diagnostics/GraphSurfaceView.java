package com.amazon.avod.playback.smoothstream.diagnostics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.amazon.avod.media.diagnostics.DiagnosticsController;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * This component renders the fragment based diagnostic graph.
 * The diagnostics framework registers this component to get diagnostic updates.
 */
public class GraphSurfaceView extends ImageView implements DiagnosticUpdateListener {

    /**
     * How much of the graph screen is devoted to plotting the buffer (e.g. 0.25 denotes 1/4 of the screen
     * is devoted to plotting the buffer).
     */
    private static final float BUFFER_PLOT_HEIGHT_RATIO = 0.20f;

    private final List<GraphPlotter> mGraphList = Lists.newArrayList();
    private Canvas mCanvas;
    private final BandwidthGraphPlotter mBandwidthPlotter;
    private final BufferGraphPlotter mBufferPlotter;

    /**
     * Constructor for instantiating GraphSurfaceView in {@link SmoothStreamingDiagnosticsController}.
     * @param context
     *            Application context.
     */
    public GraphSurfaceView(final Context context) {
        this(context, new BandwidthGraphPlotter(), new BufferGraphPlotter());
    }

    @VisibleForTesting
    GraphSurfaceView(final Context context, final BandwidthGraphPlotter bandwidthPlotter, final BufferGraphPlotter bufferPlotter) {
        super(context);

        mBandwidthPlotter = bandwidthPlotter;
        mBufferPlotter = bufferPlotter;
    }

    /**
     * Initializes the {@link Canvas} which is used by the plotters to draw the graph on this view.
     * @param displayWidth screen/surface width.
     * @param displayHeight screen/surface height.
     */
    public void init(final int displayWidth, final int displayHeight) {
        // ImageView.setAlpha(int) affects only the image drawable. The graph is drawn into the
        // background drawable, so it stays visible.
        setAlpha(0);

        // Example: height 1080 gives a border at 216 px. Bandwidth uses y 1080 to 216, the lower
        // 80%, and the buffer uses 216 to 0, the top 20%, since canvas y grows downward.
        final float bufferGraphTopBorder = displayHeight * BUFFER_PLOT_HEIGHT_RATIO;

        mBandwidthPlotter.init(new PointF(0.f, displayHeight), new PointF(displayWidth, bufferGraphTopBorder));
        mBufferPlotter.init(new PointF(0.f, bufferGraphTopBorder), new PointF(displayWidth, 0.f));

        // Each call appends both plotters again, so init must run once per view or every graph is
        // drawn twice.
        mGraphList.add(mBandwidthPlotter);
        mGraphList.add(mBufferPlotter);

        final Bitmap graphBitmap = Bitmap.createBitmap(displayWidth, displayHeight, Bitmap.Config.ARGB_8888);
        // DENSITY_NONE keeps the bitmap from being density-scaled, so plotter pixel coordinates
        // match the display size.
        graphBitmap.setDensity(Bitmap.DENSITY_NONE);

        mCanvas = new Canvas(graphBitmap);
        setBackgroundDrawable(new BitmapDrawable(graphBitmap));
    }

    @Override
    public void diagnosticDataUpdated(final DiagnosticDataCollector data) {
        // mCanvas is null until init() runs, so updates must not arrive before then. The lock
        // serializes redraws of the shared bitmap.
        synchronized (mCanvas) {
            drawLoop(mCanvas, data);
            invalidate();
        }
    }

    /**
     * Set the Scale for Y-Axis for bandwidth graph.
     * @param scale scale from {@link DiagnosticsController.BandwidthScale}
     */
    public void setAxisScaleForBandWidth(final DiagnosticsController.BandwidthScale scale) {
        mBandwidthPlotter.setAxisScale(scale);
    }

    private void drawLoop(final Canvas canvas, final DiagnosticDataCollector data) {
        // Clear the surface for another run of drawing.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);

        // Plotters draw in list order: bandwidth first, then buffer.
        for (final GraphPlotter gp : mGraphList) {
            gp.draw(canvas, data);
        }
    }
}
