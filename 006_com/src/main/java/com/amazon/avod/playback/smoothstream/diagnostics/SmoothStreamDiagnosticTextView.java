package com.amazon.avod.playback.smoothstream.diagnostics;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import java.util.Locale;

/**
 * Shows the play head, frame rate and the bitrates played as text over the video.
 */
public class SmoothStreamDiagnosticTextView extends TextView implements DiagnosticUpdateListener {
    public SmoothStreamDiagnosticTextView(final Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.argb(128, 0, 0, 0));
    }

    @Override
    public void diagnosticDataUpdated(final DiagnosticDataCollector data) {
        setText(describe(data));
    }

    static String describe(final DiagnosticDataCollector data) {
        return String.format(Locale.US,
                "Play head: %s%nFPS: %.1f%nVideo: %d kbps (%d qualities)%nAudio: %d kbps (%d qualities)",
                data.getPlayHead(), data.getFramesPerSecond(),
                data.getLastVideoBitrate() / 1000, data.getVideoQualityCount(),
                data.getLastAudioBitrate() / 1000, data.getAudioQualityCount());
    }
}
