package com.amazon.avod.media.playback.internal;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.media.playback.PlaybackDataSource;
import com.amazon.avod.media.playback.internal.listener.AudioTrackChangeListenerSet;
import com.amazon.avod.media.playback.internal.listener.PlaybackEventListenerSet;
import com.amazon.avod.media.playback.internal.listener.PlaybackQualityChangedEventListenerSet;
import com.amazon.avod.media.playback.internal.listener.PlaybackSessionBufferEventListenerSet;
import com.amazon.avod.media.playback.internal.listener.PlaybackStateEventListenerSet;
import com.amazon.avod.playback.AudioTrackChangeListener;
import com.amazon.avod.playback.PlaybackBufferEventType;
import com.amazon.avod.playback.PlaybackEventContext;
import com.amazon.avod.playback.PlaybackEventListener;
import com.amazon.avod.playback.PlaybackPerformanceEventListener;
import com.amazon.avod.playback.PlaybackQualityChangedEventListener;
import com.amazon.avod.playback.PlaybackSessionBufferEventListener;
import com.amazon.avod.playback.PlaybackStateEventListener;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Holds every listener of a player, by kind, and passes each event a player raises on to the
 * listeners of its kind.
 */
@ThreadSafe
public class PlaybackListenerProxy {
    private final PlaybackStateEventListenerSet mStateListeners = new PlaybackStateEventListenerSet();
    private final PlaybackEventListenerSet mPlayerListeners = new PlaybackEventListenerSet();
    private final PlaybackSessionBufferEventListenerSet mBufferListeners = new PlaybackSessionBufferEventListenerSet();
    private final PlaybackQualityChangedEventListenerSet mQualityListeners = new PlaybackQualityChangedEventListenerSet();
    private final AudioTrackChangeListenerSet mAudioTrackListeners = new AudioTrackChangeListenerSet();
    private final Set<PlaybackPerformanceEventListener> mPerformanceListeners =
            Collections.synchronizedSet(Sets.<PlaybackPerformanceEventListener>newLinkedHashSet());

    public void addListener(@Nonnull final PlaybackStateEventListener listener) {
        mStateListeners.addListener(listener);
    }

    public void removeListener(@Nonnull final PlaybackStateEventListener listener) {
        mStateListeners.removeListener(listener);
    }

    public void addListener(@Nonnull final PlaybackEventListener listener) {
        mPlayerListeners.addListener(listener);
    }

    public void removeListener(@Nonnull final PlaybackEventListener listener) {
        mPlayerListeners.removeListener(listener);
    }

    public void addListener(@Nonnull final PlaybackSessionBufferEventListener listener) {
        mBufferListeners.addListener(listener);
    }

    public void removeListener(@Nonnull final PlaybackSessionBufferEventListener listener) {
        mBufferListeners.removeListener(listener);
    }

    public void addListener(@Nonnull final PlaybackQualityChangedEventListener listener) {
        mQualityListeners.addListener(listener);
    }

    public void removeListener(@Nonnull final PlaybackQualityChangedEventListener listener) {
        mQualityListeners.removeListener(listener);
    }

    public void addListener(@Nonnull final AudioTrackChangeListener listener) {
        mAudioTrackListeners.addListener(listener);
    }

    public void removeListener(@Nonnull final AudioTrackChangeListener listener) {
        mAudioTrackListeners.removeListener(listener);
    }

    public void addListener(@Nonnull final PlaybackPerformanceEventListener listener) {
        mPerformanceListeners.add(Preconditions.checkNotNull(listener, "listener"));
    }

    public void removeListener(@Nonnull final PlaybackPerformanceEventListener listener) {
        mPerformanceListeners.remove(Preconditions.checkNotNull(listener, "listener"));
    }

    /**
     * Removes every listener of every kind.
     */
    public void clear() {
        mStateListeners.getListeners().clear();
        mPlayerListeners.getListeners().clear();
        mBufferListeners.getListeners().clear();
        mQualityListeners.getListeners().clear();
        mAudioTrackListeners.getListeners().clear();
        mPerformanceListeners.clear();
    }

    // Player life cycle

    public void onPrepared(@Nonnull final PlaybackDataSource dataSource) {
        mPlayerListeners.onPrepared(dataSource);
    }

    public void onCompletion() {
        mPlayerListeners.onCompletion();
    }

    public void onError(@Nonnull final MediaErrorCode errorCode) {
        mPlayerListeners.onError(errorCode);
    }

    public void onTerminated() {
        mPlayerListeners.onTerminated();
    }

    // Playback state

    public void onStart(final PlaybackEventContext context) {
        mStateListeners.onStart(context);
    }

    public void onStop(final PlaybackEventContext context) {
        mStateListeners.onStop(context);
    }

    public void onPause(final PlaybackEventContext context) {
        mStateListeners.onPause(context);
    }

    public void onResume(final PlaybackEventContext context) {
        mStateListeners.onResume(context);
    }

    public void onSeekStart(final TimeSpan targetTime, final PlaybackEventContext context) {
        mStateListeners.onSeekStart(targetTime, context);
    }

    public void onSeekEnd(final PlaybackEventContext context) {
        mStateListeners.onSeekEnd(context);
    }

    // Buffering

    public void sendBufferStartEvent(final PlaybackBufferEventType type, final PlaybackEventContext context) {
        mBufferListeners.onBufferStart(type, context);
    }

    public void sendBufferEndEvent(final PlaybackBufferEventType type, final PlaybackEventContext context) {
        mBufferListeners.onBufferEnd(type, context);
    }

    public void onBufferProgress(final float bufferPercent) {
        mBufferListeners.onBufferProgress(bufferPercent);
    }

    // Quality

    public void onVideoQualityChanged(final int bitrate, final VideoResolution currentResolution,
            final VideoResolution[] availableResolutions, final PlaybackEventContext context) {
        mQualityListeners.onVideoQualityChanged(bitrate, currentResolution, availableResolutions, context);
    }

    public void onAudioQualityChanged(final int bitrate, final boolean isSurroundSound, final PlaybackEventContext context) {
        mQualityListeners.onAudioQualityChanged(bitrate, isSurroundSound, context);
    }

    // Audio track

    public void onAudioTrackChangeStarted(@Nonnull final Optional<String> currentTrackId,
            @Nonnull final Optional<String> desiredTrackId) {
        mAudioTrackListeners.onAudioTrackChangeStarted(currentTrackId, desiredTrackId);
    }

    public void onAudioTrackChangeCompleted(@Nonnull final AudioTrackChangeListener.Status status) {
        mAudioTrackListeners.onAudioTrackChangeCompleted(status);
    }
}
