/*
 * Turns a DownloadItem into the task for its current lifecycle state, giving each new task the
 * session factory, content store, data connection and QoS factory captured at construction.
 */
package com.amazon.avod.media.contentcache.internal.executor;

import com.amazon.avod.content.ContentSessionFactory;
import com.amazon.avod.content.ContentStore;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.qos.listeners.QoSEventManagerFactory;

class DownloadExecutorTaskFactory {

    private final ContentSessionFactory mContentSessionFactory;
    private final ContentStore mContentStore;
    private final DataConnection mDataConnection;
    private final QoSEventManagerFactory mQoSEventManagerFactory;

    public DownloadExecutorTaskFactory(final ContentSessionFactory contentSessionFactory,
                                       final ContentStore contentStore,
                                       final DataConnection dataConnection,
                                       final QoSEventManagerFactory qosEventManagerFactory) {
        mContentSessionFactory = contentSessionFactory;
        mContentStore = contentStore;
        mDataConnection = dataConnection;
        mQoSEventManagerFactory = qosEventManagerFactory;
    }

    public DownloadExecutorTask newTaskForItem(final DownloadItem workItem) {

        final DownloadExecutorTask task;

        // QUEUED items get a download task; TOMBSTONED and DELETE_IMMEDIATELY items get a deletion
        // task against the content store.
        switch (workItem.getState()) {
            case QUEUED:
                task = new DownloadTask(mContentSessionFactory, workItem, mDataConnection, mQoSEventManagerFactory);
                break;
            case TOMBSTONED:
            case DELETE_IMMEDIATELY:
                task = new DeletionTask(mContentStore, workItem);
                break;
            // Any other state, such as COMPLETED or ERRORED, has no task and fails with
            // IllegalStateException, so callers must pass only the three states handled above.
            default:
                throw new IllegalStateException("Unexpected DownloadItemState!");
        }

        return task;
    }
}
