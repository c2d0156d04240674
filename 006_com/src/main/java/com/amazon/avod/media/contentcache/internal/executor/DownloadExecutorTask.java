package com.amazon.avod.media.contentcache.internal.executor;

import com.amazon.avod.content.ContentSession;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Task to be executed by {@link DownloadExecutor}. After execution, its {@link Result} is used to update the
 * {@link DownloadQueue}. The implemented task must be interruptible (using {@link #cancel()} method) in order to
 * enable a pause mechanism to cancel all current download.
 */
interface DownloadExecutorTask {

    /**
     * The state to store for the item, plus the session to pass to the queue. The state is
     * required and the session may be null.
     */
    class Result {
        private final DownloadItem.DownloadItemState mNewState;
        private final ContentSession mSessionData;

        public Result(final DownloadItem.DownloadItemState newState, @Nullable final ContentSession sessionData) {
            // A null state fails here, so DownloadQueue.updateItem never receives a null state
            // from a Result.
            mNewState = Preconditions.checkNotNull(newState);
            this.mSessionData = sessionData;
        }

        @Nonnull
        public DownloadItem.DownloadItemState getNewState() {
            return this.mNewState;
        }

        /**
         * @return the (possibly) updated session data of the download. Can be null if some error occurred.
         */
        @Nullable
        public ContentSession getSessionData() {
            return this.mSessionData;
        }
    }

    /**
     * Executes the task and returns its {@link Result} when done.
     */
    Result execute();

    /**
     * Cancel the task's execution
     */
    void cancel();
}
