package com.amazon.avod.playback.player.states;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.playback.event.playback.BufferStatusEvent;
import com.amazon.avod.playback.player.PlaybackConfig;
import com.amazon.avod.playback.player.RendererSampleReceiver.ForwardSampleReturnCode;
import com.amazon.avod.playback.renderer.VideoRenderer;
import com.amazon.avod.playback.sampling.SampleType;

/**
 * A state that fills the renderer with samples until it holds enough to start playing (loading,
 * launching, buffering and seeking all do), reporting the progress with {@link BufferStatusEvent}s.
 */
abstract class BufferFillingState extends PlaybackEngineState {
    /**
     * Pause between attempts when no sample could be forwarded, so the loop does not spin.
     */
    private static final int SLEEP_TIME_MILLISECONDS = 15;

    private int mLastReportedPercent = -1;

    BufferFillingState(final PlaybackStateDependencies playbackStateDependencies,
            final PlaybackStateContext playbackStateContext) {
        super(playbackStateDependencies, playbackStateContext);
    }

    /**
     * Forgets the progress reported so far; call on entering the state.
     */
    protected final void resetProgress() {
        mLastReportedPercent = -1;
    }

    /**
     * Forwards one sample to the renderer, or waits a little if none can be forwarded.
     *
     * @return true once the renderer holds enough to start playing, or no more samples will come
     * @throws MediaException if forwarding fails, or playback cannot go on for lack of a data connection
     */
    protected final boolean fillRenderer() throws MediaException {
        final ForwardSampleReturnCode returnCode = forwardSampleToRenderer();
        final VideoRenderer renderer = getRenderer();
        if (returnCode == ForwardSampleReturnCode.NO_SAMPLES_NEEDED
                || returnCode == ForwardSampleReturnCode.NO_SAMPLES_AVAILABLE
                || !renderer.needsMoreSamplesToStartPlaying()) {
            reportProgress(100);
            return true;
        }

        reportProgress(getProgressPercent());
        if (returnCode == ForwardSampleReturnCode.CONTENT_BUFFERING) {
            // Waiting for content that is not downloaded: that needs a connection unless the
            // content is available locally.
            if (!canResumeFromTime(getPlaybackTime())) {
                ensureDataConnection();
            }
        }
        if (returnCode != ForwardSampleReturnCode.SAMPLE_SUBMITTED) {
            sleep(SLEEP_TIME_MILLISECONDS);
        }
        return false;
    }

    /**
     * How much of the content needed to start playing the renderer holds: the content given to it
     * beyond the play position (on the track that is furthest behind), against the buffer required
     * to start.
     */
    private int getProgressPercent() {
        final VideoRenderer renderer = getRenderer();
        final TimeSpan playTime = getPlaybackTime();
        final TimeSpan video = renderer.getLastTimeStampPassedToRenderer(SampleType.VIDEO_SAMPLE);
        final TimeSpan audio = renderer.getLastTimeStampPassedToRenderer(SampleType.AUDIO_SAMPLE);
        final TimeSpan buffered = TimeSpan.difference(TimeSpan.min(video, audio), playTime);
        final long required = PlaybackConfig.INSTANCE.getRequiredNativeBufferForStartPlayback().getTotalMilliseconds();
        if (required <= 0 || buffered.getTotalMilliseconds() <= 0) {
            return 0;
        }
        return (int) Math.min(99, 100 * buffered.getTotalMilliseconds() / required);
    }

    private void reportProgress(final int percent) {
        if (percent != mLastReportedPercent) {
            mLastReportedPercent = percent;
            postEvent(new BufferStatusEvent(getPlaybackTime(), percent));
        }
    }
}
