package com.amazon.avod.ads.http;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Parameters for the underlying HTTP client in regards to the behavior of the HTTP protocol.
 * <p>
 *     This is mostly a facade over {@link java.net.HttpURLConnection} configuration for HTTP communication parameters.
 * </p>
 */
public class HttpParameters {
    /**
     * Default values used by the Builder for anything not set explicitly.
     */
    private static final boolean DEFAULT_FOLLOW_REDIRECTS = true;
    private static final String DEFAULT_USER_AGENT = "AivAndroidPlayer/1.0 (AndroidDevice)";
    /**
     * Timeouts are in milliseconds: 10 s for beacons and 3 s for ad requests.
     */
    private static final int DEFAULT_BEACON_TIMEOUT = 10_000;
    /**
     * DefaultAdHttpClient makes this many beacon attempts in total, while requests get tries+1
     * attempts, which is 4 by default.
     */
    private static final int DEFAULT_BEACON_RETIES = 3;

    private static final int DEFAULT_REQUEST_TIMEOUT = 3_000;
    private static final int DEFAULT_REQUEST_RETIES = 3;

    private final boolean mFollowRedirects;
    private final String mUserAgent;
    private final int mBeaconTimeout;
    private final int mBeaconTries;

    private final int mRequestTimeout;
    private final int mRequestTries;

    /**
     * Use {@link HttpParameters.Builder} builder class to construct an instance of this object.
     */
    private HttpParameters(final Builder builder) {
        mFollowRedirects = builder.mFollowRedirects;
        // A null user agent from withUserAgent is only caught here, when build is called.
        mUserAgent = Preconditions.checkNotNull(builder.mUserAgent);
        // Values are not range-checked. A timeout of 0 means no timeout for HttpURLConnection, and
        // a negative one is rejected when set on the connection.
        mBeaconTimeout = Preconditions.checkNotNull(builder.mBeaconTimeout);
        mBeaconTries = Preconditions.checkNotNull(builder.mBeaconTries);

        mRequestTimeout = Preconditions.checkNotNull(builder.mRequestTimeout);
        mRequestTries = Preconditions.checkNotNull(builder.mRequestTries);
    }

    /**
     * @return true if redirection chains should be followed, false otherwise
     */
    public boolean getFollowRedirects() {
        return mFollowRedirects;
    }

    /**
     * @return the String to be put into the user agent header
     */
    @Nonnull
    public String getUserAgent() {
        return mUserAgent;
    }

    /**
     * @return The timeout for the beacon call
     */
    public int getBeaconTimeout() {
        return mBeaconTimeout;
    }

    /**
     * @return The number of times a beacon should be attempted to be hit.
     */
    public int getBeaconRetries() {
        return mBeaconTries;
    }

    /**
     * @return The timeout for the request call
     */
    public int getRequestTimeout() {
        return mRequestTimeout;
    }

    /**
     * @return The number of times a request should be attempted to be hit.
     */
    public int getRequestRetries() {
        return mRequestTries;
    }

    /**
     * Used to construct an instance of the http parameters object {@link HttpParameters}
     * since it has a number of optional parameters.
     */
    public static class Builder {
        /**
         * build copies these values into final fields, so later Builder calls do not change
         * instances already built.
         */
        private boolean mFollowRedirects = DEFAULT_FOLLOW_REDIRECTS;
        private String mUserAgent = DEFAULT_USER_AGENT;
        private Integer mBeaconTimeout = DEFAULT_BEACON_TIMEOUT;
        private Integer mBeaconTries = DEFAULT_BEACON_RETIES;
        private Integer mRequestTimeout = DEFAULT_REQUEST_TIMEOUT;
        private Integer mRequestTries = DEFAULT_REQUEST_RETIES;

        /**
         * Sets whether or not to follow redirects
         * @param followRedirects true if you want to follow HTTP redirects, false if not
         * @return Builder object with which to set other variables
         */
        public Builder followRedirects(final boolean followRedirects) {
            mFollowRedirects = followRedirects;
            return this;
        }

        /**
         * Sets the beacon network timeout
         * @param milliseconds the timeout in milliseconds
         * @return Builder object with which to set other variables
         */
        public Builder withBeaconTimeout(final int milliseconds) {
            mBeaconTimeout = milliseconds;
            return this;
        }

        /**
         * Sets the get ad request network timeout
         * @param milliseconds the timeout in milliseconds
         * @return Builder object with which to set other variables
         */
        public Builder withRequestTimeout(final int milliseconds) {
            mRequestTimeout = milliseconds;
            return this;
        }

        /**
         * Sets the number of times to attempt a beacon for a given URL
         * @param tries the number of times that you wish to try the beacon
         * @return Builder object with which to set other variables
         */
        public Builder withBeaconRetryCount(final int tries) {
            // A count of zero or less makes beacons fail without any network attempt.
            mBeaconTries = tries;
            return this;
        }

        /**
         * Sets the number of times to attempt a get ad request for a given URL
         * @param tries the number of times that you wish to try the request
         * @return Builder object with which to set other variables
         */
        public Builder withRequestRetryCount(final int tries) {
            mRequestTries = tries;
            return this;
        }

        /**
         * Sets the user agent that is used by the client
         * @param userAgent the user agent that you wish to set
         * @return Builder object with which to set other variables
         */
        public Builder withUserAgent(final String userAgent) {
            mUserAgent = userAgent;
            return this;
        }

        /**
         * @return an {@link HttpParameters} object created by this {@link HttpParameters.Builder}
         */
        @Nonnull
        public HttpParameters build() {
            return new HttpParameters(this);
        }
    }

}
