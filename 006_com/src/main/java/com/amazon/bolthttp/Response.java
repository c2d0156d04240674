/*
 * Carries the outcome of a Request: the request itself plus either a value or a BoltException,
 * never both, as the two create() factories enforce. A successful value may be null, so
 * hasException() rather than getValue() tells failure from success.
 */
package com.amazon.bolthttp;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class Response<T> {

    public interface Callback<T> {
        void onResponse(@Nonnull Response<T> response);
    }

    public static <T> Response<T> create(@Nonnull Request<T> request, @Nullable T value) {
        if (request == null) {
            throw new NullPointerException("request == null");
        }

        return new Response<>(request, value, null);
    }

    public static <T> Response<T> create(@Nonnull Request<T> request, @Nonnull BoltException exception) {
        if (request == null) {
            throw new NullPointerException("request == null");
        }
        if (exception == null) {
            throw new NullPointerException("exception == null");
        }

        return new Response<>(request, null, exception);
    }

    private final Request<T> mRequest;
    private final T mValue;
    private final BoltException mException;

    private Response(Request<T> request, T value, BoltException exception) {
        mRequest = request;
        mValue = value;
        mException = exception;
    }

    @Nonnull
    public Request<T> getRequest() {
        return mRequest;
    }

    @Nullable
    public T getValue() {
        return mValue;
    }

    @Nullable
    public BoltException getException() {
        return mException;
    }

    /**
     * True only for responses built by the exception factory, since that factory rejects a null
     * exception and the value factory always passes null.
     */
    public boolean hasException() {
        return mException != null;
    }

    @Override
    public String toString() {
        return String.format("Response[value=%s, exception=%s]",
                mValue,
                mException);
    }
}
