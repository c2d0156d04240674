package com.amazon.avod.util;

import android.os.Handler;

import com.amazon.avod.network.DataConnection;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * An abstract class to make server requests and cache results.
 */
public abstract class DataManager {
    protected Handler mFetchEventListener;
    /**
     * Defaults to 30. Subclasses change it through setCacheSize.
     */
    private int mCacheSize = 30;

    // TTL for any DataManagerItemList items
    protected long mCacheTTL = TimeUnit.MINUTES.toMillis(5L);

    protected final DataConnection mDataConnection;
    /**
     * Each key maps to the last fetched list and its fetch state. An entry's fields are changed
     * under that entry's mLock.
     */
    protected final Map<DataManagerListKey, FetchData> mRecentItemsCache;
    protected boolean mRequiresDataConnection;

    public DataManager(final DataConnection dataConnection) {
        mDataConnection = dataConnection;
        mRecentItemsCache = new HashMap<DataManagerListKey, FetchData>();

        /**
         * Indicates that this manager can't function without a valid data connection. If
         * there is an issue with the data connection and requiresDataConnection is TRUE
         * then the data manager should fail fast.
         *
         * Derived data managers can override and update this setting if they can still
         * function without a valid data connection.
         */
        mRequiresDataConnection = true;
    }

    protected void setCacheTTL(final long ttl) {
        mCacheTTL = ttl;
    }

    /** Get the current cache size. */
    public int getCacheSize() {
        return mCacheSize;
    }

    /** Change the cache size. */
    protected void setCacheSize(final int newCacheSize) {
        mCacheSize = newCacheSize;
    }

    /** Set the callback handler. You can only set one callback at a time with this API. */
    public void setFetchEventListener(final Handler eventHandler) {
        mFetchEventListener = eventHandler;
    }

    /** Remove the callback handler. */
    public void removeFetchEventListener(final Handler eventHandler) {
        // Clears only when the given handler is the current one, so a caller cannot remove a
        // listener set after its own. Null is ignored.
        if (eventHandler != null && eventHandler.equals(mFetchEventListener)) {
            mFetchEventListener = null;
        }
    }

    /**
     * Clear the cache to make sure the list will be refreshed next time it is requested.
     */
    public void clearCache() {
        // Entries are reset rather than removed, so every key keeps its FetchData and lock object.
        // The reset list holds neither items nor an error.
        for (DataManagerListKey key : mRecentItemsCache.keySet()) {
            FetchData fetchData = mRecentItemsCache.get(key);
            // Both fields change under one lock, so they are updated together.
            synchronized (fetchData.mLock) {
                // null out the items
                fetchData.mLastFetchedData = new DataManagerItemList(key, null, null);
                // we've been asked to clear the cache so that the list is stale
                fetchData.clearFetchTime();
            }
        }
    }

    /**
     * Get a list of recent items. This doesn't force any fetches. If you need to
     * refresh the list, send the request to the async worker.
     *
     * This will return items only if they aren't expired.
     *
     * @param key Identifier of the list.
     */
    public DataManagerItemList getRecentItems(final DataManagerListKey key) {
      // Gives null both for a key never fetched and for an entry older than mCacheTTL (5 minutes
      // by default). Callers cannot tell the two apart.
      FetchData retryData = mRecentItemsCache.get(key);
      return (retryData == null || retryData.isExpired(mCacheTTL))
              ? null
              : retryData.mLastFetchedData;
    }
}
