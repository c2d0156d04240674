package com.amazon.avod.content.smoothstream.streamstate.checkpointpolicy;

import com.amazon.avod.content.smoothstream.streamstate.CachedContentView;

import javax.annotation.Nonnull;

/**
 * Saves which fragments of a stream are stored, so that a later session of the same content knows
 * them at once instead of finding them one by one.
 */
public interface CheckpointPolicy {
    /**
     * Adds to the view the fragments that earlier sessions recorded as stored.
     */
    void restore(@Nonnull CachedContentView view);

    /**
     * Called after each fragment is stored, with the view that now holds it. The caller holds the
     * view's lock, so the view must not be kept.
     */
    void onFragmentDownloaded(@Nonnull CachedContentView view);
}
