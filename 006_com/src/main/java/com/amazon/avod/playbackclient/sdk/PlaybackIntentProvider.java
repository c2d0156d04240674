package com.amazon.avod.playbackclient.sdk;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.amazon.avod.provider.mapper.UriMapper;
import com.amazon.avod.sdk.intent.IntentColumn;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

import javax.annotation.Nonnull;

/**
 * A {@link android.content.ContentProvider} that provides
 * {@link Intent}s for use with the Playback SDK.
 *
 * Clients of this class should use a URI in the format of:
 * content://[AUTHORITY]/[PATH]/[PLACEHOLDER]/.
 *
 * Supported paths are: item/*.
 *
 * The column names that correspond to values for this provider can be found
 * in {@link PlaybackIntentBuilder.PlaybackIntentColumn} or
 * {@link PlaybackIntentBuilder.WhisperCachingIntentColumn}.
 */
public class PlaybackIntentProvider extends ContentProvider {

    private final PlaybackIntentBuilder mPlaybackIntentBuilder;
    public static final String AUTHORITY = "com.amazon.avod.intent";
    private static final UriMapper<String> TYPE_MAPPER =
            UriMapper.make(String.class)
                    .add(PlaybackIntentProvider.AUTHORITY, PlaybackIntentBuilder.PATH,
                            Type.ITEM_CONTENT).build();

    public PlaybackIntentProvider() {
        this(new PlaybackIntentBuilder());
    }

    @VisibleForTesting
    PlaybackIntentProvider(@Nonnull final PlaybackIntentBuilder playbackIntentBuilder) {
        mPlaybackIntentBuilder = Preconditions.checkNotNull(
                playbackIntentBuilder, "PlaybackIntentBuilder");
    }

    @Override
    public String getType(final Uri uri) {
        return TYPE_MAPPER.get(uri);
    }

    @Override
    public boolean onCreate() {
        // No initialization required
        return true;
    }

    @Override
    public Cursor query(final Uri uri,
                        final String[] projection,
                        final String selection,
                        final String[] selectionArgs,
                        final String sortOrder) {
        DLog.logf("Request to PlaybackIntentProvider: [uri=%s, projection=%s]",
                uri, Arrays.toString(projection));

        // Check if the Uri is valid.
        if (null != uri) {
            // The result has exactly one row. Each requested column holds one serialized intent,
            // in projection order.
            final MatrixCursor result = new MatrixCursor(projection);
            final MatrixCursor.RowBuilder builder = result.newRow();

            for (final String columnName : projection) {
                final IntentColumn intentColumn = getIntentColumnFromName(columnName);
                if (intentColumn == null) {
                    DLog.warnf("Invalid column requested from PlaybackIntentProvider: %s",
                            columnName);
                    // A single unknown column discards the whole result, even when the other
                    // columns were valid.
                    return null;
                } else {
                    // The application context is passed rather than the provider's context.
                    final Intent intent = intentColumn.build(getContext().getApplicationContext(), uri);

                    // The ref marker extra is always added, even when the URI has none.
                    final String refMarker = uri.getQueryParameter("refMarker");
                    intent.putExtra("refMarker", refMarker);
                    // toUri(0) flattens the intent, extras included, into one string cell. Clients
                    // rebuild it with Intent.parseUri.
                    builder.add(intent.toUri(0));
                }
            }
            return result;
        } else {
            // Invalid Uri passed as argument.
            DLog.warn("Invalid request made - null or missing uri");
            return null;
        }
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        // The provider is read-only, and every write operation throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    /**
     * Utility method to get the {@link IntentColumn} from the column name.
     * @param columnName - the name of the column
     * @return the intent column represented by the column name, or null if there is none.
     */
    private IntentColumn getIntentColumnFromName(final String columnName) {
        final List<IntentColumn> intentColumns = mPlaybackIntentBuilder.getIntentColumns();
        IntentColumn intentColumn = null;

        try {
             // This is a linear scan of the short column list for each requested column. The first
             // column whose name matches exactly, case included, is returned.
             intentColumn = Iterables.find(intentColumns, new Predicate<IntentColumn>() {
                @Override
                public boolean apply(final IntentColumn column) {
                    return column.columnName().equals(columnName);
                }
            });
        } catch (NoSuchElementException e) {
            // Iterables.find throws if no element matches; null then signals that the column was not found.
        }
        return intentColumn;
    }

    private interface Type {
        public static final String ITEM_CONTENT = "vnd.android.cursor.item/vnd.amazon.itemintent";
    }
}
