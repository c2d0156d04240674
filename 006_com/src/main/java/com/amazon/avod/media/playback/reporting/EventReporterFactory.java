package com.amazon.avod.media.playback.reporting;

import com.amazon.avod.media.MediaApi;
import com.amazon.avod.playback.PlaybackEventReporter;

import javax.annotation.Nonnull;

/**
 * Creates new instances of PlaybackEventReporter.
 */
@MediaApi
public interface EventReporterFactory {
    /**
     * Creates a new instance of a {@link PlaybackEventReporter} no hierarchy support. Events
     * reported through this instance do not need to be tied to any other stage of playback (such
     * as manifests, video playback, chrome UI, etc.).
     *
     * @param playerType Free-form string identifying the external player receiving this standalone
     * reporter. This is used for event reporting purposes but is not validated or restricted in
     * any way.
     */
    public PlaybackEventReporter newStandaloneEventReporter(@Nonnull final String playerType);
}
