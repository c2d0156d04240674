/*
 * Stand-in for the launcher content-management (carousel) API of another product, which this
 * build cannot have. It keeps in memory what the app publishes (library items, carousel entries,
 * syncs, registered callbacks) so that it can be inspected; nothing leaves the process.
 */
package com.amazon.kindle.cms.api;

import android.net.Uri;

/**
 * A batch of changes to the items the app publishes from one source. Each change is recorded
 * as it is made; calls after {@link #close()} fail.
 */
public final class Update {
    private final CMSServer mServer;
    private final Uri mSourceUri;
    private boolean mIsClosed;

    Update(final CMSServer server, final Uri sourceUri) {
        mServer = server;
        mSourceUri = sourceUri;
    }

    public void updateItem(final VideoItem item) throws CommunicationException {
        checkOpen();
        mServer.putItem(mSourceUri, VideoItem.getLibraryUri(), item.getId(), item);
    }

    public void updateItem(final StoreItem item) throws CommunicationException {
        checkOpen();
        mServer.putStoreItem(mSourceUri, item);
    }

    public void deleteItem(final String userId, final Uri libraryUri, final String id) throws CommunicationException {
        checkOpen();
        mServer.removeItem(libraryUri, id);
    }

    public void close() throws CommunicationException {
        checkOpen();
        mIsClosed = true;
    }

    private void checkOpen() throws CommunicationException {
        if (mIsClosed) {
            throw new CommunicationException("Update is closed");
        }
    }
}
