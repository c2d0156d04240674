package com.amazon.bolthttp;

import com.amazon.bolthttp.policy.NetworkContext;
import com.squareup.okhttp.internal.http.Headers;

import java.io.IOException;
import java.net.URL;

import javax.annotation.Nonnull;

/**
 * Interface for preparing HTTP request parameters before
 * an HTTP call to the backend server is formed.
 */
public interface HttpInterceptor {
    /**
     * Container for holding the HTTP request parameters.
     *
     * @see com.amazon.bolthttp.HttpInterceptor The HttpInterceptor interface.
     */
    public static class Params {
        /**
         * These fields are not final because interceptors replace the URL and headers through the
         * setters.
         */
        private URL mUrl;
        private Headers mHeaders;

        /**
         * Creates a new instance.
         * @param url The HTTP URL assigned for the request.
         * @param headers The HTTP headers pre-applied to the request.
         */
        public Params(@Nonnull final URL url, @Nonnull final Headers headers) {
            // Unlike the setters, the constructor does not check for null. Callers must pass
            // non-null values to keep the @Nonnull getters true.
            this.mUrl = url;
            this.mHeaders = headers;
        }

        /**
         * @return The HTTP URL assigned for the request.
         */
        @Nonnull
        public URL getUrl() {
            return mUrl;
        }

        /**
         * Replaces the existing HTTP URL assigned for the request, if any.
         * @param url The new HTTP URL assigned for the request.
         */
        public void setUrl(@Nonnull final URL url) {
            // Rejecting null keeps getUrl non-null after any interceptor has run.
            if (url == null) {
                throw new IllegalArgumentException("url == null");
            }

            this.mUrl = url;
        }

        /**
         * @return The HTTP headers pre-applied to the request.
         */
        @Nonnull
        public Headers getHeaders() {
            return mHeaders;
        }

        /**
         * @return A new builder initialized with the HTTP headers pre-applied to the request.
         */
        @Nonnull
        public Headers.Builder getHeadersBuilder() {
            // Headers is immutable, so edits to this builder take effect only once the built
            // result is passed back through setHeaders.
            return mHeaders.newBuilder();
        }

        /**
         * Replaces the existing HTTP headers pre-applied to the request.
         * @param headers The new HTTP headers pre-applied to the request.
         */
        public void setHeaders(@Nonnull final Headers headers) {
            if (headers == null) {
                throw new IllegalArgumentException("headers == null");
            }

            this.mHeaders = headers;
        }
    }

    /**
     * Called before the request is executed. The implementor can then use this hook
     * to modify different parts of the request params.
     * @param httpRequestParams The params for the HTTP request.
     * @param networkContext The network context.
     */
    void beforeExecute(@Nonnull final Params httpRequestParams, @Nonnull final NetworkContext networkContext) throws IOException;
}
