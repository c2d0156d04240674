package com.amazon.avod.media.playback.internal.listener;

import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.media.framework.event.EventListenerSet;
import com.amazon.avod.media.playback.PlaybackDataSource;
import com.amazon.avod.media.playback.VideoPresentation;
import com.amazon.avod.media.playback.VideoPresentationEventListener;

import java.util.Set;

import javax.annotation.concurrent.ThreadSafe;

/**
 * A listener proxy set for {@link VideoPresentationEventListener}s.
 */
@ThreadSafe
public class VideoPresentationEventListenerSet extends EventListenerSet<VideoPresentationEventListener> implements VideoPresentationEventListener {
    /**
     * Calls {@link VideoPresentationEventListener#onCompletion(VideoPresentation)} for each
     * listener registered with this event listener set.
     */
    @Override
    public void onCompletion(final VideoPresentation presentation) {
        Set<VideoPresentationEventListener> listeners = getListeners();
        // Holding the set's lock keeps other code that locks the same set from changing it while
        // each listener gets the completed presentation.
        synchronized (listeners) {
            for (VideoPresentationEventListener listener : listeners) {
                listener.onCompletion(presentation);    
            }
        }
    }

    /**
     * Calls {@link VideoPresentationEventListener#onError(VideoPresentation, MediaErrorCode)} for
     * each listener registered with this event listener set.
     */
    @Override
    public void onError(VideoPresentation presentation, MediaErrorCode errorCode) {
        Set<VideoPresentationEventListener> listeners = getListeners();
        synchronized (listeners) {
            for (VideoPresentationEventListener listener : listeners) {
                // There is no try/catch around the call, so an exception from one listener aborts
                // the loop and propagates to whoever reported the error.
                listener.onError(presentation, errorCode);
            }
        }
    }

    /**
     * Calls {@link VideoPresentationEventListener#onPrepared(VideoPresentation, PlaybackDataSource)} for each listener
     * registered with this event listener set.
     */
    @Override
    public void onPrepared(final VideoPresentation presentation, final PlaybackDataSource manifestDataSource) {
        Set<VideoPresentationEventListener> listeners = getListeners();
        synchronized (listeners) {
            for (VideoPresentationEventListener listener : listeners) {
                // Every listener gets the same presentation and data source instances, so any
                // change one listener makes to them is seen by those after it.
                listener.onPrepared(presentation, manifestDataSource);
            }
        }
    }
}
