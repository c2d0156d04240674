/*
 * Saves catalog Items to, and reads LibraryItems from, the asin_primary table of the primary
 * database. Each save and read on one fetcher runs inside a block synchronised on the same lock
 * object, so they never overlap with each other, and each is timed with a profiler trace.
 */
package com.amazon.avod.download;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.avod.core.Item;
import com.amazon.avod.db.ADatabaseInstance;
import com.amazon.avod.db.DBOpenHelperFactory;
import com.amazon.avod.db.DBOpenHelperSupplier;
import com.amazon.avod.db.DBPrimary;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class LocalLibraryItemFetcher {
    private static final String TRACE_FETCH_FROM_DB =
            LocalLibraryItemFetcher.class.getSimpleName() + ":FetchFromLocalDatabase";
    private static final String TRACE_SAVE_TO_DB =
            LocalLibraryItemFetcher.class.getSimpleName() + ":SaveToLocalDatabase";

    private final DBOpenHelperSupplier mDBOpenHelperSupplier;
    private final Object mDatabaseLock = new Object();

    public LocalLibraryItemFetcher(@Nonnull final DBOpenHelperSupplier databaseOpenerHelperSupplier) {
        mDBOpenHelperSupplier = Preconditions.checkNotNull(databaseOpenerHelperSupplier, "dbOpenHelperSupplier must be non-null");
    }

    /**
     * Builds a supplier for the primary database using ADatabaseInstance.NO_USER_ID.
     */
    public LocalLibraryItemFetcher(@Nonnull final DBOpenHelperFactory databaseOpenerHelperFactory) {
        this(
             new DBOpenHelperSupplier(
                     databaseOpenerHelperFactory,
                     new DBPrimary(ADatabaseInstance.NO_USER_ID))
        );
    }

    /**
     * The LibraryItem is built outside the lock, and only the database write is serialised. The
     * returned item holds the values that were written.
     */
    public LibraryItem saveToLocalDatabase(final Item entity) {
        Profiler.beginTrace(TRACE_SAVE_TO_DB, 3);
        LibraryItem libraryItem = new LibraryItem(entity);
        synchronized (mDatabaseLock) {
            libraryItem.deepSave(mDBOpenHelperSupplier.get());
        }
        Profiler.endTrace(TRACE_SAVE_TO_DB, 3);
        return libraryItem;
    }

    @Nullable
    public LibraryItem fetchFromLocalDatabase(final String asin) {
        if (asin == null) {
            DLog.warn("ASIN is null");
            return null;
        }

        Profiler.beginTrace(TRACE_FETCH_FROM_DB, 3);
        LibraryItem result;
        synchronized (mDatabaseLock) {
            result = readLibraryItemFromDatabaseForAsin(asin);
        }
        Profiler.endTrace(TRACE_FETCH_FROM_DB, 3);
        return result;
    }

    /**
     * Returns a LibraryItem built from the first row matching the asin. If there is no cursor or
     * no row, it logs an error and returns null. The cursor is closed before the database, and
     * both closes run in finally blocks.
     */
    private LibraryItem readLibraryItemFromDatabaseForAsin(final String asin) {
        final SQLiteDatabase database = mDBOpenHelperSupplier.get().getReadableDatabase();
        try {
            Cursor cursor =  database.query("asin_primary", null,
                    String.format("%s = %s", "asin" , "?"), new String[]{asin}, null, null, null);

            if (cursor != null) {
                try {
                    if (cursor.moveToNext()) {
                        return new LibraryItem(cursor);
                    }
                } finally {
                    cursor.close();
                }
            }

            DLog.errorf("Couldn't construct a library item for ASIN: %s", asin);
            return null;
        } finally {
            database.close();
        }
    }

}
