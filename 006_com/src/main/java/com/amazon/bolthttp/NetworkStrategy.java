/*
 * Holds the three policies, retry, backoff and timeout, each typed over NetworkContext, that a
 * caller attaches to network work. Instances come only from Builder. builder() starts from the
 * shared DEFAULT_ instances, builder(existing) copies another strategy's three references, setters
 * swap any of them, and build() snapshots the builder's current values into final fields. Every
 * setter rejects null and the defaults are non-null, so each getter returns a non-null policy.
 */
package com.amazon.bolthttp;

import com.amazon.bolthttp.policy.BackoffPolicy;
import com.amazon.bolthttp.policy.NetworkContext;
import com.amazon.bolthttp.policy.RetryPolicy;
import com.amazon.bolthttp.policy.TimeoutPolicy;
import com.amazon.bolthttp.policy.impl.ConstantBackoffPolicy;
import com.amazon.bolthttp.policy.impl.Retryability;
import com.amazon.bolthttp.policy.impl.SimpleRetryPolicy;
import com.amazon.bolthttp.policy.impl.SimpleTimeoutPolicy;

import javax.annotation.Nonnull;

public final class NetworkStrategy {

    /**
     * Shared default instances given to every builder whose setters are not called. Any strategy
     * built without setters points at these same three objects.
     */
    public static final RetryPolicy<? super NetworkContext> DEFAULT_RETRY
            = new SimpleRetryPolicy(Retryability.SAFE_RETRYABLE_NETWORK_EXCEPTIONS);
    public static final BackoffPolicy<? super NetworkContext> DEFAULT_BACKOFF
            = new ConstantBackoffPolicy();
    public static final TimeoutPolicy<? super NetworkContext> DEFAULT_TIMEOUT
            = new SimpleTimeoutPolicy();

    private final RetryPolicy<? super NetworkContext> mRetryPolicy;
    private final BackoffPolicy<? super NetworkContext> mBackoffPolicy;
    private final TimeoutPolicy<? super NetworkContext> mTimeoutPolicy;

    /**
     * Copies references only, so a builder can keep being changed after build() without affecting
     * the strategies it already produced.
     */
    private NetworkStrategy(Builder builder) {
        mRetryPolicy = builder.mRetryPolicy;
        mBackoffPolicy = builder.mBackoffPolicy;
        mTimeoutPolicy = builder.mTimeoutPolicy;
    }

    @Nonnull
    public RetryPolicy<? super NetworkContext> getRetryPolicy() {
        return mRetryPolicy;
    }

    @Nonnull
    public BackoffPolicy<? super NetworkContext> getBackoffPolicy() {
        return mBackoffPolicy;
    }

    @Nonnull
    public TimeoutPolicy<? super NetworkContext> getTimeoutPolicy() {
        return mTimeoutPolicy;
    }

    @Nonnull
    public static Builder builder() {
        return new Builder();
    }

    @Nonnull
    public static Builder builder(@Nonnull NetworkStrategy networkStrategy) {
        return new Builder(networkStrategy);
    }

    public static class Builder {

        private RetryPolicy<? super NetworkContext> mRetryPolicy = DEFAULT_RETRY;
        private BackoffPolicy<? super NetworkContext> mBackoffPolicy = DEFAULT_BACKOFF;
        private TimeoutPolicy<? super NetworkContext> mTimeoutPolicy = DEFAULT_TIMEOUT;

        private Builder() {}

        private Builder(@Nonnull NetworkStrategy networkStrategy) {
            mRetryPolicy = networkStrategy.mRetryPolicy;
            mBackoffPolicy = networkStrategy.mBackoffPolicy;
            mTimeoutPolicy = networkStrategy.mTimeoutPolicy;
        }

        public Builder setRetryPolicy(@Nonnull RetryPolicy<? super NetworkContext> retryPolicy) {
            // Rejecting null here is what lets getRetryPolicy() promise a non-null result; the
            // backoff and timeout setters below do the same for their getters.
            if (retryPolicy == null) {
                throw new IllegalArgumentException("retryPolicy == null");
            }
            mRetryPolicy = retryPolicy;
            return this;
        }

        public Builder setBackoffPolicy(@Nonnull BackoffPolicy<? super NetworkContext> backoffPolicy) {
            if (backoffPolicy == null) {
                throw new IllegalArgumentException("backoffPolicy == null");
            }
            mBackoffPolicy = backoffPolicy;
            return this;
        }

        public Builder setTimeoutPolicy(@Nonnull TimeoutPolicy<? super NetworkContext> timeoutPolicy) {
            if (timeoutPolicy == null) {
                throw new IllegalArgumentException("timeoutPolicy == null");
            }
            mTimeoutPolicy = timeoutPolicy;
            return this;
        }

        @Nonnull
        public NetworkStrategy build() {
            return new NetworkStrategy(this);
        }
    }
}
