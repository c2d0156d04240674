package com.amazon.avod.playback.renderer;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.playback.VideoRenderingSettings;
import com.amazon.avod.media.playback.util.AudioConfig;
import com.amazon.avod.media.playback.util.VideoConfig;
import com.amazon.avod.playback.PlaybackException;
import com.amazon.avod.playback.PlaybackZoomLevel;
import com.amazon.avod.playback.sampling.Sample;
import com.amazon.avod.playback.sampling.SampleType;

import javax.annotation.Nullable;

/**
 * Default renderer whose methods mostly do nothing. Subclasses must assign mAudioHandler and
 * mVideoHandler, because this class never sets them, and must call super.configureCodecs so both
 * handlers are initialized.
 */
public class GenericVideoRenderer<T extends StreamHandlerBase> implements VideoRenderer {

    protected T mVideoHandler;
    protected T mAudioHandler;

    // Default implementations of all VideoRenderer methods, so that subclasses need to implement as few
    // methods as possible. Subclasses should call super.configureCodecs so that the audio and video
    // handlers get initialized.
    @Override
    public void initialize(final int predictedAudioStreamType) {
        // Do nothing
    }

    @Override
    public void configureCodecs(final VideoConfig videoConfig, final AudioConfig audioConfig, final boolean requiresDecryption)
            throws PlaybackException {
        // Audio is initialized before video. A handler that is still null throws a
        // NullPointerException here.
        mAudioHandler.initialize(SampleType.AUDIO_SAMPLE);
        mVideoHandler.initialize(SampleType.VIDEO_SAMPLE);
    }

    @Override
    public void configureDecryption(final byte[] initData) throws PlaybackException {
        // Do nothing
    }

    public void submitSample(final Sample sample) throws PlaybackException {
        // Any sample type other than AUDIO_SAMPLE goes to the video handler.
        if (sample.getType() == SampleType.AUDIO_SAMPLE) {
            mAudioHandler.submitSample(sample);
        } else {
            mVideoHandler.submitSample(sample);
        }
    }

    @Override
    public TimeSpan getLastRenderedTimeStamp() {
        // This is the last decode time submitted to the video handler, not a time read back from
        // an output.
        return getLastTimeStampPassedToRenderer(SampleType.VIDEO_SAMPLE);
    }

    @Override
    public TimeSpan getLastTimeStampPassedToRenderer(final SampleType trackType) {
        return (trackType == SampleType.AUDIO_SAMPLE)
                ? mAudioHandler.getLastSubmittedDecodeTime()
                : mVideoHandler.getLastSubmittedDecodeTime();
    }

    @Override
    public void pause() throws PlaybackException {
        // Do nothing
    }

    @Override
    public void resume() throws PlaybackException {
        // Do nothing
    }

    @Override
    public void flush() throws PlaybackException {
        // Do nothing
    }

    @Override
    public void setZoomLevel(final PlaybackZoomLevel zoomLevel, final boolean animate) throws PlaybackException {
        // Do nothing
    }

    @Override
    public boolean haveStreamsReachedEnd() {
        // Ends only when both tracks are done. One finished track alone is not enough.
        return mVideoHandler.isDone() && mAudioHandler.isDone();
    }

    @Override
    public void dispose() {
        // Do nothing
    }

    @Override
    @Nullable
    public SampleType getRequiredNextSampleType() {
        // Null only when both tracks are done. Once one track is done, the other is always the one
        // requested.
        if (mAudioHandler.isDone() && mVideoHandler.isDone()) {
            return null;
        } else if (mAudioHandler.isDone()) {
            return SampleType.VIDEO_SAMPLE;
        } else if (mVideoHandler.isDone()) {
            return SampleType.AUDIO_SAMPLE;
        }

        // Request the track that lags behind. For example, audio at 2 s and video at 5 s asks for
        // AUDIO_SAMPLE. Equal times ask for VIDEO_SAMPLE.
        return mAudioHandler.getLastSubmittedDecodeTime().compareTo(mVideoHandler.getLastSubmittedDecodeTime()) < 0
                ? SampleType.AUDIO_SAMPLE : SampleType.VIDEO_SAMPLE;
    }

    @Override
    public boolean needsMoreSamplesToStartPlaying() {
        // No samples are required to start, and there is no buffer control for continuing to play.
        return false;
    }

    @Override
    public boolean hasSpaceForMoreSamples(final SampleType type) {
        // We will always be able to take more samples.
        return true;
    }

    @Override
    public int getBitrate(final SampleType sampleType) {
        // We don't know.
        return 0;
    }

    @Override
    public boolean needsMoreSamplesToContinuePlaying() {
        return false;
    }

    @Override
    public void configureOutputDisplay(final VideoRenderingSettings renderingSettings) {
        // Does not support rendering to any output
    }

    /**
     * One shared instance for every renderer. Its values are explicit zeros, so the frame rate and
     * the dropped count both read 0.
     */
    private static final RendererPerformanceData RENDERER_PERFORMANCE_DATA = new RendererPerformanceData();

    @Override
    public void addListener(@Nullable final RendererPerformanceEventListener listener) {
        // Do nothing
    }

    @Override
    public RendererPerformanceData getRendererPerformanceData() {
        return RENDERER_PERFORMANCE_DATA;
    }
}
