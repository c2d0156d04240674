package com.amazon.avod.content.smoothstream.streamstate.checkpointpolicy;

import com.amazon.avod.content.smoothstream.streamstate.CachedContentView;

import javax.annotation.Nonnull;

/**
 * For content that does not outlive its session (streaming): nothing is saved or restored.
 */
class NoCheckpointPolicy implements CheckpointPolicy {
    @Override
    public void restore(@Nonnull final CachedContentView view) {
        // Nothing was saved.
    }

    @Override
    public void onFragmentDownloaded(@Nonnull final CachedContentView view) {
        // Nothing is saved.
    }
}
