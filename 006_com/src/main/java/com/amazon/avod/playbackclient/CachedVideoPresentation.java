package com.amazon.avod.playbackclient;

import com.amazon.avod.events.proxy.EventListenerProxy;
import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.media.playback.PlaybackDataSource;
import com.amazon.avod.media.playback.VideoPresentation;
import com.amazon.avod.media.playback.VideoPresentationEventListener;
import com.amazon.avod.playbackclient.listeners.UIEventListenerProxyFactory;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * A {@link VideoPresentation} prepared ahead of its player screen. It listens to the presentation
 * from its creation and keeps the events it sends, so that the listener registered later (the
 * player screen) gets the events it missed, such as an earlier prepare, followed by the new ones.
 * <p>
 * Events are recorded and delivered on the UI thread.
 */
public class CachedVideoPresentation implements VideoPresentationEventListener {
    private final VideoPresentation mPresentation;
    /**
     * Presentation events cross to the UI thread through this proxy before they are recorded.
     */
    private final VideoPresentationEventListener mUiProxy;
    /**
     * Touched only on the UI thread.
     */
    private final List<PresentationEvent> mEvents = Lists.newArrayList();
    private VideoPresentationEventListener mListener;
    /**
     * Set on the calling thread, so that it is seen before the event reaches the UI thread.
     */
    private volatile boolean mIsErrored = false;

    /**
     * @param presentation The presentation to cache; this object becomes its listener.
     * @param listenerProxyFactory Factory of the UI thread proxy.
     */
    public CachedVideoPresentation(@Nonnull final VideoPresentation presentation,
            @Nonnull final UIEventListenerProxyFactory listenerProxyFactory) {
        mPresentation = Preconditions.checkNotNull(presentation, "presentation");
        Preconditions.checkNotNull(listenerProxyFactory, "listenerProxyFactory");
        mUiProxy = listenerProxyFactory.createUiProxy(VideoPresentationEventListener.class, new RecordingListener());
        EventListenerProxy.startDispatchingEvents(mUiProxy);
        mPresentation.setListener(this);
    }

    /**
     * @return The cached presentation.
     */
    @Nonnull
    public VideoPresentation getPresentation() {
        return mPresentation;
    }

    /**
     * @return true if the presentation has reported an error; it can then not be played.
     */
    public boolean isErrored() {
        return mIsErrored;
    }

    /**
     * Makes {@code listener} the listener of the presentation's events, replacing any earlier one,
     * and sends it, in order, every event the presentation has already reported. Must be called on
     * the UI thread.
     *
     * @param listener The listener.
     */
    public void registerListenerAndReplayEvents(@Nonnull final VideoPresentationEventListener listener) {
        mListener = Preconditions.checkNotNull(listener, "listener");
        DLog.logf("Replaying %s cached presentation events", mEvents.size());
        for (final PresentationEvent event : mEvents) {
            event.deliverTo(listener);
        }
    }

    @Override
    public void onPrepared(final VideoPresentation presentation, final PlaybackDataSource dataSource) {
        mUiProxy.onPrepared(presentation, dataSource);
    }

    @Override
    public void onError(final VideoPresentation presentation, final MediaErrorCode errorCode) {
        mIsErrored = true;
        mUiProxy.onError(presentation, errorCode);
    }

    @Override
    public void onCompletion(final VideoPresentation presentation) {
        mUiProxy.onCompletion(presentation);
    }

    private void record(@Nonnull final PresentationEvent event) {
        mEvents.add(event);
        final VideoPresentationEventListener listener = mListener;
        if (listener != null) {
            event.deliverTo(listener);
        }
    }

    /**
     * Receives the presentation's events on the UI thread.
     */
    private class RecordingListener implements VideoPresentationEventListener {
        @Override
        public void onPrepared(final VideoPresentation presentation, final PlaybackDataSource dataSource) {
            record(new PresentationEvent() {
                @Override
                public void deliverTo(@Nonnull final VideoPresentationEventListener listener) {
                    listener.onPrepared(presentation, dataSource);
                }
            });
        }

        @Override
        public void onError(final VideoPresentation presentation, final MediaErrorCode errorCode) {
            record(new PresentationEvent() {
                @Override
                public void deliverTo(@Nonnull final VideoPresentationEventListener listener) {
                    listener.onError(presentation, errorCode);
                }
            });
        }

        @Override
        public void onCompletion(final VideoPresentation presentation) {
            record(new PresentationEvent() {
                @Override
                public void deliverTo(@Nonnull final VideoPresentationEventListener listener) {
                    listener.onCompletion(presentation);
                }
            });
        }
    }

    private interface PresentationEvent {
        void deliverTo(@Nonnull VideoPresentationEventListener listener);
    }
}
