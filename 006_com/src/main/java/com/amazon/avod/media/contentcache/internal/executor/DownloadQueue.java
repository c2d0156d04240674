package com.amazon.avod.media.contentcache.internal.executor;

import com.amazon.avod.content.ContentSession;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The queue a {@link DownloadExecutor} takes its work from and reports back to.
 */
public interface DownloadQueue {
    /**
     * @return The next item to work on, or null if there is none now.
     */
    @Nullable
    DownloadItem getNextItem();

    /**
     * Records the outcome of working on an item.
     *
     * @param item The item.
     * @param newState The item's state after the work.
     * @param session The session the work used, or null if it has none to report.
     */
    void updateItem(@Nonnull DownloadItem item, @Nonnull DownloadItem.DownloadItemState newState, @Nullable ContentSession session);
}
