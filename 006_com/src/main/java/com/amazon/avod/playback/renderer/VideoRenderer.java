package com.amazon.avod.playback.renderer;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.playback.VideoRenderingSettings;
import com.amazon.avod.media.playback.util.AudioConfig;
import com.amazon.avod.media.playback.util.VideoConfig;
import com.amazon.avod.playback.InvalidRendererTimestampException;
import com.amazon.avod.playback.PlaybackException;
import com.amazon.avod.playback.PlaybackZoomLevel;
import com.amazon.avod.playback.sampling.Sample;
import com.amazon.avod.playback.sampling.SampleType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Renders audio and video samples.
 */
public interface VideoRenderer {
    /**
     * Perform any common codec initialization.
     *
     * @param selectedAudioStreamType the predicted audio stream type to render
     */
    void initialize(int selectedAudioStreamType) throws PlaybackException;

    /**
     * Perform any needed decryption configuration.
     *
     * @param initData the DRM specific data
     */
    void configureDecryption(byte[] initData) throws PlaybackException;

    /**
     * Perform any needed codec configuration.
     *
     * @param videoConfig The configuration to use for the video codec
     * @param audioConfig The configuration to use for the audio codec
     */
    void configureCodecs(VideoConfig videoConfig, AudioConfig audioConfig, boolean haveEncryptedSamples) throws PlaybackException;

    /**
     * Perform any needed setup for rendering into an output display (aka a surface).
     *
     * @param renderingSettings The {@link VideoRenderingSettings} to use
     */
    void configureOutputDisplay(VideoRenderingSettings renderingSettings) throws PlaybackException;

    /**
     * Takes ownership of a video or audio sample.
     *
     * @param sample the sample to submit to the renderer
     */
    void submitSample(Sample sample) throws PlaybackException;

    /**
     * Retrieves the last rendered presentation time stamp.
     * @return the presentation timestamp.
     */
    TimeSpan getLastRenderedTimeStamp() throws InvalidRendererTimestampException;

    /**
     * Retrieves the last presentation timestamp passed to the renderer for a particular track.
     *
     * @param sampleType The track type you wish to retrieve the last timestamp for.
     *
     * @return The timestamp.
     */
    TimeSpan getLastTimeStampPassedToRenderer(SampleType sampleType);

    /**
     * Pause video rendering.
     */
    void pause() throws PlaybackException;

    /**
     * Resume video rendering.
     */
    void resume() throws PlaybackException;

    /**
     * Flush any buffered samples.
     */
    void flush() throws PlaybackException;

    /**
     * Dispose of any resources used.
     */
    void dispose();

    /**
     * Check if the video / audio playback has reached the end of stream.
     */
    boolean haveStreamsReachedEnd();

    /**
     * This method will return null if neither audio nor video stream requires additional samples.
     * Please note that this might just mean that the stream is done.
     *
     * @return The sample type we require next.
     */
    @Nullable
    SampleType getRequiredNextSampleType();

    /**
     * @return true if the renderer needs more samples before it can start playback
     */
    boolean needsMoreSamplesToStartPlaying();

    /**
     * Internal buffers have room for more samples
     *
     * @return true if there is room for more of the specified type. Note that a true return value
     * does not guarantee more samples of the given type can be submitted.
     */
    boolean hasSpaceForMoreSamples(SampleType sampleType);

    /**
     * @param sampleType the type of samples to report
     * @return The current bitrate of the given sample type currently queued in the
     * renderer or zero if the bitrate could not be determined
     */
    int getBitrate(SampleType sampleType);

    /**
     * @return true if there are not enough samples to keep playing.
     */
    boolean needsMoreSamplesToContinuePlaying();

    /**
     * Sets the zoom level for video
     *
     * @param zoomLevel The option to set the zoom level.
     */
    void setZoomLevel(PlaybackZoomLevel zoomLevel, boolean animate) throws PlaybackException;

    /**
     * Add a listener to receive information related to the the performance of the video
     * rendering.
     *
     * @param listener The listener to attach to the underlying renderer.
     */
    void addListener(@Nullable final RendererPerformanceEventListener listener);


    /**
     * Offers information related to the performance of the renderer.
     *
     * @return The renderer performance data.
     */
    @Nonnull
    RendererPerformanceData getRendererPerformanceData();
}
