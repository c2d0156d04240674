/*
 * Stores DRM license data in SQLite across two tables: drm_table is expected to hold one row per
 * asin with its drm_id, license type, expiry in epoch seconds and viewing hours, and
 * drm_owner_table pairs an asin with each owner id. recordLicense inserts a license row.
 * recordOwner then links the download queue owner to an asin, but only if its license row exists.
 * forgetLicense removes the logged-in user's owner row and deletes the license once no owner
 * remains. Each call opens the database through the shared DBOpenHelperSupplier; SQLiteException
 * is caught and logged, and reads then return an empty set or list, null, zero or a default value.
 */
package com.amazon.avod.drm.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.amazon.avod.db.DBOpenHelperSupplier;
import com.amazon.avod.drm.playready.PlayReadyContentIdentifier;
import com.amazon.avod.householdsharing.HouseholdSharing;
import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.identity.Identity;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.inject.Inject;

/**
 * Android database-backed implementation of {@link DrmContentRegistry} 
 */
public class AndroidDrmContentRegistry implements DrmContentRegistry {

    /**
     * Columns read for license records; createRecordFromCursor looks each one up by name, so
     * dropping any of these five makes that lookup fail.
     */
    private static final String[] CONTENT_TABLE_COLUMNS = {
        "asin",
        "drm_id",
        "type",
        "expiry",
        "view_hours",
    };

    /**
     * Columns read when checking owner rows; ownerRecordExists uses only the row count, and
     * getAllOwnersForAsin reads owner_id.
     */
    private static final String[] OWNER_TABLE_COLUMNS = {
        "asin",
        "owner_id",
    };

    /**
     * Shared source of the database; every method asks it for a readable or writable database per
     * call instead of holding one.
     */
    private final DBOpenHelperSupplier mDBOpenHelperSupplier;
    /**
     * Source of the cached logged-in account id; recordOwner maps it through household sharing,
     * while forgetLicense compares it to owner ids unchanged.
     */
    private final AccountManager mAccountManager;
    /**
     * Maps an account id to the download queue owner's id, which is what recordOwner stores in
     * owner rows.
     */
    private final HouseholdSharing mHouseholdSharing;

    /**
     * Creates a database adapter for DRM license information
     * @param context the Context within which to work
     */
    @Inject
    public AndroidDrmContentRegistry(final Context context) {
        // Injected constructor; the account manager and household sharing come from their
        // getInstance singletons, which the package-private constructor lets tests replace.
        this(context, Identity.getInstance().getAccountManager(), HouseholdSharing.getInstance());
    }

    /**
     * Creates a database adapter for DRM licence information
     * @param context the Context within which to work
     * @param accountManager for the account manager
     * @param householdSharing used to find the download queue owner
     */
    @VisibleForTesting
    AndroidDrmContentRegistry(final Context context, final AccountManager accountManager, final HouseholdSharing householdSharing) {
        // Built once here and reused by every query this registry makes.
        mDBOpenHelperSupplier = new DBOpenHelperSupplier(context,
                new DrmContentDatabaseUpgradeManager(),
                new DrmContentDatabase());
        mAccountManager = accountManager;
        mHouseholdSharing = householdSharing;
    }

    /**
     * Builds the drm_table row from the rights, storing the license type by its DB name, and
     * writes it through insertValues with CONFLICT_REPLACE, so a row that clashes with a unique
     * constraint is replaced instead of rejected. A null asin, asset id or rights throws
     * NullPointerException; a failed write is only logged.
     */
    @Override
    public void recordLicense(final String asin, final String drmAssetId, final DrmContentRights drmRights) {
        DLog.logf("Adding a new entry for ASIN %s with KID %s: %s", asin, drmAssetId, drmRights);

        final ContentValues drmTableValues = getContentValuesForDrmTable(asin, drmAssetId, drmRights);
        insertValues("drm_table", drmTableValues);
    }

    /**
     * The stored owner is the household download queue owner for the cached logged-in account, not
     * necessarily that account. Nothing is written when the pair already exists or when the asin
     * has no license row, so recordLicense must run first; once the owner check finds no row,
     * getLicenseRecord rejects an empty asin with IllegalArgumentException.
     */
    @Override
    public void recordOwner(final String asin) {
        final String ownerId = mHouseholdSharing.getDownloadQueueOwnerDirectedId(mAccountManager.getLoggedInAccountIDFromCache());
        if (!ownerRecordExists(asin, ownerId) && null != getLicenseRecord(asin)) {
            final ContentValues drmOwnerTableValues = getContentValuesForOwnerTable(asin, ownerId);
            insertValues("drm_owner_table", drmOwnerTableValues);
        }
    }

    /**
     * True for one matching row and also for several, which are logged as an error since each asin
     * and owner pair should appear once. A database error yields false, so recordOwner may then
     * attempt an insert and removeOwner skips its delete and reports success.
     */
    private boolean ownerRecordExists(@Nonnull final String asin, @Nonnull final String ownerId) {
        Cursor cursor = null;
        try {
            final SQLiteDatabase db = mDBOpenHelperSupplier.get().getReadableDatabase();
            // Query for the record
            cursor = db.query(/* table name */ "drm_owner_table",
                    OWNER_TABLE_COLUMNS,
                    "asin=? AND owner_id=?",
                    new String[] {asin, ownerId},
                    /* group by */ null,
                    /* having */ null,
                    /* order by */ null);

            final int resultCount = cursor.getCount();
            if (1 == resultCount) {
                return true;
            } else if (0 == resultCount) {
                return false;
            } else {
                DLog.errorf("This should not happen, DRM database query returned %s results (expected 0 or 1)", resultCount);
                return true;
            }
        } catch (final SQLiteException e) {
            DLog.exception(e, "Reading the DRM license record for ", asin);
            return false;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * insertWithOnConflict returns the new row id, or -1 on failure; both that and a thrown
     * SQLiteException are only logged, so callers cannot tell whether the row was stored.
     */
    private void insertValues(@Nonnull final String tableName, @Nonnull final ContentValues contentValues) {
        try {
            if (mDBOpenHelperSupplier.get().getWritableDatabase().insertWithOnConflict(
                    /* table name */ tableName, null, contentValues,
                    /* on conflict */ SQLiteDatabase.CONFLICT_REPLACE) < 0) {
                DLog.errorf("Failed to add/update entry for Table %s in DRM database", tableName);
            }
        } catch (final SQLiteException e) {
            DLog.exceptionf(e, "Creating a DRM license record table: %s", tableName);
        }
    }

    /**
     * Logs every drm_table row through DLog.dev, or a note that the table is empty; passing null
     * as the column list fetches all columns.
     */
    private void dumpRegistry() {
        Cursor cursor = null;
        try {
            final SQLiteDatabase db = mDBOpenHelperSupplier.get().getReadableDatabase();
            // Get all the records
            cursor = db.query(/* table name */ "drm_table",
                    /* return all columns*/ null,
                    /* selection */ null,
                    /* selection args*/ null,
                    /* group by */ null,
                    /* having */ null,
                    /* order by */ null);

            if (0 == cursor.getCount()) {
                DLog.dev("DRM database is empty");
            } else {
                DLog.dev("DRM DATABASE DUMP");
                while (cursor.moveToNext()) {
                    DrmContentRecord record = createRecordFromCursor(cursor);
                    DLog.dev(record);
                }
            }
        } catch (final SQLiteException e) {
            DLog.exception(e, "Dumping DRM license database");
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Returns true only when nothing was stored for the asin, or when the logged-in user's owner
     * row and then the license row were both deleted. Example: with owners {A, B} and user A, A's
     * row is removed, the license is kept and the result is false; with owners {A} and user A,
     * both rows go and the result is true. A license row with no owner rows, or with owners that
     * exclude the user, is left alone and returns false.
     */
    @Override
    public boolean forgetLicense(@Nonnull final String asin) {
        // A null or empty asin throws IllegalArgumentException before any database access.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(asin), "Bad ASIN argument");
        DLog.logf("Removing the entry for asin %s", asin);

        final String loggedInUser = mAccountManager.getLoggedInAccountIDFromCache();
        final Set<String> allOwners = getAllOwnersForAsin(asin);

        // Both start true so an asin with no owners and no license counts as already forgotten.
        boolean isOwnerRemoved = true;
        boolean isLicenseRemoved = true;

        if (!allOwners.isEmpty() || null != getLicenseRecord(asin)) {
            if (allOwners.contains(loggedInUser)) {
                isOwnerRemoved = removeOwner(loggedInUser, asin);
                if (isOwnerRemoved) {
                    // Dropping the user from the local set lets the check below see whether anyone
                    // else still holds the license; if the delete failed the user stays in the set
                    // and the license is kept.
                    allOwners.remove(loggedInUser);
                }
                if (allOwners.isEmpty()) {
                    isLicenseRemoved = removeLicense(asin);
                } else {
                    isLicenseRemoved = false;
                }
            } else {
                isOwnerRemoved = false;
                isLicenseRemoved = false;
            }
        }

        return isOwnerRemoved && isLicenseRemoved;
    }

    /**
     * True when no license row exists or exactly one row was deleted; false for zero or several
     * deleted rows or a database error. forgetLicense calls it only when its owner set for the
     * asin has become empty.
     */
    private boolean removeLicense(@Nonnull final String asin) {
        boolean isDeleted = true;

        if (null != getLicenseRecord(asin)) {
            try {
                final SQLiteDatabase db = mDBOpenHelperSupplier.get().getWritableDatabase();

                // Delete the record for this asin
                final int rowsDeleted = db.delete("drm_table",
                        "asin=?",
                        new String[] { asin });

                if (1 == rowsDeleted) {
                    DLog.logf("Removed entry for %s from DRM database (DrmContentTable)", asin);
                } else if (0 == rowsDeleted) {
                    DLog.devf("No record found for %s in DRM database (DrmContentTable)", asin);
                } else {
                    DLog.errorf("Dropping record for %s from DRM database (DrmContentTable): SQLiteDatabase.delete() returned %s", asin, rowsDeleted);
                }
                isDeleted = (1 == rowsDeleted);
            } catch (final SQLiteException e) {
                DLog.exception(e, "Removing the DRM license record for ", asin);
                isDeleted = false;
            }
        }

        return isDeleted;
    }

    /**
     * Note the argument order, owner id before asin, the reverse of ownerRecordExists. True when
     * no matching row is found, including when that lookup hits a database error, or when exactly
     * one row is deleted; false otherwise.
     */
    private boolean removeOwner(@Nonnull final String ownerId, @Nonnull final String asin) {
        boolean isDeleted = true;
        if (ownerRecordExists(asin, ownerId)) {
            try {
                final SQLiteDatabase db = mDBOpenHelperSupplier.get().getWritableDatabase();

                // Delete the record for this id
                final int rowsDeleted = db.delete("drm_owner_table",
                        "asin=? AND owner_id=?",
                        new String[] { asin , ownerId});

                if (1 == rowsDeleted) {
                    DLog.logf("Removed entry for asin: %s, from DRM database (DrmOwnerTable)", asin);
                } else if (0 == rowsDeleted) {
                    DLog.logf("No record found for asin: %s, in DRM database (DrmOwnerTable)", asin);
                } else {
                    DLog.errorf("Dropping record for asin: %s from DRM database (DrmOwnerTable): SQLiteDatabase.delete() returned %s", asin, rowsDeleted);
                }
                isDeleted = (1 == rowsDeleted);
            } catch (final SQLiteException e) {
                DLog.exception(e, "Removing a DRM owner record for asin: %s", asin);
                isDeleted = false;
            }
        }
        return isDeleted;
    }

    /**
     * Returns a fresh mutable HashSet of owner ids for the asin, empty when none are stored or the
     * read fails. forgetLicense removes entries from the returned set, so it must stay mutable.
     */
    @Override
    public Set<String> getAllOwnersForAsin(@Nonnull final String asin) {
        final Set<String> ownerList = new HashSet<String>();
        Cursor cursor = null;
        try {
            final SQLiteDatabase db = mDBOpenHelperSupplier.get().getReadableDatabase();
            // Query for the record
            cursor = db.query(/* table name */ "drm_owner_table",
                    OWNER_TABLE_COLUMNS,
                    "asin=?",
                    new String[] {asin},
                    /* group by */ null,
                    /* having */ null,
                    /* order by */ null);

            if (0 == cursor.getCount()) {
                DLog.logf("No owners found for asin %s.", asin);
                return ownerList;
            }

            while (cursor.moveToNext()) {
                ownerList.add(cursor.getString(cursor.getColumnIndex("owner_id")));
            }

            return ownerList;
        } catch (final SQLiteException e) {
            DLog.exception(e, "Could not open readable database");
            return ownerList;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Counts license rows only, not owner rows; a database error returns 0, the same as an empty
     * table.
     */
    @Override
    public long getRecordCount() {
        long result = 0;
        try {
            result = DatabaseUtils.queryNumEntries(
                    mDBOpenHelperSupplier.get().getReadableDatabase(), "drm_table");
        } catch (final SQLiteException e) {
            DLog.exception(e, "Reading the DRM license record count");
        }
        return result;
    }

    /**
     * Returns the asin's record when exactly one row matches, otherwise null: for no row, for
     * several rows (logged as an error) and for a database error. recordOwner, forgetLicense,
     * removeLicense and getLicenseRights all treat null as no license. A null or empty asin throws
     * IllegalArgumentException.
     */
    @Override
    public DrmContentRecord getLicenseRecord(final String asin) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(asin), "Bad ASIN argument");

        Cursor cursor = null;
        try {
            final SQLiteDatabase db = mDBOpenHelperSupplier.get().getReadableDatabase();

            // Query for the record
            cursor = db.query(/* table name */ "drm_table",
                    CONTENT_TABLE_COLUMNS,
                    "asin=?",
                    new String[] {asin},
                    /* group by */ null,
                    /* having */ null,
                    /* order by */ null);

            final int resultCount = cursor.getCount();
            if (1 == resultCount) {
                // A fresh cursor sits before the first row; this step puts it on the single result
                // so createRecordFromCursor can read it.
                cursor.moveToNext();
                return createRecordFromCursor(cursor);
            } else if (0 == resultCount) {
                DLog.devf("No record found for %s in DRM database", asin);
            } else {
                DLog.errorf("DRM database query returned %s results (expected 0 or 1)", resultCount);
            }
        } catch (final SQLiteException e) {
            DLog.exception(e, "Reading the DRM license record for ", asin);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Lists every license row in the order the query returns them. A database error is logged and
     * any records read before it are still returned.
     */
    @Override
    public List<DrmContentRecord> getAllRecords() {
        final List<DrmContentRecord> records = new LinkedList<DrmContentRecord>();

        Cursor cursor = null;
        try {
            final SQLiteDatabase db = mDBOpenHelperSupplier.get().getReadableDatabase();

            // Get all the records
            cursor = db.query(/* table name */ "drm_table",
                    CONTENT_TABLE_COLUMNS,
                    /* selection */ null,
                    /* selection args*/ null,
                    /* group by */ null,
                    /* having */ null,
                    /* order by */ null);

            if (0 == cursor.getCount()) {
                DLog.dev("Content registry is empty");
            } else {
                while (cursor.moveToNext()) {
                    records.add(createRecordFromCursor(cursor));
                }
            }
        } catch (final SQLiteException e) {
            DLog.exception(e, "Reading all DRM license records");
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return records;
    }

    /**
     * Null when getLicenseRecord finds no single row or hits an error; a null or empty asin throws
     * there.
     */
    @Override
    public DrmContentRights getLicenseRights(final String asin) {
        final DrmContentRecord record = getLicenseRecord(asin);
        return (null == record) ? null : record.getRights();
    }

    /**
     * Reads drm_id for the asin through getStringValue with a null default, so null means no row,
     * several rows or a read error; a null or empty asin throws IllegalArgumentException.
     */
    @Override
    public String getDrmAssetIdentifier(final String asin) {
        final String drmAssetId = getStringValue("asin", asin, "drm_id", null);
        if (null != drmAssetId) {
            DLog.devf("Found DrmAssetId for ASIN %s in database", asin);
        }
        return drmAssetId;
    }

    /**
     * Asins of all license rows, whether or not they have owners; empty on an empty table or a
     * read error.
     */
    @Override
    public Set<String> getRegisteredASINs() {
        final Set<String> asinList = new HashSet<String>();
        Cursor cursor = null;
        try {
            final SQLiteDatabase db = mDBOpenHelperSupplier.get().getReadableDatabase();

            // Query for the asins
            cursor = db.query(/* table name */ "drm_table",
                    new String[] {"asin"},
                    /* selection */ null,
                    /* selection args*/ null,
                    /* group by */ null,
                    /* having */ null,
                    /* order by */ null);

            if (0 == cursor.getCount()) {
                DLog.log("Content registry is empty.");
                return asinList;
            }

            while (cursor.moveToNext()) {
                asinList.add(cursor.getString(cursor.getColumnIndex("asin")));
            }

            return asinList;
        } catch (final SQLiteException e) {
            DLog.exception(e, "Could not open readable database");
            return asinList;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Owner ids across every asin, each once since the set merges repeats; empty on an empty table
     * or a read error.
     */
    @Override
    public Set<String> getAllOwners() {
        final Set<String> ownerList = new HashSet<String>();
        Cursor cursor = null;
        try {
            final SQLiteDatabase db = mDBOpenHelperSupplier.get().getReadableDatabase();

            // Query for the owners
            cursor = db.query(/* table name */ "drm_owner_table",
                    new String[] {"owner_id"},
                    /* selection */ null,
                    /* selection args*/ null,
                    /* group by */ null,
                    /* having */ null,
                    /* order by */ null);

            if (0 == cursor.getCount()) {
                DLog.log("Owner Table is empty.");
                return ownerList;
            }

            while (cursor.moveToNext()) {
                ownerList.add(cursor.getString(cursor.getColumnIndex("owner_id")));
            }
            return ownerList;
        } catch (final SQLiteException e) {
            DLog.exception(e, "Could not open readable database");
            return ownerList;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Deletes license rows that are not ETERNAL and whose expiry, in epoch seconds, is earlier
     * than now; both values are written into the clause as literals. Example: at 1700 seconds past
     * the epoch, a non-eternal row with expiry 1699 is deleted, one with 1700 stays, and an
     * ETERNAL row stays whatever its expiry. Owner rows for deleted asins are not touched.
     */
    @Override
    public void removeExpiredEntries() {
        DLog.log("Removing expired license records from the DRM content registry");

        // Expiry is stored in seconds, so the millisecond clock is converted before the
        // comparison.
        final String currentTimeSeconds = String.valueOf(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
        final String whereClause = String.format("%s != '%s' AND %s < %s",
                "type", DrmContentRights.LicenseType.ETERNAL.toString(),
                "expiry", currentTimeSeconds);
        try {
            final SQLiteDatabase db = mDBOpenHelperSupplier.get().getWritableDatabase();

            final int deletedCount = db.delete("drm_table", whereClause, null);
            if (0 != deletedCount) {
                DLog.logf("Removed %s expired license record[s] from the DRM content registry", deletedCount);
            }
        } catch (final SQLiteException e) {
            DLog.exception(e, "Could not open writable database");
        }
    }

    /**
     * Clears both tables; if the first delete throws, the owner table keeps its rows and only the
     * error is logged.
     */
    @Override
    public void removeAllEntries() {
        DLog.log("Removing all license records from the DRM content registry");

        try {
            final SQLiteDatabase db = mDBOpenHelperSupplier.get().getWritableDatabase();

            // A where clause of "1" matches every row and makes delete report how many rows it
            // removed, which the logs below use.
            final int contentRecordsDeleted = db.delete("drm_table", "1", null);
            final int ownerRecordsDeleted = db.delete("drm_owner_table", "1", null);
            if (0 != contentRecordsDeleted) {
                DLog.logf("Removed %s license record[s] from DRM content registry",
                        contentRecordsDeleted);
            }
            if (0 != ownerRecordsDeleted) {
                DLog.logf("Removed %s owner record[s] from DRM content registry",
                        ownerRecordsDeleted);
            }
        } catch (final SQLiteException e) {
            DLog.exception(e, "Could not open writable database");
        }
    }

    /**
     * Deletes every owner row for the id across all asins; license rows stay even when this leaves
     * an asin with no owner. A null id throws NullPointerException.
     */
    @Override
    public void removeOwnerEntries(@Nonnull final String ownerId) {
        Preconditions.checkNotNull(ownerId, "ownerId");
        final String whereClause = String.format("%s = ?", "owner_id");

        try {
            final SQLiteDatabase db = mDBOpenHelperSupplier.get().getWritableDatabase();
            final int deletedCount = db.delete("drm_owner_table", whereClause,
                    new String[] {ownerId});
            DLog.logf("Removed %s record[s] from DrmOwnerTable", deletedCount);
        } catch (final SQLiteException e) {
            DLog.exception(e, "Could not open writable database");
        }
    }

    /**
     * Deletes the license rows for all listed asins in one statement; each asin is escaped and
     * quoted by sqlEscapeString before being joined. Example: [a, b] yields asin IN ('a', 'b'). An
     * empty list returns before opening the database, owner rows are left in place, and a null
     * list throws NullPointerException.
     */
    @Override
    public void removeLicenseRecords(@Nonnull final ImmutableList<String> asinsToBeDeleted) {
        Preconditions.checkNotNull(asinsToBeDeleted, "asinsToBeDeleted");

        if (!asinsToBeDeleted.isEmpty()) {
            DLog.log("Removing license records for asins %s from DrmContentTable", asinsToBeDeleted);

            try {
                final SQLiteDatabase db = mDBOpenHelperSupplier.get().getWritableDatabase();

                // Quote each ASIN as an SQL string literal
                final List<String> quotedAsins = new LinkedList<String>();
                for (final String asin : asinsToBeDeleted) {
                    quotedAsins.add(DatabaseUtils.sqlEscapeString(asin));
                }
                final String whereClause = String.format("%s IN (%s)",
                        "asin", TextUtils.join(", ", quotedAsins));
                db.delete("drm_table", whereClause, null);
            } catch (final SQLiteException e) {
                DLog.exception(e, "Could not open writable database");
            }
        }
    }

    /**
     * Returns identifiers for asins whose owner rows all belong to the customer. The subquery
     * gathers asins that have any other owner; the outer query keeps owner rows whose asin is not
     * among them. Example: rows (x, C), (y, C) and (y, D) give only x for customer C. Those asins
     * are then looked up in drm_table, so one without a license row is dropped. A null customer id
     * throws NullPointerException.
     */
    @Override
    public ImmutableList<PlayReadyContentIdentifier> getContentExclusivelyLicensedBy(@Nonnull final String customerId) {
        Preconditions.checkNotNull(customerId, "CustomerId");

        // Only the customer id is bound as an argument; table and column names are fixed strings
        // formatted into the query.
        final String rawQuery = String.format("SELECT %s FROM %s WHERE %s NOT IN (SELECT %s FROM %s WHERE %s != ?)",
                "asin", "drm_owner_table", "asin",
                "asin", "drm_owner_table", "owner_id");

        final ImmutableList.Builder<String> exclusiveAsinListBuilder = ImmutableList.builder();
        Cursor cursor = null;
        try {
            final SQLiteDatabase db = mDBOpenHelperSupplier.get().getWritableDatabase();

            cursor = db.rawQuery(rawQuery, new String[] { customerId });

            while (cursor.moveToNext()) {
                exclusiveAsinListBuilder.add(cursor.getString(cursor.getColumnIndex("asin")));
            }
        } catch (final SQLiteException e) {
            DLog.exception(e, "Could not open writable database");
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        final ImmutableList<String> asinList = exclusiveAsinListBuilder.build();
        return getPlayreadyContentIdentifierList(asinList);
    }

    /**
     * Fetches drm_id for all asins with one IN query on drm_table and pairs each row's asin and
     * drm_id into an identifier. Asins with no license row produce nothing, output order follows
     * the query rather than the input, and an empty input returns an empty list without opening
     * the database.
     */
    private ImmutableList<PlayReadyContentIdentifier> getPlayreadyContentIdentifierList(final ImmutableList<String> asinList) {

        final ImmutableList.Builder<PlayReadyContentIdentifier> contentIdListBuilder = ImmutableList.builder();

        if (!asinList.isEmpty()) {
            Cursor cursor = null;
            try {
                final SQLiteDatabase db = mDBOpenHelperSupplier.get().getWritableDatabase();

                // Quote each ASIN as an SQL string literal
                final List<String> quotedAsins = new LinkedList<String>();
                for (final String asinToQuery : asinList) {
                    quotedAsins.add(DatabaseUtils.sqlEscapeString(asinToQuery));
                }
                final String whereClause = String.format("%s IN (%s)",
                        "asin", TextUtils.join(", ", quotedAsins));

                // Query for the record
                cursor = db.query(/* table name */ "drm_table",
                        new String[] {"drm_id", "asin"},
                        whereClause,
                        /* selection args*/ null,
                        /* group by */ null,
                        /* having */ null,
                        /* order by */ null);

                while (cursor.moveToNext()) {
                    final String drmAssetId = cursor.getString(cursor.getColumnIndex("drm_id"));
                    final String asin = cursor.getString(cursor.getColumnIndex("asin"));

                    contentIdListBuilder.add(PlayReadyContentIdentifier.createUsingAsinAndDrmAssetId(asin, drmAssetId));
                }
            } catch (final SQLiteException e) {
                DLog.exception(e, "Could not open writable database");
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        }
        return contentIdListBuilder.build();
    }

    /**
     * Reads the row the cursor is on by column name, so callers must have moved onto a row and
     * selected all five license columns; the license type is passed on as its stored string.
     */
    private DrmContentRecord createRecordFromCursor(Cursor cursor) {
        final String asin = cursor.getString(cursor.getColumnIndex("asin"));
        final String drmAssetId = cursor.getString(cursor.getColumnIndex("drm_id"));
        final String licenseType = cursor.getString(cursor.getColumnIndex("type"));
        final long expiryTimeInSeconds = cursor.getLong(cursor.getColumnIndex("expiry"));
        final long viewingHours = cursor.getLong(cursor.getColumnIndex("view_hours"));
        return new DrmContentRecord(asin, drmAssetId, licenseType, expiryTimeInSeconds, viewingHours);
    }

    /*
     * The remaining methods are all private convenience methods to make it easier to write the
     * public methods above. Each method needs the same preamble and error handling, so this is
     * encapsulated in a single private one.
     */
    private int getIntegerValue(final String keyName, final String keyValue,
            final String desiredColumn, final int defaultValue) {
        // Rejects a null or empty key value with IllegalArgumentException, then reads the column
        // as an int through getGenericValue; the default comes back when no single row matches.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(keyValue),
                "Bad %s argument: \"%s\"", keyName, keyValue);
        return this.<Integer>getGenericValue(keyName, keyValue, desiredColumn, defaultValue,
                new Extractor<Integer>() {
                    @Override
                    public Integer get(final Cursor cursor, final int columnIndex) {
                        return cursor.getInt(columnIndex);
                    }
                }).intValue();
    }

    private String getStringValue(final String keyName, final String keyValue,
            final String desiredColumn, final String defaultValue) {
        // Same as getIntegerValue but for text; a null default makes the result null for no row,
        // several rows or a read error.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(keyValue),
                "Bad %s argument: \"%s\"", keyName, keyValue);
        return this.<String>getGenericValue(keyName, keyValue, desiredColumn, defaultValue,
                new Extractor<String>() {
                    @Override
                    public String get(final Cursor cursor, final int columnIndex) {
                        return cursor.getString(columnIndex);
                    }
        });
    }

    /**
     * keyName is concatenated into the selection as a column name and must name a drm_table
     * column; only keyValue is bound as an argument. The extractor runs only when exactly one row
     * matches; otherwise, and on a database error, the default is returned, with several rows
     * logged as an error.
     */
    private <T> T getGenericValue(final String keyName, final String keyValue,
            final String desiredColumn, final T defaultValue, final Extractor<T> ex) {
        T returnValue = defaultValue;
        Cursor cursor = null;

        try {
            final SQLiteDatabase db = mDBOpenHelperSupplier.get().getReadableDatabase();

            // Query for the value
            cursor = db.query(/* table name */ "drm_table",
                    new String[] {desiredColumn},
                    keyName + "=?",
                    new String[] {keyValue},
                    /* group by */ null,
                    /* having */ null,
                    /* order by */ null);

            // Looked up once and handed to the extractor so each typed reader need not find the
            // column itself.
            final int columnIndex = cursor.getColumnIndex(desiredColumn);
            final int resultCount = cursor.getCount();
            if (1 == resultCount) {
                cursor.moveToNext();
                returnValue = ex.get(cursor, columnIndex);
            } else if (0 == resultCount) {
                // The default return value will be used
            } else {
                DLog.errorf("DRM database query for \"%s=%s\" returned %s results (expected 0 or 1)",
                        keyName, keyValue, resultCount);
            }
        } catch (final SQLiteException e) {
            DLog.exception(e, "Could not open readable database");
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return returnValue;
    }

    /**
     * A null asin, asset id or rights throws NullPointerException; the license type is stored
     * under its DB name, and expiry and viewing hours come straight from the rights.
     */
    private static ContentValues getContentValuesForDrmTable(final String asin,
            final String drmAssetId, final DrmContentRights drmRights) {
        Preconditions.checkNotNull(asin, "asin");
        Preconditions.checkNotNull(drmAssetId, "drmAssetId");
        Preconditions.checkNotNull(drmRights, "drmRights");

        final ContentValues contentValues = new ContentValues();
        contentValues.put("asin", asin);
        contentValues.put("drm_id", drmAssetId);
        contentValues.put("type", drmRights.getLicenseType().getDBName());
        contentValues.put("expiry", drmRights.getExpiryTimeInSeconds());
        contentValues.put("view_hours", drmRights.getViewingHours());

        return contentValues;
    }

    /**
     * Row for drm_owner_table; a null asin or owner id throws NullPointerException.
     */
    private ContentValues getContentValuesForOwnerTable(final String asin, final String ownerId) {
        Preconditions.checkNotNull(asin, "asin");
        Preconditions.checkNotNull(ownerId, "ownerId");

        final ContentValues contentValues = new ContentValues();
        contentValues.put("asin", asin);
        contentValues.put("owner_id", ownerId);
        return contentValues;
    }

    /**
     * Reads one typed value from the cursor's current row at a given column, letting
     * getGenericValue share its query and error handling across value types.
     */
    private interface Extractor<T> {
        T get(Cursor cursor, int columnIndex);
    }
}
