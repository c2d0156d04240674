/*
 * Stand-in for the launcher content-management (carousel) API of another product, which this
 * build cannot have. It keeps in memory what the app publishes (library items, carousel entries,
 * syncs, registered callbacks) so that it can be inspected, and passes the user's verbs on an item
 * to the app's callback as the launcher does; nothing leaves the process.
 */
package com.amazon.kindle.cms.api;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Entry point of the content-management service. One instance per process, holding one server.
 */
public final class CMSApi {
    /**
     * Told when a connection to the service is made or lost.
     */
    public interface ConnectionCallback {
        void onConnect(CMSServer server);

        void onConnectException(Throwable exception);

        void onDisconnect();
    }

    private static CMSApi sInstance;

    private final CMSServer mServer = new CMSServer();
    private final Map<Uri, Callback> mCallbacks = new HashMap<>();

    private CMSApi() {
    }

    public static synchronized CMSApi instance(final Context context) {
        if (sInstance == null) {
            sInstance = new CMSApi();
        }
        return sInstance;
    }

    /**
     * @return the directory whose images the launcher may read.
     */
    public static File getSharedImageDirectory() {
        return new File(System.getProperty("java.io.tmpdir"), "cms-shared-images");
    }

    /**
     * Connects at once; the callback is given the server on the calling thread.
     */
    public void connect(final ConnectionCallback callback) {
        callback.onConnect(mServer);
    }

    public synchronized void registerCallback(final Uri sourceUri, final Callback callback) {
        mCallbacks.put(sourceUri, callback);
    }

    /**
     * The user acts on one of the app's items on the launcher: the launcher asks the callback
     * registered for the item's source to perform the verb and, when the user deleted the item
     * ("delete") and the app took it, drops the item from its library and carousel.
     *
     * @return the app's answer
     */
    public Callback.Result execute(final Uri sourceUri, final Uri libraryUri, final String id, final String verb) {
        final Callback.Result result = getRegisteredCallback(sourceUri).execute(mServer, sourceUri, libraryUri, id, verb);
        if ("delete".equals(verb) && result == Callback.Result.Success) {
            mServer.removeFromLauncher(libraryUri, id);
        }
        return result;
    }

    // Inspection of what the app registered.

    /**
     * @return the callback registered for the source, or null.
     */
    public synchronized Callback getRegisteredCallback(final Uri sourceUri) {
        return mCallbacks.get(sourceUri);
    }
}
