package com.amazon.avod.media.playback.render;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.amazon.avod.media.playback.avsync.TimeSource;

import java.nio.ByteBuffer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Presents the decoded frames of one track at their time.
 */
public interface MediaRenderer {
    /**
     * What to do with a decoded frame.
     */
    enum SubmitBufferResult {
        /** Present the frame now (release it to the surface, or it was written to the output). */
        RENDER,
        /** The frame is too late: discard it. */
        DROP,
        /** The frame is early: keep it and offer it again later. */
        DELAY
    }

    /**
     * Sets the renderer up for frames of the given decoded format.
     */
    void configure(@Nonnull MediaFormat outputFormat);

    void start();

    void stop();

    void release();

    /**
     * @return whether frames are presented by releasing them to the codec's surface
     */
    boolean rendersToSurface();

    /**
     * Offers a decoded frame.
     *
     * @param mediaTimeUs the media time now
     * @param bufferInfo the frame's size, time and flags
     * @param buffer the frame's data
     * @return what to do with the frame
     */
    @Nonnull
    SubmitBufferResult submitBuffer(long mediaTimeUs, @Nonnull MediaCodec.BufferInfo bufferInfo, @Nonnull ByteBuffer buffer);

    /**
     * @return the time source the renderer's output provides, null if it provides none
     */
    @Nullable
    TimeSource getTimeSource();

    /**
     * @return the frames presented per second over the last second
     */
    float getLastFpsSample();

    /**
     * @return the number of frames dropped since configuration
     */
    int getTotalDroppedFrames();
}
