package com.amazon.bolthttp.internal;

import com.amazon.bolthttp.Response;

import javax.annotation.Nonnull;

/**
 * Receives the final {@link Response} of a request.
 *
 * @param <T> response type
 */
public interface ResponseHandler<T> {

    /**
     * Called once with the response, on the thread that completes the request.
     */
    void handleResponse(@Nonnull Response<T> response);
}
