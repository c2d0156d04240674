package com.amazon.avod.playback;

import com.google.common.base.Optional;

import javax.annotation.Nonnull;

/**
 * Receives the start and end of a change of audio track (language).
 */
public interface AudioTrackChangeListener {
    /**
     * How an audio track change ended.
     */
    enum Status {
        SUCCESS,
        FAILURE
    }

    /**
     * An audio track change has started.
     *
     * @param currentTrackId the track played so far, absent if unknown
     * @param desiredTrackId the track being changed to, absent for the default track
     */
    void onAudioTrackChangeStarted(@Nonnull Optional<String> currentTrackId, @Nonnull Optional<String> desiredTrackId);

    /**
     * The audio track change has ended.
     */
    void onAudioTrackChangeCompleted(@Nonnull Status status);
}
