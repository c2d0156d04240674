package com.amazon.bolthttp.internal.command;

import com.amazon.bolthttp.BoltException;
import com.amazon.bolthttp.Request;
import com.amazon.bolthttp.Response;
import com.amazon.bolthttp.internal.Affinity;
import com.amazon.bolthttp.internal.Command;
import com.amazon.bolthttp.internal.Logger;
import com.amazon.bolthttp.internal.OverlordSharedState;
import com.amazon.bolthttp.internal.ResponseHandler;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Completes a request: removes every response handler waiting for it (the first request and its
 * duplicates) and hands each of them the response.
 */
final class InvokeCallback<T> extends Command<Affinity.OverlordAffinity, OverlordSharedState> {

    private final Request<T> mRequest;
    private final Response<T> mResponse;

    private InvokeCallback(@Nonnull final Request<T> request, @Nonnull final Response<T> response) {
        super(Affinity.OverlordAffinity.class);
        mRequest = request;
        mResponse = response;
    }

    /**
     * @return a command that completes the request with the value.
     */
    @Nonnull
    static <T> Command<?, ?> onSuccess(@Nonnull final Request<T> request, @Nullable final T value) {
        if (request == null) {
            throw new NullPointerException("request == null");
        }
        return new InvokeCallback<T>(request, Response.create(request, value));
    }

    /**
     * @return a command that completes the request with the failure, attributed to the component.
     */
    @Nonnull
    static <T> Command<?, ?> onFailure(@Nonnull final Request<T> request,
            @Nonnull final BoltException.Component component, @Nonnull final Exception exception) {
        if (request == null) {
            throw new NullPointerException("request == null");
        }
        return new InvokeCallback<T>(request, Response.create(request, new BoltException(component, exception)));
    }

    @Override
    protected void execute() {
        final Collection<ResponseHandler<T>> handlers =
                getSharedState().getResponseHandlerMultimap().removeAll(mRequest);
        getLogger().log(Logger.Type.DEBUG, "InvokeCallback: %s handler(s) for %s, exception=%s",
                handlers.size(), mRequest.toSimpleString(), mResponse.getException());
        for (final ResponseHandler<T> handler : handlers) {
            handler.handleResponse(mResponse);
        }
    }

    @Override
    public String toString() {
        return String.format("Command[class=%s, %s]", getClass().getSimpleName(), mRequest.toSimpleString());
    }
}
