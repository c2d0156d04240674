package com.amazon.avod.provider.module;

import android.database.Cursor;
import android.net.Uri;

import com.amazon.avod.provider.request.DeleteRequest;
import com.amazon.avod.provider.request.InsertRequest;
import com.amazon.avod.provider.request.QueryRequest;
import com.amazon.avod.provider.request.UpdateRequest;

/**
 * A {@link Module} represents a replacement for a {@link ContentProvider}, which does CRUD
 * operations that correspond to a {@link Uri} instead of each {@code ContentProvider} being its
 * own Java package.
 * A single {@code ContentProvider} may delegate to a number of {@code Module}s.
 *
 */
public interface Module {

    /**
     * Delete the content corresponding to {@literal uri}.
     */
    int delete(DeleteRequest request);

    /**
     * Get the MIME type identifier for the contents located at {@literal uri}.
     */
    String getType(Uri uri);

    /**
     * Insert a URI into the system and get a {@code Uri} back.
     */
    Uri insert(InsertRequest request);

    /**
     * Retrieve a {@link Cursor} for the requested data.
     * @param request the query request.
     * @return A valid {@link Cursor} for the query.
     */
    Cursor query(QueryRequest request);

    /**
     * Update the content at {@literal uri}.
     */
    int update(UpdateRequest request);
}
