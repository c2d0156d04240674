package com.amazon.avod.playback.smoothstream.diagnostics;

/**
 * Is told, on the UI thread, when a {@link DiagnosticDataCollector} has new data.
 */
public interface DiagnosticUpdateListener {
    void diagnosticDataUpdated(DiagnosticDataCollector data);
}
