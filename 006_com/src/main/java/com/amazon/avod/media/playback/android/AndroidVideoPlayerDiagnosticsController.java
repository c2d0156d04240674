/*
 * Builds and shows a one-line diagnostic text for the current video with its resolution, bitrate,
 * MIME type and whether its URL is local. Both constructors end in the base controller with a text
 * view, and the injected one creates that view from the app context.
 */
package com.amazon.avod.media.playback.android;

import android.widget.TextView;

import com.amazon.avod.media.diagnostics.BaseDiagnosticsController;
import com.amazon.avod.media.framework.MediaSystemSharedContext;
import com.amazon.avod.media.framework.util.UrlUtils;
import com.google.common.annotations.VisibleForTesting;

import java.net.MalformedURLException;
import java.net.URL;

import javax.inject.Inject;

public class AndroidVideoPlayerDiagnosticsController extends BaseDiagnosticsController {
    @Inject
    public AndroidVideoPlayerDiagnosticsController(final MediaSystemSharedContext sharedContext) {
        this(new TextView(sharedContext.getAppContext()));
    }

    @VisibleForTesting
    public AndroidVideoPlayerDiagnosticsController(final TextView textView) {
        super(textView);
    }

    @Override
    public void showDiagnosticInfoString() {
        // Does nothing when the string is already enabled or when the anchor view or the
        // specification is missing.
        if (!mDiagnosticInfoStringEnabled && mAnchorView != null && mSpecification != null) {
            URL url = null;
            // Will default to false if URL can't be determined
            boolean cached = false;
            // The flag stays false when the URL does not parse or when UrlUtils does not report it
            // as local.
            try {
                url = new URL(mSpecification.getUrl());
                cached = UrlUtils.isLocal(url);
            } catch (MalformedURLException e) {
                // Cached will remain false
            }

            // For example, 1280x720 content at 3000 kbps from a non-local URL gives "Resolution:
            // 1280x720, Bitrate: 3000 kbps, Mime Type: <type>, Cached: false".
            final String diagnosticString =
                    String.format(
                            "Resolution: %dx%d, Bitrate: %d kbps, Mime Type: %s, Cached: %s",
                            mSpecification.getAttributes().getResolution().getWidth(),
                            mSpecification.getAttributes().getResolution().getHeight(),
                            mSpecification.getAttributes().getBitrate().getKiloBitsPerSecond(),
                            mSpecification.getMimeType(),
                            cached);

            showDiagnosticInfoString(diagnosticString);
        }
    }
}
