package com.amazon.avod.media.playback.render;

import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.amazon.avod.media.playback.avsync.TimeSource;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.nio.ByteBuffer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Plays decoded PCM audio through an {@link AudioTrack}, and provides the time the track is
 * playing as the time source that drives the media clock.
 */
public class AudioRenderer implements MediaRenderer, TimeSource {
    /** A jump in presentation times larger than this means playback moved (a seek). */
    private static final long DISCONTINUITY_THRESHOLD_US = 100000L;
    private static final int BYTES_PER_SAMPLE = 2;

    private final AudioTrackFactory mTrackFactory;
    private final Object mLock = new Object();

    private AudioTrack mTrack;
    private int mSampleRate;
    private int mFrameSize;
    private boolean mIsStarted;
    /** Presentation time of the first frame written since the track was (re)started; -1 if none. */
    private long mBaseTimeUs = -1;
    private long mFramesWritten;
    private int mTotalDroppedFrames;

    public AudioRenderer() {
        this(AudioTrackFactory.getInstance());
    }

    @VisibleForTesting
    AudioRenderer(@Nonnull final AudioTrackFactory trackFactory) {
        mTrackFactory = Preconditions.checkNotNull(trackFactory, "trackFactory");
    }

    @Override
    public void configure(@Nonnull final MediaFormat outputFormat) {
        synchronized (mLock) {
            mTrack = mTrackFactory.newAudioTrack(outputFormat);
            mSampleRate = outputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            mFrameSize = outputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT) * BYTES_PER_SAMPLE;
            mBaseTimeUs = -1;
            mFramesWritten = 0;
        }
    }

    @Override
    public void start() {
        synchronized (mLock) {
            mIsStarted = true;
            if (mTrack != null) {
                mTrack.play();
            }
        }
    }

    @Override
    public void stop() {
        synchronized (mLock) {
            mIsStarted = false;
            if (mTrack != null) {
                mTrack.pause();
            }
        }
    }

    @Override
    public void release() {
        synchronized (mLock) {
            mIsStarted = false;
            if (mTrack != null) {
                mTrack.release();
                mTrack = null;
            }
        }
    }

    @Override
    public boolean rendersToSurface() {
        return false;
    }

    @Override
    @Nonnull
    public SubmitBufferResult submitBuffer(final long mediaTimeUs, @Nonnull final MediaCodec.BufferInfo bufferInfo,
            @Nonnull final ByteBuffer buffer) {
        synchronized (mLock) {
            if (bufferInfo.size == 0) {
                return SubmitBufferResult.DROP;
            }
            if (!mIsStarted || mTrack == null) {
                return SubmitBufferResult.DELAY;
            }
            if (mBaseTimeUs >= 0) {
                final long expectedUs = mBaseTimeUs + framesToUs(mFramesWritten);
                if (Math.abs(bufferInfo.presentationTimeUs - expectedUs) > DISCONTINUITY_THRESHOLD_US) {
                    DLog.logf("Audio moved from %d to %d us; restarting the track", expectedUs,
                            bufferInfo.presentationTimeUs);
                    mTrack.pause();
                    mTrack.flush();
                    mTrack.play();
                    mBaseTimeUs = -1;
                    mFramesWritten = 0;
                }
            }
            if (mBaseTimeUs < 0) {
                mBaseTimeUs = bufferInfo.presentationTimeUs;
            }

            buffer.limit(bufferInfo.offset + bufferInfo.size);
            buffer.position(bufferInfo.offset);
            final int written = mTrack.write(buffer, bufferInfo.size, AudioTrack.WRITE_NON_BLOCKING);
            if (written < 0) {
                DLog.warnf("AudioTrack write failed (%d); dropping the buffer", written);
                mTotalDroppedFrames++;
                return SubmitBufferResult.DROP;
            }
            if (mFrameSize > 0) {
                mFramesWritten += written / mFrameSize;
            }
            if (written < bufferInfo.size) {
                // The track is full: keep the rest for the next offer.
                bufferInfo.offset += written;
                bufferInfo.size -= written;
                bufferInfo.presentationTimeUs += framesToUs(mFrameSize > 0 ? written / mFrameSize : 0);
                return SubmitBufferResult.DELAY;
            }
            return SubmitBufferResult.RENDER;
        }
    }

    @Override
    @Nullable
    public TimeSource getTimeSource() {
        return this;
    }

    @Override
    public long getCurrentTimeUs() {
        synchronized (mLock) {
            if (mTrack == null || mBaseTimeUs < 0) {
                return -1;
            }
            final long playedFrames = mTrack.getPlaybackHeadPosition() & 0xFFFFFFFFL;
            return mBaseTimeUs + framesToUs(playedFrames);
        }
    }

    private long framesToUs(final long frames) {
        return mSampleRate <= 0 ? 0 : frames * 1000000L / mSampleRate;
    }

    @Override
    public float getLastFpsSample() {
        return 0.0f;
    }

    @Override
    public int getTotalDroppedFrames() {
        return mTotalDroppedFrames;
    }
}
