package com.amazon.bolthttp;

import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.amazon.bolthttp.internal.AndroidLogEmitter;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * <p>Configuration state for an instance of the Bolt HTTP client. Every {@code BoltHttpClient}
 * has a {@code BoltConfig} object associated with it, and the configuration remains constant
 * for the full lifetime of the client (there is no way to modify it).</p>
 *
 * <p>To create a configuration, start with the {@link BoltConfig#builder} method. This will
 * create a {@link BoltConfig.Builder} object which you can then use to set the individual
 * settings before creating a {@link BoltConfig} object. The threading model must be set
 * before calling {@link Builder#build()}.</p>
 */
public final class BoltConfig {

    /**
     * Defines logging levels.
     */
    public enum LoggingLevel {
        /** Logging is turned off. */
        SILENT(0),

        /** Only highly-abnormal HTTP events are logged. */
        MINIMAL(1),

        /** The standard amount of logging. */
        STANDARD(2),

        /** Extensive logging for troubleshooting. Only use in development. */
        VERBOSE(3);

        /** The logging level number. */
        public final int level;

        /**
         * Level numbers rise with verbosity, from SILENT at 0 to VERBOSE at 3.
         */
        private LoggingLevel(final int level) {
            this.level = level;
        }
    }

    /**
     * Every field is final and there are no setters, so a config cannot change once it is built.
     */
    private final ThreadingModel threadingModel;
    private final LoggingLevel mLoggingLevel;
    private final String mLogTag;
    private final LogEmitter mLogEmitter;
    private final RequestStrategy mRequestStrategy;
    private final NetworkStrategy mNetworkStrategy;
    private final ConnectivityManager mConnectivityManager;
    private final WifiManager mWifiManager;

    /**
     * Values are read from the builder only at build time. Later builder calls do not affect a
     * config that was already built.
     */
    private BoltConfig(final Builder builder) {
        threadingModel = builder.mThreadingModel;
        mLoggingLevel = builder.mLoggingLevel;
        mLogTag = builder.mLogTag;
        mConnectivityManager = builder.mConnectivityManager;
        mRequestStrategy = builder.mRequestStrategy;
        mNetworkStrategy = builder.mNetworkStrategy;
        mWifiManager = builder.mWifiManager;
        mLogEmitter = builder.mLogEmitter;
    }

    /**
     * Gets the threading model.
     */
    @Nonnull
    public ThreadingModel getThreadingModel() {
        // Never null, because build() refuses to run without a threading model.
        return this.threadingModel;
    }

    /**
     * Gets the logging level.
     */
    @Nonnull
    public LoggingLevel getLoggingLevel() {
        return mLoggingLevel;
    }

    /**
     * Gets the log tag.
     */
    @Nonnull
    public String getLogTag() {
        return mLogTag;
    }

    /**
     * Gets an interface responsible for rendering of log lines
     */
    @Nonnull
    public LogEmitter getLogEmitter() {
        return mLogEmitter;
    }

    /**
     * Gets the request strategy.
     */
    @Nonnull
    public RequestStrategy getRequestStrategy() {
        return mRequestStrategy;
    }

    /**
     * Gets the network strategy.
     */
    @Nonnull
    public NetworkStrategy getNetworkStrategy() {
        return mNetworkStrategy;
    }

    /**
     * Gets the connectivity manager.
     */
    public @Nullable ConnectivityManager getConnectivityManager() {
        // Null unless setConnectivityManager was called with a manager.
        return mConnectivityManager;
    }

    /**
     * @return Bolt's configured {@link WifiManager}. May be null.
     */
    public @Nullable WifiManager getWifiManager() {
        return mWifiManager;
    }

    /**
     * Creates a new builder. Call {@link Builder#build()} after setting the desired options to
     * generate a fully configured {@link BoltConfig} object.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Fluent builder class for {@link BoltConfig} objects.
     */
    public static class Builder {
        /**
         * Has no default. build() throws until setThreadingModel has been called.
         */
        private ThreadingModel mThreadingModel;
        /**
         * Defaults apply when a setter is not called. Setters reject null, so the matching getters
         * never return null. The default emitter and strategies are created once per builder, so
         * configs built from the same builder share them.
         */
        private LoggingLevel mLoggingLevel = LoggingLevel.STANDARD;
        private String mLogTag = "BoltHttp";
        private LogEmitter mLogEmitter = new AndroidLogEmitter();
        private RequestStrategy mRequestStrategy = RequestStrategy.builder().build();
        private NetworkStrategy mNetworkStrategy = NetworkStrategy.builder().build();
        /**
         * Optional. These two stay null unless set, and null is allowed.
         */
        private ConnectivityManager mConnectivityManager;
        private WifiManager mWifiManager;

        private Builder() {
        }

        /**
         * Sets the threading model used by Bolt.
         */
        public Builder setThreadingModel(@Nonnull ThreadingModel threadingModel) {
            if (threadingModel == null) {
                throw new IllegalArgumentException("threadingModel == null");
            }

            mThreadingModel = threadingModel;
            return this;
        }

        /**
         * Sets the logging level. Defaults to {@link LoggingLevel#STANDARD}.
         */
        public Builder setLoggingLevel(@Nonnull LoggingLevel loggingLevel) {
            if (loggingLevel == null) {
                throw new IllegalArgumentException("loggingLevel == null");
            }

            mLoggingLevel = loggingLevel;
            return this;
        }

        /**
         * Sets the log tag. Defaults to "BoltHttp".
         */
        public Builder setLogTag(@Nonnull String logTag) {
            // An empty tag is rejected as well as a null one.
            if (logTag == null || logTag.isEmpty()) {
                throw new IllegalArgumentException("logTag == null || logTag.isEmpty()");
            }

            mLogTag = logTag;
            return this;
        }

        /**
         * Sets the emitter responsible for rendering log lines.
         */
        public Builder setLogEmitter(@Nonnull LogEmitter logEmitter) {
            if (logEmitter == null) {
                throw new IllegalArgumentException("logLineEmitter == null");
            }

            mLogEmitter = logEmitter;
            return this;
        }

        /**
         * Sets the strategy used for making the HTTP request to the server.
         */
        public Builder setRequestStrategy(@Nonnull RequestStrategy strategy) {
            if (strategy == null) {
                throw new IllegalArgumentException("strategy == null");
            }

            mRequestStrategy = strategy;
            return this;
        }

        /**
         * Sets the strategy used for establishing a working connection to the server.
         */
        public Builder setNetworkStrategy(@Nonnull NetworkStrategy strategy) {
            if (strategy == null) {
                throw new IllegalArgumentException("strategy == null");
            }

            mNetworkStrategy = strategy;
            return this;
        }

        /**
         * Sets an Android connectivity manager, exposed through
         * {@link BoltConfig#getConnectivityManager()}.
         *
         * @param connectivityManager
         *         The {@link ConnectivityManager} to be used. May be null.
         */
        public Builder setConnectivityManager(@Nullable ConnectivityManager connectivityManager) {
            // No null check here, unlike the other setters. Passing null clears a manager set
            // earlier.
            mConnectivityManager = connectivityManager;
            return this;
        }

        /**
         * Sets an Android {@link WifiManager} to be used in querying for Wi-Fi network
         * details.
         *
         * @param wifiManager
         *         The {@link WifiManager} to be used. May be null.
         */
        public Builder setWifiManager(@Nullable WifiManager wifiManager) {
            mWifiManager = wifiManager;
            return this;
        }

        /**
         * Constructs a new {@code BoltConfig} object based on the values of this builder.
         */
        @Nonnull
        public BoltConfig build() {
            // Throws IllegalStateException because the builder's state is wrong, not an argument.
            // The builder may be built more than once.
            if (mThreadingModel == null) {
                throw new IllegalStateException("setThreadingModel() never called");
            }

            return new BoltConfig(this);
        }
    }
}
