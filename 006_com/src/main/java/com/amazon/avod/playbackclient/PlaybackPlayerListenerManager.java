/*
 * Acts as one PlaybackPlayerListener that offers each completion event to a map of listeners keyed
 * by class, and stops at the first listener that reports it handled the event.
 */
package com.amazon.avod.playbackclient;

import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Handles any playback listeners that may need to be handled before passing the event along.
 */
public class PlaybackPlayerListenerManager implements PlaybackPlayerListener {
    private final Map<Class<? extends PlaybackPlayerListener>, PlaybackPlayerListener> mListeners;

    public PlaybackPlayerListenerManager(@Nonnull final Map<Class<? extends PlaybackPlayerListener>, PlaybackPlayerListener> listeners) {
        mListeners = Preconditions.checkNotNull(listeners);
    }
    
    @Override
    public boolean onCompletionEvent() {
        // Listeners are asked in the map's iteration order, so the map implementation decides
        // which listener gets the first chance; once one returns true, the rest are not called.
        for (PlaybackPlayerListener listener : mListeners.values()) {
            if (listener.onCompletionEvent()) {
                DLog.logf("onCompletion event handled by %s", listener.getClass().getName());
                return true;
            }
        }
        
        // An empty map, or no listener claiming the event, yields false.
        return false;
    }

}
