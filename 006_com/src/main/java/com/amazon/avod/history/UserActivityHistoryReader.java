package com.amazon.avod.history;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.db.DBOpenHelper;
import com.amazon.avod.db.DBOpenHelperFactory;
import com.amazon.avod.db.DBOpenHelperSupplier;
import com.amazon.avod.db.DBUserActivityHistory;
import com.amazon.avod.util.CursorUtils;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Table;

import javax.annotation.Nonnull;

/**
 * The purpose of this class is to provide a managed read access to the user activity history
 * of the asins.
 */
public class UserActivityHistoryReader {

    /**
     * Default used when a lastAccessed value is read. getLastAccessedTimestamp returns it when
     * nothing is found.
     */
    public static final long NEVER_ACCESSED = 0L;

    /**
     * Serializes reads made through this instance only. UserActivityHistory writes under its own,
     * separate lock.
     */
    private final Object mDatabaseLock = new Object();
    private final DBOpenHelperSupplier mDBOpenHelperSupplier;

    @VisibleForTesting
    UserActivityHistoryReader(final DBOpenHelperSupplier dbOpenHelperSupplier) {
        mDBOpenHelperSupplier = Preconditions.checkNotNull(dbOpenHelperSupplier, "dbOpenHelperSupplier must be non-null");
    }

    public UserActivityHistoryReader(@Nonnull final DBOpenHelperFactory databaseOpenerHelperFactory) {
        this(new DBOpenHelperSupplier(databaseOpenerHelperFactory, new DBUserActivityHistory()));
    }

    /**
     * Returns the last accessed time and all results are sorted descending, latest is first.
     * Please realize that this method is not cheap to compute and one should take care not to hit the method
     * in the inner loop of a UI rendering / manipulation type method call.
     */
    public long getLastAccessedTimestamp(final String asin) {
        // With several rows for the asin, the descending order makes the newest timestamp win.
        // String.valueOf turns a null asin into the text "null" instead of a null bind argument.
        Cursor lastAccessed = null;
        SQLiteDatabase db = null;
        synchronized (mDatabaseLock) {
            try {
                db = mDBOpenHelperSupplier.get().getReadableDatabase();
                // we query for the lastAccessed field in the playbackHistory table matching the selected asin
                lastAccessed = db.query("playbackHistory",
                                        new String[]{"lastAccessed"},
                                        String.format("%s = ?", "asin"),
                                        new String[]{String.valueOf(asin)}, null, null,
                                        String.format("%s desc", "lastAccessed"));

                if (lastAccessed != null && lastAccessed.moveToFirst()) {
                    return CursorUtils.getLongFromCursor(lastAccessed, "lastAccessed", NEVER_ACCESSED);
                }
            } catch (Exception e) {
                DLog.exceptionf(e, "unable to retrieve lastAccessed timestamp: asin=%s", asin);
            } finally {
                CursorUtils.close(lastAccessed);
                DBOpenHelper.close(db);
            }
        }
        // Reached when no row matched or the query threw; the error is only logged.
        return 0L;
    }

    /**
     * Returns the item title, or an empty string if none is found.
     * Please realize that this method is not cheap to compute and one should take care not to hit the method
     * in the inner loop of a UI rendering / manipulation type method call.
     */
    public String getTitle(final String asin) {
        // With several rows for the asin, the descending order returns the title that sorts last.
        // No row or a query error yields "".
        Cursor title = null;
        SQLiteDatabase db = null;
        synchronized (mDatabaseLock) {
            try {
                db = mDBOpenHelperSupplier.get().getReadableDatabase();
                // we query for the user activity history table titles matching the selected asin
                title = db.query("playbackHistory",
                        new String[]{"title"},
                        String.format("%s = ?", "asin"),
                        new String[]{String.valueOf(asin)}, null, null,
                        String.format("%s desc", "title"));

                if (title != null && title.moveToFirst()) {
                    return CursorUtils.getStringFromCursor(title, "title", "");
                }
            } catch (Exception e) {
                DLog.exceptionf(e, "unable to retrieve title: asin=%s", asin);
            } finally {
                CursorUtils.close(title);
                DBOpenHelper.close(db);
            }
        }
        return "";
    }

    /**
     * Return a map of the columns, by asin, from the UAH table.
     */
    public ImmutableMap<String, Object> getAsinRow(final String asin) {
        // Returns null, not an empty map, when no row matches. This method has no catch, so query
        // errors reach the caller.
        ImmutableMap.Builder<String, Object> row = ImmutableMap.builder();
        Cursor allContent = null;
        SQLiteDatabase db = null;
        synchronized (mDatabaseLock) {
            try {
                db = mDBOpenHelperSupplier.get().getReadableDatabase();
                allContent = db.query("playbackHistory", new String[]{
                                "asin",
                                "title",
                                "contenttype",
                                "image_url",
                                "hero_image_url",
                                "last_played_frame_image_url",
                                "lastAccessed",
                                "supports_explore",
                                "user_id",
                                "is_adult_content"
                        },
                        String.format("%s = ?", "asin"),
                        new String[]{String.valueOf(asin)}, null, null, null, null);

                // The asin itself is projected but not included among the map's keys.
                if (allContent != null && allContent.moveToFirst()) {
                    // extract and store the result key/value pair data into a map.
                    final String title = CursorUtils.getStringFromCursor(allContent, "title");
                    row.put("title", title);

                    final String contentType = CursorUtils.getStringFromCursor(allContent, "contenttype");
                    row.put("contenttype", contentType);

                    final String imageUrl = CursorUtils.getStringFromCursor(allContent, "image_url");
                    row.put("image_url", imageUrl);

                    final String heroImageUrl = CursorUtils.getStringFromCursor(allContent, "hero_image_url");
                    row.put("hero_image_url", heroImageUrl);

                    final String lastPlayedFrameImageUrl = CursorUtils.getStringFromCursor(allContent, "last_played_frame_image_url");
                    // ImmutableMap rejects null values, so this key is present only when the
                    // column holds a value.
                    if (lastPlayedFrameImageUrl != null) {
                        row.put("last_played_frame_image_url", lastPlayedFrameImageUrl);
                    }

                    final long lastAccessed = CursorUtils.getLongFromCursor(allContent, "lastAccessed", NEVER_ACCESSED);
                    row.put("lastAccessed", lastAccessed);

                    final String userId = CursorUtils.getStringFromCursor(allContent, "user_id");
                    row.put("user_id", userId);

                    final boolean supportsExplore = UserActivityHistoryUtils.supportsExplore(allContent);
                    row.put("supports_explore", supportsExplore);

                    row.put("is_adult_content", UserActivityHistoryUtils.isAdultContent(allContent));

                    return row.build();
                }
            } finally {
                CursorUtils.close(allContent);
                DBOpenHelper.close(db);
            }
        }
        return null;
    }

    /**
     * Splits the row's comma-separated related_asins into a set, trimmed and without blanks: "A1,
     * A2,,A3" gives {A1, A2, A3}. With no row, an empty column or a query error, it falls back to
     * a set holding only asin.
     */
    public ImmutableSet<String> getRelatedAsins(final String asin) {
        Cursor relatedAsinsCursor = null;
        SQLiteDatabase db = null;
        synchronized (mDatabaseLock) {
            try {
                db = mDBOpenHelperSupplier.get().getReadableDatabase();
                relatedAsinsCursor = db.query("playbackHistory",
                        new String[]{"related_asins"},
                        String.format("%s = ?", "asin"),
                        new String[]{String.valueOf(asin)}, null, null, null);

                if (relatedAsinsCursor != null && relatedAsinsCursor.moveToFirst()) {
                    String relatedAsins = CursorUtils.getStringFromCursor(relatedAsinsCursor, "related_asins");
                    if (!Strings.isNullOrEmpty(relatedAsins)) {
                        Iterable<String> split = Splitter.on(",").trimResults().omitEmptyStrings().split(relatedAsins);
                        return ImmutableSet.copyOf(split);
                    }
                }
            } catch (Exception err) {
                DLog.exceptionf(err, "Error when fetching offline playback ASIN for %s", asin);
            } finally {
                CursorUtils.close(relatedAsinsCursor);
                DBOpenHelper.close(db);
            }
        }

        return ImmutableSet.of(asin);
    }

    /**
     * Returns a set of the asins with an entry in user activity history for a given User's Id.
     */
    public ImmutableSet<String> getAsinsWithHistory(final String userId) {
        // Returns each asin stored under userId, with duplicates collapsed, or an empty set.
        // userId must match the cached account id the writer stores in user_id. Query failures are
        // not caught here.
        Cursor asinsWithActivityTimestamps = null;
        SQLiteDatabase db = null;
        synchronized (mDatabaseLock) {
            try {
                db = mDBOpenHelperSupplier.get().getReadableDatabase();
                asinsWithActivityTimestamps = db.query("playbackHistory",
                        new String[]{"asin"},
                        "user_id=?",
                        new String[]{String.valueOf(userId)}, null, null, null);

                final int asinColumnIndex = asinsWithActivityTimestamps.getColumnIndexOrThrow("asin");
                ImmutableSet.Builder<String> builder = ImmutableSet.builder();
                while (asinsWithActivityTimestamps.moveToNext()) {
                    builder.add(asinsWithActivityTimestamps.getString(asinColumnIndex));
                }
                return builder.build();
            } finally {
                CursorUtils.close(asinsWithActivityTimestamps);
                DBOpenHelper.close(db);
            }
        }
    }

    /**
     * Returns the user activity history rows, keyed by asin and column name.
     * Please realize that this method is not cheap to compute and one should take
     * care not to hit the method in the inner loop of a UI rendering / manipulation type method call.
     */
    public Table<String, String, Object> getUserActivityHistoryContent() {
        // The table has one row per asin. If two stored rows share an asin, the later one
        // overwrites the earlier one's columns. Returns an empty table when the query yields no
        // cursor.
        final Table<String, String, Object> rows = HashBasedTable.create();
        Cursor allContent = null;
        SQLiteDatabase db = null;
        synchronized (mDatabaseLock) {
            try {
                db = mDBOpenHelperSupplier.get().getReadableDatabase();
                allContent = db.query("playbackHistory", new String[]{
                                "asin",
                                "title",
                                "contenttype",
                                "image_url",
                                "hero_image_url",
                                "last_played_frame_image_url",
                                "lastAccessed",
                                "supports_explore",
                                "user_id",
                                "is_adult_content"
                        },
                        null, null, null, null, null, null);

                if (allContent == null) {
                    return rows;
                }

                while (allContent.moveToNext()) {
                    // extract and store the result key/value pair data into a map.
                    final String asin = CursorUtils.getStringFromCursor(allContent, "asin");

                    final String title = CursorUtils.getStringFromCursor(allContent, "title");
                    rows.put(asin, "title", title);

                    final String contentType = CursorUtils.getStringFromCursor(allContent, "contenttype");
                    rows.put(asin, "contenttype", contentType);

                    final String imageUrl = CursorUtils.getStringFromCursor(allContent, "image_url");
                    rows.put(asin, "image_url", imageUrl);

                    final String heroImageUrl = CursorUtils.getStringFromCursor(allContent, "hero_image_url");
                    rows.put(asin, "hero_image_url", heroImageUrl);

                    final String lastPlayedFrameImageUrl =
                            CursorUtils.getStringFromCursor(allContent,
                                    "last_played_frame_image_url");
                    // Table rejects null values, so this column is absent for rows without a frame
                    // image.
                    if (lastPlayedFrameImageUrl != null) {
                        rows.put(asin, "last_played_frame_image_url", lastPlayedFrameImageUrl);
                    }

                    final long lastAccessed = CursorUtils.getLongFromCursor(allContent, "lastAccessed", NEVER_ACCESSED);
                    rows.put(asin, "lastAccessed", lastAccessed);

                    final String userId = CursorUtils.getStringFromCursor(allContent, "user_id");
                    rows.put(asin, "user_id", userId);

                    rows.put(asin, "is_adult_content",
                             UserActivityHistoryUtils.isAdultContent(allContent));

                    rows.put(asin, "supports_explore",
                            UserActivityHistoryUtils.supportsExplore(allContent));
                }
            } finally {
                CursorUtils.close(allContent);
                DBOpenHelper.close(db);
            }
            return rows;
        }
    }

    /**
     * This method gets whether or not the passed in asin is a season asin.
     * It checks if the asin is present in a season_asin column, or is stored itself with the
     * season content type, which would indicate that it is a season asin.
     */
    public boolean isSeason(final String asin) {

        // True when any row names asin as its season_asin, or a row with this asin has SEASON
        // content type. A null or empty asin returns false without opening the database.
        boolean isSeason = false;

        if (!Strings.isNullOrEmpty(asin)) {
            synchronized (mDatabaseLock) {
                SQLiteDatabase db = mDBOpenHelperSupplier.get().getReadableDatabase();

                // ContentType.SEASON is written into the SQL as a quoted literal using its string
                // form, while both asin values are bound. The writer stores contentType.name() in
                // this column.
                final String whereClause = String.format("%s=? or (%s=? and %s='%s')",
                        "season_asin",
                        "asin",
                        "contenttype",
                        ContentType.SEASON);

                Cursor result = db.query("playbackHistory",
                        new String[]{"asin"},
                        whereClause, new String[]{asin, asin}, null, null, null);

                if (result != null && result.moveToFirst()) {
                    isSeason = true;
                }

                CursorUtils.close(result);
                db.close();
            }
        }

        return isSeason;
    }

    /**
     * This method gets the most recently accessed episode asin for whom the passed in seasonAsin is the parent.
     * For example, if you pass in season 1's asin, it will return the most recently viewed episode of season 1.
     * For non-season asins it will return null.
     */
    public String getMostRecentActiveEpisodeAsin(final String seasonAsin) {
        // Returns the asin of the row under this season_asin with the greatest lastAccessed. The
        // LIMIT appended to the sort order returns at most one row. A null or empty seasonAsin, or
        // no matching rows, gives null.
        String activeEpisodeAsin = null;
        if (!Strings.isNullOrEmpty(seasonAsin)) {
            synchronized (mDatabaseLock) {
                SQLiteDatabase db = mDBOpenHelperSupplier.get().getReadableDatabase();

                final String selection = String.format("%s=?", "season_asin");

                final String sortOrder = String.format("%s desc LIMIT 1", "lastAccessed");

                Cursor result = db.query("playbackHistory",
                        new String[]{"asin"},
                        selection, new String[]{seasonAsin}, null, null, sortOrder);

                if (result != null && result.moveToFirst()) {
                    activeEpisodeAsin = result.getString(result.getColumnIndex("asin"));
                }
                CursorUtils.close(result);
                db.close();
            }
        }

        return activeEpisodeAsin;
    }
}
