package com.amazon.bolthttp.policy;

import com.amazon.bolthttp.Request;

import javax.annotation.Nonnull;

/**
 * An implementation of the <code>AttemptContext</code> interface specific to an attempt to fulfill
 * a <code>Request</code>. Multiple <code>NetworkContext</code>s may be associated with a single
 * <code>RequestContext</code>.
 */
public final class RequestContext extends BaseAttemptContext {

    private final Request<?> mRequest;

    /**
     * One request context spans all attempts; ProcessResponse logs its attempt count and elapsed
     * time.
     */
    public RequestContext(@Nonnull final Request<?> request) {
        mRequest = request;
    }

    @Override
    @Nonnull
    public Request<?> getRequest() {
        return mRequest;
    }

    @Override
    protected long getTimeMillis() {
        // Wall-clock time, so getTotalElapsedTime can jump or turn negative if the system clock
        // changes.
        return System.currentTimeMillis();
    }
}
