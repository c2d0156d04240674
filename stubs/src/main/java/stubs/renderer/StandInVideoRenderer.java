/*
 * Stands in for the device's video renderer and codecs, which can't be had here (no device decoder
 * and no display surface under the host): it takes the audio and video samples the playback engine
 * feeds it, decodes nothing, and plays them by advancing a media clock in real time, so that the
 * play position, pause, seek and the end of the stream come from the engine and its state machine.
 */
package stubs.renderer;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.playback.VideoRenderingSettings;
import com.amazon.avod.media.playback.util.AudioConfig;
import com.amazon.avod.media.playback.util.VideoConfig;
import com.amazon.avod.playback.PlaybackException;
import com.amazon.avod.playback.PlaybackZoomLevel;
import com.amazon.avod.playback.player.PlaybackConfig;
import com.amazon.avod.playback.renderer.RendererPerformanceData;
import com.amazon.avod.playback.renderer.RendererPerformanceEventListener;
import com.amazon.avod.playback.renderer.VideoRenderer;
import com.amazon.avod.playback.sampling.Sample;
import com.amazon.avod.playback.sampling.SampleType;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.ArrayDeque;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * A renderer that keeps the samples given to it (their times only) and "renders" each one when the
 * media clock reaches its end. The clock runs in real time between {@link #resume()} and
 * {@link #pause()}, and stalls at the end of the samples it holds of a track that has not ended,
 * as a starved device renderer does, and at the end of the last track. Like the device renderer,
 * it holds at most 30 seconds of samples a track.
 */
public class StandInVideoRenderer implements VideoRenderer {
    private static final long MAX_BUFFERED_TIME_US = 30L * 1000 * 1000;

    private final long mRequiredToStartUs;
    private final long mRequiredToContinueUs;
    /** The tracks given by {@link #configureCodecs}; empty before. */
    private final Map<SampleType, Track> mTracks = Maps.newEnumMap(SampleType.class);

    private boolean mIsRunning = false;
    /** The media time at which the clock last started, or stands while stopped. */
    private long mClockStartUs = 0;
    private long mClockStartNanos = 0;

    @Inject
    public StandInVideoRenderer() {
        this(PlaybackConfig.INSTANCE.getRequiredNativeBufferForStartPlayback(),
                PlaybackConfig.INSTANCE.getRequiredNativeBufferForContinuePlayback());
    }

    StandInVideoRenderer(@Nonnull final TimeSpan requiredToStart, @Nonnull final TimeSpan requiredToContinue) {
        mRequiredToStartUs = requiredToStart.getTotalMicroseconds();
        mRequiredToContinueUs = requiredToContinue.getTotalMicroseconds();
    }

    @Override
    public void initialize(final int selectedAudioStreamType) {
        // Nothing to set up.
    }

    /**
     * It has no decryption, so encrypted content can't be rendered through it, licence or not.
     */
    @Override
    public void configureDecryption(final byte[] initData) throws PlaybackException {
        throw new PlaybackException(PlaybackException.PlaybackError.RENDERER_INITIALIZE_FAILED,
                "The stand-in renderer decrypts nothing");
    }

    @Override
    public synchronized void configureCodecs(final VideoConfig videoConfig, final AudioConfig audioConfig,
            final boolean haveEncryptedSamples) {
        mTracks.put(SampleType.VIDEO_SAMPLE, new Track());
        mTracks.put(SampleType.AUDIO_SAMPLE, new Track());
    }

    @Override
    public void configureOutputDisplay(final VideoRenderingSettings renderingSettings) {
        Preconditions.checkNotNull(renderingSettings, "renderingSettings");
    }

    @Override
    public synchronized void submitSample(@Nonnull final Sample sample) {
        final Track track = mTracks.get(sample.getType());
        if (track != null) {
            // Resumed while it held nothing (after a flush), the clock starts at the first sample given.
            if (mIsRunning && mTracks.values().stream().allMatch(t -> t.mQueue.isEmpty())) {
                mClockStartUs = sample.getPresentationTime().getTotalMicroseconds();
                mClockStartNanos = System.nanoTime();
            }
            track.add(sample);
        }
    }

    @Override
    public synchronized TimeSpan getLastRenderedTimeStamp() {
        return TimeSpan.fromMicroseconds(advance());
    }

    @Override
    public synchronized TimeSpan getLastTimeStampPassedToRenderer(final SampleType sampleType) {
        final Track track = mTracks.get(sampleType);
        return track == null || track.mLastSample == null ? TimeSpan.ZERO : track.mLastSample.getPresentationTime();
    }

    @Override
    public synchronized void pause() {
        if (mIsRunning) {
            mClockStartUs = advance();
            mIsRunning = false;
        }
    }

    /**
     * Starts the clock at the next sample held (the audio track's when it has one), or, when none is
     * held, at the first sample given.
     */
    @Override
    public synchronized void resume() {
        if (!mIsRunning) {
            long startUs = Long.MAX_VALUE;
            final Track audio = mTracks.get(SampleType.AUDIO_SAMPLE);
            if (audio != null && !audio.mQueue.isEmpty()) {
                startUs = audio.mQueue.peek()[0];
            } else {
                for (final Track track : mTracks.values()) {
                    startUs = track.mQueue.isEmpty() ? startUs : Math.min(startUs, track.mQueue.peek()[0]);
                }
            }
            mClockStartUs = startUs == Long.MAX_VALUE ? mClockStartUs : startUs;
            mClockStartNanos = System.nanoTime();
            mIsRunning = true;
        }
    }

    @Override
    public synchronized void flush() {
        for (final Track track : mTracks.values()) {
            track.mQueue.clear();
            track.mLastSample = null;
            track.mEndUs = 0;
            track.mHasEnded = false;
        }
    }

    @Override
    public synchronized void dispose() {
        mIsRunning = false;
        mTracks.clear();
    }

    @Override
    public synchronized boolean haveStreamsReachedEnd() {
        advance();
        for (final Track track : mTracks.values()) {
            if (!track.mHasEnded || !track.mQueue.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return the track that is furthest behind among those with room; null when every track has
     * ended, the video track when none has room.
     */
    @Override
    @Nullable
    public synchronized SampleType getRequiredNextSampleType() {
        advance();
        SampleType next = null;
        long nextLastUs = Long.MAX_VALUE;
        boolean allEnded = true;
        for (final Map.Entry<SampleType, Track> entry : mTracks.entrySet()) {
            final Track track = entry.getValue();
            allEnded &= track.mHasEnded;
            final long lastUs = track.mLastSample == null ? 0 : track.mLastSample.getPresentationTime().getTotalMicroseconds();
            if (hasSpace(track) && lastUs < nextLastUs) {
                nextLastUs = lastUs;
                next = entry.getKey();
            }
        }
        return next != null || allEnded ? next : SampleType.VIDEO_SAMPLE;
    }

    @Override
    public synchronized boolean needsMoreSamplesToStartPlaying() {
        return hasLessThan(mRequiredToStartUs, true);
    }

    @Override
    public synchronized boolean needsMoreSamplesToContinuePlaying() {
        return hasLessThan(mRequiredToContinueUs, false);
    }

    @Override
    public synchronized boolean hasSpaceForMoreSamples(final SampleType sampleType) {
        advance();
        final Track track = mTracks.get(sampleType);
        return track != null && hasSpace(track);
    }

    @Override
    public synchronized int getBitrate(final SampleType sampleType) {
        final Track track = mTracks.get(sampleType);
        return track == null || track.mLastSample == null ? 0 : track.mLastSample.getBitrate();
    }

    @Override
    public void setZoomLevel(final PlaybackZoomLevel zoomLevel, final boolean animate) {
        // Nothing is drawn, so there is nothing to zoom.
    }

    @Override
    public void addListener(@Nullable final RendererPerformanceEventListener listener) {
        // It never falls behind, so it has no low performance to report.
    }

    /** @return the frame rate of the video samples held, and no dropped frames. */
    @Override
    @Nonnull
    public synchronized RendererPerformanceData getRendererPerformanceData() {
        final Track video = mTracks.get(SampleType.VIDEO_SAMPLE);
        final long durationUs = video == null || video.mLastSample == null ? 0
                : video.mLastSample.getDuration().getTotalMicroseconds();
        return durationUs <= 0 ? new RendererPerformanceData() : new RendererPerformanceData(1e6 / durationUs, 0);
    }

    private boolean hasSpace(@Nonnull final Track track) {
        return !track.mHasEnded && track.bufferedUs() < MAX_BUFFERED_TIME_US;
    }

    /**
     * @param countUnfed whether a track given no sample since the flush counts: it does to start, but
     *        to go on playing it doesn't, as it holds the clock no more than an ended track does
     */
    private boolean hasLessThan(final long neededUs, final boolean countUnfed) {
        advance();
        for (final Track track : mTracks.values()) {
            if (hasSpace(track) && (countUnfed || track.mLastSample != null) && track.bufferedUs() < neededUs) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves the clock on by the real time passed, at most to the end of the samples held on every
     * track, and drops the samples it has played.
     *
     * @return the media time now, in microseconds
     */
    private long advance() {
        if (!mIsRunning) {
            return mClockStartUs;
        }
        final long nowNanos = System.nanoTime();
        long nowUs = mClockStartUs + (nowNanos - mClockStartNanos) / 1000;
        long lastEndUs = 0;
        for (final Track track : mTracks.values()) {
            // A track that has ended holds the clock no more; one that is still fed holds it at
            // the end of its samples.
            if (track.mLastSample != null && !track.mHasEnded) {
                nowUs = Math.min(nowUs, track.mEndUs);
            }
            lastEndUs = Math.max(lastEndUs, track.mEndUs);
        }
        nowUs = Math.max(Math.min(nowUs, lastEndUs), mClockStartUs);
        mClockStartUs = nowUs;
        mClockStartNanos = nowNanos;
        for (final Track track : mTracks.values()) {
            while (!track.mQueue.isEmpty() && track.mQueue.peek()[1] <= nowUs) {
                track.mQueue.poll();
            }
        }
        return nowUs;
    }

    /** The samples of one track not played yet, as {start, end} in microseconds. */
    private static final class Track {
        private final ArrayDeque<long[]> mQueue = new ArrayDeque<>();
        private Sample mLastSample;
        private long mEndUs;
        private boolean mHasEnded;

        void add(@Nonnull final Sample sample) {
            final long startUs = sample.getPresentationTime().getTotalMicroseconds();
            mEndUs = startUs + sample.getDuration().getTotalMicroseconds();
            mQueue.add(new long[] {startUs, mEndUs});
            mLastSample = sample;
            mHasEnded |= sample.isEndOfStream();
        }

        long bufferedUs() {
            return mQueue.isEmpty() ? 0 : mEndUs - mQueue.peek()[0];
        }
    }
}
