package com.amazon.avod.playback.smoothstream.diagnostics;

import android.graphics.Canvas;

/**
 * Draws one graph of the diagnostic data.
 */
interface GraphPlotter {
    void draw(Canvas canvas, DiagnosticDataCollector data);
}
