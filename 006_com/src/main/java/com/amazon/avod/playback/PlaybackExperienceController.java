/*
 * Declares what a running playback exposes for adjusting output: media quality, audio track, zoom,
 * volume scaling and whether playback is restricted to buffered content. It also has non-null
 * getters for the current zoom, audio track and language.
 */
package com.amazon.avod.playback;

import com.amazon.avod.media.MediaQuality;
import com.google.common.base.Optional;

import javax.annotation.Nonnull;

public interface PlaybackExperienceController {
    void changeMediaQuality(final MediaQuality mediaQuality);
    void changeAudioTrackId(@Nonnull final Optional<String> audioTrackId);
    void setRestrictPlaybackToBufferedContent(final boolean isPlaybackRestrictedToBufferedContent);
    void setZoomLevel(final PlaybackZoomLevel zoom);
    @Nonnull
    PlaybackZoomLevel getZoomLevel();

    void scaleVolume(final float scale);

    /**
     * Gets the audio track id current used for playback.
     */
    @Nonnull
    Optional<String> getAudioTrackId();

    @Nonnull
    Optional<String> getLanguage();
}
