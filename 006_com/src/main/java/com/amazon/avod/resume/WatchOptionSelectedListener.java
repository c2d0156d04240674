package com.amazon.avod.resume;

import android.app.Activity;

import javax.annotation.Nonnull;

/**
 * An interface to alert the selection of a WatchOption.
 *
 */
public interface WatchOptionSelectedListener<T> {
    /**
     * Called when a WatchOption has been selected.
     * @param activity The current {@link Activity}.
     * @param selectedOption The {@link IWatchOption} that was selected.
     * @param refMarker The ref marker string.
     * @param item The item that is being acted on.
     */
    void onWatchOptionSelected(@Nonnull Activity activity, @Nonnull IWatchOption selectedOption, @Nonnull String refMarker, @Nonnull T item);
}
