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
 * A {@link VideoPlayer} that passes every call to a delegate; subclasses decorate the calls they
 * override.
 */
public abstract class VideoPlayerProxy implements VideoPlayer {
    /**
     * @return the player calls are passed to
     */
    protected abstract VideoPlayer getDelegate();

    @Override
    public void prepareAsync(final VideoSpecification videoSpec) throws MediaException {
        getDelegate().prepareAsync(videoSpec);
    }

    @Override
    public void setRenderingSettings(final VideoRenderingSettings videoRenderingSettings) {
        getDelegate().setRenderingSettings(videoRenderingSettings);
    }

    @Override
    public void start() {
        getDelegate().start();
    }

    @Override
    public void pause() {
        getDelegate().pause();
    }

    @Override
    public void seekTo(final int positionMillis) {
        getDelegate().seekTo(positionMillis);
    }

    @Override
    public void terminate() {
        getDelegate().terminate();
    }

    @Override
    public int getCurrentPosition() {
        return getDelegate().getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return getDelegate().getDuration();
    }

    @Override
    public int getBufferPercentage() {
        return getDelegate().getBufferPercentage();
    }

    @Override
    public PlaybackExperienceController getPlaybackExperienceController() {
        return getDelegate().getPlaybackExperienceController();
    }

    @Override
    public void addListener(final PlaybackStateEventListener stateListener) {
        getDelegate().addListener(stateListener);
    }

    @Override
    public void removeListener(final PlaybackStateEventListener stateListener) {
        getDelegate().removeListener(stateListener);
    }

    @Override
    public void addListener(final PlaybackEventListener playerListener) {
        getDelegate().addListener(playerListener);
    }

    @Override
    public void removeListener(final PlaybackEventListener playerListener) {
        getDelegate().removeListener(playerListener);
    }

    @Override
    public void addListener(final PlaybackSessionBufferEventListener bufferListener) {
        getDelegate().addListener(bufferListener);
    }

    @Override
    public void removeListener(final PlaybackSessionBufferEventListener bufferListener) {
        getDelegate().removeListener(bufferListener);
    }

    @Override
    public void addListener(final PlaybackQualityChangedEventListener qualityChangedListener) {
        getDelegate().addListener(qualityChangedListener);
    }

    @Override
    public void removeListener(final PlaybackQualityChangedEventListener qualityChangedListener) {
        getDelegate().removeListener(qualityChangedListener);
    }

    @Override
    public void addListener(final PlaybackPerformanceEventListener performanceListener) {
        getDelegate().addListener(performanceListener);
    }

    @Override
    public void removeListener(final PlaybackPerformanceEventListener performanceListener) {
        getDelegate().removeListener(performanceListener);
    }

    @Override
    public void addListener(final AudioTrackChangeListener audioTrackChangeListener) {
        getDelegate().addListener(audioTrackChangeListener);
    }

    @Override
    public void removeListener(final AudioTrackChangeListener audioTrackChangeListener) {
        getDelegate().removeListener(audioTrackChangeListener);
    }

    @Override
    public void clearAllListeners() {
        getDelegate().clearAllListeners();
    }
}
