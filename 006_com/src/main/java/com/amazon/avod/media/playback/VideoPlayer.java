package com.amazon.avod.media.playback;

import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.playback.AudioTrackChangeListener;
import com.amazon.avod.playback.PlaybackEventListener;
import com.amazon.avod.playback.PlaybackExperienceController;
import com.amazon.avod.playback.PlaybackPerformanceEventListener;
import com.amazon.avod.playback.PlaybackQualityChangedEventListener;
import com.amazon.avod.playback.PlaybackSessionBufferEventListener;
import com.amazon.avod.playback.PlaybackStateEventListener;

/**
 * A player of one video: it is prepared for a {@link VideoSpecification}, given where to render,
 * then started, paused, sought and finally terminated. It reports what happens to its listeners.
 */
public interface VideoPlayer {
    /**
     * Starts preparing the video; listeners hear {@link PlaybackEventListener#onPrepared} when done.
     */
    void prepareAsync(VideoSpecification videoSpec) throws MediaException;

    /**
     * Tells the player where to render, which launches playback of a prepared video.
     */
    void setRenderingSettings(VideoRenderingSettings videoRenderingSettings);

    /**
     * Starts or resumes playback.
     */
    void start();

    void pause();

    /**
     * Seeks to a position in milliseconds.
     */
    void seekTo(int positionMillis);

    /**
     * Stops playback for good and releases the player.
     */
    void terminate();

    /**
     * @return the play position in milliseconds
     */
    int getCurrentPosition();

    /**
     * @return the duration of the content in milliseconds
     */
    int getDuration();

    /**
     * @return how much of the content is available to play, in percent
     */
    int getBufferPercentage();

    /**
     * @return the controller of the player's audio track, quality, zoom and volume
     */
    PlaybackExperienceController getPlaybackExperienceController();

    void addListener(PlaybackStateEventListener stateListener);

    void removeListener(PlaybackStateEventListener stateListener);

    void addListener(PlaybackEventListener playerListener);

    void removeListener(PlaybackEventListener playerListener);

    void addListener(PlaybackSessionBufferEventListener bufferListener);

    void removeListener(PlaybackSessionBufferEventListener bufferListener);

    void addListener(PlaybackQualityChangedEventListener qualityChangedListener);

    void removeListener(PlaybackQualityChangedEventListener qualityChangedListener);

    void addListener(PlaybackPerformanceEventListener performanceListener);

    void removeListener(PlaybackPerformanceEventListener performanceListener);

    void addListener(AudioTrackChangeListener audioTrackChangeListener);

    void removeListener(AudioTrackChangeListener audioTrackChangeListener);

    /**
     * Removes every listener.
     */
    void clearAllListeners();
}
