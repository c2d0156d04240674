package com.amazon.avod.media.diagnostics;

import android.view.ViewGroup;

import com.amazon.avod.media.playback.VideoSpecification;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Shows diagnostic overlays (a graph and an information string) over a video presentation.
 */
public interface DiagnosticsController {
    /**
     * The range of the bandwidth axis of the diagnostic graph.
     */
    enum BandwidthScale {
        MBPS_2(2000000),
        MBPS_5(5000000),
        MBPS_10(10000000),
        MBPS_20(20000000);

        private final int mMaxBitsPerSecond;

        BandwidthScale(final int maxBitsPerSecond) {
            mMaxBitsPerSecond = maxBitsPerSecond;
        }

        /**
         * @return the bandwidth at the top of the axis, in bits per second
         */
        public int getMaxBitsPerSecond() {
            return mMaxBitsPerSecond;
        }
    }

    /**
     * @return true if this controller can show diagnostics
     */
    boolean isEnabled();

    /**
     * Gives the controller the video it describes and the view its overlays are added to.
     *
     * @param specification the video played
     * @param anchorView the view group the video is rendered in, null to detach the overlays
     */
    void setDisplayTarget(@Nonnull VideoSpecification specification, @Nullable ViewGroup anchorView);

    /**
     * Shows the diagnostic graph, with the given bandwidth axis.
     */
    void showDiagnosticGraph(@Nonnull BandwidthScale bandwidthScale);

    void hideDiagnosticGraph();

    /**
     * @return the bandwidth axis of the graph shown, null if the graph is hidden
     */
    @Nullable
    BandwidthScale getVisibleDiagnosticGraphScale();

    void showDiagnosticInfoString();

    void hideDiagnosticInfoString();

    boolean isDiagnosticInfoStringVisible();
}
