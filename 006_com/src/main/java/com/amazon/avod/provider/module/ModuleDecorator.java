/*
 * Forwards every Module call unchanged to one backing Module. A subclass can then override only
 * the operations it changes and inherit plain delegation for the rest. QueryCachingModule, for
 * example, replaces only query.
 */
package com.amazon.avod.provider.module;

import android.database.Cursor;
import android.net.Uri;

import com.amazon.avod.provider.request.DeleteRequest;
import com.amazon.avod.provider.request.InsertRequest;
import com.amazon.avod.provider.request.QueryRequest;
import com.amazon.avod.provider.request.UpdateRequest;

/**
 * Decorates the given {@link Module} functionality.
 *
 */
public class ModuleDecorator implements Module {
    /**
     * Set once; if it is null, every forwarded call fails with NullPointerException.
     */
    private final Module mModule;

    /**
     * Creates a new decorator for the given {@link Module}.
     * @param backingModule the backing {@code Module} to decorate.
     */
    public ModuleDecorator(final Module backingModule) {
        mModule = backingModule;
    }

    /**
     * Lets subclasses reach the wrapped Module directly, since mModule is private.
     */
    protected Module getBackingModule() {
        return mModule;
    }

    @Override
    public String getType(final Uri uri) {
        return mModule.getType(uri);
    }

    @Override
    public Cursor query(final QueryRequest request) {
        return mModule.query(request);
    }

    @Override
    public int delete(final DeleteRequest request) {
        return mModule.delete(request);
    }

    @Override
    public int update(final UpdateRequest request) {
        return mModule.update(request);
    }

    @Override
    public Uri insert(final InsertRequest request) {
        return mModule.insert(request);
    }

}
