package com.amazon.avod.media.diagnostics.internal;

import android.view.ViewGroup;

import com.amazon.avod.media.diagnostics.DiagnosticsController;
import com.amazon.avod.media.playback.VideoSpecification;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The controller of presentations that show no diagnostics: it reports itself disabled and shows
 * nothing.
 */
public class DisabledDiagnosticsController implements DiagnosticsController {
    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void setDisplayTarget(@Nonnull final VideoSpecification specification, @Nullable final ViewGroup anchorView) {
        // nothing is shown, so nothing is attached
    }

    @Override
    public void showDiagnosticGraph(@Nonnull final BandwidthScale bandwidthScale) {
        // disabled
    }

    @Override
    public void hideDiagnosticGraph() {
        // disabled
    }

    @Override
    @Nullable
    public BandwidthScale getVisibleDiagnosticGraphScale() {
        return null;
    }

    @Override
    public void showDiagnosticInfoString() {
        // disabled
    }

    @Override
    public void hideDiagnosticInfoString() {
        // disabled
    }

    @Override
    public boolean isDiagnosticInfoStringVisible() {
        return false;
    }
}
