package com.amazon.avod.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.amazon.bolthttp.BoltConfig;
import com.amazon.bolthttp.BoltHttpClient;
import com.amazon.bolthttp.Request;
import com.amazon.bolthttp.Response;

import java.util.concurrent.Executor;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The purpose of this class is to initialize BoltHttpClient and provide access to it via its public methods.
 * This class is NOT THREAD-SAFE and the caller is responsible for synchronizing the concurrent calls to this class.
 */
public final class ServiceClient {

    /**
     * Null until initialize runs, so every execute call before that throws NullPointerException.
     * Calling initialize again replaces the client.
     */
    private BoltHttpClient mHttpClient;

    /**
     * @return an instance of the {@link ServiceClient}
     */
    public static ServiceClient getInstance() {
        // The holder class is loaded on the first call. Class initialization therefore creates the
        // instance lazily and exactly once, even under concurrent first calls.
        return SingletonHolder.INSTANCE;
    }

    /**
     * This class follows the singleton pattern. Use {@link #getInstance} method to get its instance
     */
    private ServiceClient() {
    }

    /**
     * @param context the context object
     */
    public void initialize(final Context context) {
        // Both system services go into the client configuration. The context itself is not stored
        // here.
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Requests run through ProfiledThreadingModel, with standard logging under a fixed log
        // tag.
        final BoltConfig httpConfig = BoltConfig.builder()
                .setThreadingModel(new ProfiledThreadingModel())
                .setLoggingLevel(BoltConfig.LoggingLevel.STANDARD)
                .setLogTag("AmazonVideo.http")
                .setConnectivityManager(cm)
                .setWifiManager(wm)
                .build();

        mHttpClient = new BoltHttpClient(httpConfig);
    }

    /**
     * Executes the given request. Ignores the response.
     *
     * @param request The request to fire off.
     * @param <T> The type of the response body
     */
    public <T> void execute(@Nonnull final Request<T> request) {
        // Fire and forget: the response is never handed back to the caller.
        mHttpClient.execute(request);
    }

    /**
     * Executes the given request. Ignores the response.
     *
     * @param requestBuilder The builder to build the request to fire off.
     * @param <T> The type of the response body
     */
    public <T> void execute(@Nonnull final Request.AsyncBuilder<T> requestBuilder) {
        mHttpClient.execute(requestBuilder);
    }

    /**
     * Executes the requested call asynchronously.
     *
     * @param request  The request to fire off.
     * @param callback The callback to notify when the response is complete
     *                 (may be {@code null} if not needed).
     * @param <T> The type of the response body provided by the response given in the callback
     */
    public <T> void execute(@Nonnull final Request<T> request,
                            @Nullable final Response.Callback<T> callback) {
        mHttpClient.execute(request, callback);
    }

    /**
     * Executes the requested call asynchronously.
     *
     * @param requestBuilder  The builder to build the request to fire off.
     * @param callback The callback to notify when the response is complete
     *                 (may be {@code null} if not needed).
     * @param <T> The type of the response body provided by the response given in the callback
     */
    public <T> void execute(@Nonnull final Request.AsyncBuilder<T> requestBuilder,
                            @Nullable final Response.Callback<T> callback) {
        mHttpClient.execute(requestBuilder, callback);
    }

    /**
     * Executes the given request asynchronously.
     *
     * @param request  The request to fire off.
     * @param callback The callback to notify when the response is complete.
     *                 (may be {@code null} if not needed).
     * @param workerHandler The handler which the request would be executed on.
     * @param <T> The type of the response body provided by the response given in the callback
     */
    public <T> void execute(@Nonnull final Request<T> request,
                            @Nullable final Response.Callback<T> callback,
                            @Nullable final Handler workerHandler) {
        // A bare null as the third argument does not compile, since it matches both the Handler
        // and Executor overloads. Cast it to pick one.
        mHttpClient.execute(request, callback, workerHandler);
    }

    /**
     * Executes the given request asynchronously.
     *
     * @param requestBuilder  The builder to build the request to fire off.
     * @param callback The callback to notify when the response is complete.
     *                 (may be {@code null} if not needed).
     * @param workerHandler The handler which the request would be executed on.
     * @param <T> The type of the response body provided by the response given in the callback
     */
    public <T> void execute(@Nonnull final Request.AsyncBuilder<T> requestBuilder,
                            @Nullable final Response.Callback<T> callback,
                            @Nullable final Handler workerHandler) {
        mHttpClient.execute(requestBuilder, callback, workerHandler);
    }

    /**
     * Executes the given request asynchronously.
     *
     * @param request  The request to fire off.
     * @param callback The callback to notify when the response is complete
     *                 (may be {@code null} if not needed).
     * @param executor The executor to run the callback on.
     * @param <T> The type of the response body provided by the response given in the callback
     *
     */
    public <T> void execute(@Nonnull final Request<T> request,
                            @Nullable final Response.Callback<T> callback,
                            @Nullable final Executor executor) {
        // The Executor runs the callback, while the Handler overloads take the thread that
        // executes the request.
        mHttpClient.execute(request, callback, executor);
    }

    /**
     * Executes the given request asynchronously.
     *
     * @param requestBuilder  The builder to build the request to fire off.
     * @param callback The callback to notify when the response is complete
     *                 (may be {@code null} if not needed).
     * @param executor The executor to run the callback on.
     * @param <T> The type of the response body provided by the response given in the callback
     *
     */
    public <T> void execute(@Nonnull final Request.AsyncBuilder<T> requestBuilder,
                            @Nullable final Response.Callback<T> callback,
                            @Nullable final Executor executor) {
        mHttpClient.execute(requestBuilder, callback, executor);
    }

    /**
     * Executes the requested call synchronously. Blocks until the call completes.
     *
     * @param request The request to fire off.
     * @param <T> The type of the response body provided by the request
     *
     * @return {@link Response}
     */
    public <T> Response<T> executeSync(final Request<T> request) {
        // Blocks the calling thread until the response arrives, so keep it off any thread that
        // must stay responsive.
        return mHttpClient.executeSync(request);
    }

    /**
     * Executes the requested call synchronously. Blocks until the call completes.
     *
     * @param requestBuilder The builder to build the request to fire off.
     * @param <T> The type of the response body provided by the request
     *
     * @return {@link Response}
     */
    public <T> Response<T> executeSync(final Request.AsyncBuilder<T> requestBuilder) {
        return mHttpClient.executeSync(requestBuilder);
    }

    /**
     * For holding singleton instance
     */
    private static class SingletonHolder {
        /**
         * Built by the private constructor. No client exists until initialize is called on it.
         */
        private static final ServiceClient INSTANCE = new ServiceClient();
    }
}
