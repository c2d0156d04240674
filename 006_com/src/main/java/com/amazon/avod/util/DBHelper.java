/*
 * Serves the title table through a content provider. URIs are matched either as the titles path
 * (the whole table) or as titles/<number> (one row by _id), then run against the database from
 * mDBOpenHelperSupplier, with a change notification sent through the ContentResolver.
 * postInjectionInitializeInBackground builds that supplier from the injected factory, so every
 * method except getTypeAfterInject needs that hook to have run first. Single inserts, bulk inserts
 * and updates pass image_url through PlaceHolderUrlGenerator before writing, and inserts replace
 * any conflicting row. applyBatchAfterInject and bulkInsertAfterInject each run their rows inside
 * one database transaction.
 */
package com.amazon.avod.util;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.amazon.avod.db.ADatabaseInstance;
import com.amazon.avod.db.ASINTable;
import com.amazon.avod.db.DBOpenHelperFactory;
import com.amazon.avod.db.DBOpenHelperSupplier;
import com.amazon.avod.db.DBPrimary;
import com.amazon.avod.provider.BaseContentProvider;
import com.amazon.avod.provider.thumbnails.PlaceHolderUrlGenerator;

import java.util.ArrayList;
import java.util.Arrays;

import javax.inject.Inject;

public class DBHelper extends BaseContentProvider {
    /**
     * Maps the two accepted URI shapes to TITLES or TITLE_ID; anything else matches as NO_MATCH,
     * which delete, getType, query and update check with Assertions.validate before using the
     * type.
     */
    private static UriMatcher uriMatcher;

    public static final String PROVIDER_NAME = "com.amazon.avod.title";
    public static final Uri CONTENT_URI = Uri.parse("content://" + PROVIDER_NAME
            + "/titles");

    private static final int TITLES = 1;
    private static final int TITLE_ID = 2;

    static {
        uriMatcher = null;

        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(PROVIDER_NAME, "titles", TITLES);
        // A '#' segment matches only digits, so titles/42 gives TITLE_ID while titles/abc gives
        // NO_MATCH.
        uriMatcher.addURI(PROVIDER_NAME, "titles/#", TITLE_ID);
    }

    /**
     * Supplies the table name for every statement; it is obtained once per provider instance.
     */
    ASINTable asinTable = ASINTable.getInstance();

    @Inject
    DBOpenHelperFactory mDBOpenHelperFactory;

    /**
     * Stays null until postInjectionInitializeInBackground runs; the data methods call get() on it
     * each time they need a database.
     */
    private DBOpenHelperSupplier mDBOpenHelperSupplier;

    @Override
    public int deleteAfterInject(Uri uri, String selection, String[] selectionArgs) {
        DLog.devf("URI=%s, selection=%s, selectionArgs=%s", uri, selection,
                Arrays.toString(selectionArgs));

        SQLiteDatabase db = mDBOpenHelperSupplier.get().getWritableDatabase();
        int uriType = uriMatcher.match(uri);
        int count = 0;

        Assertions.validate(TITLES == uriType || TITLE_ID == uriType, "Unknown URI ", uri);

        if (TITLES == uriType) {
            count = db.delete(asinTable.getTableName(), selection, selectionArgs);
        } else {
            // For a URI ending in titles/42 the path segments are [titles, 42], so index 1 is the
            // row id and the where clause becomes _id=42. Any caller selection is ANDed on in
            // parentheses, so OR terms inside it apply only within that row.
            String id = uri.getPathSegments().get(1);
            String where = "_id=" + id;

            if (!TextUtils.isEmpty(selection)) {
                where += " and (" + selection + ")";
            }
            count = db.delete(asinTable.getTableName(), where, selectionArgs);
        }

        // Observers of the requested URI are notified even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    @Override
    public String getTypeAfterInject(Uri uri) {
        int uriType = uriMatcher.match(uri);
        String type = null;

        Assertions.validate(TITLES == uriType || TITLE_ID == uriType, "Unknown URI ", uri);

        if (TITLES == uriType) {
            type = "vnd.android.cursor.dir/vnd.amazon.title";
        } else {
            type = "vnd.android.cursor.item/vnd.amazon.title";
        }

        return type;
    }
    
    @Override
    public Uri insertAfterInject(Uri uri, ContentValues contentValues) throws SQLException {
        DLog.devf("URI=%s, contentValues=%s", uri, contentValues);

        // The asin key is required here, whereas bulkInsertAfterInject skips rows that lack it.
        Assertions.validate(contentValues.containsKey("asin"),
                "Values must contain an ASIN");
        DLog.dev("do insert: ", contentValues.getAsString("asin"));
        contentValues.put("image_url",
                PlaceHolderUrlGenerator.populateAnEmptyImageUrl(contentValues
                        .getAsString("image_url")));

        SQLiteDatabase db = mDBOpenHelperSupplier.get().getWritableDatabase();
        // CONFLICT_REPLACE deletes any row that conflicts on a unique constraint and inserts the
        // new one, so inserting an existing title again refreshes it instead of failing; the empty
        // string goes in as the nullColumnHack.
        long rowID = db.insertWithOnConflict(asinTable.getTableName(), "", contentValues,
                SQLiteDatabase.CONFLICT_REPLACE);

        /**
         * If record is added successfully
         */
        if (rowID > 0) {
            // Observers are notified on the new row's URI, e.g. CONTENT_URI/17 for row 17, while
            // the caller's own URI is what gets returned.
            Uri newuri = ContentUris.withAppendedId(CONTENT_URI, rowID);
            getContext().getContentResolver().notifyChange(newuri, null);
            return uri;
        }

        // insertWithOnConflict returns -1 on failure, and that case ends here as an SQLException.
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public int bulkInsertAfterInject(Uri uri, ContentValues[] valuesArray) {
        DLog.dev("Performing batch insert.  Insert count: ", Integer.valueOf(valuesArray.length));

        int successfulInsertCount = 0;
        SQLiteDatabase db = mDBOpenHelperSupplier.get().getWritableDatabase();

        try {
            // One transaction covers every row, so the inserts are committed together when
            // endTransaction runs after setTransactionSuccessful.
            db.beginTransaction();
            for (int i = 0; i < valuesArray.length; i++) {
                ContentValues values = valuesArray[i];
                // Null entries and entries without asin are skipped and not counted; e.g. three
                // values, one missing asin and one whose insert returns -1, give a result of 1.
                if (null != values && values.containsKey("asin")) {
                    try {
                        values.put("image_url",
                                PlaceHolderUrlGenerator.populateAnEmptyImageUrl(values
                                        .getAsString("image_url")));
                        long rowID = db.insertWithOnConflict(asinTable.getTableName(), "", values,
                                SQLiteDatabase.CONFLICT_REPLACE);
                        if (rowID > 0) {
                            successfulInsertCount++;
                        } else {
                            DLog.warnf("Failed to insert value for ASIN %s (%s)",
                                    values.get("asin"),
                                    values.get("contenttype"));
                        }
                    } catch (SQLException e) {
                        // A failing row is only logged and the loop continues, so one bad row does
                        // not end the rest of the batch.
                        DLog.warn(e);
                    }
                }
            }
            db.setTransactionSuccessful();
            getContext().getContentResolver().notifyChange(uri, null);

            DLog.dev("Successful insert count: ", Integer.valueOf(successfulInsertCount));
        } catch (SQLException e) {
            // An SQLException escaping the loop skips setTransactionSuccessful and the
            // notification, so endTransaction rolls the batch back.
            DLog.warn(e);
        } finally {
            db.endTransaction();
        }

        return successfulInsertCount;
    }

    /**
     * Called in a background thread during content provider system's initialization
     */
    @Override
    public void postInjectionInitializeInBackground() {
        super.postInjectionInitializeInBackground();
        // Every data method dereferences mDBOpenHelperSupplier, so this assignment must happen
        // before any of them runs; the superclass initialization runs first.
        mDBOpenHelperSupplier = new DBOpenHelperSupplier(mDBOpenHelperFactory,
                new DBPrimary(ADatabaseInstance.NO_USER_ID));
    }

    @Override
    public Cursor queryAfterInject(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        DLog.devf("URI=%s, projection=%s, selection=%s, selectionArgs=%s, sortOrder=%s", uri,
                Arrays.toString(projection), selection, Arrays.toString(selectionArgs), sortOrder);

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables(asinTable.getTableName());

        int uriType = uriMatcher.match(uri);

        Assertions.validate(TITLES == uriType || TITLE_ID == uriType, "Unknown URI ", uri);

        if (TITLE_ID == uriType) {
            // For a TITLE_ID URI the row filter goes into the builder's WHERE, and the query call
            // ANDs the caller's selection onto it.
            queryBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
        }

        SQLiteDatabase db = mDBOpenHelperSupplier.get().getWritableDatabase();

        Cursor c = queryBuilder.query(db, projection, selection, selectionArgs, null, null,
                sortOrder);

        // Ties the cursor to the requested URI, so the notifyChange calls in the write methods
        // reach cursors opened on that URI.
        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    /**
     * Queries the title table directly, without going through a content URI.
     */
    public Cursor queryAfterInject(String[] projection, String selection, String[] selectionArgs,
            String groupBy, String having, String sortOrder, String limit) {

        DLog.devf("projection=%s, selection=%s, selectionArgs=%s,"
                + " groupBy=%s, having=%s, sortOrder=%s, limit=%s", Arrays.toString(projection),
                selection, Arrays.toString(selectionArgs), groupBy, having, sortOrder, limit);

        // Unlike the URI form, this does no URI matching and sets no notification URI; groupBy,
        // having and limit go straight to SQLiteDatabase.query.
        SQLiteDatabase db = mDBOpenHelperSupplier.get().getWritableDatabase();

        return db.query(asinTable.getTableName(), projection, selection, selectionArgs, groupBy,
                having, sortOrder, limit);
    }

    @Override
    public int updateAfterInject(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        DLog.devf("URI=%s, values=%s, selection=%s, selectionArgs=%s", uri, values, selection,
                Arrays.toString(selectionArgs));

        SQLiteDatabase db = mDBOpenHelperSupplier.get().getWritableDatabase();

        int uriType = uriMatcher.match(uri);
        int count = 0;

        Assertions.validate(TITLES == uriType || TITLE_ID == uriType, "Unknown URI ", uri);

        // image_url is rewritten only when the caller supplies it, so updates that leave that
        // column out never change it.
        if (values.containsKey("image_url")) {
            values.put("image_url",
                    PlaceHolderUrlGenerator.populateAnEmptyImageUrl(values
                            .getAsString("image_url")));
        }

        if (TITLES == uriType) {
            count = db.update(asinTable.getTableName(), values, selection, selectionArgs);
        } else {
            String id = uri.getPathSegments().get(1);
            String where = "_id=" + id;

            if (!TextUtils.isEmpty(selection)) {
                where += " and (" + selection + ")";
            }

            count = db.update(asinTable.getTableName(), values, where, selectionArgs);
        }

        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    /**
     * Apply a batch set of operations on the database. If a failure occurs
     * during the transaction, all data will be rolled back.
     */
    @Override
    public ContentProviderResult[] applyBatchAfterInject(ArrayList<ContentProviderOperation> operations) {

        // An operation that throws OperationApplicationException is logged, the transaction is
        // rolled back and an empty array of results is returned.
        DLog.dev("Performing batch operation, number of operations=", Integer.valueOf(operations.size()));
        int operationsCompleteCount = 0;
        // Sized to the operation count; each operation can read earlier results through the
        // back-reference count operationsCompleteCount.
        ContentProviderResult[] results = new ContentProviderResult[operations.size()];

        SQLiteDatabase db = mDBOpenHelperSupplier.get().getWritableDatabase();
        try {
            // Set a transaction so we can roll back on failure
            db.beginTransaction();

            for (ContentProviderOperation operation : operations) {
                try {
                    // operation.apply calls back into this provider, so those nested writes happen
                    // between beginTransaction and endTransaction.
                    results[operationsCompleteCount] = operation.apply(this, results,
                            operationsCompleteCount);
                    operationsCompleteCount++;
                } catch (OperationApplicationException e) {
                    DLog.warn(e);
                    return new ContentProviderResult[0];
                }
            }

            db.setTransactionSuccessful();

            DLog.devf("Batch operation complete. Successfully executed %d operations",
                    Integer.valueOf(operationsCompleteCount));
        } catch (SQLException e) {
            // An SQLException skips setTransactionSuccessful, so endTransaction rolls back, yet
            // the partly filled results array is still returned with null slots for operations not
            // reached.
            DLog.warn(e);
        } finally {
            db.endTransaction();
        }

        return results;
    }
}
