package com.amazon.avod.playback.smoothstream.diagnostics;

import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.event.PlaybackEventTransport;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Creates the diagnostic data collector of one player.
 */
public class DiagnosticDataCollectorProvider {
    private final PlaybackEventTransport mPlaybackEventTransport;

    /**
     * @param config the playback configuration; every player collects, whether or not the
     *               diagnostics view is available, since the collector also counts the qualities
     * @param playbackEventTransport the player's event transport
     */
    public DiagnosticDataCollectorProvider(@Nonnull final SmoothStreamingPlaybackConfig config,
            @Nonnull final PlaybackEventTransport playbackEventTransport) {
        Preconditions.checkNotNull(config, "config");
        mPlaybackEventTransport = Preconditions.checkNotNull(playbackEventTransport, "playbackEventTransport");
    }

    /**
     * @return a collector listening on the player's event transport
     */
    @Nonnull
    public DiagnosticDataCollector newCollector() {
        return new DefaultDiagnosticDataCollector(mPlaybackEventTransport);
    }
}
