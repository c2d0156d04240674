package com.amazon.avod.playbackclient.resume.internal;

import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * A TempBookmarkCache - stores the current bookmarks in memory.
 * 
 * Bookmarks are kept for 10 seconds after their last update.
 */
@ThreadSafe
class TempBookmarkCache {
    /** How long to cache a set of timecodes. 10 seconds. */
    private static final long CACHE_PERIOD = 10 * 1000;

    /**
     * The concurrent map makes each get, put and remove thread-safe. No lock spans several
     * operations.
     */
    private final Map<BookmarkKey, Bookmark> mTimecodeCache = Maps.newConcurrentMap();
    
    /**
     * Fetch the bookmark from cache (null if missing). If it is too old, invalidate it.
     * 
     * Returns null if unable to locate it.
     * 
     * @param key Bookmark key
     * @return The bookmark if it exists and is valid, otherwise null.
     */
    @Nullable 
    public Bookmark getBookmark(@Nonnull final BookmarkKey key) {
        Preconditions.checkNotNull(key, "null key");
        
        // Expired entries are evicted lazily, here on read. Nothing else in this class removes
        // them.
        Bookmark bookmark = mTimecodeCache.get(key);
        
        if (bookmark == null) {
            bookmark = null;
        } else if (!isBookmarkValid(bookmark)) {
            DLog.devf("Bookmark for %s is old or invalid, about to clear it.", key);
            clearBookmark(key);
            bookmark = null;
        } else {
            DLog.devf("Returning for [%s] --> [%s]", key, bookmark);
        }
        
        return bookmark;
    }
    
    /**
     * Check if a bookmark is still valid based upon last update time. 
     * A bookmark is valid so long as the time since it was last updated has not exceeded the cache period.
     * 
     * @param bookmark The bookmark to check
     * @return True if valid, False otherwise.
     */
    private boolean isBookmarkValid(@Nonnull final Bookmark bookmark) {
        // The bound is inclusive. An entry updated exactly 10000 ms ago is still valid, and at
        // 10001 ms it is cleared. A future update time gives a negative age and counts as valid.
        return System.currentTimeMillis() - bookmark.getLastUpdateTimeMillis() <= CACHE_PERIOD;
    }
    
    /**
     * Clear the in-memory version of a bookmark.
     * 
     * @param key The bookmark key to clear.
     */
    public void clearBookmark(@Nonnull final BookmarkKey key) {
        Preconditions.checkNotNull(key, "null key");
        
        // Removing a key that is absent does nothing and logs a null bookmark.
        final Bookmark bookmark = mTimecodeCache.remove(key);
        DLog.devf("Purged [%s] --> [%s]", key, bookmark);
    }

    /**
     * Store the in-memory version of a bookmark.
     * 
     * @param key The bookmark key to set
     * @param bookmark The bookmark to set for the key
     */
    public void setBookmark(@Nonnull final BookmarkKey key,
                            @Nonnull final Bookmark bookmark) {
        Preconditions.checkNotNull(key, "null key");
        Preconditions.checkNotNull(bookmark, "null bookmark");
        
        // Replaces any earlier bookmark for the key. The 10-second window runs from the bookmark's
        // own last-update time, not from when it was stored.
        mTimecodeCache.put(key, bookmark);
        DLog.devf("Storing [%s] --> [%s]", key, bookmark);
    }
}
