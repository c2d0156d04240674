/*
 * Runs a content resolver query whose URI, projection, selection, selection arguments and sort
 * order all come from one QueryRequest, and the Context overload only fetches the resolver and
 * delegates.
 */
package com.amazon.avod.provider.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.amazon.avod.provider.request.QueryRequest;

/**
 * Static utility methods for common use cases of {@link android.content.ContentProvider}s.
 */
public class ContentProviderUtils {
    public static Cursor query(final Context context, final QueryRequest request) {
        return query(context.getContentResolver(), request);
    }

    public static Cursor query(final ContentResolver contentResolver, final QueryRequest request) {
        // Returns exactly what ContentResolver.query returns, which may be null, and the caller
        // owns and must close any Cursor it gets.
        return contentResolver.query(request.getUri(),
                                    request.getProjection(),
                                    request.getSelection(),
                                    request.getSelectionArgs(),
                                    request.getSortOrder()
        );
    }
}
