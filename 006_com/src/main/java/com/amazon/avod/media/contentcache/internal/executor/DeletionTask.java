package com.amazon.avod.media.contentcache.internal.executor;

import com.amazon.avod.content.ContentStore;
import com.amazon.avod.content.PlayableContent;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Deletes the cached content of an item, which then counts as deleted.
 */
class DeletionTask implements DownloadExecutorTask {
    private final ContentStore mContentStore;
    private final DownloadItem mItem;

    DeletionTask(@Nonnull final ContentStore contentStore, @Nonnull final DownloadItem item) {
        mContentStore = Preconditions.checkNotNull(contentStore, "contentStore");
        mItem = Preconditions.checkNotNull(item, "item");
    }

    @Override
    public Result execute() {
        final PlayableContent content = PlayableContent.newPlayableContent(mItem.getSpecification());
        DLog.logf("Deleting cached content of %s", content);
        mContentStore.releaseContent(mItem.getSessionType(), content);
        return new Result(DownloadItem.DownloadItemState.DELETED, null);
    }

    @Override
    public void cancel() {
        // The deletion is short and runs to the end.
    }
}
