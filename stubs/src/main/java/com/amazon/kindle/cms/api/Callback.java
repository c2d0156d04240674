/*
 * Stand-in for the launcher content-management (carousel) API of another product, which this
 * build cannot have. It keeps in memory what the app publishes (library items, carousel entries,
 * syncs, registered callbacks) so that it can be inspected; nothing leaves the process.
 */
package com.amazon.kindle.cms.api;

import android.net.Uri;

/**
 * Registered by the app to receive the launcher's requests.
 */
public interface Callback {
    /**
     * Outcome of a request.
     */
    enum Result {
        Success,
        NotImplemented
    }

    /**
     * Asks the app to perform a verb (such as "open" or "delete") on one of its items.
     */
    Result execute(CMSServer server, Uri appId, Uri libraryUri, String id, String verb);

    /**
     * Asks the app to publish its items again.
     */
    void sync(CMSServer server, Uri appId);
}
