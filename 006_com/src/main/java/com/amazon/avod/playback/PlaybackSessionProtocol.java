package com.amazon.avod.playback;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.framework.memory.GrowableBuffer;
import com.amazon.avod.media.playback.util.AudioConfig;
import com.amazon.avod.media.playback.util.VideoConfig;
import com.amazon.avod.playback.sampling.SampleReadResult;
import com.amazon.avod.playback.sampling.SampleType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * How the player reads a content session: it starts the session's sample streams at a position,
 * reads their samples, seeks, and learns the content's codecs and encryption.
 */
public interface PlaybackSessionProtocol {
    /**
     * Starts reading the content at the given position (snapped to a fragment boundary).
     */
    void start(@Nonnull TimeSpan startTime);

    /**
     * Stops reading the content.
     */
    void stop();

    /**
     * Moves reading to the given position (snapped to a fragment boundary).
     */
    void seekTo(@Nonnull TimeSpan seekPosition);

    /**
     * Records the current play position.
     */
    void setPlayPosition(@Nonnull TimeSpan position);

    /**
     * Reads the next sample of the given type into the buffer.
     *
     * @return The sample, or why none was read (waiting for data, end of stream, buffer too small).
     * @throws MediaException if the content cannot be read.
     */
    @Nonnull
    SampleReadResult getNextSample(@Nonnull SampleType sampleType, @Nonnull GrowableBuffer destination) throws MediaException;

    /**
     * @return true if enough content is available to start playing at the position.
     */
    boolean canStartWatchingFromTime(@Nonnull TimeSpan position);

    /**
     * @return true if enough content is available to resume playing at the position.
     */
    boolean canResumeFromTime(@Nonnull TimeSpan position);

    /**
     * @return true if the content is encrypted.
     */
    boolean isEncryptedContent();

    /**
     * @return The content's protection header, base64 encoded, or null if it is not encrypted.
     */
    @Nullable
    String getEncodedEncryptionHeader();

    /**
     * @return The decoded protection header, or null if the content is not encrypted.
     */
    @Nullable
    byte[] getEncryptionInitializationData() throws MediaException;

    /**
     * @return The length of the content.
     */
    @Nonnull
    TimeSpan getContentLength();

    /**
     * @return The configuration of the audio the content starts with.
     */
    @Nonnull
    AudioConfig getAudioConfig() throws MediaException;

    /**
     * @return The configuration of the video the content starts with.
     */
    @Nonnull
    VideoConfig getVideoConfig() throws MediaException;
}
