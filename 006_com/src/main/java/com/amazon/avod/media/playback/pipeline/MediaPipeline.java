package com.amazon.avod.media.playback.pipeline;

import static com.amazon.avod.playback.PlaybackException.PlaybackError.INTERNAL_FATAL_ERROR;
import static com.amazon.avod.playback.PlaybackException.PlaybackError.RENDERER_INITIALIZE_FAILED;
import static com.google.common.base.Preconditions.checkNotNull;

import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import com.amazon.avod.media.playback.avsync.MediaClock;
import com.amazon.avod.media.playback.avsync.TimeSource;
import com.amazon.avod.media.playback.render.MediaRenderer;
import com.amazon.avod.media.playback.render.MediaRenderer.SubmitBufferResult;
import com.amazon.avod.media.playback.source.MediaSource;
import com.amazon.avod.playback.PlaybackException;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;
import javax.annotation.concurrent.ThreadSafe;

/**
 * <p>
 * Wraps a {@link MediaCodec} + {@link MediaRenderer} pair that together reads encoded
 * samples from a {@link MediaSource}, decodes them via {@link MediaCodec}, and renders them
 * via a {@link MediaRenderer}.
 * </p>
 */
@ThreadSafe
public class MediaPipeline extends AbstractMediaComponent {
    /**
     * Delay between feeder ticks. The task reschedules itself after each pass, so this is the
     * polling period for moving data through decoder, renderer and source.
     */
    @VisibleForTesting
    static final int TICK_INTERVAL_MILLIS = 10;
    /**
     * Sentinel for mLastDecodedPresentationTimeUs meaning no frame has been decoded since
     * construction or the last flush().
     */
    private static final long UNSET = -1L;
    /**
     * The threshold passed to the timer equals one tick, so the per-call warning limit matches the
     * time budget of a whole tick.
     */
    private static final long WARNING_THRESHOLD_MILLIS = TICK_INTERVAL_MILLIS;

    private final ScheduledExecutorService mExecutor;
    private final MediaSource mSource;
    private final MediaClock mClock;

    private final MediaCodecFactory mCodecFactory;
    private final MediaRendererFactory mRendererFactory;

    private final ConditionalLoggingTimer mTimer = ConditionalLoggingTimer.create();

    private final Object mMutex = new Object();

    @GuardedBy("mMutex") @Nonnull private MediaFormat mInputFormat;
    @GuardedBy("mMutex") private MediaCodec mCodec;
    @GuardedBy("mMutex") private MediaRenderer mRenderer;
    @GuardedBy("mMutex") private ByteBuffer[] mInputBuffers;
    @GuardedBy("mMutex") private MediaCodec.BufferInfo[] mOutputBufferInfos;
    @GuardedBy("mMutex") private ByteBuffer[] mOutputBuffers;
    /**
     * Output buffer indices that have been dequeued from the codec but not yet released. They are
     * kept in decode order, and the head is always the next frame to submit.
     */
    @GuardedBy("mMutex") private final Queue<Integer> mAvailableOutputBuffers = new ArrayDeque<>();
    @GuardedBy("mMutex") private boolean mHasReadEndOfStream;
    @GuardedBy("mMutex") private boolean mHasDecodedEndOfStream;
    @GuardedBy("mMutex") private long mLastDecodedPresentationTimeUs = UNSET;

    @VisibleForTesting
    final Runnable mFeederTask = new Runnable() {
        @Override
        public void run() {
            // All codec and renderer access happens under mMutex, so configure(), flush() and
            // release() can never run in the middle of a tick.
            synchronized (mMutex) {
                // Once the pipeline stops running, this check returns before rescheduling, which
                // ends the tick chain.
                if (!isRunning()) {
                    return;
                }

                // Order within a tick: first collect newly decoded frames so this same pass can
                // render them, then release rendered buffers back to the codec, then top up the
                // codec's input.
                readFramesFromDecoder();
                renderFrames();
                readFramesFromSource();
                mExecutor.schedule(this, TICK_INTERVAL_MILLIS, TimeUnit.MILLISECONDS);
            }
        }

        /**
         * Read any samples from the {@link MediaSource} and queue them into the
         * {@link MediaCodec}.
         */
        private void readFramesFromSource() {
            try {
                // Read as many buffers from the MediaSource as possible
                while (mSource.hasNext()) {
                    // Dequeue an input buffer, if available
                    mTimer.start();
                    // A timeout of 0 makes the call non-blocking. Blocking here would stall every
                    // caller waiting on mMutex.
                    final int inputIndex = mCodec.dequeueInputBuffer(0);
                    mTimer.stop("MediaCodec.dequeueInputBuffer", WARNING_THRESHOLD_MILLIS);
                    if (inputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        // All input buffers are in use, wait for one to become available
                        return;
                    }

                    // Read a media sample
                    final ByteBuffer buffer = mInputBuffers[inputIndex];
                    final int size = mSource.readSampleData(buffer);

                    // For protected samples, queueSecureInputBuffer takes its sizes from
                    // cryptoInfo, so size is only used on the clear path.
                    MediaCodec.CryptoInfo cryptoInfo = mSource.getSampleCryptoInfo();

                    // Queue it into an available input buffer in the codec.
                    mTimer.start();

                    if (cryptoInfo == null) {
                        // Media sample is not protected by DRM
                        mCodec.queueInputBuffer(
                                inputIndex,
                                0,
                                size,
                                mSource.getSampleTimeUs(),
                                mSource.getSampleFlags());
                    } else {
                        // Media sample is protected by DRM
                        mCodec.queueSecureInputBuffer(
                                inputIndex,
                                0,
                                cryptoInfo,
                                mSource.getSampleTimeUs(),
                                mSource.getSampleFlags());
                    }

                    mTimer.stop("MediaCodec.queue(Secure?)InputBuffer", WARNING_THRESHOLD_MILLIS);

                    // Advance the MediaSource to its next position
                    mSource.advance();
                }

                // Conditionally mark the EOS flag on the decoder
                if (!mHasReadEndOfStream && mSource.hasReadEndOfStream()) {
                    // The end-of-stream marker is queued only once. If no input buffer is free,
                    // mHasReadEndOfStream stays false and the next tick retries.
                    mTimer.start();
                    final int inputIndex = mCodec.dequeueInputBuffer(0);
                    mTimer.stop("MediaCodec.dequeueInputBuffer", WARNING_THRESHOLD_MILLIS);

                    if (inputIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                        mTimer.start();
                        // An empty buffer (size 0, time 0) whose only purpose is to carry the
                        // end-of-stream flag.
                        mCodec.queueInputBuffer(
                                inputIndex,
                                0,
                                0,
                                0,
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        mTimer.stop("MediaCodec.queueInputBuffer", WARNING_THRESHOLD_MILLIS);

                        DLog.logf("Pipeline for %s read end of stream from source", mInputFormat);
                        mHasReadEndOfStream = true;
                    }
                }
            } catch (final IllegalStateException e) {
                // The exception is logged and swallowed. run() still reschedules, so playback
                // continues on the next tick.
                DLog.warnf(
                        "MediaCodec for %s (state = %s) threw unexpected IllegalStateException while "
                                + "reading from source: %s",
                        mInputFormat, getState(), e.getMessage());
            }
        }

        /**
         * Reads as many frames as possible from the {@link MediaCodec} output buffers,
         * while handling all status changes.
         */
        private void readFramesFromDecoder() {
            try {
                // Once end of stream is decoded, the codec is no longer polled for output.
                while (!mHasDecodedEndOfStream) {
                    // A fresh BufferInfo is needed each iteration because the object is stored in
                    // mOutputBufferInfos. Reusing one would overwrite the info of frames still
                    // waiting to render.
                    final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

                    // Dequeue the next decoded frame
                    mTimer.start();
                    final int outputIndex = mCodec.dequeueOutputBuffer(bufferInfo, 0);
                    mTimer.stop("MediaCodec.dequeueOutputBuffer", WARNING_THRESHOLD_MILLIS);

                    if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                        // No output available yet
                        return;
                    } else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        // The output buffers of the codec will be changed, fetch a new reference
                        mOutputBuffers = mCodec.getOutputBuffers();
                        // mOutputBufferInfos is indexed by output buffer index, so it is resized
                        // to the new buffer count.
                        mOutputBufferInfos = new MediaCodec.BufferInfo[mOutputBuffers.length];
                    } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        // The output format was changed, so the renderer is reconfigured
                        mRenderer.stop();
                        // The renderer goes through a full stop/release/configure/start cycle to
                        // pick up the new output format before the next frame is submitted.
                        mRenderer.release();
                        mRenderer.configure(mCodec.getOutputFormat());
                        mRenderer.start();
                    } else {
                        // Keep track of this to know how far ahead we buffered into the future
                        mLastDecodedPresentationTimeUs = bufferInfo.presentationTimeUs;

                        // Place this in a queue to be rendered
                        mAvailableOutputBuffers.offer(outputIndex);
                        // Stored by index so renderFrames() and
                        // getNextBufferedPresentationTimeUs() can find this frame's time and
                        // flags.
                        mOutputBufferInfos[outputIndex] = bufferInfo;

                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            DLog.logf("Pipeline for %s decoded end of stream", mInputFormat);
                            mHasDecodedEndOfStream = true;
                        }
                    }
                }
            } catch (final IllegalStateException e) {
                DLog.warnf(
                        "MediaCodec for %s (state = %s) threw unexpected IllegalStateException while "
                                + "reading from decoder: %s",
                        mInputFormat, getState(), e.getMessage());
            }
        }

        /**
         * Renders as many decoded frames as possible.
         */
        private void renderFrames() {
            try {
                mTimer.start();
                // The media time is read once per pass, so every buffer submitted in this pass is
                // judged against the same clock value.
                final long mediaTimeUs = mClock.getCurrentMediaTimeUs();
                mTimer.stop("MediaClock.getCurrentMediaTimeUs", WARNING_THRESHOLD_MILLIS);

                while (!mAvailableOutputBuffers.isEmpty()) {
                    // peek rather than poll: on DELAY the frame stays at the head and is retried
                    // next tick, which keeps frames in order.
                    final int nextIndex = mAvailableOutputBuffers.peek();
                    final MediaCodec.BufferInfo bufferInfo = mOutputBufferInfos[nextIndex];
                    final SubmitBufferResult result =
                            mRenderer.submitBuffer(mediaTimeUs, bufferInfo, mOutputBuffers[nextIndex]);

                    if (result == SubmitBufferResult.DELAY) {
                        // The MediaRenderer is not ready to submit this buffer yet
                        return;
                    }

                    // If the MediaRenderer is ready and has acknowledged the buffer, either
                    // render/drop it or discard it
                    mTimer.start();
                    boolean bufferWasRender = result == SubmitBufferResult.RENDER;
                    // true renders the buffer to the codec's surface if one was configured, and
                    // false just discards it. In both cases the codec gets the buffer back.
                    mCodec.releaseOutputBuffer(nextIndex, bufferWasRender);
                    mTimer.stop("MediaCodec.releaseOutputBuffer", WARNING_THRESHOLD_MILLIS);

                    // Remove the now rendered/dropped buffer from the available queue
                    mAvailableOutputBuffers.remove();

                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        DLog.logf("Pipeline for %s rendered end of stream", mInputFormat);
                    }
                }
            } catch (final IllegalStateException e) {
                DLog.warnf(
                        "MediaCodec for %s (state = %s) threw unexpected IllegalStateException while "
                                + "rendering: %s",
                        mInputFormat, getState(), e.getMessage());
            }
        }
    };

    /**
     * Constructs a {@link MediaPipeline} for the given {@link MediaSource}.
     */
    @VisibleForTesting
    MediaPipeline(
            @Nonnull final ScheduledExecutorService executor,
            @Nonnull final MediaSource mediaSource,
            @Nonnull final MediaClock mediaClock,
            @Nonnull final MediaCodecFactory codecFactory,
            @Nonnull final MediaRendererFactory rendererFactory) {

        mExecutor = checkNotNull(executor, "executor");
        mSource = checkNotNull(mediaSource, "mediaSource");
        mClock = checkNotNull(mediaClock, "mediaClock");

        mCodecFactory = checkNotNull(codecFactory, "codecFactory");
        mRendererFactory = checkNotNull(rendererFactory, "rendererFactory");
    }

    public MediaPipeline(
            @Nonnull final ScheduledExecutorService executor,
            @Nonnull final MediaSource mediaSource,
            @Nonnull final MediaClock mediaClock) {
        this(executor, mediaSource, mediaClock, MediaCodecFactory.getInstance(), MediaRendererFactory.getInstance());
    }

    /**
     * Configures this {@link MediaPipeline} to decode and render samples using the given data
     * source.
     *
     * @param inputFormat the {@link MediaFormat} of the samples to be read from source.
     * @param surface the {@link Surface} for the underlying {@link MediaCodec}.  If the renderer
     * does not render to a surface, then the provided {@link Surface} is ignored.
     * @param crypto the {@link MediaCrypto} for the underlying {@link MediaCodec}.
     */
    public void configure(
            @Nonnull final MediaFormat inputFormat,
            @Nonnull final Surface surface,
            @Nullable final MediaCrypto crypto) throws PlaybackException {

        synchronized (mMutex) {
            super.configure();

            // Learn about the audio and video format
            mInputFormat = inputFormat;
            mTimer.setTag(inputFormat.getString(MediaFormat.KEY_MIME));

            mTimer.start();
            mCodec = mCodecFactory.newMediaCodec(inputFormat, crypto);
            mTimer.stop("MediaCodec.init");

            mRenderer = mRendererFactory.newMediaRenderer(mInputFormat);
            try {
                // Only renderers that draw to a surface get one. Otherwise the codec is configured
                // with a null surface.
                final Surface apiSurface = mRenderer.rendersToSurface() ? surface : null;

                mTimer.start();
                mCodec.configure(inputFormat, apiSurface, crypto, 0);
                mTimer.stop("MediaCodec.configure");

                mTimer.start();
                mCodec.start();
                mTimer.stop("MediaCodec.start");

                mRenderer.configure(inputFormat);

                mInputBuffers = mCodec.getInputBuffers();
                mOutputBuffers = mCodec.getOutputBuffers();
                // Sized to the codec's output buffer count, because entries are addressed by
                // output buffer index.
                mOutputBufferInfos = new MediaCodec.BufferInfo[mOutputBuffers.length];
            } catch (final IllegalStateException e) {
                // Only IllegalStateException is wrapped here. Other exceptions from the codec or
                // renderer propagate unchanged.
                throw new PlaybackException(RENDERER_INITIALIZE_FAILED,
                        "MediaCodec threw unexpected IllegalStateException while configuring", e);
            }
        }
    }

    @Override
    public void start() {
        synchronized (mMutex) {
            super.start();

            mRenderer.start();
            // The end-of-stream flags are cleared on every start, so a restart after flush() reads
            // and decodes the stream again.
            mHasReadEndOfStream = false;
            mHasDecodedEndOfStream = false;
            // This begins the tick chain. Each run schedules the next one while the pipeline is
            // running.
            mExecutor.execute(mFeederTask);
        }
    }

    @Override
    public void stop() {
        synchronized (mMutex) {
            super.stop();
            mRenderer.stop();
        }
    }

    @Override
    public void release() {
        synchronized (mMutex) {
            super.release();
            // The renderer is released before the codec. mRenderer is null afterwards, so renderer
            // getters must not be called after release().
            mRenderer.release();
            mRenderer = null;

            mTimer.start();

            // Codec stop/release errors are only logged, so release() always completes and always
            // clears mCodec.
            try {
                mCodec.stop();
            } catch (final IllegalStateException e) {
                DLog.warnf(
                        "MediaCodec for %s (state = %s) threw unexpected IllegalStateException calling stop(): %s",
                        mInputFormat, getState(), e.getMessage());
            }

            mTimer.stop("MediaCodec.stop");

            mTimer.start();

            try {
                mCodec.release();
            } catch (final IllegalStateException e) {
                DLog.warnf(
                        "MediaCodec for %s (state = %s) threw unexpected IllegalStateException calling release(): %s",
                        mInputFormat, getState(), e.getMessage());
            }

            mTimer.stop("MediaCodec.release");

            mCodec = null;
        }
    }

    public boolean hasRenderedEndOfStream() {
        synchronized (mMutex) {
            return mHasDecodedEndOfStream && mAvailableOutputBuffers.isEmpty();
        }
    }

    /**
     * @return the renderer's {@link TimeSource}, possibly null
     * @throws IllegalStateException if this pipeline is unconfigured
     * @see {@link MediaRenderer#getTimeSource()}
     */
    @Nullable
    public TimeSource getTimeSource() {
        synchronized (mMutex) {
            // mRenderer is assigned only in configure(), which is why this state check has to come
            // before the renderer is touched.
            Preconditions.checkState(!isUnconfigured(),
                    "Cannot getTimeSource() while in UNCONFIGURED state!");

            return mRenderer.getTimeSource();
        }
    }

    /**
     * Returns the next buffered (decoded but unrendered) presentation time.
     *
     * @return the presentation time for the next buffered Sample in microseconds
     * @throws IllegalStateException if this pipeline is unconfigured
     */
    public long getNextBufferedPresentationTimeUs() {
        synchronized (mMutex) {
            Preconditions.checkState(!isUnconfigured(),
                    "Cannot getLastRenderedTimeUs() while in UNCONFIGURED state!");

            final long bufferedPresentationTime;

            // Fallback order: the oldest unrendered frame, else the last decoded frame, else the
            // source's next sample time, else 0 when nothing is known.
            if (!mAvailableOutputBuffers.isEmpty()) {
                final int peek = mAvailableOutputBuffers.peek();
                bufferedPresentationTime = mOutputBufferInfos[peek].presentationTimeUs;
            } else if (mLastDecodedPresentationTimeUs != UNSET) {
                bufferedPresentationTime = mLastDecodedPresentationTimeUs;
            } else if (mSource.hasNext()) {
                bufferedPresentationTime = mSource.getSampleTimeUs();
            } else {
                bufferedPresentationTime = 0;
            }

            return bufferedPresentationTime;
        }
    }

    /**
     * @return the most recent FPS sample from the renderer
     * @throws IllegalStateException if this pipeline is unconfigured
     */
    public float getLastFpsSample() {
        synchronized (mMutex) {
            Preconditions.checkState(!isUnconfigured(),
                    "Cannot getLastFpsSample() while in UNCONFIGURED state!");

            return mRenderer.getLastFpsSample();
        }
    }

    /**
     * Get the total number of dropped frames reported by the renderer.
     *
     * @throws IllegalStateException if this pipeline is unconfigured
     * @see {@link MediaRenderer#getTotalDroppedFrames()}
     */
    public int getTotalDroppedFrames() {
        synchronized (mMutex) {
            Preconditions.checkState(!isUnconfigured(),
                    "Cannot getTotalDroppedFrames() while in UNCONFIGURED state!");

            return mRenderer.getTotalDroppedFrames();
        }
    }

    public void flush() throws PlaybackException {
        synchronized(mMutex) {
            // flush() is allowed only in IDLE, so no tick can be using the codec's buffers at the
            // same time.
            Preconditions.checkState(isIdle(), "Cannot flush() unless in IDLE state!");

            // codec.flush() invalidates every dequeued output index, so the queue and the last
            // decoded time are reset along with it.
            mAvailableOutputBuffers.clear();
            mLastDecodedPresentationTimeUs = UNSET;

            // Flush everything
            mTimer.start();

            try {
                mCodec.flush();
            } catch (final IllegalStateException e) {
                // Unlike errors during a tick, a flush failure is surfaced as a fatal
                // PlaybackException.
                throw new PlaybackException(INTERNAL_FATAL_ERROR,
                        "MediaCodec threw unexpected IllegalStateException calling flush()", e);
            }

            mTimer.stop("MediaCodec.flush", WARNING_THRESHOLD_MILLIS);
        }
    }

}
