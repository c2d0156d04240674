package com.amazon.bolthttp.internal.command;

import com.amazon.bolthttp.Request;
import com.amazon.bolthttp.internal.Affinity;
import com.amazon.bolthttp.internal.Command;
import com.amazon.bolthttp.internal.Logger;
import com.amazon.bolthttp.internal.OverlordSharedState;
import com.amazon.bolthttp.internal.ResponseHandler;
import com.amazon.bolthttp.internal.ResponseHandlerMultimap;

import javax.annotation.Nonnull;

/**
 * Before executing a request, checks in-memory data for any already-active duplicate request.
 * Adds the new {@link Request} and {@link ResponseHandler} pair to the {@link ResponseHandlerMultimap}.
 * If an active duplicate request is already found, will stop execution and wait for
 * the duplicate request to complete.
 * If not, will proceed to the next step.
 */
public final class CheckDuplicateRequests<T> extends Command<Affinity.OverlordAffinity, OverlordSharedState> {
    private final Request<T> mRequest;
    private final ResponseHandler<T> mResponseHandler;

    public CheckDuplicateRequests(@Nonnull Request<T> request,
            @Nonnull ResponseHandler<T> responseHandler) {
        super(Affinity.OverlordAffinity.class);
        if (request == null) throw new NullPointerException("request == null");
        if (responseHandler == null) throw new NullPointerException("responseHandler == null");
        mRequest = request;
        mResponseHandler = responseHandler;
    }

    @Override
    protected void execute() {
        ResponseHandlerMultimap responseHandlerMultimap =
                getSharedState().getResponseHandlerMultimap();
        // Must be read before the put below. After it the key is always present, and every request
        // would look like a duplicate.
        boolean isDuplicateRequest = responseHandlerMultimap.containsKey(mRequest);
        // The handler is registered whether or not the request is a duplicate. Requests count as
        // duplicates when they are equal as multimap keys.
        responseHandlerMultimap.put(mRequest, mResponseHandler);
        // If no duplicate request, continues normal path.
        // Otherwise, stops here and waits for duplicate request to finish.
        if (!isDuplicateRequest) {
            // if mRequest has memory cache strategy - proceed to check memory cache
            if (mRequest.hasMemoryCache()) {
                dispatch(new CheckMemoryCache<>(mRequest));
            // if mRequest has no memory cache strategy - directly go to fetch from server
            } else {
                // A null helper makes FetchFromServer build its own StrategyHelper and request
                // context.
                dispatch(new FetchFromServer<>(mRequest, null));
            }
        } else {
            // No command is dispatched for a duplicate. Its handler is reachable only through the
            // multimap entry added above.
            getLogger().log(Logger.Type.DEBUG,
                    "CheckDuplicateRequests: Found duplicate %s",
                    mRequest.toSimpleString());
        }
    }

    @Override
    public String toString() {
        return String.format("Command[class=%s, %s]", getClass().getSimpleName(),
                mRequest.toSimpleString());
    }
}
