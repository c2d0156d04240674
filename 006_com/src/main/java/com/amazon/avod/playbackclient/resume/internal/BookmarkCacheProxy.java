package com.amazon.avod.playbackclient.resume.internal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.avod.db.ADatabaseInstance;
import com.amazon.avod.db.BookmarkCacheTable;
import com.amazon.avod.db.DBOpenHelperFactory;
import com.amazon.avod.db.DBOpenHelperSupplier;
import com.amazon.avod.db.DBPrimary;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.io.Closer;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.Closeable;
import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A Bookmark Cache Proxy - manages a TempBookmarkCache and the bookmark database
 */
@Singleton
public class BookmarkCacheProxy {   
    /**
     * Currently, the only supported timecode type is offline download runtime
     */
    private static final String DEFAULT_TIMECODE_TYPE = "D";
    
    /** An array tracking the database columns to read. */
    @VisibleForTesting
    static final String[] PROJECTION = { "asin", 
                                         "timecode", 
                                         "last_update" };

    private final TempBookmarkCache mTempBookmarkCache;
    private final DBOpenHelperSupplier mDBOpenHelperSupplier;
    
    /**
     * Constructs a new instance of BookmarkCacheProxy
     *
     * @param helperFactory The {@link DBOpenHelperFactory}
     */
    @Inject
    public BookmarkCacheProxy(@Nonnull final DBOpenHelperFactory helperFactory) {
        // Opens the database for NO_USER_ID. Rows are told apart per user by the user_id column
        // used in every query, delete and insert below.
        this(new DBOpenHelperSupplier(helperFactory, new DBPrimary(ADatabaseInstance.NO_USER_ID)), new TempBookmarkCache());
    }
    
    public BookmarkCacheProxy(@Nonnull final DBOpenHelperSupplier openHelperSupplier,
                              @Nonnull final TempBookmarkCache tempBookmarkCache) {
        mTempBookmarkCache = Preconditions.checkNotNull(tempBookmarkCache);
        mDBOpenHelperSupplier = Preconditions.checkNotNull(openHelperSupplier);
    }

    /**
     * Retrieves a map of Bookmarks keyed by their {@link BookmarkKey} for a given set of ASIN and User ID.
     * 
     * @param asins ASINs to retrieve
     * @param userId User ID
     * @return Map of Bookmarks mapped by {@link BookmarkKey}
     * 
     */
    @Nonnull 
    public Map<BookmarkKey, Bookmark> retrieveBookmarks(@Nonnull final Set<String> asins, 
                                                        @Nonnull final String userId) {
        Preconditions.checkNotNull(asins, "null asins");
        Preconditions.checkNotNull(userId, "null userId");
        
        // Memory is consulted first. Only the ASINs missing from memory are looked up in the
        // database.
        Map<BookmarkKey, Bookmark> bookmarksFromMemory = Maps.newHashMap();
        final Set<String> remainingAsins = Sets.newHashSetWithExpectedSize(asins.size());
        
        // Try to get the bookmarks in memory
        for (final String asin : asins) {
            // A null ASIN throws NullPointerException before any lookup, even if other ASINs were
            // already found.
            Preconditions.checkNotNull(asin);
            
            final BookmarkKey key = BookmarkKey.newKey(userId, asin);
            final Bookmark bookmark = mTempBookmarkCache.getBookmark(key);
            
            if (bookmark != null) {
                bookmarksFromMemory.put(key, bookmark);
            } else {
                remainingAsins.add(asin);
            }
        }
        
        // If every ASIN was found in memory, or the input set is empty, the database is never
        // opened and the memory map is returned as is.
        if (remainingAsins.size() != 0) {
            // If there are some asins not in memory, go to the database to retrieve those.
            final Map<BookmarkKey, Bookmark> bookmarksFromDb = retrieveBookmarksFromDatabase(remainingAsins, userId);
            
            DLog.devf("Retrieved bookmarks from memory: %s", bookmarksFromMemory);
            DLog.devf("Retrieved bookmarks from database: %s", bookmarksFromDb);
            
            final Map<BookmarkKey, Bookmark> bookmarks = Maps.newHashMap();
            bookmarks.putAll(bookmarksFromMemory);
            // Database results are added last, so they would win on a shared key. The keys cannot
            // overlap, because only the ASINs that memory missed were queried.
            bookmarks.putAll(bookmarksFromDb);
            bookmarksFromMemory = bookmarks;
        }
        
        return bookmarksFromMemory;
    }
    
    /**
     * Retrieve a set of Bookmarks from the database.
     * 
     * @param asins ASINs to retrieve
     * @param userId User ID
     * @return Map of Bookmarks mapped by {@link BookmarkKey}
     */
    @Nonnull
    private Map<BookmarkKey, Bookmark> retrieveBookmarksFromDatabase(@Nonnull final Set<String> asins, 
                                                                     @Nonnull final String userId) {
        Preconditions.checkNotNull(asins);
        Preconditions.checkNotNull(userId);
        
        DLog.devf("Getting timecodes for %d ASINs from content provider", asins.size());
        final Map<BookmarkKey, Bookmark> bookmarks = Maps.newHashMap();
        // Created before the try so the finally block closes any cursor added, whether or not the
        // query fails.
        final CursorCloser closer = createCursorCloser();
        
        try {
            // Populate the number of question marks required for the asins
            final String[] inSelectionParts = new String[asins.size()];
            // One placeholder per ASIN, so ASINs are bound as arguments and never spliced into
            // SQL. For 3 ASINs the selection becomes "asin IN (?,?,?) AND user_id = ?".
            Arrays.fill(inSelectionParts, "?");
            
            // Build the selection statement with IN
            final String inSelection = "(" + Joiner.on(",").join(inSelectionParts) + ")";
            final String selection = String.format("%s IN %s AND %s = ?",
                                                   "asin",
                                                   inSelection,
                                                   "user_id");
            
            // Prepare the selection arguments
            final String[] selectionArgs = new String[asins.size() + 1];
            // Argument order must match the placeholders: the ASINs first, in the set's iteration
            // order, then the user ID last.
            int i = 0;
            
            for (final String asin : asins) {
              selectionArgs[i] = asin;
              i++;
            }
            // For 3 ASINs the array has 4 slots and the user ID goes at index 3.
            selectionArgs[asins.size()] = userId;

            // Perform the request.
            final SQLiteDatabase db = mDBOpenHelperSupplier.get().getReadableDatabase();
            final Cursor cursor = db.query(BookmarkCacheTable.getInstance().getTableName(),
                                           PROJECTION,
                                           selection,
                                           selectionArgs,
                                           null,
                                           null,
                                           null);
            closer.add(cursor);
            
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    final String asin = cursor.getString(cursor.getColumnIndex("asin"));
                    final long timecode = cursor.getLong(cursor.getColumnIndex("timecode"));
                    final long lastUpdate = cursor.getLong(cursor.getColumnIndex("last_update"));
                    
                    // Skipped because Bookmark's constructor would throw on a negative timecode
                    // and end the whole read.
                    if (timecode < 0) {
                        DLog.warnf("Retrieved negative timecode [%d] for asin [%s], userId [...]. Skipping", timecode, asin);
                        continue;
                    }
                    
                    // Rows whose update time is ahead of the device clock are dropped rather than
                    // returned.
                    if (lastUpdate > System.currentTimeMillis()) {
                        DLog.warnf("Retrieved update time [%d] (in the future) for asin [%s], userId [...]. Skipping", lastUpdate, asin);
                        continue;
                    }
                    
                    // Keyed by the requested userId, which matches the row's user_id because of
                    // the selection.
                    bookmarks.put(BookmarkKey.newKey(userId, asin), Bookmark.forTimecodeAtTime(timecode, lastUpdate));
                }
            }
        } catch (final Exception e) {
            // Any failure is logged and swallowed. The caller gets the rows parsed before the
            // failure, which may be none.
            DLog.exception(e, "Unable to retrieve bookmarks timecodes from content provider");
        } finally {
            closer.close();
        }
        
        return bookmarks;
    }
    
    /**
     * Set a bookmark. Stores it in memory as well as databse.
     * 
     * @param key Bookmark Key
     * @param bookmark Timecode
     */
    public void setBookmark(@Nonnull final BookmarkKey key,
                            @Nonnull final Bookmark bookmark) {
        Preconditions.checkNotNull(key, "null key");
        Preconditions.checkNotNull(bookmark, "null bookmark");
        
        // Memory is written first, so the cached copy stays set even if the database write below
        // throws.
        mTempBookmarkCache.setBookmark(key, bookmark);
        persistBookmark(key, bookmark);
    }
    
    /**
     * Clear a bookmark (i.e. due to playback completion). Clears it in memory as well as database.
     * 
     * @param key Bookmark key
     */
    public void clearBookmark(@Nonnull final BookmarkKey key) {
        Preconditions.checkNotNull(key, "null key");
        
        // Unlike retrieval, exceptions from opening the database or from the delete below reach
        // the caller.
        mTempBookmarkCache.clearBookmark(key);
        
        // Build the database clear statement. Even if we clear it in memory, we might
        // still have a stale entry in database, so always walk the database.
        final String selection = String.format("%s = ? AND %s = ?",
                                               "asin",
                                               "user_id");
        // Perform the delete.
        final SQLiteDatabase db = mDBOpenHelperSupplier.get().getWritableDatabase();
        final int rowsRemoved = db.delete(BookmarkCacheTable.getInstance().getTableName(), 
                                          selection, 
                                          new String[] { key.getAsin(), key.getUserId() });
        
        // A missing row is only logged. Clearing a bookmark that was never persisted is not
        // treated as an error.
        if (rowsRemoved == 0) {
            DLog.logf("Unable to clear bookmark in database - no records found for [%s]", key);
        }
    }
    
    /**
     * Persist a bookmark to database
     * 
     * @param key The Bookmark Key
     * @param bookmark The bookmark
     */
    private void persistBookmark(@Nonnull final BookmarkKey key,
                                 @Nonnull final Bookmark bookmark) {
        
        // Build the database update or insert.
        final ContentValues contentValues = new ContentValues();
        contentValues.put("asin", key.getAsin());
        contentValues.put("user_id", key.getUserId());
        // Every row is written with timecode type "D". Reads in this class do not filter on this
        // column.
        contentValues.put("timecode_type", DEFAULT_TIMECODE_TYPE);
        contentValues.put("timecode", bookmark.getVideoTimecodeMillis());
        contentValues.put("last_update", bookmark.getLastUpdateTimeMillis());
        
        // Perform the insert or cached version update.
        final SQLiteDatabase db = mDBOpenHelperSupplier.get().getWritableDatabase();
        // SQLiteDatabase.insert returns -1 on failure instead of throwing, so a failed write is
        // only logged.
        final long result = db.insert(BookmarkCacheTable.getInstance().getTableName(), null, contentValues);
        
        if (result < 0) {
            DLog.warn("Unable to insert or update key = %s, bookmark = %s", key, bookmark);
        }
    }
    
    /**
     * Package-visible so tests can supply their own closer.
     */
    @VisibleForTesting
    CursorCloser createCursorCloser() {
        return new CursorCloser();
    }
    
    /**
     * Closes cursors in a background thread.
     */
    @VisibleForTesting
    static class CursorCloser {
        /**
         * Collects the cursors opened for one read so they can all be closed together, off the
         * calling thread.
         */
        private final Closer mCloser = new Closer();
        
        /**
         * Adds a cursor to be closed.
         * 
         * @param cursor The cursor to close
         * @return The given cursor
         */
        public Cursor add(@Nullable final Cursor cursor) {
            // Returns the cursor unchanged. A null cursor is returned as null and registers
            // nothing to close.
            Cursor result = null;
            
            if (cursor == null) {
                result = null;
            } else {
                final Cursor closingCursor = cursor;
                result = cursor;
                
                mCloser.add(new Closeable() {
                    @Override
                    public void close() throws IOException {
                        closingCursor.close();
                    }
                });
            }
            
            return result;
        }
        
        /**
         * Closes all added cursors in a background thread.
         */
        public void close() {
            // Each call starts a new thread and returns immediately, so cursors may still be open
            // after the read returns. The rows have already been copied into Bookmarks by then.
            final Thread runnerThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    mCloser.close();
                }
            }, "BookmarkCacheProxy cursor close");
            
            runnerThread.start();
        }
    }
}
