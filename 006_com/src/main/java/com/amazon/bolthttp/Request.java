/*
 * Describes one HTTP call as an immutable value: URL, method, headers, optional body and the
 * handler that turns the response into a T. It can also carry per-request strategies, an
 * interceptor, event listeners, a memory cache and a staleness limit. Builder gathers these, and
 * build() checks that a URL and handler are set and that any staleness limit comes with a cache.
 * The private constructor then copies the fields and, last, asks the LogOutputFormatter and
 * KeyStrategy for the log text and request key. Body is the payload abstraction, and create()
 * yields an in-memory byte-array body from a string.
 */
package com.amazon.bolthttp;

import com.amazon.bolthttp.caching.MemoryCache;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.internal.http.Headers;

import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class Request<T> {

    /**
     * Derives the value returned by getRequestKey(). It is called once from the constructor and
     * must not return null, or construction throws NullPointerException.
     */
    public interface KeyStrategy {
        String buildKeyFromRequest(@Nonnull Request<?> request);
    }

    /**
     * Produces the text that toString() returns. It is called once during construction, and a null
     * result aborts the build with NullPointerException.
     */
    public interface LogOutputFormatter {
        String toString(@Nonnull Request<?> request);
    }

    public interface AsyncBuilder<T> {
        @Nonnull
        Request<T> buildAsync();

        @Nonnull
        Executor getExecutor();
    }

    /**
     * HTTP methods supported by Bolt.
     */
    public enum HttpMethod {
        GET, POST, HEAD, PUT, PATCH, DELETE
    }

    public static long UNSET_TIMEOUT = -1;
    /**
     * Sentinel stored in mRequestMaxStalenessInMillis when no limit was set; build() compares
     * against it to tell whether a limit was given.
     */
    public static long UNSET_MAX_STALENESS = -1;

    private final URL mUrl;
    private final HttpMethod mMethod;
    private final Headers mHeaders;
    private final Body mBody;

    private final HttpResponse.Handler<T> mResponseHandler;

    private final RequestStrategy mRequestStrategy;
    private final NetworkStrategy mNetworkStrategy;
    private final HttpInterceptor mHttpInterceptor;
    private final List<EventListener> mEventListenerList;
    private final MemoryCache<T> mMemoryCache;
    /**
     * Either UNSET_MAX_STALENESS or a positive millisecond count, because the builder setter
     * rejects time <= 0.
     */
    private final long mRequestMaxStalenessInMillis;

    private final String mSimpleLogString;
    private final String mFullLogString;
    private final String mRequestKey;

    private Request(Builder<T> builder) {
        mUrl = builder.mUrl;
        mMethod = builder.mMethod;
        mHeaders = builder.mHeadersBuilder.build();
        mBody = builder.mBody;
        mResponseHandler = builder.mResponseHandler;

        mRequestStrategy = builder.mRequestStrategy;
        mNetworkStrategy = builder.mNetworkStrategy;
        mHttpInterceptor = builder.mHttpInterceptor;
        // Copies the builder's list so that calling addEventListener on the same builder later
        // does not change this request's listeners.
        mEventListenerList = new LinkedList<>(builder.mEventListenerList);
        mMemoryCache = builder.mMemoryCache;
        mRequestMaxStalenessInMillis = builder.mRequestMaxStalenessInMillis;

        // Set before the formatter runs because the default formatter embeds toSimpleString().
        // hashCode() is the inherited identity hash, so the text is "Request@" plus that hash in
        // hex.
        mSimpleLogString = "Request@" + Integer.toHexString(hashCode());
        // Hands the partly built request to the formatter. Every field above is assigned, but
        // mFullLogString and mRequestKey are still null, so a custom formatter must not rely on
        // toString() or getRequestKey().
        mFullLogString = builder.mLogOutput.toString(this);
        if (mFullLogString == null) {
            throw new NullPointerException("LogOutputFormatter returned null string");
        }
        // Runs after all other fields are set, so a custom strategy can read any getter. The
        // default uses only the URL, so a GET and a POST to the same URL share a key.
        mRequestKey = builder.mKeyStrategy.buildKeyFromRequest(this);
        if (mRequestKey == null) {
            throw new NullPointerException("RequestKeyStrategy returned null string");
        }
    }

    @Nonnull
    public URL getUrl() {
        return mUrl;
    }

    @Nonnull
    public HttpMethod getMethod() {
        return mMethod;
    }

    @Nonnull
    public Headers getHeaders() {
        return mHeaders;
    }

    @Nullable
    public Body getBody() {
        return mBody;
    }

    @Nonnull
    public HttpResponse.Handler<T> getResponseHandler() {
        return mResponseHandler;
    }

    public long getRequestMaxStalenessInMillis() {
        return mRequestMaxStalenessInMillis;
    }

    public boolean hasMemoryCache() {
        return mMemoryCache != null;
    }

    @Nullable
    public MemoryCache<T> getMemoryCache() {
        return mMemoryCache;
    }

    @Nullable
    public RequestStrategy getRequestStrategy() {
        return mRequestStrategy;
    }

    @Nullable
    public NetworkStrategy getNetworkStrategy() {
        return mNetworkStrategy;
    }

    @Nullable
    public HttpInterceptor getHttpInterceptor() {
        return mHttpInterceptor;
    }

    @Nonnull
    public List<EventListener> getEventListeners() {
        return mEventListenerList;
    }

    @Nonnull
    public String getRequestKey() {
        return mRequestKey;
    }

    @Override
    public String toString() {
        return mFullLogString;
    }

    public String toSimpleString() {
        return mSimpleLogString;
    }

    /**
     * Abstract request payload: subclasses give the content type and write their bytes, and
     * contentLength() reports UNKNOWN_LENGTH unless overridden.
     */
    public abstract static class Body {
        public static final long UNKNOWN_LENGTH = -1;

        public static Body create(MediaType contentType, String content) {
            if (contentType == null) {
                throw new NullPointerException("contentType == null");
            }

            if (content == null) {
                throw new NullPointerException("content == null");
            }

            // Without a charset, "; charset=utf-8" is appended and the type reparsed, so
            // text/plain becomes text/plain; charset=utf-8 and the string is encoded as UTF-8
            // below. An explicit charset is kept and used instead.
            if (contentType.charset() == null) {
                contentType = MediaType.parse(contentType + "; charset=utf-8");
            }

            // Encodes the whole string up front, which is why ByteArrayBody can report an exact
            // length.
            return new ByteArrayBody(contentType, content.getBytes(contentType.charset()));
        }

        public abstract MediaType contentType();

        public long contentLength() {
            return UNKNOWN_LENGTH;
        }

        public abstract void writeTo(OutputStream outputStream) throws IOException;

        private static class ByteArrayBody extends Body {

            private final MediaType mMediaType;
            private final byte[] mBytes;

            private ByteArrayBody(MediaType mediaType, byte[] bytes) {
                mMediaType = mediaType;
                mBytes = bytes;
            }

            @Override
            public void writeTo(OutputStream outputStream) throws IOException {
                // Writes the full array in one call and leaves the stream open. The bytes are not
                // consumed, so the body can be written again.
                outputStream.write(mBytes);
            }

            @Override
            public MediaType contentType() {
                return mMediaType;
            }

            @Override
            public long contentLength() {
                return mBytes.length;
            }
        }
    }

    private static class DefaultLogOutputFormatter implements LogOutputFormatter {

        @Override
        public String toString(Request<?> request) {
            // Only marks whether a body exists; the body content never enters the log text.
            String body = (request.getBody() != null) ? " w/ body" : "";

            return String.format("%s[%s %s%s]",
                    request.toSimpleString(), // Request@1234
                    request.getMethod(),      // POST
                    request.getUrl(),         // https://api.example/v1
                    body);                    // w/ body
        }
    }

    private static class DefaultKeyStrategy implements KeyStrategy {

        @Override
        public String buildKeyFromRequest(@Nonnull Request<?> request) {
            // The key is the full URL text, query included, ignoring method, headers and body.
            return request.getUrl().toString();
        }
    }

    public static <T> Builder<T> builder() {
        return new Builder<>();
    }

    public static class Builder<T> {

        /**
         * Both hold no state, so one instance of each is shared by every builder as its starting
         * formatter and key strategy.
         */
        public static final DefaultLogOutputFormatter DEFAULT_LOG_OUTPUT_FORMATTER = new DefaultLogOutputFormatter();
        public static final DefaultKeyStrategy DEFAULT_KEY_STRATEGY = new DefaultKeyStrategy();

        private URL mUrl;
        private HttpMethod mMethod = HttpMethod.GET;
        private final Headers.Builder mHeadersBuilder = new Headers.Builder();
        private Body mBody;

        private HttpResponse.Handler<T> mResponseHandler;

        private RequestStrategy mRequestStrategy;
        private NetworkStrategy mNetworkStrategy;
        private HttpInterceptor mHttpInterceptor;
        private List<EventListener> mEventListenerList = new LinkedList<>();
        private MemoryCache<T> mMemoryCache;

        private LogOutputFormatter mLogOutput = DEFAULT_LOG_OUTPUT_FORMATTER;
        private KeyStrategy mKeyStrategy = DEFAULT_KEY_STRATEGY;

        private long mRequestMaxStalenessInMillis = UNSET_MAX_STALENESS;

        private Builder() {}

        /**
         * Parses the text with java.net.URL and reports an unparsable string as
         * IllegalArgumentException carrying the input.
         */
        public Builder<T> setUrl(@Nonnull String url) {
            try {
                setUrl(new URL(url));
            } catch (MalformedURLException e) {
                throw new IllegalArgumentException("malformed url: " + url);
            }

            return this;
        }

        /**
         * Sets the request url.
         */
        public Builder<T> setUrl(@Nonnull URL url) {
            if (url == null) {
                throw new IllegalArgumentException("url == null");
            }

            mUrl = url;

            return this;
        }

        public Builder<T> setMethod(@Nonnull HttpMethod method) {
            if (method == null) {
                throw new IllegalArgumentException("method == null");
            }

            mMethod = method;
            return this;
        }

        /**
         * Replaces any existing values for the field name, whereas addHeader below appends another
         * value, so a name may appear more than once.
         */
        public Builder<T> setHeader(@Nonnull String fieldName, @Nonnull String value) {
            mHeadersBuilder.set(fieldName, value);
            return this;
        }

        public Builder<T> addHeader(@Nonnull String fieldName, @Nonnull String value) {
            mHeadersBuilder.add(fieldName, value);
            return this;
        }

        public Builder<T> removeHeader(@Nonnull String fieldName) {
            if (fieldName == null) {
                throw new IllegalArgumentException("fieldName == null");
            }

            mHeadersBuilder.removeAll(fieldName);
            return this;
        }

        /**
         * Null is accepted and clears a previously set body.
         */
        public Builder<T> setBody(@Nullable Body body) {
            mBody = body;
            return this;
        }

        public Builder<T> setResponseHandler(@Nonnull HttpResponse.Handler<T> responseHandler) {
            if (responseHandler == null) {
                throw new IllegalArgumentException("responseHandler == null");
            }

            mResponseHandler = responseHandler;
            return this;
        }

        public Builder<T> setMemoryCache(MemoryCache<T> cache) {
            if (cache == null) {
                throw new IllegalArgumentException("cache == null");
            }

            mMemoryCache = cache;
            return this;
        }

        /**
         * Converts to milliseconds at once, e.g. 5 with TimeUnit.MINUTES stores 300000. build()
         * later rejects this unless setMemoryCache was also called.
         */
        public Builder<T> setRequestCacheMaxStaleness(long time, TimeUnit timeUnit) {
            if (timeUnit == null) {
                throw new IllegalArgumentException("timeUnit == null");
            }
            if (time <= 0) {
                throw new IllegalArgumentException("time must be positive");
            }

            mRequestMaxStalenessInMillis = timeUnit.toMillis(time);
            return this;
        }

        /**
         * Null means the request carries no strategy of its own, and getRequestStrategy() then
         * returns null. The network strategy and interceptor setters below behave the same way.
         */
        public Builder<T> setRequestStrategy(@Nullable RequestStrategy requestStrategy) {
            mRequestStrategy = requestStrategy;
            return this;
        }

        public Builder<T> setNetworkStrategy(@Nullable NetworkStrategy networkStrategy) {
            mNetworkStrategy = networkStrategy;
            return this;
        }

        public Builder<T> setHttpInterceptor(@Nullable HttpInterceptor httpInterceptor) {
            mHttpInterceptor = httpInterceptor;
            return this;
        }

        /**
         * Listeners accumulate in call order, so adding the same listener twice makes it appear
         * twice.
         */
        public Builder<T> addEventListener(@Nonnull EventListener eventListener) {
            if (eventListener == null) {
                throw new IllegalArgumentException("listener == null");
            }

            mEventListenerList.add(eventListener);
            return this;
        }

        public Builder<T> setLogOutputFormatter(@Nonnull LogOutputFormatter logOutputFormatter) {
            if (logOutputFormatter == null) {
                throw new IllegalArgumentException("logOutput == null");
            }

            mLogOutput = logOutputFormatter;
            return this;
        }

        /**
         * Replaces the default URL-based key. The strategy runs once, when build() constructs the
         * request.
         */
        public Builder<T> setKeyStrategy(KeyStrategy keyStrategy) {
            if (keyStrategy == null) {
                throw new IllegalArgumentException("cacheKeyStrategy == null");
            }

            mKeyStrategy = keyStrategy;
            return this;
        }

        @Nonnull
        public Request<T> build() {
            // The URL and response handler have no defaults, so build() fails here instead of
            // constructing a request whose @Nonnull getters would return null.
            if (mUrl == null) {
                throw new IllegalStateException("setUrl() never called");
            }

            if (mResponseHandler == null) {
                throw new IllegalStateException("setResponseHandler() never called");
            }

            // A staleness limit is only allowed alongside a memory cache. The check runs here
            // rather than in the setters, so the two setters may be called in either order.
            if (mRequestMaxStalenessInMillis != UNSET_MAX_STALENESS && mMemoryCache == null) {
                throw new IllegalStateException("must not specify MaxStaleness without a cache");
            }

            return new Request<>(this);
        }
    }
}
