package com.amazon.avod.playback.smoothstream.diagnostics;

import android.content.Context;
import android.widget.TextView;

import com.amazon.avod.media.diagnostics.BaseDiagnosticsController;
import com.amazon.avod.media.diagnostics.DiagnosticsController;
import com.amazon.avod.media.framework.platform.DeviceConfiguration;
import com.google.common.annotations.VisibleForTesting;

/**
 * Overrides the UI components to their smoothstreaming specific implementation.
 */
public class SmoothStreamingDiagnosticsController extends BaseDiagnosticsController {

    private final Context mContext;
    private GraphSurfaceView mGraphView;
    private final DeviceConfiguration mDeviceConfig;
    private SmoothStreamDiagnosticTextView mSmothStreamingDiagnosticText;
    private final DiagnosticDataCollector mDataCollector;

    /**
     * Default constructor for instantiating DiagnosticsController instance.
     *
     * @param context to be used for the constructing and displaying the views by this controller.
     * @param deviceConfig related information for rendering the view.
     * @param dataCollector within the smooth streaming module to collect events to display diagnostic data/info.
     */
    public SmoothStreamingDiagnosticsController(final Context context, final DeviceConfiguration deviceConfig,
            final DiagnosticDataCollector dataCollector) {
        /* Always hand BaseDiagnosticsController a non-null text view. */
        super(new TextView(context));
        mContext = context;
        mDeviceConfig = deviceConfig;
        mDataCollector = dataCollector;
    }

    @VisibleForTesting
    SmoothStreamingDiagnosticsController(final Context context, final DeviceConfiguration deviceConfig,
            final DiagnosticDataCollector dataCollector, final TextView diagnosticTextView) {
        super(diagnosticTextView);
        mContext = context;
        mDeviceConfig = deviceConfig;
        mDataCollector = dataCollector;
    }

    @Override
    public void showDiagnosticGraph(final DiagnosticsController.BandwidthScale bandwidthScale) {
        /* If mAnchorView is null skip creating the diagnostic graph view. */
        if (null != mAnchorView) {
            if (!this.mDiagnosticGraphIsVisible) {
                // Created once and reused across show and hide calls, which keeps init() to a
                // single call per view.
                if (null == mGraphView) {
                    mGraphView = new GraphSurfaceView(mContext);
                    mGraphView.init(mDeviceConfig.getScreenWidth(), mDeviceConfig.getScreenHeight());
                }

                // Runs on every show. DefaultDiagnosticDataCollector stores listeners in a set, so
                // the repeat adds no duplicate.
                mDataCollector.registerDiagnosticUpdateListener(mGraphView);
                // Inserts at index 1 when the anchor has children, otherwise at 0. The graph is
                // drawn above the first child but below any later ones.
                mAnchorView.addView(mGraphView, Math.min(1, mAnchorView.getChildCount()));
                mDiagnosticGraphIsVisible = true;
            }

            mBandwidthScale = bandwidthScale;
            // Also runs when the graph is already visible, so calling show again only changes the
            // axis scale.
            mGraphView.setAxisScaleForBandWidth(mBandwidthScale);
        }
    }

    @Override
    public void hideDiagnosticGraph() {
        if (mDiagnosticGraphIsVisible) {
            // The visible flag is set only after an anchor view existed in showDiagnosticGraph.
            mAnchorView.removeView(mGraphView);
            mDiagnosticGraphIsVisible = false;
        }
        mBandwidthScale = null;
    }

    @Override
    public void showDiagnosticInfoString() {
        /* If mAnchorView is null skip creating diagnostic info string. */
        if (!mDiagnosticInfoStringEnabled && null != mAnchorView) {
            if (null == mSmothStreamingDiagnosticText) {
                mSmothStreamingDiagnosticText = new SmoothStreamDiagnosticTextView(mContext);
            }

            mDataCollector.registerDiagnosticUpdateListener(mSmothStreamingDiagnosticText);
            // Appended last so the text is drawn over the graph and the other children.
            mAnchorView.addView(mSmothStreamingDiagnosticText, mAnchorView.getChildCount());

            // Guards against adding the same view to the anchor twice on repeated calls.
            mDiagnosticInfoStringEnabled = true;
        }
    }

    @Override
    public void hideDiagnosticInfoString() {
        if (mDiagnosticInfoStringEnabled && null != mAnchorView) {
            mAnchorView.removeView(mSmothStreamingDiagnosticText);

             mDiagnosticInfoStringEnabled = false;
        }
    }
}
