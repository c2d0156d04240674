package com.amazon.avod.playback.renderer.shared;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.playback.util.ZoomCalculator;
import com.amazon.avod.media.playback.VideoRenderingSettings;
import com.amazon.avod.media.playback.util.AudioConfig;
import com.amazon.avod.media.playback.util.VideoConfig;
import com.amazon.avod.media.playback.util.VideoRegion;
import com.amazon.avod.playback.InvalidRendererTimestampException;
import com.amazon.avod.playback.PlaybackException;
import com.amazon.avod.playback.PlaybackZoomLevel;
import com.amazon.avod.playback.player.PlaybackConfig;
import com.amazon.avod.playback.renderer.RendererPerformanceData;
import com.amazon.avod.playback.renderer.RendererPerformanceEventListener;
import com.amazon.avod.playback.renderer.VideoRegionInterpolator;
import com.amazon.avod.playback.renderer.VideoRenderer;
import com.amazon.avod.playback.sampling.Sample;
import com.amazon.avod.playback.sampling.SampleType;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Java wrapper for the audio and video rendering native library.
 *
 * <p>This class provides only those methods that are common to both audio/video rendering.</p>
 *
 * <p>This class itself is NOT thread-safe, and should only be accessed
 * from one thread. Ownership of the native libraries is held exclusively
 * while the renderer is initialized.</p>
 */
@NotThreadSafe
public abstract class NativeRendererBase implements VideoRenderer {

    protected final NativeRendererJniBase mRendererJni;
    protected final ZoomCalculator mZoomCalculator;

    private final PlaybackConfig mPlaybackConfiguration;
    private final VideoRegionInterpolator mRegionInterpolator;
    /**
     * Created eagerly, but every read throws until initialize binds the native buffer. Direct
     * callers such as haveStreamsReachedEnd, pause and getBitrate must only run after initialize.
     */
    private final NativePlaybackStatus mPlaybackStatus = new NativePlaybackStatus();
    private final NativeStreamHandler mAudioHandler = new NativeStreamHandler();
    private final NativeStreamHandler mVideoHandler = new NativeStreamHandler();
    private final TimeSpan mBufferedTimeRequiredToStartPlayback;
    private final TimeSpan mBufferedTimeRequiredToContinuePlayback;

    @Nullable private RendererPerformanceEventListener mPerformanceListener;

    protected VideoRegion mVideoRegion;

    private boolean mIsInitialized = false;

    private boolean mIsNativeOwnershipAcquired = false;

    /** Flag to keep track of flush/resume state so we can treat the audio more conservatively. */
    private boolean mIsFlushed = true;

    /**
     * Example: with a 1,000,000-byte handler buffer, there is room only while native holds fewer
     * than 750,000 bytes of that type.
     */
    private static final double BUFFERING_FULLNESS_RATIO = 0.75;

    protected NativeRendererBase(final PlaybackConfig config,
                                 final VideoRegionInterpolator regionInterpolator,
                                 final ZoomCalculator zoomCalculator,
                                 final NativeRendererJniBase rendererJni) {
        mZoomCalculator = zoomCalculator;
        mRendererJni = rendererJni;
        mPlaybackConfiguration = config;
        mRegionInterpolator = regionInterpolator;
        // Safe in the constructor because field initializers run before the constructor body.
        // Callbacks do nothing until mIsInitialized is set.
        mRegionInterpolator.setListener(mRegionChangeListener);
        mBufferedTimeRequiredToStartPlayback = mPlaybackConfiguration.getRequiredNativeBufferForStartPlayback();
        mBufferedTimeRequiredToContinuePlayback = mPlaybackConfiguration.getRequiredNativeBufferForContinuePlayback();
    }

    /**
     * Initialize the renderer: acquires ownership of the native libraries, creates the native
     * renderer and binds the shared statistics buffer.
     *
     * @param behaviorFlags   flags to configure the required renderer behaviour
     * @param loggingFlags    flags to enable verbose logging
     * @param predictedAudioStreamType   predicted audio stream type
     */
    protected void initialize(final int behaviorFlags,
                    final int loggingFlags,
                    final int predictedAudioStreamType) throws PlaybackException {
        // Only one initialize per instance. NativePlaybackStatus.init would also reject a second
        // binding.
        Preconditions.checkState(!mIsInitialized);

        // Acquire ownership of the native libraries before attempting to initialize them
        mIsNativeOwnershipAcquired = NativeRendererJniBase.acquireOwnership();

        // Runs even if ownership was not acquired because the thread was interrupted.
        // mIsNativeOwnershipAcquired records that, so dispose releases only a permit actually
        // taken.
        mRendererJni.createRenderer(behaviorFlags, loggingFlags, predictedAudioStreamType);

        final ByteBuffer sharedMemory = mRendererJni.getStatisticsBuffer();
        mPlaybackStatus.init(sharedMemory);

        // Set last, so a throw from createRenderer or init leaves the renderer uninitialized.
        // dispose still terminates the renderer and releases ownership.
        mIsInitialized = true;
    }

    /**
     * Re-configures the audio and video handlers.
     *
     * @param videoConfig video configuration; its aspect ratio is applied to the zoom calculator.
     * @param audioConfig audio configuration.
     */
    protected void configureStreamHandlers(final VideoConfig videoConfig, final AudioConfig audioConfig) throws PlaybackException {
        DLog.logf("Initializing AudioStreamHandler with AudioConfig=%s", audioConfig);
        mAudioHandler.initialize(SampleType.AUDIO_SAMPLE, mRendererJni);

        DLog.logf("Initializing VideoStreamHandler with VideoConfig=%s", videoConfig);
        mVideoHandler.initialize(SampleType.VIDEO_SAMPLE, mRendererJni);

        mZoomCalculator.setAspectRatio(videoConfig.getAspectRatio());
    }

    @Override
    public void configureDecryption(final byte[] playreadyHeader) throws PlaybackException {
        Preconditions.checkNotNull(playreadyHeader);

        try {
            // The header is decoded only for logging. An encoding failure is logged and does not
            // stop the header from being set.
            DLog.dev("Setting PlayReady header: ", new String(playreadyHeader, "UTF-16LE"));
        } catch (final UnsupportedEncodingException e) {
            DLog.exception(e);
        }

        mRendererJni.setPlayReadyHeader(playreadyHeader);
        // Called straight after the set, so this method does not return before
        // waitForSetPlayReadyHeader does.
        mRendererJni.waitForSetPlayReadyHeader();
    }

    @Override
    public void configureOutputDisplay(final VideoRenderingSettings settings) throws PlaybackException {
        // Always starts at NATIVE zoom and pushes the region to native directly, bypassing the
        // interpolator's animation.
        mVideoRegion = mZoomCalculator.getVideoRegion(PlaybackZoomLevel.NATIVE);
        mRegionInterpolator.setInitialRegion(mVideoRegion);

        mRendererJni.setVideoRegion(
                mVideoRegion.getFromLeft(),
                mVideoRegion.getFromTop(),
                mVideoRegion.getWidth(),
                mVideoRegion.getHeight());

    }

    /**
     * Determine whether another sample should be submitted immediately, and what type it should be.
     *
     * @return the next sample type, or null if no sample should be submitted at this time.
     */
    @Nullable
    @Override
    public SampleType getRequiredNextSampleType() {
        // Determine whether we need to submit a sample immediately
        final SampleType sampleTypeToSubmit;

        // Streams that are done are checked first. Otherwise samples interleave by decode time,
        // and the stream that is behind goes next.
        if (mAudioHandler.isDone() && mVideoHandler.isDone()) {
            // Neither has any more samples to submit
            sampleTypeToSubmit = null;
        } else if (mAudioHandler.isDone()) {
            // Audio is done; return video sample
            sampleTypeToSubmit = SampleType.VIDEO_SAMPLE;
        } else if (mVideoHandler.isDone()) {
            // Video is done; return audio sample
            sampleTypeToSubmit = SampleType.AUDIO_SAMPLE;
        } else if (mAudioHandler.getLastSubmittedDecodeTime().compareTo(mVideoHandler.getLastSubmittedDecodeTime()) < 0) {
            // Only when audio is strictly behind. Equal decode times pick video.
            sampleTypeToSubmit = SampleType.AUDIO_SAMPLE;
        } else {
            sampleTypeToSubmit = SampleType.VIDEO_SAMPLE;
        }

        return sampleTypeToSubmit;
    }

    @Override
    public void flush() throws PlaybackException {
        DLog.log("Flushing renderer");
        // Marked before flushing, so getBufferedTime ignores the stale native audio timestamp
        // until resume clears the flag.
        mIsFlushed = true;
        mAudioHandler.flush();
        mVideoHandler.flush();
        mRendererJni.flushRenderer();
    }

    /**
     * Gets the last rendered timestamp, or ZERO if the renderer has not been initialized.
     * @return The last timestamp rendered by native, or TimeSpan.ZERO if the renderer is not initialized.
     * @throws InvalidRendererTimestampException If the value returned from native was <= 0 or impossibly large.
     */
    @Override
    public TimeSpan getLastRenderedTimeStamp() throws InvalidRendererTimestampException {
        // Only this getter guards on initialization. Other status reads throw before initialize.
        return mIsInitialized ? mPlaybackStatus.getLastRenderedTimeStamp() : TimeSpan.ZERO;
    }

    @Override
    public TimeSpan getLastTimeStampPassedToRenderer(final SampleType sampleType) {
        // Comes from the Java-side handler, not from the native statistics buffer.
        return getHandler(sampleType).getLastSubmittedDecodeTime();
    }

    @Override
    public void pause() throws PlaybackException {
        mRendererJni.pauseRenderer();

        DLog.logf("Video renderer paused: queued audio samples = %s, video = %s",
                mPlaybackStatus.getNumberOfSamplesInQueue(SampleType.AUDIO_SAMPLE),
                mPlaybackStatus.getNumberOfSamplesInQueue(SampleType.VIDEO_SAMPLE));
    }

    @Override
    public void resume() throws PlaybackException {
        DLog.log("Resuming renderer");
        // From here on, buffered time is measured against the audio timestamp native reports.
        mIsFlushed = false;
        mRendererJni.resumeRenderer();
    }

    @Override
    public void setZoomLevel(final PlaybackZoomLevel zoomLevel, final boolean animate) throws PlaybackException {
        // A zoom request before initialization is dropped, not queued.
        if (mIsInitialized) {
            DLog.log("Set zoom level to ", zoomLevel.getZoomLevel(), " with ratio: ", zoomLevel.getZoomRatio());
            mVideoRegion = mZoomCalculator.getVideoRegion(zoomLevel);
            DLog.log("Updated video region to: ", mVideoRegion.toString());
            // The new region reaches native through mRegionChangeListener, possibly in animated
            // steps.
            mRegionInterpolator.setTarget(mVideoRegion, animate);
        } else {
            DLog.warn("Called before the native video renderer was initialized");
        }
    }

    @Override
    public void dispose() {
        // A pause failure is only logged. The finally block still flushes, terminates and releases
        // ownership.
        try {
            DLog.log("Pausing native renderer");

            if (mIsInitialized) {
                mRendererJni.pauseRenderer();
            }
        } catch (PlaybackException ex) {
            DLog.exception(ex, "Pausing the native renderer");
        } finally {
            if (mIsInitialized) {
                mAudioHandler.flush();
                mVideoHandler.flush();
                // Cleared before terminating, so region-change callbacks stop calling into native.
                mIsInitialized = false;
            }

            DLog.log("Terminating native renderer");
            // Runs even if initialize never completed, e.g. after createRenderer threw.
            mRendererJni.terminateRenderer();

            if (mIsNativeOwnershipAcquired) {
                // The flag is cleared first, so a second dispose does not release again. A
                // Semaphore would otherwise accept an extra permit and allow two owners.
                mIsNativeOwnershipAcquired = false;
                NativeRendererJniBase.releaseOwnership();
            }
        }
    }

    @Override
    public boolean haveStreamsReachedEnd() {
        return mPlaybackStatus.haveStreamsReachedEnd();
    }

    /**
     * Determine if the renderer is sufficiently buffered that playback can begin.
     *
     * @return {@code true} if more samples are needed before playback can begin
     */
    @Override
    public boolean needsMoreSamplesToStartPlaying() {
        return needsMoreSamples(mBufferedTimeRequiredToStartPlayback);
    }

    /**
     * Determine if the renderer is sufficiently buffered to keep playback running, using the
     * buffer requirement configured for continuing playback.
     *
     * @return {@code true} if more samples are needed to keep playback running
     */
    @Override
    public boolean needsMoreSamplesToContinuePlaying() {
        return needsMoreSamples(mBufferedTimeRequiredToContinuePlayback);
    }

    /**
     * The division is done in double. A zero buffer size yields Infinity or NaN, both of which
     * report no space instead of throwing.
     */
    @Override
    public boolean hasSpaceForMoreSamples(final SampleType sampleType) {
        // There is space while a sample is still required and the native queue holds less than
        // the fullness ratio of the handler's buffer size
        return getRequiredNextSampleType() != null &&
                (double) mPlaybackStatus.getNumberOfBytesInQueue(sampleType) / getHandler(sampleType).getBufferSize() < BUFFERING_FULLNESS_RATIO;
    }

    @Override
    public void submitSample(final Sample sample) throws PlaybackException {
        getHandler(sample.getType()).submitSample(sample);
    }

    /**
     * @param sampleType audio or video
     * @return bitrate reported by native for the given sample type
     */
    @Override
    public int getBitrate(final SampleType sampleType) {
        return mPlaybackStatus.getBitrate(sampleType);
    }

    @Override
    public RendererPerformanceData getRendererPerformanceData() {
        return new RendererPerformanceData(mPlaybackStatus.getDeliveryFPS(SampleType.VIDEO_SAMPLE));
    }

    @Override
    public void addListener(@Nullable final RendererPerformanceEventListener performanceListener) {
        mPerformanceListener = performanceListener;
    }


    @Nullable
    protected RendererPerformanceEventListener getPerformanceListener() {
        return mPerformanceListener;
    }

    /**
     * Invoked by the interpolator. Failures are logged because there is no caller to propagate
     * them to.
     */
    private final VideoRegionInterpolator.VideoRegionChangeListener mRegionChangeListener = new VideoRegionInterpolator.VideoRegionChangeListener() {
        @Override
        public void onVideoRegionChanged(final VideoRegion newRegion) {
            if (mIsInitialized) {
                try {
                    mRendererJni.setVideoRegion(
                            newRegion.getFromLeft(),
                            newRegion.getFromTop(),
                            newRegion.getWidth(),
                            newRegion.getHeight());
                } catch (final PlaybackException ex) {
                    DLog.exceptionf(ex, "Failed to resize video surface from region changed callback: %s", newRegion);
                }
            }
        }
    };

    private boolean needsMoreSamples(final TimeSpan bufferRequired) {
        // Both conditions must hold. A full video queue stops sample requests even when buffered
        // audio time is below the requirement.
        final boolean needMoreSamples = getBufferedTime().compareTo(bufferRequired) < 0;
        final boolean hasRoomForMore = hasSpaceForMoreSamples(SampleType.VIDEO_SAMPLE);
        return needMoreSamples && hasRoomForMore;
    }

    private NativeStreamHandler getHandler(final SampleType sampleType) {
        // Any type other than VIDEO_SAMPLE is handled as audio.
        return sampleType == SampleType.VIDEO_SAMPLE ? mVideoHandler : mAudioHandler;
    }

    /**
     * Gets the amount of buffered audio in the pipeline. While native has reported an audio
     * timestamp and the renderer has been resumed since the last flush, this is the difference
     * between the last submitted audio decode time and the last audio timestamp passed to the
     * native renderer; otherwise the audio handler's buffered time since the last flush is used.
     *
     * @return the amount of buffered data
     */
    private TimeSpan getBufferedTime() {
        final TimeSpan audioTime = mAudioHandler.getLastSubmittedDecodeTime();
        final TimeSpan audioRenderTime = mPlaybackStatus.getLastTimeStampPassedToRenderer(SampleType.AUDIO_SAMPLE);

        final TimeSpan bufferedTime;
        // Before native reports audio, or after a flush, the native timestamp is zero or stale, so
        // the handler's own count is used.
        if (audioRenderTime.isZero() || mIsFlushed) {
            bufferedTime = mAudioHandler.getBufferedTimeSinceLastFlush();
        } else {
            // Example: audio submitted up to 12 s while native has taken audio up to 10 s gives 2
            // s buffered.
            bufferedTime = TimeSpan.difference(audioTime, audioRenderTime);
        }
        return bufferedTime;
    }
}
