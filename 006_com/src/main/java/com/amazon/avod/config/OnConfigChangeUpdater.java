package com.amazon.avod.config;

import java.util.concurrent.CopyOnWriteArraySet;

import javax.annotation.Nullable;

/**
 * Keeps the {@link OnConfigChangeListener}s of a configuration and tells them of changes.
 */
public class OnConfigChangeUpdater {
    private final CopyOnWriteArraySet<OnConfigChangeListener> mListeners =
            new CopyOnWriteArraySet<OnConfigChangeListener>();

    /**
     * @param listener the listener to add; null is ignored
     */
    public void registerOnConfigChangeListener(@Nullable final OnConfigChangeListener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    /**
     * @param listener the listener to remove; null is ignored
     */
    public void deregisterOnConfigChangeListener(@Nullable final OnConfigChangeListener listener) {
        if (listener != null) {
            mListeners.remove(listener);
        }
    }

    /**
     * Tells every registered listener that the configuration changed.
     */
    public void onConfigChanged() {
        for (final OnConfigChangeListener listener : mListeners) {
            listener.onConfigChanged();
        }
    }
}
