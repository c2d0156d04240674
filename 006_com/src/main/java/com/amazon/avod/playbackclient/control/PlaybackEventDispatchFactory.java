/*
 * Builds a PlaybackEventDispatch for one video player and connects it. For buffer, state, quality
 * and audio-track events it creates a fan-out proxy, wraps each one in a UI-thread proxy from the
 * handler-based proxy factory, and registers the wrapper with the player. The progress proxy is
 * given to the controller context without a UI wrapper. The returned dispatch is an anonymous
 * subclass whose initialize starts delivery on the four wrappers, at most once.
 */
package com.amazon.avod.playbackclient.control;

import com.amazon.avod.events.proxy.EventListenerProxy;
import com.amazon.avod.media.playback.VideoPlayer;
import com.amazon.avod.playback.AudioTrackChangeListener;
import com.amazon.avod.playback.PlaybackQualityChangedEventListener;
import com.amazon.avod.playback.PlaybackSessionBufferEventListener;
import com.amazon.avod.playback.PlaybackStateEventListener;
import com.amazon.avod.playbackclient.control.states.PlaybackControllerContext;
import com.amazon.avod.playbackclient.listeners.AudioTrackChangeListenerProxy;
import com.amazon.avod.playbackclient.listeners.PlaybackQualityChangedEventListenerProxy;
import com.amazon.avod.playbackclient.listeners.PlaybackSessionBufferEventListenerProxy;
import com.amazon.avod.playbackclient.listeners.PlaybackStateEventListenerProxy;
import com.amazon.avod.playbackclient.utils.HandlerBasedListenerProxyFactory;
import com.google.common.base.Preconditions;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Creates a dispatch of playback listeners events. The listeners passed into the
 * dispatch proxy are guaranteed to be called on the UI Thread.
 */
@ThreadSafe
public class PlaybackEventDispatchFactory {
    /**
     * Obtained through getInstance, so every factory built by the default constructor uses the
     * same instance.
     */
    private final HandlerBasedListenerProxyFactory mProxyFactory;

    public PlaybackEventDispatchFactory() {
        mProxyFactory = HandlerBasedListenerProxyFactory.getInstance();
    }

    /**
     * The returned dispatch instance will not deliver events until its {@link PlaybackEventDispatch#initialize()}
     * method is called.  This is to ensure that client objects are fully ready to receive incoming events.
     */
    @Nonnull
    public PlaybackEventDispatch createAndAttachDispatch(@Nonnull final VideoPlayer videoPlayer, @Nonnull final PlaybackControllerContext context) {

        // Both checks run before anything is registered, so a null argument leaves the player
        // untouched.
        Preconditions.checkNotNull(videoPlayer);
        Preconditions.checkNotNull(context);

        final PlaybackSessionBufferEventListenerProxy bufferListenerProxy = new PlaybackSessionBufferEventListenerProxy();
        final PlaybackStateEventListenerProxy stateListenerProxy = new PlaybackStateEventListenerProxy();
        final PlaybackQualityChangedEventListenerProxy qualityListenerProxy = new PlaybackQualityChangedEventListenerProxy();
        final PlaybackProgressEventListenerProxy progressListenerProxy = new PlaybackProgressEventListenerProxy();
        final AudioTrackChangeListenerProxy audioTrackListenerProxy = new AudioTrackChangeListenerProxy();
        
        // The wrappers sit between the player and the fan-out proxies, so listeners added to the
        // dispatch are called on the UI thread.
        final PlaybackSessionBufferEventListener bufferListenerUiProxy =
                mProxyFactory.createUiProxy(PlaybackSessionBufferEventListener.class, bufferListenerProxy);
        final PlaybackStateEventListener stateListenerUiProxy =
                mProxyFactory.createUiProxy(PlaybackStateEventListener.class, stateListenerProxy);
        final PlaybackQualityChangedEventListener qualityListenerUiProxy =
                mProxyFactory.createUiProxy(PlaybackQualityChangedEventListener.class, qualityListenerProxy);

        final AudioTrackChangeListener audioTrackChangeListenerUiProxy =
                mProxyFactory.createUiProxy(AudioTrackChangeListener.class, audioTrackListenerProxy);

        // Starts delivery of events held by the UI listener proxies
        final Runnable startDispatch = new Runnable() {
            @Override
            public void run() {
                EventListenerProxy.startDispatchingEvents(
                        bufferListenerUiProxy,
                        stateListenerUiProxy,
                        qualityListenerUiProxy,
                        audioTrackChangeListenerUiProxy);
            }
        };

        // Registered now, though delivery through the wrappers begins only when initialize runs.
        videoPlayer.addListener(bufferListenerUiProxy);
        videoPlayer.addListener(stateListenerUiProxy);
        videoPlayer.addListener(qualityListenerUiProxy);
        videoPlayer.addListener(audioTrackChangeListenerUiProxy);

        // The progress proxy has no UI wrapper and is not among those started by initialize.
        context.setPlaybackProgressEventListener(progressListenerProxy);

        return new PlaybackEventDispatch(bufferListenerProxy, stateListenerProxy, qualityListenerProxy, progressListenerProxy, audioTrackListenerProxy) {
            // getAndSet makes the first caller see false and run startDispatch; any later or
            // concurrent call sees true and does nothing, so two threads calling at once start
            // delivery once.
            private final AtomicBoolean mInitialized = new AtomicBoolean(false);
            
            @Override
            public void initialize() {
                if (!mInitialized.getAndSet(true)) {
                    startDispatch.run();
                }
            }
        };
    }
}
