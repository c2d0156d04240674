/*
 * Pairs a retry policy and a backoff policy typed over RequestContext, the request-level
 * counterpart to NetworkStrategy's NetworkContext policies. Builder starts from DEFAULT_RETRY and
 * DEFAULT_BACKOFF or from an existing strategy's references. Its setters reject null, and build()
 * copies the current pair into final fields, so both getters return non-null.
 */
package com.amazon.bolthttp;

import com.amazon.bolthttp.policy.BackoffPolicy;
import com.amazon.bolthttp.policy.RequestContext;
import com.amazon.bolthttp.policy.RetryPolicy;
import com.amazon.bolthttp.policy.impl.ExponentialBackoffPolicy;
import com.amazon.bolthttp.policy.impl.NeverRetryPolicy;

import javax.annotation.Nonnull;

public final class RequestStrategy {

    /**
     * Shared defaults, a NeverRetryPolicy instance and an ExponentialBackoffPolicy instance, used
     * by every builder whose setters are not called.
     */
    public static final RetryPolicy<? super RequestContext> DEFAULT_RETRY
            = new NeverRetryPolicy();
    public static final BackoffPolicy<? super RequestContext> DEFAULT_BACKOFF
            = new ExponentialBackoffPolicy();

    private final RetryPolicy<? super RequestContext> mRetryPolicy;
    private final BackoffPolicy<? super RequestContext> mBackoffPolicy;

    private RequestStrategy(Builder builder) {
        mRetryPolicy = builder.mRetryPolicy;
        mBackoffPolicy = builder.mBackoffPolicy;
    }

    @Nonnull
    public RetryPolicy<? super RequestContext> getRetryPolicy() {
        return mRetryPolicy;
    }

    @Nonnull
    public BackoffPolicy<? super RequestContext> getBackoffPolicy() {
        return mBackoffPolicy;
    }

    @Nonnull
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Copies another strategy's two references, so a variant can change one policy and inherit the
     * other.
     */
    @Nonnull
    public static Builder builder(@Nonnull RequestStrategy requestStrategy) {
        return new Builder(requestStrategy);
    }

    public static class Builder {

        private RetryPolicy<? super RequestContext> mRetryPolicy = DEFAULT_RETRY;
        private BackoffPolicy<? super RequestContext> mBackoffPolicy = DEFAULT_BACKOFF;

        private Builder() {}

        private Builder(@Nonnull RequestStrategy requestStrategy) {
            mRetryPolicy = requestStrategy.mRetryPolicy;
            mBackoffPolicy = requestStrategy.mBackoffPolicy;
        }

        public Builder setRetryPolicy(@Nonnull RetryPolicy<? super RequestContext> retryPolicy) {

            if (retryPolicy == null) {
                throw new IllegalArgumentException("retryPolicy == null");
            }

            mRetryPolicy = retryPolicy;

            return this;
        }

        public Builder setBackoffPolicy(@Nonnull BackoffPolicy<? super RequestContext> backoffPolicy) {
            if (backoffPolicy == null) {
                throw new IllegalArgumentException("backoffPolicy == null");
            }

            mBackoffPolicy = backoffPolicy;

            return this;
        }

        @Nonnull
        public RequestStrategy build() {
            return new RequestStrategy(this);
        }
    }
}
