/*
 * Holds the server-configured retriever type, DCM retrieval timeout and DCM retry interval, each
 * with a built-in default, and turns them into an immutable SessionServerConfig on each
 * getServerConfig call. A default retriever type that can be overridden at runtime is passed as
 * the fallback when the type is read. One shared instance is reached through getInstance.
 */
package com.amazon.avod.session;

import amazon.android.config.ConfigBase;
import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import com.google.common.annotations.VisibleForTesting;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Provides server-side configuration of {@link SessionManager}'s parameters.
 */
@ThreadSafe
class SessionConfigSupplier extends ConfigBase {
    public static SessionConfigSupplier getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public SessionConfigSupplier() {
        super(SessionConfigSupplier.class.getName());
    }

    // Fallback retriever type used when the server does not configure one.
    private volatile SessionRetrieverType mDefaultRetrieverType = Defaults.RETRIEVER_TYPE;

    private final ConfigurationValue<SessionRetrieverType> mRetrieverType =
            newEnumConfigValue(Keys.RETRIEVER_TYPE, Defaults.RETRIEVER_TYPE, ConfigType.SERVER);
    private final ConfigurationValue<Long> mDcmRetrievalTimeoutMillis = newLongConfigValue(
            Keys.DCM_RETRIEVAL_TIMEOUT_MILLIS, Defaults.DCM_RETRIEVAL_TIMEOUT_MILLIS, ConfigType.SERVER);
    private final ConfigurationValue<Long> mDcmRetryIntervalMillis = newLongConfigValue(
            Keys.DCM_RETRY_INTERVAL_MILLIS, Defaults.DCM_RETRY_INTERVAL_MILLIS, ConfigType.SERVER);

    public void overrideDefaultRetrieverType(@Nullable final SessionRetrieverType retrieverType) {
        // Passing null restores Defaults.RETRIEVER_TYPE, which is NONE.
        mDefaultRetrieverType = retrieverType != null ? retrieverType : Defaults.RETRIEVER_TYPE;
    }

    @Nonnull
    public SessionServerConfig getServerConfig() {
        // Negative configured durations are clamped to 0, for example -50 becomes 0, so the
        // snapshot constructor's non-negative checks never fail; a 0 timeout makes
        // DcmSessionRetriever read only once.
        return new SessionServerConfig(
                mRetrieverType.getValue(mDefaultRetrieverType),
                Math.max(mDcmRetrievalTimeoutMillis.getValue(), 0),
                Math.max(mDcmRetryIntervalMillis.getValue(), 0));
    }

    @VisibleForTesting
    static class Keys {
        public static final String RETRIEVER_TYPE = "session_retrieverType";
        public static final String DCM_RETRIEVAL_TIMEOUT_MILLIS = "session_dcmRetrievalTimeoutMillis";
        public static final String DCM_RETRY_INTERVAL_MILLIS = "session_dcmRetryIntervalMillis";
    }

    @VisibleForTesting
    static class Defaults {
        public static final SessionRetrieverType RETRIEVER_TYPE = SessionRetrieverType.NONE;
        /**
         * Two seconds of polling in total, with a read every 100 ms under the next default.
         */
        public static final long DCM_RETRIEVAL_TIMEOUT_MILLIS = 2 * 1000L;
        public static final long DCM_RETRY_INTERVAL_MILLIS = 100L;
    }

    /**
     * The holder class is initialized on the first getInstance call, so the instance is created
     * lazily and only once under JVM class initialization.
     */
    private static class SingletonHolder {
        public static final SessionConfigSupplier INSTANCE = new SessionConfigSupplier();
    }
}
