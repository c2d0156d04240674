package com.amazon.avod.media.diagnostics;

import com.amazon.avod.media.playback.VideoPresentation;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Moves the diagnostic overlays from one presentation to another when playback switches between
 * them (for example from the title to an ad clip and back), so that what the viewer chose to see
 * stays visible.
 */
public class DiagnosticsOverlayToggler {
    /**
     * Hides the overlays of the presentation left and shows the same overlays on the one entered.
     */
    public void toggle(@Nonnull final VideoPresentation from, @Nonnull final VideoPresentation to) {
        Preconditions.checkNotNull(from, "from");
        Preconditions.checkNotNull(to, "to");
        final DiagnosticsController fromController = from.getDiagnosticsController();
        final DiagnosticsController toController = to.getDiagnosticsController();
        if (fromController == null || toController == null || fromController == toController) {
            return;
        }

        final DiagnosticsController.BandwidthScale graphScale = fromController.getVisibleDiagnosticGraphScale();
        final boolean infoStringVisible = fromController.isDiagnosticInfoStringVisible();
        fromController.hideDiagnosticGraph();
        fromController.hideDiagnosticInfoString();

        if (graphScale != null) {
            toController.showDiagnosticGraph(graphScale);
        }
        if (infoStringVisible) {
            toController.showDiagnosticInfoString();
        }
        DLog.devf("Diagnostics overlays moved (graph %s, info %s)", graphScale, infoStringVisible);
    }
}
