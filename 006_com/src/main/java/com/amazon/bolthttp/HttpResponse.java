package com.amazon.bolthttp;

import com.squareup.okhttp.internal.http.Headers;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Represents an HTTP response message.
 * See {@link com.amazon.bolthttp.HttpResponse.Handler} for a description of how such
 * messages are consumed to ultimately produce a final deserialized response
 * body object.
 */
public final class HttpResponse {
    /**
     * Fields are final and the headers are built once, so a response cannot change after build,
     * apart from the contents of the body array.
     */
    private final int mResponseCode;
    private final String mResponseMessage;
    private final Headers mHeaders;
    private final byte[] mBody;

    private HttpResponse(final Builder builder) {
        mResponseCode = builder.mResponseCode;
        mResponseMessage = builder.mResponseMessage;
        // Headers are built at construction time. addHeader calls made on the builder afterwards
        // do not change this response.
        mHeaders = builder.mHeadersBuilder.build();
        // The body array is kept as given, not copied. The caller must not change it after
        // setBody.
        mBody = builder.mBody;
    }

    /**
     * @return The response code.
     */
    public int getResponseCode() {
        return mResponseCode;
    }

    /**
     * @return The response message. May be null.
     */
    public @Nullable String getResponseMessage() {
        return mResponseMessage;
    }

    /**
     * @return Headers. Empty if no headers were added.
     */
    public @Nonnull Headers getHeaders() {
        return mHeaders;
    }

    /**
     * @return Response body. This may be null if the server simply failed to return a body.
     */
    public @Nullable byte[] getBody() {
        return mBody;
    }

    /**
     * Creates a builder for {@link HttpResponse} objects.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Min-impl builder.
     */
    public static class Builder {
        /**
         * Stays 0 if setResponseCode is never called.
         */
        private int mResponseCode;
        private String mResponseMessage;
        /**
         * Headers.Builder.add appends, so adding the same field name twice keeps both values.
         */
        private final Headers.Builder mHeadersBuilder = new Headers.Builder();
        private byte[] mBody;

        private Builder() {
        }

        /**
         * Sets the response code. Defaults to 0.
         */
        public Builder setResponseCode(final int responseCode) {
            mResponseCode = responseCode;
            return this;
        }

        /**
         * Sets the response message.
         */
        public Builder setResponseMessage(@Nullable final String responseMessage) {
            mResponseMessage = responseMessage;
            return this;
        }

        /**
         * Adds a header.
         */
        public Builder addHeader(@Nonnull final String fieldName, @Nonnull final String value) {
            mHeadersBuilder.add(fieldName, value);
            return this;
        }

        /**
         * Sets the body.
         */
        public Builder setBody(@Nullable final byte[] body) {
            mBody = body;
            return this;
        }

        /**
         * Constructs a new {@code HttpResponse} based on the builder's current state.
         */
        public HttpResponse build() {
            // Each build call makes a fresh Headers, but all responses built from one builder
            // share the same body array.
            return new HttpResponse(this);
        }
    }

    /**
     * Handles HTTP raw responses and turns them into objects.
     * @param <T> The output type.
     */
    public interface Handler<T> {
        /**
         * Takes an {@link HttpResponse} and processes it into a well-defined output type.
         * @param response The {@link HttpResponse} to process.
         * @return The processed output.
         */
        public @Nullable T process(@Nonnull final HttpResponse response) throws Exception;
    }
}
