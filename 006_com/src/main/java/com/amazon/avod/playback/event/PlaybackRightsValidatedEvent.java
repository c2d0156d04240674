/*
 * Event carrying a playback authority id; its event timestamp is fixed at TimeSpan.ZERO instead of
 * a playback time.
 */
package com.amazon.avod.playback.event;

import com.amazon.avod.media.TimeSpan;

import javax.annotation.Nonnull;

public class PlaybackRightsValidatedEvent extends PlaybackEvent {
    private final String mPlaybackAuthorityId;

    public PlaybackRightsValidatedEvent(final String playbackAuthId) {
        super(TimeSpan.ZERO);
        mPlaybackAuthorityId = playbackAuthId;
    }

    @Nonnull
    public String getPlaybackAuthorityId() {
        return mPlaybackAuthorityId;
    }
}
