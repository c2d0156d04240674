package com.amazon.avod.provider.module.impl;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.amazon.avod.client.activity.HomeScreenActivity;
import com.amazon.avod.provider.module.ModuleImpl;
import com.amazon.avod.provider.request.QueryRequest;
import com.amazon.avod.sdk.intent.IntentBuilder;
import com.amazon.avod.sdk.intent.IntentColumn;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * ContentProvider module for various types of intents.  The projection of a query names the
 * {@link IntentColumn}s to build; each requested column is built from the query URI and returned
 * as a single row.  For example, given the path "item" and a sample item asin, one might execute
 * a query such as this:
 *
 * <pre>
 * Cursor results = getContentResolver().query(
 *     Uri.parse("content://com.amazon.avod.intent/item/<asin>?refMarker=<refMarker>"),
 *     { "showDetailPage" });
 * </pre>
 *
 * <p>The following items should be noted:</p>
 *
 * <ol>
 *   <li>Each built intent is converted to a String using {@link Intent#toUri(int)}.  Upon
 *       retrieving one of those intent URIs from a cursor using {@link Cursor#getString(int)},
 *       the intent must be re-created using {@link Intent#parseUri(String, int)} to perform the
 *       requested action.</li>
 *   <li>The "refMarker" query parameter of the URI, if any, is added to every built intent as an
 *       extra of the same name.</li>
 *   <li>If any requested column is unknown, the query returns null.</li>
 * </ol>
 */
public abstract class IntentModule extends ModuleImpl {

    /**
     * Uri authority that this provider is available on.
     */
    public static final String AUTHORITY_URI = "content://com.amazon.avod.intent";
    /**
     * This is null until initialize() runs. query() rejects calls made before then.
     */
    private Context mContext;

    protected abstract IntentColumn[] getIntentColumns();


    /**
     * IntentBuilder which builds intents for the home screen.
     */
    public static final IntentBuilder HOME_INTENT_BUILDER = new IntentBuilder() {
        @Override
        public Intent build(final Context context, final Uri itemUri) {
            // The item URI is ignored, so every query for this column gets the same home-screen
            // intent.
            final Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClass(context, HomeScreenActivity.class);
            return intent;
        }
    };

    /**
     * Initialize this ModuleImpl. The specified {@code Context} will be used when constructing
     * intents.
     */
    public void initialize(@Nonnull final Context context) {
        // This must run before query(), or query() throws IllegalStateException.
        this.mContext = Preconditions.checkNotNull(context);
    }

    /**
     * Retrieves the IntentColumn related to the specified column name.
     *
     * @param   columnName the column to retrieve the IntentColumn for.
     * @return The IntentColumn or null if unsuccessful.
     */
    private IntentColumn getIntentColumnFromName(final String columnName) {
        // This is a linear search. If two columns share a name, the first in getIntentColumns()
        // order wins.
        IntentColumn found = null;
        try {
            final List<IntentColumn> list = Arrays.asList(getIntentColumns());
            found = Iterables.find(list, new Predicate<IntentColumn>() {
               public boolean apply(final IntentColumn value) {
                   return value.columnName().equals(columnName);
               }
            });
        } catch (final NoSuchElementException e) {
            // Iterables.find throws when nothing matches. That case becomes null so query() can
            // reject the column.
            found = null;
        }

        return found;
    }

    @Override
    public Cursor query(@Nullable final QueryRequest queryRequest) {
        Preconditions.checkState(mContext != null, "initialize() must be called first");

        // A null request or a request without a URI yields a null cursor, not an empty one.
        final Uri uri = (queryRequest == null) ? null : queryRequest.getUri();
        if (uri != null) {
            DLog.logf("Request to IntentProvider: %s", uri);
        } else {
            DLog.warn("Invalid request made - null or missing uri");
            return null;
        }

        final MatrixCursor result = new MatrixCursor(queryRequest.getProjection());

        // There is only one row. Values are added in projection order so each lines up with its
        // column.
        final MatrixCursor.RowBuilder builder = result.newRow();
        for (final String columnName : queryRequest.getProjection()) {
            final IntentColumn intentColumn = getIntentColumnFromName(columnName);
            if (intentColumn == null) {
                DLog.warnf("Invalid column requested from IntentProvider: %s", columnName);
                // One unknown column discards the whole result, including intents already built.
                return null;
            }

            final Intent intent = intentColumn.build(mContext, uri);
            // Every intent gets this extra. When the parameter is absent, the extra is stored as
            // null.
            final String refMarker = uri.getQueryParameter("refMarker");
            intent.putExtra("refMarker", refMarker);
            // Flags 0 produce a string that callers must turn back into an intent with
            // Intent.parseUri.
            builder.add(intent.toUri(0));
        }

        return result;
    }
}
