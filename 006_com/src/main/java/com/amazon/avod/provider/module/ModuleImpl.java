/*
 * Supplies a Module whose five operations all throw UnsupportedOperationException. It serves as a
 * placeholder where there is no real delegate: in the adapter before setModule, and for
 * QueryCachingModule's non-query calls.
 */
package com.amazon.avod.provider.module;

import android.database.Cursor;
import android.net.Uri;

import com.amazon.avod.provider.request.DeleteRequest;
import com.amazon.avod.provider.request.InsertRequest;
import com.amazon.avod.provider.request.QueryRequest;
import com.amazon.avod.provider.request.UpdateRequest;

/**
 * A Dummy implementation of the {@link Module} interface.
 *
 */
public class ModuleImpl implements Module {
    /**
     * The class has no fields, so this single shared instance can serve every caller; the adapter
     * still creates its own ModuleImpl instead.
     */
    public static final Module DUMMY_MODULE = new ModuleImpl();

    @Override
    public Cursor query(final QueryRequest request) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(final Uri uri) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(final DeleteRequest request) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(final UpdateRequest request) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Uri insert(final InsertRequest request) {
        throw new UnsupportedOperationException();
    }

}
