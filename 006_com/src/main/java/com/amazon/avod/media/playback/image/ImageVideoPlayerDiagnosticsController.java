package com.amazon.avod.media.playback.image;

import android.content.Context;
import android.widget.TextView;

import com.amazon.avod.media.diagnostics.BaseDiagnosticsController;

import javax.annotation.Nonnull;

/**
 * Diagnostics of an image presentation: what image is shown, and for how long.
 */
public class ImageVideoPlayerDiagnosticsController extends BaseDiagnosticsController {
    public ImageVideoPlayerDiagnosticsController(@Nonnull final Context context) {
        super(new TextView(context));
    }

    @Override
    public void showDiagnosticInfoString() {
        if (!mDiagnosticInfoStringEnabled && mAnchorView != null && mSpecification != null) {
            showDiagnosticInfoString(String.format("Image: %s, Mime Type: %s, Duration: %s",
                    mSpecification.getUrl(), mSpecification.getMimeType(), mSpecification.getDuration()));
        }
    }
}
