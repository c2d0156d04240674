/*
 * Stores a response value in the request's memory cache under the request's key, as a command that
 * runs on the overlord affinity.
 */
package com.amazon.bolthttp.internal.command;

import com.amazon.bolthttp.Request;
import com.amazon.bolthttp.caching.MemoryCache;
import com.amazon.bolthttp.internal.Affinity;
import com.amazon.bolthttp.internal.Command;
import com.amazon.bolthttp.internal.OverlordSharedState;

import javax.annotation.Nonnull;

final class UpdateMemoryCache<T> extends Command<Affinity.OverlordAffinity, OverlordSharedState> {

    private final Request<T> mRequest;
    private final T mValue;

    /**
     * Both arguments must be non-null; ProcessResponse dispatches this command only for non-null
     * responses from requests that have a memory cache.
     */
    UpdateMemoryCache(@Nonnull final Request<T> request, final T value) {
        super(Affinity.OverlordAffinity.class);
        if (request == null) {
            throw new NullPointerException("request == null");
        }
        if (value == null) {
            throw new NullPointerException("value == null");
        }
        mRequest = request;
        mValue = value;
    }

    @Override
    protected void execute() {
        final MemoryCache<T> cache = mRequest.getMemoryCache();
        final String key = mRequest.getRequestKey();
        cache.put(key, mValue);
    }

    @Override
    public String toString() {
        return String.format("Command[class=%s, %s]", this.getClass().getSimpleName(), mRequest.toSimpleString());
    }
}
