package com.amazon.avod.playback.renderer;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.playback.PlaybackException;
import com.amazon.avod.playback.sampling.Sample;
import com.amazon.avod.playback.sampling.SampleCodecData;
import com.amazon.avod.playback.sampling.SampleType;
import com.google.common.base.Preconditions;

import java.util.Arrays;

import javax.annotation.Nonnull;

/**
 * Feeds the samples of one track (audio or video) to a renderer: sends the codec configuration
 * whenever it changes, then each sample, then the end of the stream; and keeps track of what was
 * sent since the last flush.
 */
public abstract class StreamHandlerBase {
    private static final int VIDEO_BUFFER_SIZE = 8 * 1024 * 1024;
    private static final int AUDIO_BUFFER_SIZE = 1024 * 1024;

    private SampleType mSampleType;
    private TimeSpan mLastSubmittedDecodeTime = TimeSpan.ZERO;
    private TimeSpan mBufferedTimeSinceLastFlush = TimeSpan.ZERO;
    private byte[] mLastCodecData;
    private boolean mIsDone;

    /**
     * Sets the track this handler feeds. Must be called before anything is submitted.
     */
    public void initialize(@Nonnull final SampleType sampleType) {
        mSampleType = Preconditions.checkNotNull(sampleType, "sampleType");
        flush();
    }

    /**
     * Sends a sample, preceded by its codec configuration if that changed and followed by the end
     * of the stream if it is the last sample.
     */
    public void submitSample(@Nonnull final Sample sample) throws PlaybackException {
        Preconditions.checkState(mSampleType != null, "initialize must be called first");
        final SampleCodecData codecData = sample.getCodecData();
        if (codecData != null && !Arrays.equals(codecData.getRawBytes(), mLastCodecData)) {
            submitCodecData(codecData, sample.getDecodeTime());
            mLastCodecData = codecData.getRawBytes();
        }
        submitSampleContent(sample);
        synchronized (this) {
            mLastSubmittedDecodeTime = sample.getDecodeTime();
            mBufferedTimeSinceLastFlush = TimeSpan.add(mBufferedTimeSinceLastFlush, sample.getDuration());
        }
        if (sample.isEndOfStream()) {
            submitEos(TimeSpan.add(sample.getDecodeTime(), sample.getDuration()));
            synchronized (this) {
                mIsDone = true;
            }
        }
    }

    /**
     * Forgets what was sent: the next sample is sent with its codec configuration.
     */
    public synchronized void flush() {
        mLastSubmittedDecodeTime = TimeSpan.ZERO;
        mBufferedTimeSinceLastFlush = TimeSpan.ZERO;
        mLastCodecData = null;
        mIsDone = false;
    }

    /**
     * @return the decode time of the last sample sent
     */
    @Nonnull
    public synchronized TimeSpan getLastSubmittedDecodeTime() {
        return mLastSubmittedDecodeTime;
    }

    /**
     * @return the duration of the samples sent since the last flush
     */
    @Nonnull
    public synchronized TimeSpan getBufferedTimeSinceLastFlush() {
        return mBufferedTimeSinceLastFlush;
    }

    /**
     * @return whether the end of the stream was sent
     */
    public synchronized boolean isDone() {
        return mIsDone;
    }

    public boolean isVideo() {
        return mSampleType == SampleType.VIDEO_SAMPLE;
    }

    /**
     * @return the size in bytes of the buffer the renderer holds this track's samples in
     */
    public int getBufferSize() {
        return isVideo() ? VIDEO_BUFFER_SIZE : AUDIO_BUFFER_SIZE;
    }

    /**
     * Sends a sample's data to the renderer.
     */
    public abstract void submitSampleContent(@Nonnull Sample sample) throws PlaybackException;

    /**
     * Sends codec configuration to the renderer.
     *
     * @param time the decode time of the sample the configuration applies from
     */
    public abstract void submitCodecData(@Nonnull SampleCodecData codecData, @Nonnull TimeSpan time)
            throws PlaybackException;

    /**
     * Sends the end of the stream to the renderer.
     *
     * @param time the time the stream ends at
     */
    public abstract void submitEos(@Nonnull TimeSpan time) throws PlaybackException;
}
