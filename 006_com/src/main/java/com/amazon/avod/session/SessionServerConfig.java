/*
 * Immutable value holding one reading of the retriever type and the DCM timeout and retry
 * interval, built by SessionConfigSupplier.getServerConfig and read by SessionManager and
 * DcmSessionRetriever.
 */
package com.amazon.avod.session;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/**
 * A snapshot of the server-side configuration parameters.
 */
@Immutable
class SessionServerConfig {
    private final SessionRetrieverType mRetrieverType;
    /**
     * Upper bound in milliseconds on how long DcmSessionRetriever keeps polling; 0 means a single
     * read.
     */
    private final long mDcmRetrievalTimeoutMillis;
    private final long mDcmRetryIntervalMillis;

    public SessionServerConfig(@Nonnull final SessionRetrieverType retrieverType,
                               final long dcmRetrievalTimeoutMillis,
                               final long dcmRetryIntervalMillis) {
        Preconditions.checkNotNull(retrieverType);
        // Negative durations throw IllegalArgumentException and a null type throws
        // NullPointerException; getServerConfig clamps durations to at least 0 beforehand.
        Preconditions.checkArgument(dcmRetrievalTimeoutMillis >= 0);
        Preconditions.checkArgument(dcmRetryIntervalMillis >= 0);

        mRetrieverType = retrieverType;
        mDcmRetrievalTimeoutMillis = dcmRetrievalTimeoutMillis;
        mDcmRetryIntervalMillis = dcmRetryIntervalMillis;
    }

    @Nonnull
    public SessionRetrieverType getRetrieverType() {
        return mRetrieverType;
    }

    public long getDcmRetrievalTimeoutMillis() {
        return mDcmRetrievalTimeoutMillis;
    }

    public long getDcmRetryIntervalMillis() {
        return mDcmRetryIntervalMillis;
    }

    @Override
    public String toString() {
        // DcmSessionRetriever logs this text on each retrieval, e.g.
        // SessionServerConfig{retrieverType=NONE, dcmRetrievalTimeoutMillis=2000,
        // dcmRetryIntervalMillis=100}.
        return MoreObjects.toStringHelper(getClass().getSimpleName())
                .add("retrieverType", mRetrieverType)
                .add("dcmRetrievalTimeoutMillis", mDcmRetrievalTimeoutMillis)
                .add("dcmRetryIntervalMillis", mDcmRetryIntervalMillis)
                .toString();
    }
}
