package com.amazon.avod.media.playback.render;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.amazon.avod.media.playback.avsync.TimeSource;
import com.google.common.base.Ticker;

import java.nio.ByteBuffer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Presents decoded video frames on the codec's surface when the media clock reaches them: early
 * frames wait, frames too late are dropped.
 */
public class VideoRenderer implements MediaRenderer {
    /** A frame due within this time is presented now. */
    private static final long EARLY_THRESHOLD_US = 10000L;
    /** A frame later than this is dropped. */
    private static final long LATE_THRESHOLD_US = 40000L;

    private final FrameRateCounter mFrameRate = new FrameRateCounter(Ticker.systemTicker());
    private int mTotalDroppedFrames;
    private boolean mIsStarted;

    @Override
    public void configure(@Nonnull final MediaFormat outputFormat) {
        mFrameRate.reset();
    }

    @Override
    public void start() {
        mIsStarted = true;
        mFrameRate.reset();
    }

    @Override
    public void stop() {
        mIsStarted = false;
    }

    @Override
    public void release() {
        mIsStarted = false;
    }

    @Override
    public boolean rendersToSurface() {
        return true;
    }

    @Override
    @Nonnull
    public SubmitBufferResult submitBuffer(final long mediaTimeUs, @Nonnull final MediaCodec.BufferInfo bufferInfo,
            @Nonnull final ByteBuffer buffer) {
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0 && bufferInfo.size == 0) {
            return SubmitBufferResult.DROP;
        }
        if (!mIsStarted) {
            return SubmitBufferResult.DELAY;
        }
        final long earlyUs = bufferInfo.presentationTimeUs - mediaTimeUs;
        if (earlyUs > EARLY_THRESHOLD_US) {
            return SubmitBufferResult.DELAY;
        }
        if (-earlyUs > LATE_THRESHOLD_US) {
            mTotalDroppedFrames++;
            return SubmitBufferResult.DROP;
        }
        mFrameRate.onFramePresented();
        return SubmitBufferResult.RENDER;
    }

    @Override
    @Nullable
    public TimeSource getTimeSource() {
        return null;
    }

    @Override
    public float getLastFpsSample() {
        return mFrameRate.getLastFpsSample();
    }

    @Override
    public int getTotalDroppedFrames() {
        return mTotalDroppedFrames;
    }
}
