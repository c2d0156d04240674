/*
 * Records titles in the playbackHistory table off the caller's thread and then announces each one
 * to the launcher notifier and the activity watcher. Each public add method queues a task on
 * mExecutor. The task takes details either from an Item that has valid ownership data, asking IMDb
 * for explore support, or from a row already in the table that matches by related_asins or by
 * asin. Every path ends in the wide addInBackground overload. That overload deletes rows the new
 * asin replaces, upserts the row with the current time and the logged-in user, and then builds and
 * sends a LauncherItem. Each database access holds mDatabaseLock and opens and closes its own
 * database handle.
 */
package com.amazon.avod.history;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.avod.cms.ExternalLauncherNotifier;
import com.amazon.avod.cms.LauncherItem;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.db.DBOpenHelperFactory;
import com.amazon.avod.db.DBOpenHelperSupplier;
import com.amazon.avod.db.DBUserActivityHistory;
import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.imdb.IMDbClient;
import com.amazon.avod.imdb.IMDbItem;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.provider.thumbnails.PlaceHolderUrlGenerator;
import com.amazon.avod.threading.NamedExecutors;
import com.amazon.avod.util.CursorUtils;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.GeneralUtils;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Provides managed asynchronous write access to the user activity history.
 */
public class UserActivityHistory {

    public static final long NEVER_ACCESSED = 0L;

    public enum Action {
        PURCHASED,
        PLAYED,
        DOWNLOADED
    }

    /**
     * Only one query, delete or insert/update sequence in this instance runs at a time, so the
     * select-then-insert in upsert cannot interleave with another queued add. The lock is
     * reentrant, which matters because the reading paths call the write path while already holding
     * it.
     */
    private final Object mDatabaseLock = new Object();

    /**
     * All add work runs on this named pool. Its duration argument is 30 seconds converted to
     * milliseconds.
     */
    private final ExecutorService mExecutor = NamedExecutors.newCachedThreadPool(
                0, 1, TimeUnit.SECONDS.toMillis(30),
                "AIV:UserActivityHistoryWriter",
                true, Profiler.TRACE_LV_2);
    private final AccountManager mAccountManager;
    private final ExternalLauncherNotifier mLauncherNotifier;
    private final UserActivityWatcher mUserActivityWatcher;
    private final DBOpenHelperSupplier mDBOpenHelperSupplier;

    /**
     * Unlike the other three arguments, the supplier is stored without a null check; it is first
     * dereferenced inside a worker task.
     */
    UserActivityHistory(final AccountManager accountManager,
                        final ExternalLauncherNotifier externalLauncherNotifier,
                        final DBOpenHelperSupplier dbOpenHelperSupplier,
                        final UserActivityWatcher userActivityWatcher) {

        mAccountManager = Preconditions.checkNotNull(accountManager, "Account manager must be non-null");
        mLauncherNotifier = Preconditions.checkNotNull(externalLauncherNotifier, "Launcher notifier must be non-null");
        mUserActivityWatcher = Preconditions.checkNotNull(userActivityWatcher, "UserActivityWatcher must be non-null");
        mDBOpenHelperSupplier = dbOpenHelperSupplier;
    }

    public UserActivityHistory(final AccountManager accountManager,
            final ExternalLauncherNotifier externalLauncherNotifier,
            final DBOpenHelperFactory databaseOpenerHelperFactory) {
        // The production path wraps the factory in a supplier over the DBUserActivityHistory
        // schema and uses the watcher's shared instance.
        this(accountManager,
                externalLauncherNotifier,
                new DBOpenHelperSupplier(databaseOpenerHelperFactory, new DBUserActivityHistory()),
                UserActivityWatcher.getInstance());
    }


    /**
     * Executes the add request for an item asynchronously in a background worker thread.
     * If the ASIN is not available or is null, then it will be not added to the user activity history.
     * @param updateReason The reason of the update.
     * @param item the {@link Item} to add.
     */
    public void add(@Nonnull final LauncherItem.UpdateReason updateReason,
                    @Nonnull final Item item) {
        // This is the same as the three-argument form with no last-played-frame URL, so that
        // column is written as null.
        addItemWithOptionalLastPlayedFrameImageUrl(updateReason, item, null);
    }

    /**
     * Executes the add request for an item asynchronously in a background worker thread.
     * If the ASIN is not available or is null, then it will be not added to the user activity history.
     * @param updateReason The reason of the update.
     * @param item the {@link Item} to add.
     * @param lastPlayedFrameImageFilePath a url for the last played frame of the title.  May be null.
     */
    public void addItemWithOptionalLastPlayedFrameImageUrl(
            @Nonnull final LauncherItem.UpdateReason updateReason,
            @Nonnull final Item item,
            @Nullable final String lastPlayedFrameImageFilePath) {
        // These checks run on the caller's thread, so a null argument throws at once instead of
        // failing silently inside the task.
        Preconditions.checkNotNull(updateReason, "Must provide UpdateReason for updating UserActivityHistory");
        Preconditions.checkNotNull(item, "Cannot add null item to UserActivityHistory");

        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Without valid ownership data, the Item's fields are not used at all. The
                    // task instead re-adds an existing row whose related_asins contains this asin,
                    // and the false returned when no such row exists is ignored here.
                    if (item.isOwnershipInfoValid()) {
                        addInBackground(updateReason, item, lastPlayedFrameImageFilePath);
                    } else {
                        // if the item doesn't have ownership data, try to add it with user activity history details
                        addWithUserActivityHistoryDetails(updateReason, item.getAsin());
                    }
                } catch (Throwable th) {
                    // Any failure is only logged: a precondition, the IMDb lookup, an SQLException
                    // from upsert, or a notifier error. The worker survives and the caller is
                    // never told.
                    DLog.exceptionf(th, "Error adding item to UserActivityHistory: asin=%s", item.getAsin());
                }
            }
        });
    }

    /**
     * Executes the add request for an item asynchronously in a background worker thread.
     * @param updateReason the reason why this item is being added.
     * @param asin the ASIN of the item.
     */
    public void addUsingLocalDb(@Nonnull final LauncherItem.UpdateReason updateReason, final String asin) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The fallback order is first a row listing the asin in related_asins, then
                    // the row stored under the asin itself. Because || short-circuits, the second
                    // query runs only when the first found nothing.
                    boolean wasAdded = addWithUserActivityHistoryDetails(updateReason, asin);
                    wasAdded = wasAdded
                            || addWithAsinPrimaryDetails(updateReason, asin);

                    if (!wasAdded) {
                        DLog.errorf("Error adding item to UserActivityHistory: cannot find item details: asin=%s", asin);
                    }
                } catch (Throwable th) {
                    DLog.exceptionf(th, "Error adding item to UserActivityHistory: asin=%s", asin);
                }
            }
        });
    }

    /**
     * This overload is the single place rows are written. The order is fixed: superseded rows are
     * removed, the row is upserted, and only then are the notifier and watcher told. A failed
     * precondition throws out to the task's catch before anything is touched.
     */
    private void addInBackground(@Nonnull final LauncherItem.UpdateReason updateReason,
                                 @Nonnull final String asin,
                                 @Nonnull final String title,
                                 final String imageUrl,
                                 final String heroImageUrl,
                                 final String lastPlayedFrameImageUrl,
                                 @Nonnull final ContentType contentType,
                                 final String seasonAsin,
                                 final String seriesTitle,
                                 final int seasonNumber,
                                 final int episodeNumber,
                                 final String relatedAsins,
                                 final boolean supportsExplore,
                                 final boolean isAdultContent) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(asin), "ASIN cannot be null or empty.");
        Preconditions.checkNotNull(contentType, "ContentType cannot be null");
        Preconditions.checkNotNull(title, "title cannot be null");

        // The delete that follows removes other rows listing this asin, so one title is not shown
        // twice under two asins.
        DLog.devf("Adding item to UserActivityHistory: asin=%s, contentType=%s, imageUrl=%s", asin, contentType, imageUrl);

        // If playing a new asin from history, trash all asins that match new one as best/active asin.
        deleteRelatedAsins(asin);

        // Only the stored row gets the placeholder-filled URL. The LauncherItem below still
        // receives the raw imageUrl, which may be empty.
        String nonEmptyImageUrl = PlaceHolderUrlGenerator.populateAnEmptyImageUrl(imageUrl);

        final ContentValues row = new ContentValues();
        row.put("asin", asin);
        row.put("title", title);
        row.put("image_url", nonEmptyImageUrl);
        row.put("hero_image_url", heroImageUrl);
        row.put("last_played_frame_image_url", lastPlayedFrameImageUrl);
        row.put("contenttype", contentType.name());
        row.put("season_asin", seasonAsin);
        row.put("seriestitle", seriesTitle);
        row.put("season_number", seasonNumber);
        row.put("episode_number", episodeNumber);
        // The cached account ID tags the row; readers filter on this column to list one user's
        // history.
        row.put("user_id", mAccountManager.getLoggedInAccountIDFromCache());
        row.put("related_asins", relatedAsins);
        // Android writes a Boolean into SQLite as 1 or 0. The readers compare that integer with 1.
        row.put("supports_explore", supportsExplore);
        // This is the wall-clock time in milliseconds, refreshed on every add. Re-adding an
        // existing asin therefore moves it to the front of any lastAccessed-descending order.
        row.put("lastAccessed", System.currentTimeMillis());
        row.put("is_adult_content", isAdultContent);

        // The earlier delete skips the row whose asin equals this one, so an existing entry
        // survives to be updated rather than recreated.
        upsert(asin, row);

        // The launcher item carries the season number but not the episode number or related asins.
        LauncherItem launcherItem = LauncherItem.newBuilder(updateReason, asin, contentType, title)
                .setSeasonAsin(seasonAsin)
                .setSeriesTitle(seriesTitle)
                .setSeasonNumber(seasonNumber)
                .setImageUrl(LauncherItem.CMSImageType.COVER_ART_IMAGE, imageUrl)
                .setImageUrl(LauncherItem.CMSImageType.HERO_IMAGE, heroImageUrl)
                .setImageUrl(LauncherItem.CMSImageType.LAST_PLAYED_FRAME_IMAGE, lastPlayedFrameImageUrl)
                .setSupportsExplore(supportsExplore)
                .setIsAdultContent(isAdultContent)
                .build();
        // The notifier and watcher are reached only after upsert returns. If the write throws,
        // neither is told.
        mLauncherNotifier.insert(launcherItem);
        mUserActivityWatcher.reportItemAdded(launcherItem);
    }

    private void addInBackground(@Nonnull final LauncherItem.UpdateReason updateReason,
            @Nonnull final Item item,
            @Nullable final String lastPlayedFrameImageUrl) {
        // A null IMDb result counts as no explore support, so a missing IMDb item does not stop
        // the add.
        IMDbItem imdbItem = IMDbClient.fetchIMDbItem(item.getIMDbDataUrl());
        boolean supportsExplore = imdbItem != null && imdbItem.supportsExplore();

        addInBackground(updateReason,
                        item.getAsin(),
                        item.getTitle(),
                        item.getImageUrl(),
                        item.getHeroImageUrl(),
                        lastPlayedFrameImageUrl,
                        item.getContentType(),
                        item.getSeasonAsin(),
                        item.getSeriesTitle(),
                        item.getSeasonNumber(),
                        item.getEpisodeNumber(),
                        GeneralUtils.titleOfferAsinsToString(item),
                        supportsExplore,
                        item.isAdultContent());
    }

    /**
     * Only the cursor's first row is used. The cursor is closed in finally whether or not the
     * write succeeds. The method returns false for a null or empty cursor. If the write throws,
     * the exception propagates after the close.
     */
    private boolean addInBackground(@Nonnull final LauncherItem.UpdateReason updateReason, final Cursor asinDetails) {
        boolean addSuccessful = false;

        if (asinDetails != null) {
            try {
                if (asinDetails.moveToFirst()) {
                    final String asin = CursorUtils.getStringFromCursor(asinDetails, "asin");
                    final String title = CursorUtils.getStringFromCursor(asinDetails, "title");
                    final String imageUrl = CursorUtils.getStringFromCursor(asinDetails, "image_url");
                    final String heroImageUrl = CursorUtils.getStringFromCursor(asinDetails, "hero_image_url");
                    final String lastPlayedFrameImageUrl =
                            CursorUtils.getStringFromCursor(asinDetails, "last_played_frame_image_url");
                    final ContentType contentType = ContentType.lookup(
                            CursorUtils.getStringFromCursor(asinDetails, "contenttype"));
                    final String seasonAsin = CursorUtils.getStringFromCursor(asinDetails, "season_asin");
                    final String seriesTitle = CursorUtils.getStringFromCursor(asinDetails, "seriestitle");
                    final int seasonNumber = CursorUtils.getIntFromCursor(asinDetails, "season_number");
                    final int episodeNumber = CursorUtils.getIntFromCursor(asinDetails, "episode_number");
                    final String relatedAsins = CursorUtils.getStringFromCursor(asinDetails, "related_asins");
                    // The helper returns false when the column is absent from the projection, not
                    // only when it is stored as 0.
                    final boolean supportsExplore = UserActivityHistoryUtils.supportsExplore(asinDetails);
                    // The flag is stored as an integer, and only the value 1 maps back to true.
                    final int isAdultContent = CursorUtils.getIntFromCursor(asinDetails, "is_adult_content");

                    addInBackground(updateReason, asin, title, imageUrl, heroImageUrl, lastPlayedFrameImageUrl,
                            contentType, seasonAsin, seriesTitle, seasonNumber, episodeNumber, relatedAsins,
                            supportsExplore, (isAdultContent == 1));
                    addSuccessful = true;
                }
            } finally {
                asinDetails.close();
            }
        }

        return addSuccessful;
    }

    private void deleteRelatedAsins(final String asin) {
        // The first condition spares the row for this asin itself. The LIKE condition matches the
        // asin anywhere in the comma-joined text. For example, adding B2 deletes the row for B1
        // whose related_asins is "B1,B2".
        final String sqlWhereForRelatedAsins = String.format("%s != ? AND %s like ?",
                "asin", "related_asins");
        final String[] whereArgs = {asin, "%" + asin + "%"};
        synchronized (mDatabaseLock) {
            SQLiteDatabase db = mDBOpenHelperSupplier.get().getWritableDatabase();
            // The returned count is used only for the log line below.
            final int numRelatedDeleted = db.delete("playbackHistory", sqlWhereForRelatedAsins, whereArgs);
            db.close();
            DLog.devf("deleted %s related asins from UserActivityHistory", numRelatedDeleted);
        }
    }

    private boolean addWithUserActivityHistoryDetails(@Nonnull final LauncherItem.UpdateReason updateReason,
                                                      @Nonnull final String asin) {
        final String[] projection = {
                "asin",
                "title",
                "image_url",
                "hero_image_url",
                "last_played_frame_image_url",
                "contenttype",
                "season_asin",
                "episode_number",
                "seriestitle",
                "season_number",
                "related_asins",
                "supports_explore",
                "is_adult_content"};
        // The matching row may belong to a different asin. For example, asking for B2 can find the
        // row for B1 with related_asins "B1,B2", and then B1's details are re-added with a fresh
        // lastAccessed time.
        final String selection = String.format("%s like ?", "related_asins");
        final String[] selectionArgs = {"%" + asin + "%"};

        // The nested addInBackground call acquires this same lock again in deleteRelatedAsins and
        // upsert. Java monitors are reentrant, so this does not block.
        synchronized (mDatabaseLock) {
            final SQLiteDatabase db = mDBOpenHelperSupplier.get().getReadableDatabase();
            try {
                final Cursor asinDetails = db.query("playbackHistory", projection, selection, selectionArgs, null, null, null);
                return addInBackground(updateReason, asinDetails);
            } finally {
                db.close();
            }
        }
    }

    /**
     * This projection omits related_asins and supports_explore. Explore support therefore always
     * comes back false on this path, because the helper finds no such column.
     */
    private boolean addWithAsinPrimaryDetails(@Nonnull final LauncherItem.UpdateReason updateReason, final String asin) {
        final String[] projection = {
                "asin",
                "title",
                "image_url",
                "hero_image_url",
                "last_played_frame_image_url",
                "contenttype",
                "season_asin",
                "episode_number",
                "seriestitle",
                "season_number",
                "is_adult_content"};

        synchronized (mDatabaseLock) {
            final SQLiteDatabase db = mDBOpenHelperSupplier.get().getReadableDatabase();
            try {
                final Cursor asinDetails = db.query("playbackHistory",
                        projection,
                        String.format("%s=?", "asin"),
                        new String[]{asin},
                        null,
                        null,
                        null);
                return addInBackground(updateReason, asinDetails);
            } finally {
                db.close();
            }
        }
    }

    /**
     * The asin identifies the row. The same selection is used to detect, then update, every row
     * with that asin.
     */
    private final void upsert(final String asin, final ContentValues row) {
        synchronized (mDatabaseLock) {
            final SQLiteDatabase db = mDBOpenHelperSupplier.get().getWritableDatabase();

            String querySelect[] = {"_id", "asin"};
            String querySelection = String.format("%s = ?", "asin");
            String[] querySelectionArgs = {asin};
            // The order string "_id LIMIT 1" appends a limit, so at most one row is fetched just
            // to test existence.
            Cursor query = db.query("playbackHistory",
                    querySelect, querySelection,
                    querySelectionArgs, null, null,
                    "_id LIMIT 1");
            boolean exists = query.getCount() > 0;
            try {
                if (!exists) {
                    DLog.dev("ASIN does not exist in UserActivityHistory: adding record");
                    // insert returns -1 on failure. This is turned into an SQLException that the
                    // worker task catches and logs.
                    long rowID = db.insert("playbackHistory", "", row);
                    if (-1 == rowID) {
                        throw new SQLException("Failed to insert row into UserActivityHistory database: asin=" + asin);
                    }
                } else {
                    DLog.dev("ASIN already exists in UserActivityHistory: updating record");
                    // move to the only row...
                    query.moveToFirst();
                    final int rowCount =
                            db.update("playbackHistory", row, querySelection, querySelectionArgs);
                    // The update covers every row with this asin. Any count other than one is only
                    // logged and does not stop the notifications that follow.
                    if (1 != rowCount) {
                        DLog.errorf("Error while inserting row into UserActivityHistory database: asin=%s", asin);
                    }
                }
            } finally {
                // Both the cursor and the database are released even when the insert throws.
                CursorUtils.close(query);
                db.close();
            }
        }
    }

}
