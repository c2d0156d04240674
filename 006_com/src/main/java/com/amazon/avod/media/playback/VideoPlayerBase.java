package com.amazon.avod.media.playback;

import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.internal.PlaybackListenerProxy;
import com.amazon.avod.playback.AudioTrackChangeListener;
import com.amazon.avod.playback.PlaybackEventListener;
import com.amazon.avod.playback.PlaybackExperienceController;
import com.amazon.avod.playback.PlaybackPerformanceEventListener;
import com.amazon.avod.playback.PlaybackQualityChangedEventListener;
import com.amazon.avod.playback.PlaybackSessionBufferEventListener;
import com.amazon.avod.playback.PlaybackStateEventListener;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;

/**
 * The common part of the players: listener registration through a {@link PlaybackListenerProxy},
 * the life-cycle notifications, and a terminate that runs once.
 */
public abstract class VideoPlayerBase implements VideoPlayer {
    private final PlaybackListenerProxy mEventProxy;
    private final AtomicBoolean mIsTerminated = new AtomicBoolean(false);

    protected VideoPlayerBase(@Nonnull final PlaybackListenerProxy eventProxy) {
        mEventProxy = Preconditions.checkNotNull(eventProxy, "eventProxy");
    }

    @Override
    public abstract void prepareAsync(@Nonnull VideoSpecification videoSpec) throws MediaException;

    @Override
    public abstract void setRenderingSettings(@Nonnull VideoRenderingSettings settings);

    @Override
    public abstract void start();

    @Override
    public abstract void pause();

    @Override
    public abstract void seekTo(int positionMillis);

    @Override
    public abstract int getCurrentPosition();

    @Override
    public abstract int getDuration();

    @Override
    public abstract int getBufferPercentage();

    @Override
    public abstract PlaybackExperienceController getPlaybackExperienceController();

    /**
     * Stops the concrete player and releases what it holds. Called once, by {@link #terminate()}.
     */
    protected abstract void terminatePlayback();

    /**
     * Terminates the player once; later calls do nothing. Listeners hear
     * {@link PlaybackEventListener#onTerminated()} and stay registered.
     */
    @Override
    public void terminate() {
        if (mIsTerminated.getAndSet(true)) {
            DLog.logf("%s is already terminated", this);
            return;
        }
        terminatePlayback();
        mEventProxy.onTerminated();
    }

    /**
     * @return the proxy through which the player reports events to its listeners
     */
    @Nonnull
    protected PlaybackListenerProxy getEventProxy() {
        return mEventProxy;
    }

    protected void notifyPrepared(@Nonnull final PlaybackDataSource dataSource) {
        mEventProxy.onPrepared(dataSource);
    }

    protected void notifyCompleted() {
        mEventProxy.onCompletion();
    }

    protected void notifyError(@Nonnull final MediaErrorCode errorCode) {
        mEventProxy.onError(errorCode);
    }

    @Override
    public void addListener(final PlaybackStateEventListener stateListener) {
        mEventProxy.addListener(stateListener);
    }

    @Override
    public void removeListener(final PlaybackStateEventListener stateListener) {
        mEventProxy.removeListener(stateListener);
    }

    @Override
    public void addListener(final PlaybackEventListener playerListener) {
        mEventProxy.addListener(playerListener);
    }

    @Override
    public void removeListener(final PlaybackEventListener playerListener) {
        mEventProxy.removeListener(playerListener);
    }

    @Override
    public void addListener(final PlaybackSessionBufferEventListener bufferListener) {
        mEventProxy.addListener(bufferListener);
    }

    @Override
    public void removeListener(final PlaybackSessionBufferEventListener bufferListener) {
        mEventProxy.removeListener(bufferListener);
    }

    @Override
    public void addListener(final PlaybackQualityChangedEventListener qualityChangedListener) {
        mEventProxy.addListener(qualityChangedListener);
    }

    @Override
    public void removeListener(final PlaybackQualityChangedEventListener qualityChangedListener) {
        mEventProxy.removeListener(qualityChangedListener);
    }

    @Override
    public void addListener(final PlaybackPerformanceEventListener performanceListener) {
        mEventProxy.addListener(performanceListener);
    }

    @Override
    public void removeListener(final PlaybackPerformanceEventListener performanceListener) {
        mEventProxy.removeListener(performanceListener);
    }

    @Override
    public void addListener(final AudioTrackChangeListener audioTrackChangeListener) {
        mEventProxy.addListener(audioTrackChangeListener);
    }

    @Override
    public void removeListener(final AudioTrackChangeListener audioTrackChangeListener) {
        mEventProxy.removeListener(audioTrackChangeListener);
    }

    @Override
    public void clearAllListeners() {
        mEventProxy.clear();
    }
}
