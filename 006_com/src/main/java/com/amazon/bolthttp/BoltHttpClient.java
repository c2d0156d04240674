package com.amazon.bolthttp;

import android.os.Handler;

import com.amazon.bolthttp.internal.AsyncResponseHandler;
import com.amazon.bolthttp.internal.Dispatcher;
import com.amazon.bolthttp.internal.SyncResponseHandler;

import java.util.concurrent.Executor;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An HTTP client. Use this to make {@link Request}s to backend web services.
 */
public final class BoltHttpClient {
    /**
     * One dispatcher per client, built from the config and used by every request.
     */
    private final Dispatcher mDispatcher;

    /**
     * Constructs a new {@code BoltHttpClient} object with the given configuration.
     * @param config The client configuration.
     */
    public BoltHttpClient(@Nonnull final BoltConfig config) {
        // Checked here so that a null config fails at construction, not inside Dispatcher.
        if (config == null) {
            throw new NullPointerException("config == null");
        }

        mDispatcher = new Dispatcher(config);
    }

    /**
     * Initiates a new asynchronous request.
     * @param <T>               The response body object type.
     * @param request           The request object. Cannot be null.
     */
    public <T> void execute(@Nonnull final Request<T> request) {
        // The execute overloads differ only in how the AsyncResponseHandler is built. The request
        // or builder goes to the dispatcher unchanged.
        mDispatcher.initiateRequest(request, new AsyncResponseHandler<T>());
    }

    /**
     * Builds and initiates a new asynchronous request.
     * @param <T>              The response body object type.
     * @param requestBuilder   The request builder.
     */
    public <T> void execute(@Nonnull final Request.AsyncBuilder<T> requestBuilder) {
        mDispatcher.initiateRequest(requestBuilder, new AsyncResponseHandler<T>());
    }

    /**
     * Initiates a new asynchronous request.
     * @param <T>       The response body object type.
     * @param request   The request object. Cannot be null.
     * @param callback  The callback. May be null to ignore responses.
     */
    public <T> void execute(@Nonnull final Request<T> request, @Nullable final Response.Callback<T> callback) {
        mDispatcher.initiateRequest(request, new AsyncResponseHandler<T>(callback));
    }

    /**
     * Builds and initiates a new asynchronous request.
     * @param <T>            The response body object type.
     * @param requestBuilder The request builder.
     * @param callback       The callback. May be null to ignore responses.
     */
    public <T> void execute(@Nonnull final Request.AsyncBuilder<T> requestBuilder, @Nullable final Response.Callback<T> callback) {
        mDispatcher.initiateRequest(requestBuilder, new AsyncResponseHandler<T>(callback));
    }

    /**
     * Initiates a new asynchronous request.
     * @param <T>       The response body object type.
     * @param request   The request object. Cannot be null.
     * @param callback  The callback. May be null to ignore responses.
     * @param handler   The handler used to dispatch responses.
     */
    public <T> void execute(@Nonnull final Request<T> request, @Nullable final Response.Callback<T> callback, @Nullable final Handler handler) {
        // Passing a literal null as the third argument matches both this overload and the Executor
        // one, which is a compile error. Cast the null to Handler or Executor.
        mDispatcher.initiateRequest(request, new AsyncResponseHandler<T>(callback, handler));
    }

    /**
     * Builds and initiates a new asynchronous request.
     * @param <T>            The response body object type.
     * @param requestBuilder The request builder.
     * @param callback       The callback. May be null to ignore responses.
     * @param handler        The handler used to dispatch responses.
     */
    public <T> void execute(@Nonnull final Request.AsyncBuilder<T> requestBuilder, @Nullable final Response.Callback<T> callback, @Nullable final Handler handler) {
        mDispatcher.initiateRequest(requestBuilder, new AsyncResponseHandler<T>(callback, handler));
    }

    /**
     * Initiates a new asynchronous request.
     * @param <T>       The response body object type.
     * @param request   The request object. Cannot be null.
     * @param callback  The callback. May be null to ignore responses.
     * @param executor  The executor used to dispatch responses.
     */
    public <T> void execute(@Nonnull final Request<T> request, @Nullable final Response.Callback<T> callback, @Nullable final Executor executor) {
        mDispatcher.initiateRequest(request, new AsyncResponseHandler<T>(callback, executor));
    }

    /**
     * Builds and initiates a new asynchronous request.
     * @param <T>            The response body object type.
     * @param requestBuilder The request builder.
     * @param callback       The callback. May be null to ignore responses.
     * @param executor       The executor used to dispatch responses.
     */
    public <T> void execute(@Nonnull final Request.AsyncBuilder<T> requestBuilder, @Nullable final Response.Callback<T> callback, @Nullable final Executor executor) {
        mDispatcher.initiateRequest(requestBuilder, new AsyncResponseHandler<T>(callback, executor));
    }

    /**
     * <p>Initiates a new synchronous request. This is a <em>blocking</em> call and will not
     * return until a response is received from the remote service. When invoking this method,
     * the response object will be provided directly as the return value (rather than being
     * passed to a callback).</p>
     *
     * <p><strong>WARNING:</strong> This method can cause *major* performance problems if used
     * incorrectly! Check your logs to make sure you're avoiding (what Android calls) jank.</p>
     *
     * @param <T>      The response body object type.
     * @param request  The request object. Cannot be null.
     *
     * @return  The response object.
     */
    public <T> Response<T> executeSync(@Nonnull final Request<T> request) {
        // The handler must exist before the request starts, so a response that arrives at once
        // still reaches it. awaitResponse then blocks the calling thread, so avoid calling this
        // from the main thread.
        SyncResponseHandler<T> responseHandler = new SyncResponseHandler<T>();
        mDispatcher.initiateRequest(request, responseHandler);
        return responseHandler.awaitResponse();
    }

    /**
     * <p>Builds and initiates a new synchronous request. This is a blocking call and will not return until
     * a response is received from the remote service. When invoking this method, the response
     * object will be provided directly as the return value rather than being passed to a
     * callback.</p>
     *
     * <p><strong>WARNING:</strong> This method can cause *major* performance problems if used
     * incorrectly! Check your logs to make sure you're avoiding (what Android calls) jank.</p>
     *
     * @param <T>            The response body object type.
     * @param requestBuilder The request builder.
     *
     * @return The response object.
     */
    public <T> Response<T> executeSync(@Nonnull final Request.AsyncBuilder<T> requestBuilder) {
        // Same blocking rule as the Request overload, applied after the builder is passed to the
        // dispatcher.
        SyncResponseHandler<T> responseHandler = new SyncResponseHandler<T>();
        mDispatcher.initiateRequest(requestBuilder, responseHandler);
        return responseHandler.awaitResponse();
    }

}
