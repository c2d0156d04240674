package com.amazon.avod.media.playback.source;

import android.media.MediaCodec;

import com.amazon.avod.media.drm.MediaDrmSessionManager;
import com.amazon.avod.playback.drm.EncryptedBufferRegion;
import com.amazon.avod.playback.sampling.Sample;
import com.amazon.avod.playback.sampling.SampleCodecData;
import com.amazon.avod.playback.sampling.SampleEncryptionInfo;
import com.google.common.base.Preconditions;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;
import javax.annotation.concurrent.ThreadSafe;

/**
 * A {@link MediaSource} fed with {@link Sample}s: each sample submitted is copied and queued until
 * the decoding pipeline reads it. Codec configuration is queued as a codec-config buffer whenever
 * it changes, and encrypted samples are read with the {@link MediaCodec.CryptoInfo} the DRM
 * session gives them.
 */
@ThreadSafe
public class BufferingMediaSourceAdapter implements MediaSource {
    private static final long MAX_BUFFERED_BYTES = 16L * 1024 * 1024;
    private static final long MAX_BUFFERED_TIME_US = 30L * 1000 * 1000;

    private final MediaDrmSessionManager mDrmSessionManager;

    @GuardedBy("this") private final ArrayDeque<QueuedSample> mQueue = new ArrayDeque<>();
    @GuardedBy("this") private long mBufferedBytes;
    @GuardedBy("this") private long mBufferedTimeUs;
    @GuardedBy("this") private Sample mLastSubmittedSample;
    @GuardedBy("this") private byte[] mLastCodecData;
    @GuardedBy("this") private boolean mHasReceivedEndOfStream;

    public BufferingMediaSourceAdapter(@Nonnull final MediaDrmSessionManager drmSessionManager) {
        mDrmSessionManager = Preconditions.checkNotNull(drmSessionManager, "drmSessionManager");
    }

    /**
     * Copies a sample into the queue.
     */
    public synchronized void submitSample(@Nonnull final Sample sample) {
        Preconditions.checkNotNull(sample, "sample");
        final SampleCodecData codecData = sample.getCodecData();
        if (codecData != null && !Arrays.equals(codecData.getRawBytes(), mLastCodecData)) {
            mLastCodecData = codecData.getRawBytes();
            enqueue(new QueuedSample(mLastCodecData, sample.getPresentationTime().getTotalMicroseconds(), 0L,
                    MediaCodec.BUFFER_FLAG_CODEC_CONFIG, null));
        }
        final byte[] data = Arrays.copyOf(sample.getData(), sample.getSize());
        enqueue(new QueuedSample(data, sample.getPresentationTime().getTotalMicroseconds(),
                sample.getDuration().getTotalMicroseconds(), 0, sample.getEncryptionInfo()));
        mLastSubmittedSample = sample;
        if (sample.isEndOfStream()) {
            mHasReceivedEndOfStream = true;
        }
    }

    @GuardedBy("this")
    private void enqueue(@Nonnull final QueuedSample queuedSample) {
        mQueue.add(queuedSample);
        mBufferedBytes += queuedSample.mData.length;
        mBufferedTimeUs += queuedSample.mDurationUs;
    }

    /**
     * @return the last sample submitted since the last flush, null if none
     */
    @Nullable
    public synchronized Sample getLastSubmittedSample() {
        return mLastSubmittedSample;
    }

    /**
     * @return the duration of the samples queued and not read yet, in microseconds
     */
    public synchronized long getBufferedTimeUs() {
        return mBufferedTimeUs;
    }

    /**
     * @return whether more samples may be queued
     */
    public synchronized boolean hasCapacityForMoreSamples() {
        return mBufferedBytes < MAX_BUFFERED_BYTES && mBufferedTimeUs < MAX_BUFFERED_TIME_US;
    }

    /**
     * Drops every queued sample (before reading from another position).
     */
    public synchronized void flush() {
        mQueue.clear();
        mBufferedBytes = 0;
        mBufferedTimeUs = 0;
        mLastSubmittedSample = null;
        mLastCodecData = null;
        mHasReceivedEndOfStream = false;
    }

    @Override
    public synchronized boolean hasNext() {
        return !mQueue.isEmpty();
    }

    @Override
    public synchronized int readSampleData(@Nonnull final ByteBuffer buffer) {
        final QueuedSample head = head();
        buffer.clear();
        buffer.put(head.mData);
        return head.mData.length;
    }

    @Override
    public synchronized long getSampleTimeUs() {
        return head().mPresentationTimeUs;
    }

    @Override
    public synchronized int getSampleFlags() {
        return head().mFlags;
    }

    @Override
    @Nullable
    public synchronized MediaCodec.CryptoInfo getSampleCryptoInfo() {
        final QueuedSample head = head();
        if (head.mEncryptionInfo == null) {
            return null;
        }
        return toCryptoInfo(head.mEncryptionInfo, head.mData.length);
    }

    @Override
    public synchronized void advance() {
        final QueuedSample head = mQueue.poll();
        if (head != null) {
            mBufferedBytes -= head.mData.length;
            mBufferedTimeUs -= head.mDurationUs;
        }
    }

    /**
     * @return whether the last sample of the track has been submitted and every queued sample read
     */
    @Override
    public synchronized boolean hasReadEndOfStream() {
        return mHasReceivedEndOfStream && mQueue.isEmpty();
    }

    /**
     * @return whether the last sample of the track has been submitted, read or not
     */
    public synchronized boolean hasReceivedEndOfStream() {
        return mHasReceivedEndOfStream;
    }

    @GuardedBy("this")
    private QueuedSample head() {
        final QueuedSample head = mQueue.peek();
        Preconditions.checkState(head != null, "No sample to read");
        return head;
    }

    /**
     * The clear and encrypted byte counts of each subsample, with the key and IV the DRM session
     * decrypts with. A sample listing no regions is encrypted whole.
     */
    @Nonnull
    private MediaCodec.CryptoInfo toCryptoInfo(@Nonnull final SampleEncryptionInfo encryptionInfo, final int sampleSize) {
        final List<int[]> subsamples = new ArrayList<>();
        final EncryptedBufferRegion[] regions = encryptionInfo.getEncryptedRegions();
        if (regions.length == 0) {
            subsamples.add(new int[] {0, sampleSize});
        } else {
            int position = 0;
            for (final EncryptedBufferRegion region : regions) {
                subsamples.add(new int[] {region.getOffset() - position, region.getLength()});
                position = region.getOffset() + region.getLength();
            }
            if (position < sampleSize) {
                subsamples.add(new int[] {sampleSize - position, 0});
            }
        }
        final int[] clearBytes = new int[subsamples.size()];
        final int[] encryptedBytes = new int[subsamples.size()];
        for (int i = 0; i < subsamples.size(); i++) {
            clearBytes[i] = subsamples.get(i)[0];
            encryptedBytes[i] = subsamples.get(i)[1];
        }
        final MediaCodec.CryptoInfo cryptoInfo = new MediaCodec.CryptoInfo();
        cryptoInfo.set(subsamples.size(), clearBytes, encryptedBytes, mDrmSessionManager.getKeyId(encryptionInfo),
                mDrmSessionManager.getInitializationVector(encryptionInfo), MediaCodec.CRYPTO_MODE_AES_CTR);
        return cryptoInfo;
    }

    /**
     * A copied sample (or codec configuration) waiting to be read.
     */
    private static final class QueuedSample {
        private final byte[] mData;
        private final long mPresentationTimeUs;
        private final long mDurationUs;
        private final int mFlags;
        private final SampleEncryptionInfo mEncryptionInfo;

        QueuedSample(final byte[] data, final long presentationTimeUs, final long durationUs, final int flags,
                @Nullable final SampleEncryptionInfo encryptionInfo) {
            mData = data;
            mPresentationTimeUs = presentationTimeUs;
            mDurationUs = durationUs;
            mFlags = flags;
            mEncryptionInfo = encryptionInfo;
        }
    }
}
