/*
 * Holds the five listener proxies that fan out buffer, state, quality, progress and audio-track
 * events, and lets clients add or remove their own listeners on each one. Each add or remove
 * method only forwards to the matching proxy; the dispatch neither receives events from the player
 * nor connects the proxies to it. initialize is a hook that does nothing here; the factory returns
 * a subclass whose initialize starts delivery, so callers add their listeners first and then call
 * initialize.
 */
package com.amazon.avod.playbackclient.control;

import com.amazon.avod.playback.AudioTrackChangeListener;
import com.amazon.avod.playback.PlaybackQualityChangedEventListener;
import com.amazon.avod.playback.PlaybackSessionBufferEventListener;
import com.amazon.avod.playback.PlaybackStateEventListener;
import com.amazon.avod.playbackclient.listeners.AudioTrackChangeListenerProxy;
import com.amazon.avod.playbackclient.listeners.PlaybackQualityChangedEventListenerProxy;
import com.amazon.avod.playbackclient.listeners.PlaybackSessionBufferEventListenerProxy;
import com.amazon.avod.playbackclient.listeners.PlaybackStateEventListenerProxy;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public class PlaybackEventDispatch {
    private final PlaybackSessionBufferEventListenerProxy mSessionBufferEventListenerProxy;
    private final PlaybackStateEventListenerProxy mStateEventListenerProxy;
    private final PlaybackQualityChangedEventListenerProxy mQualityChangedEventListenerProxy;
    private final PlaybackProgressEventListenerProxy mProgressEventListenerProxy;
    private final AudioTrackChangeListenerProxy mAudioTrackChangeListenerProxy;

    /**
     * Package-private so that the factory builds instances. Each of the five proxies is required,
     * and a null argument throws NullPointerException.
     */
    @VisibleForTesting
        PlaybackEventDispatch(
            @Nonnull final PlaybackSessionBufferEventListenerProxy playbackSessionBufferEventListenerProxy,
            @Nonnull final PlaybackStateEventListenerProxy playbackStateEventListenerProxy,
            @Nonnull final PlaybackQualityChangedEventListenerProxy playbackQualityChangedEventListenerProxy,
            @Nonnull final PlaybackProgressEventListenerProxy playbackProgressEventListenerProxy,
            @Nonnull final AudioTrackChangeListenerProxy audioTrackChangeListenerProxy)
    {
        mSessionBufferEventListenerProxy = Preconditions.checkNotNull(playbackSessionBufferEventListenerProxy);
        mStateEventListenerProxy = Preconditions.checkNotNull(playbackStateEventListenerProxy);
        mQualityChangedEventListenerProxy = Preconditions.checkNotNull(playbackQualityChangedEventListenerProxy);
        mProgressEventListenerProxy = Preconditions.checkNotNull(playbackProgressEventListenerProxy);
        mAudioTrackChangeListenerProxy = Preconditions.checkNotNull(audioTrackChangeListenerProxy);
    }
    
    /**
     * Has no effect in this class, so it may be called any number of times; subclasses decide what
     * starting delivery means.
     */
    public void initialize() {
        // Base do-nothing
    }

    /**
     * Buffer events reach a listener added here once the dispatch has been initialized.
     */
    public void addPlaybackSessionBufferEventListener(final PlaybackSessionBufferEventListener sessionBufferEventListener) {
        mSessionBufferEventListenerProxy.addListener(sessionBufferEventListener);
    }

    public void removePlaybackSessionBufferEventListener(final PlaybackSessionBufferEventListener sessionBufferEventListener) {
        mSessionBufferEventListenerProxy.removeListener(sessionBufferEventListener);
    }

    public void addPlaybackStateEventListener(final PlaybackStateEventListener stateEventListener) {
        mStateEventListenerProxy.addListener(stateEventListener);
    }

    public void removePlaybackStateEventListener(final PlaybackStateEventListener stateEventListener) {
        mStateEventListenerProxy.removeListener(stateEventListener);
    }

    public void addPlaybackQualityChangedEventListener(final PlaybackQualityChangedEventListener stateEventListener) {
        mQualityChangedEventListenerProxy.addListener(stateEventListener);
    }

    public void removePlaybackQualityChangedEventListener(final PlaybackQualityChangedEventListener stateEventListener) {
        mQualityChangedEventListenerProxy.removeListener(stateEventListener);
    }

    /**
     * Progress events do not come from the video player; the factory gives this proxy to the
     * controller context, which feeds it.
     */
    public void addPlaybackProgressEventListener(final PlaybackProgressEventListener progressEventListener) {
        mProgressEventListenerProxy.addListener(progressEventListener);
    }

    public void removePlaybackProgressEventListener(final PlaybackProgressEventListener progressEventListener) {
        mProgressEventListenerProxy.removeListener(progressEventListener);
    }

    /**
     * Audio-track listeners follow the same add and remove path as the other event kinds.
     */
    public void addAudioTrackChangeListener( final AudioTrackChangeListener audioTrackChangeListener) {
        mAudioTrackChangeListenerProxy.addListener( audioTrackChangeListener);
    }

    public void removeAudioTrackChangeListener( final AudioTrackChangeListener audioTrackChangeListener) {
        mAudioTrackChangeListenerProxy.removeListener( audioTrackChangeListener);
    }
}
