package com.amazon.bolthttp.internal.command;

import com.amazon.bolthttp.Request;
import com.amazon.bolthttp.caching.MemoryCache;
import com.amazon.bolthttp.internal.Affinity;
import com.amazon.bolthttp.internal.Command;
import com.amazon.bolthttp.internal.OverlordSharedState;

import javax.annotation.Nonnull;

/**
 * If the {@link Request} specified {@link com.amazon.bolthttp.caching.MemoryCache},
 * checks user's memory cache for valid cache before fetching from server.
 * If the result is present and valid, invokes {@link InvokeCallback#onSuccess(Request,
 * Object)}. Otherwise, dispatches a {@link FetchFromServer} command to check the server.
 */
final class CheckMemoryCache<T> extends Command<Affinity.OverlordAffinity, OverlordSharedState> {
    private final Request<T> mRequest;

    /**
     * NOTE: this constructor expects a @Nonnull request.
     */
    CheckMemoryCache(@Nonnull Request<T> request) {
        super(Affinity.OverlordAffinity.class);
        if (request == null) throw new NullPointerException("request == null");
        mRequest = request;
    }

    @Override
    protected void execute() {
        // This command is dispatched only when hasMemoryCache() is true, so the cache is expected
        // to be non-null.
        MemoryCache<T> cache = mRequest.getMemoryCache();
        String key = mRequest.getRequestKey();
        T response;
        // UNSET_MAX_STALENESS uses the cache's own get(key). Any other value is passed through as
        // the staleness bound in milliseconds.
        if (mRequest.getRequestMaxStalenessInMillis() == Request.UNSET_MAX_STALENESS) {
            response = cache.get(key);
        } else {
            response = cache.get(key, mRequest.getRequestMaxStalenessInMillis());
        }
        // A null from the cache counts as a miss, so a cached null value is never served.
        if (response != null) {
            dispatch(InvokeCallback.onSuccess(mRequest, response));
        } else {
            // On a miss the request goes to the network with a fresh StrategyHelper.
            dispatch(new FetchFromServer<>(mRequest, null));
        }
    }

    @Override
    public String toString() {
        return String.format("Command[class=%s, %s]", getClass().getSimpleName(),
                mRequest.toSimpleString());
    }
}
