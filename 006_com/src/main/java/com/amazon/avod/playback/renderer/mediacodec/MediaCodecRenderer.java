/*
 * Plays audio and video by giving each sample type its own buffer and MediaCodec pipeline. All
 * pipelines share one executor and one media clock. configureCodecs creates the tracks,
 * configureDecryption obtains the crypto object and configureOutputDisplay blocks until a surface
 * exists. The first resume configures every pipeline with the stored format, surface and crypto,
 * so those calls must come first. Samples go from submitSample into the track buffers, whose fill
 * levels answer getRequiredNextSampleType and the needs-more-samples checks. pause, flush and
 * dispose then act on all tracks together.
 */
package com.amazon.avod.playback.renderer.mediacodec;

import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.amazon.avod.drm.BaseDrmSystem;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.drm.MediaDrmSessionManager;
import com.amazon.avod.media.framework.MediaSystemSharedContext;
import com.amazon.avod.media.framework.playback.util.ZoomCalculator;
import com.amazon.avod.media.playback.VideoRenderingSettings;
import com.amazon.avod.media.playback.android.AndroidVideoSurface;
import com.amazon.avod.media.playback.avsync.MediaClock;
import com.amazon.avod.media.playback.avsync.TimeSource;
import com.amazon.avod.media.playback.pipeline.MediaPipeline;
import com.amazon.avod.media.playback.source.BufferingMediaSourceAdapter;
import com.amazon.avod.media.playback.util.AudioConfig;
import com.amazon.avod.media.playback.util.VideoConfig;
import com.amazon.avod.media.playback.util.VideoRegion;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playback.PlaybackException;
import com.amazon.avod.playback.PlaybackZoomLevel;
import com.amazon.avod.playback.player.PlaybackConfig;
import com.amazon.avod.playback.renderer.RendererPerformanceData;
import com.amazon.avod.playback.renderer.RendererPerformanceEventListener;
import com.amazon.avod.playback.renderer.VideoRegionInterpolator;
import com.amazon.avod.playback.renderer.VideoRenderer;
import com.amazon.avod.playback.sampling.Sample;
import com.amazon.avod.playback.sampling.SampleType;
import com.amazon.avod.threading.NamedExecutors;
import com.amazon.avod.util.CastUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;
import javax.inject.Inject;

/**
 * Renders samples using a {@link android.media.MediaCodec}.
 */
@NotThreadSafe
public class MediaCodecRenderer implements VideoRenderer, VideoRegionInterpolator.VideoRegionChangeListener {
    /**
     * Upper bound on how long configureOutputDisplay blocks waiting for the surface callback: 10
     * s, or 10000 ms.
     */
    private static final TimeSpan SURFACE_CREATION_TIMEOUT = TimeSpan.fromSeconds(10.0);
    /**
     * Returned by getRendererPerformanceData while no video track exists.
     */
    private static final RendererPerformanceData DEFAULT_PERF_DATA = new RendererPerformanceData();

    private final AndroidVideoSurface mSurfaceCreator;
    private final MediaClock mMediaClock;
    private final ScheduledExecutorService mExecutor;
    /**
     * Moves the displayed region toward zoom targets and reports each step back through
     * onVideoRegionChanged once the listener is set.
     */
    private final VideoRegionInterpolator mZoomInterpolator;
    private final ZoomCalculator mZoomCalculator;
    private final MediaDrmSessionManager mDrmFramework;
    private final MediaFormatFactory mFormatFactory;
    private final BufferingMediaSourceAdapterFactory mBufferFactory;
    private final MediaPipelineFactory mPipelineFactory;

    /**
     * Empty until configureCodecs fills it. Because it is an EnumMap, every loop over it visits
     * tracks in SampleType declaration order.
     */
    private final Map<SampleType, MediaTrackData> mTracks = Maps.newEnumMap(SampleType.class);
    /**
     * Stays null unless configureDecryption ran before the first resume; it is passed unchanged to
     * each pipeline's configure.
     */
    private MediaCrypto mCrypto = null;
    private Surface mSurface = null;
    /**
     * Set by the first resume so that pipelines are configured only once; dispose also checks it
     * before releasing pipelines.
     */
    private boolean mIsConfigured = false;
    /**
     * Clock time captured at the last pause, reported while stopped; 0 before any pause.
     */
    private long mCachedLastMediaTimeUs = 0;
    private boolean mIsRunning = false;
    /**
     * Minimum buffered time per track, compared in microseconds by hasLessThanNeeded.
     */
    private final TimeSpan mBufferedTimeRequiredToStart;
    private final TimeSpan mBufferedTimeRequiredToContinue;

    /**
     * Takes every collaborator directly so tests can substitute them. Each argument is
     * null-checked, and a null throws NullPointerException carrying the parameter name.
     */
    @VisibleForTesting
    MediaCodecRenderer(
            @Nonnull final AndroidVideoSurface surfaceCreator,
            @Nonnull final MediaClock mediaClock,
            @Nonnull final ScheduledExecutorService executor,
            @Nonnull final VideoRegionInterpolator zoomInterpolator,
            @Nonnull final ZoomCalculator zoomCalculator,
            @Nonnull final MediaDrmSessionManager drmFramework,
            @Nonnull final MediaFormatFactory mediaFormatFactory,
            @Nonnull final BufferingMediaSourceAdapterFactory bufferFactory,
            @Nonnull final MediaPipelineFactory pipelineFactory,
            @Nonnull final TimeSpan timeRequiredToStart,
            @Nonnull final TimeSpan timeRequiredToContinue) {
        mSurfaceCreator = Preconditions.checkNotNull(surfaceCreator, "surfaceCreator");
        mMediaClock = Preconditions.checkNotNull(mediaClock, "mediaClock");
        mExecutor = Preconditions.checkNotNull(executor, "executor");
        mZoomInterpolator = Preconditions.checkNotNull(zoomInterpolator, "zoomInterpolator");
        mZoomCalculator = Preconditions.checkNotNull(zoomCalculator, "zoomCalculator");
        mDrmFramework = Preconditions.checkNotNull(drmFramework, "drmFramework");
        mFormatFactory = Preconditions.checkNotNull(mediaFormatFactory, "mediaFormatFactory");
        mBufferFactory = Preconditions.checkNotNull(bufferFactory, "bufferFactory");
        mPipelineFactory = Preconditions.checkNotNull(pipelineFactory, "pipelineFactory");
        mBufferedTimeRequiredToStart = Preconditions.checkNotNull(timeRequiredToStart, "timeRequiredToStart");
        mBufferedTimeRequiredToContinue =
                Preconditions.checkNotNull(timeRequiredToContinue, "timeRequiredToContinue");
    }

    /**
     * Builds the real collaborators: a two-thread scheduled pool shared by all pipelines, a zoom
     * calculator for the device configuration, and the DRM system cast to MediaDrmSessionManager.
     * The buffer thresholds are read from PlaybackConfig.
     */
    @Inject
    public MediaCodecRenderer(
            final MediaSystemSharedContext mediaSystemContext,
            final BaseDrmSystem drmFramework) {
        this(
                new AndroidVideoSurface(mediaSystemContext.getAppContext()),
                new MediaClock(),
                NamedExecutors.newScheduledThreadPool(
                        2, "MediaCodecRenderer-%d", Profiler.TRACE_LV_4),
                new VideoRegionInterpolator(),
                new ZoomCalculator(mediaSystemContext.getDeviceConfiguration()),
                CastUtils.castTo(drmFramework, MediaDrmSessionManager.class),
                MediaFormatFactory.getInstance(),
                BufferingMediaSourceAdapterFactory.getInstance(),
                MediaPipelineFactory.getInstance(),
                PlaybackConfig.INSTANCE.getRequiredNativeBufferForStartPlayback(),
                PlaybackConfig.INSTANCE.getRequiredNativeBufferForContinuePlayback());
    }

    /**
     * The predicted audio stream type is not used; all setup happens in the configure methods and
     * the first resume.
     */
    @Override
    public void initialize(final int predictedAudioStreamType) throws PlaybackException {
        // We don't do anything here.
    }

    /**
     * Builds the video track first and then the audio track, each with its own format, a buffer
     * tied to the DRM manager, and a pipeline over that buffer. If the audio format throws, the
     * video track is already stored. A second call replaces both map entries.
     */
    @Override
    public void configureCodecs(
            final VideoConfig videoConfig,
            final AudioConfig audioConfig,
            final boolean isEncrypted) throws PlaybackException {
        final MediaFormat videoFormat = mFormatFactory.newVideoFormat(videoConfig);
        final BufferingMediaSourceAdapter videoBuffer =
                mBufferFactory.newMediaSource(mDrmFramework, SampleType.VIDEO_SAMPLE);
        final MediaPipeline videoPipeline =
                mPipelineFactory.newMediaPipeline(mExecutor, videoBuffer, mMediaClock);
        mTracks.put(SampleType.VIDEO_SAMPLE,
                        new MediaTrackData(videoFormat, videoBuffer, videoPipeline));

        final MediaFormat audioFormat = mFormatFactory.newAudioFormat(audioConfig);
        final BufferingMediaSourceAdapter audioBuffer =
                mBufferFactory.newMediaSource(mDrmFramework, SampleType.AUDIO_SAMPLE);
        final MediaPipeline audioPipeline =
                mPipelineFactory.newMediaPipeline(mExecutor, audioBuffer, mMediaClock);
        mTracks.put(SampleType.AUDIO_SAMPLE,
                        new MediaTrackData(audioFormat, audioBuffer, audioPipeline));

        // The zoom calculator needs this ratio before configureOutputDisplay and setZoomLevel ask
        // it for regions.
        mZoomCalculator.setAspectRatio(videoConfig.getAspectRatio());
    }

    @Override
    public void configureDecryption(final byte[] encryptionInitData) throws PlaybackException {
        // The init data is not read; the crypto object comes from the DRM manager and only reaches
        // the pipelines if this runs before the first resume.
        mCrypto = mDrmFramework.getMediaCrypto();
    }

    @Override
    public void configureOutputDisplay(final VideoRenderingSettings settings)
            throws PlaybackException {
        // Either callback releases the single count, so a surface destroyed before creation also
        // ends the wait, leaving the reference null.
        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicReference<Surface> surfaceReference = new AtomicReference<Surface>(null);
        mSurfaceCreator.createAsync(settings.getParentViewGroup(),
                new AndroidVideoSurface.CreationListener() {
                    @Override
                    public void onCreated(final SurfaceHolder holder) {
                        surfaceReference.set(holder.getSurface());
                        latch.countDown();
                    }

                    @Override
                    public void onDestroyed(final SurfaceHolder holder) {
                        latch.countDown();
                    }
                });
        try {
            // The wait ends after at most 10000 ms; a timeout does not throw here and instead
            // shows up as a null surface below.
            latch.await(SURFACE_CREATION_TIMEOUT.getTotalMilliseconds(), TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // TODO: This exception should have a custom error, specific to surface/view.
            throw new PlaybackException(
                    PlaybackException.PlaybackError.RENDERER_INITIALIZE_FAILED,
                    "Timed out while creating surface!"
            );
        }
        // Null if the wait timed out or the surface was destroyed before being created.
        mSurface = surfaceReference.get();
        if (mSurface == null) {
            // TODO: This exception should have a custom error, specific to surface/view.
            throw new PlaybackException(
                    PlaybackException.PlaybackError.RENDERER_INITIALIZE_FAILED,
                    "Failed to create surface!"
            );
        }
        // Starts at NATIVE zoom: the surface is sized right away, and the interpolator is seeded
        // so later animations begin from this region. The listener is attached last, so later
        // region steps resize the surface through onVideoRegionChanged.
        final VideoRegion initialRegion = mZoomCalculator.getVideoRegion(PlaybackZoomLevel.NATIVE);
        onVideoRegionChanged(initialRegion);
        mZoomInterpolator.setInitialRegion(initialRegion);
        mZoomInterpolator.setListener(this);
    }

    @Override
    public void resume() throws PlaybackException {
        // Calling resume while already running does nothing.
        if (!mIsRunning) {
            if (!mIsConfigured) {
                // Runs only on the first resume; every pipeline receives the same surface and
                // crypto object stored by the earlier setup calls.
                for (final MediaTrackData track : mTracks.values()) {
                    track.mPipeline.configure(track.mFormat, mSurface, mCrypto);
                }
                mIsConfigured = true;
            }

            // Long.MAX_VALUE seeds the minimum; if no tracks exist, the clock starts at that
            // value. Example without audio: video next at 5000000 µs gives min(MAX_VALUE, 5000000)
            // = 5000000.
            long mediaResumeTimeUs = Long.MAX_VALUE;
            final MediaTrackData audioTrack = mTracks.get(SampleType.AUDIO_SAMPLE);
            if (audioTrack != null) {
                // If there is an audio track, it should drive the clock
                final TimeSource audioTimeSource = audioTrack.mPipeline.getTimeSource();
                // If the audio pipeline has no time source yet, the clock keeps whatever source it
                // had before.
                if (audioTimeSource != null) {
                    mMediaClock.setTimeSource(audioTimeSource);
                }
                // With audio present, its next timestamp is used even when video has an earlier
                // one buffered.
                mediaResumeTimeUs = audioTrack.mPipeline.getNextBufferedPresentationTimeUs();
            } else {
                // Otherwise, pick the earliest buffered presentation timestamp (probably the video
                // track).
                for (final MediaTrackData track : mTracks.values()) {
                    mediaResumeTimeUs =
                            Math.min(mediaResumeTimeUs, track.mPipeline.getNextBufferedPresentationTimeUs());
                }
            }
            // The clock starts at the chosen time before any pipeline is started.
            mMediaClock.start(mediaResumeTimeUs);
            for (final MediaTrackData track : mTracks.values()) {
                track.mPipeline.start();
            }
            mIsRunning = true;
        }
    }

    @Override
    public void pause() {
        if (mIsRunning) {
            // stop returns the media time it stopped at, which getLastRenderedTimeStamp reports
            // until the next resume.
            mCachedLastMediaTimeUs = mMediaClock.stop();
            mIsRunning = false;
            for (final MediaTrackData track : mTracks.values()) {
                track.mPipeline.stop();
            }
        }
    }

    @Override
    public boolean haveStreamsReachedEnd() {
        // Needs every track to have rendered end of stream; with no tracks it returns true.
        for (final MediaTrackData track : mTracks.values()) {
            if (!track.mPipeline.hasRenderedEndOfStream()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void flush() throws PlaybackException {
        // Clears each pipeline and then its buffer, track by track; the running flag and clock are
        // left unchanged.
        for (final MediaTrackData track : mTracks.values()) {
            track.mPipeline.flush();
            track.mBuffer.flush();
        }
    }

    @Override
    public TimeSpan getLastRenderedTimeStamp() {
        // Reads the live clock while running and the cached pause time otherwise.
        return TimeSpan.fromMicroseconds(
                mIsRunning ? mMediaClock.getCurrentMediaTimeUs() : mCachedLastMediaTimeUs);
    }

    @Override
    public void dispose() {
        // Stops the clock and pipelines before releasing them. Pipelines are released only if
        // resume configured them, then the DRM manager, surface and executor are shut down, after
        // which the renderer cannot be started again.
        if (mIsRunning) {
            pause();
        }

        for (final MediaTrackData track : mTracks.values()) {
            if (mIsConfigured) {
                track.mPipeline.release();
            }
        }
        mDrmFramework.release();
        mSurfaceCreator.destroy();
        mExecutor.shutdown();
    }

    @Override
    public void submitSample(final Sample sample) throws PlaybackException {
        // Samples whose type has no track are dropped without error.
        final MediaTrackData track = mTracks.get(sample.getType());
        if (track != null) {
            track.mBuffer.submitSample(sample);
        }
    }

    @Override
    public TimeSpan getLastTimeStampPassedToRenderer(final SampleType sampleType) {
        // Returns zero when the type has no track or nothing has been submitted to its buffer.
        final MediaTrackData track = mTracks.get(sampleType);
        if (track == null) {
            return TimeSpan.ZERO;
        } else {
            final Sample lastSample = track.mBuffer.getLastSubmittedSample();
            return (lastSample == null) ? TimeSpan.ZERO : lastSample.getPresentationTime();
        }
    }

    @Override
    public SampleType getRequiredNextSampleType() {
        // Picks the track with room whose last submitted time is earliest. Example: video last at
        // 4 s and audio at 2 s, both with room, gives AUDIO_SAMPLE. Because lessThan is strict,
        // ties keep the first type in enum order. If no track has room, VIDEO_SAMPLE is returned.
        TimeSpan minLastPresentationTime = TimeSpan.MAX_VALUE;
        SampleType minSampleType = SampleType.VIDEO_SAMPLE;
        for (final SampleType sampleType : mTracks.keySet()) {
            final boolean hasSpaceForMore = hasSpaceForMoreSamples(sampleType);
            final TimeSpan lastSubmittedTime = getLastTimeStampPassedToRenderer(sampleType);
            // We select the sampleType with the earliest submission time, but only if it still has
            // room for more samples.
            if (hasSpaceForMore && lastSubmittedTime.lessThan(minLastPresentationTime)) {
                minLastPresentationTime = lastSubmittedTime;
                minSampleType = sampleType;
            }
        }
        return minSampleType;
    }

    @Override
    public boolean needsMoreSamplesToStartPlaying() {
        return hasLessThanNeeded(mBufferedTimeRequiredToStart);
    }

    @Override
    public boolean needsMoreSamplesToContinuePlaying() {
        return hasLessThanNeeded(mBufferedTimeRequiredToContinue);
    }

    /**
     * Returns true as soon as any track that can still accept samples has buffered less than
     * needed. Full tracks and tracks at end of stream are skipped, so with no tracks it returns
     * false. Example: needed 2 s = 2000000 µs, video buffered 1500000 µs with room gives true.
     */
    private boolean hasLessThanNeeded(final TimeSpan neededDuration) {
        final long neededUs = neededDuration.getTotalMicroseconds();
        for (final SampleType sampleType : mTracks.keySet()) {
            final boolean hasSpaceForMore = hasSpaceForMoreSamples(sampleType);
            final BufferingMediaSourceAdapter buffer = mTracks.get(sampleType).mBuffer;
            if (hasSpaceForMore && buffer.getBufferedTimeUs() < neededUs) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasSpaceForMoreSamples(final SampleType sampleType) {
        // A type with no track never reports space.
        final MediaTrackData track = mTracks.get(sampleType);
        if (track != null) {
            final BufferingMediaSourceAdapter buffer = track.mBuffer;
            // Once end of stream has been submitted, a track never reports space, even if capacity
            // remains.
            return !buffer.hasReceivedEndOfStream() && buffer.hasCapacityForMoreSamples();
        } else {
            return false;
        }
    }

    @Override
    public int getBitrate(final SampleType sampleType) {
        // Reports the bitrate of the last submitted sample, and 0 if there is no track or nothing
        // has been submitted.
        final MediaTrackData track = mTracks.get(sampleType);
        if (track != null) {
            final Sample lastSample = track.mBuffer.getLastSubmittedSample();
            return (lastSample != null) ? lastSample.getBitrate() : 0;
        } else {
            return 0;
        }
    }

    @Override
    public void setZoomLevel(
            final PlaybackZoomLevel zoomLevel,
            final boolean animate
    ) throws PlaybackException {
        // NO_ZOOM leaves the current region in place; other levels are turned into a region and
        // handed to the interpolator with the animate flag.
        if (zoomLevel != PlaybackZoomLevel.NO_ZOOM) {
            VideoRegion region = mZoomCalculator.getVideoRegion(zoomLevel);
            mZoomInterpolator.setTarget(region, animate);
        }
    }

    @Override
    public void onVideoRegionChanged(final VideoRegion region) {
        // Only the region's width and height are applied to the surface.
        mSurfaceCreator.setDimensions(region.getWidth(), region.getHeight());
    }

    @Override
    public RendererPerformanceData getRendererPerformanceData() {
        // Frame rate and dropped frames come only from the video pipeline, so audio never affects
        // this data.
        final MediaTrackData videoTrack = mTracks.get(SampleType.VIDEO_SAMPLE);
        if (videoTrack == null) {
            return DEFAULT_PERF_DATA;
        } else {
            final MediaPipeline videoPipeline = videoTrack.mPipeline;
            return new RendererPerformanceData(
                    videoPipeline.getLastFpsSample(),
                    videoPipeline.getTotalDroppedFrames());
        }
    }

    // Not supported.
    @Override
    public void addListener(final RendererPerformanceEventListener performanceListener) {
    }

    /**
     * Contains a buffer and pipeline for a media track, plus the format the pipeline was configured
     * with.
     */
    private static final class MediaTrackData {
        /**
         * The format is kept so that the first resume can configure the pipeline long after
         * configureCodecs.
         */
        private final BufferingMediaSourceAdapter mBuffer;
        private final MediaFormat mFormat;
        private final MediaPipeline mPipeline;

        public MediaTrackData(
                final MediaFormat format,
                final BufferingMediaSourceAdapter buffer,
                final MediaPipeline pipeline) {
            mBuffer = buffer;
            mFormat = format;
            mPipeline = pipeline;
        }
    }
}
