/*
 * Routes each content operation to the Module that a UriMapper picks for the request's URI, and
 * falls back to a neutral result when the mapper gives back null. The Module is looked up again on
 * every call, so the mapper holds all the routing state. A mapper built with a default Module
 * sends unmatched URIs to that default instead of yielding null.
 */
package com.amazon.avod.provider.module;

import android.database.Cursor;
import android.net.Uri;

import com.amazon.avod.provider.mapper.UriMapper;
import com.amazon.avod.provider.request.DeleteRequest;
import com.amazon.avod.provider.request.InsertRequest;
import com.amazon.avod.provider.request.QueryRequest;
import com.amazon.avod.provider.request.UpdateRequest;
import com.amazon.avod.util.DLog;

/**
 * A module that delegates to a mapping of other modules.
 *
 */
public class MappingModule implements Module {

    /**
     * Set once and only read here; UriMapper.get returns the default (or null) on NO_MATCH, and
     * null for an id outside its result list.
     */
    private final UriMapper<Module> mMapper;

    /**
     * Creates a new instance of this module with the given mapping.
     * @param mapper the mapping to use.
     */
    public MappingModule(final UriMapper<Module> mapper) {
        mMapper = mapper;
    }

    @Override
    public int delete(final DeleteRequest request) {
        // A null module means there is no route, for example an unmatched URI with no default;
        // delete then reports 0 rows instead of throwing.
        final Module module = mMapper.get(request.getUri());
        // The log text comes from the request's toString, such as the adapter's "[URI=...
        // selection=...]" form.
        DLog.logf("Mapped module=[%s] for request=[%s].", module, request);

        final int result;
        if (module == null) {
            result = 0;
        } else {
            result = module.delete(request);
        }

        return result;
    }

    @Override
    public String getType(final Uri uri) {
        // getType is the only routed call that does not log the chosen module.
        final Module module = mMapper.get(uri);

        final String result;
        if (module == null) {
            result = null;
        } else {
            result = module.getType(uri);
        }

        return result;
    }

    @Override
    public Uri insert(final InsertRequest request) {
        final Module module = mMapper.get(request.getUri());
        DLog.logf("Mapped module=[%s] for request=[%s].", module, request);

        final Uri result;
        if (module == null) {
            result = null;
        } else {
            result = module.insert(request);
        }

        return result;
    }

    @Override
    public Cursor query(final QueryRequest request) {
        final Module module = mMapper.get(request.getUri());
        DLog.logf("Mapped module=[%s] for request=[%s].", module, request);

        final Cursor result;
        // An unrouted query yields a null cursor rather than an empty one.
        if (module == null) {
            result = null;
        } else {
            result = module.query(request);
        }

        return result;
    }

    @Override
    public int update(final UpdateRequest request) {
        final Module module = mMapper.get(request.getUri());
        DLog.logf("Mapped module=[%s] for request=[%s].", module, request);

        final int result;
        // As with delete, an unrouted update reports 0 rows changed.
        if (module == null) {
            result = 0;
        } else {
            result = module.update(request);
        }

        return result;
    }
}
