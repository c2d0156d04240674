package com.amazon.bolthttp.policy;

import com.amazon.bolthttp.Request;
import com.amazon.bolthttp.internal.util.TimeUtils;

import javax.annotation.Nonnull;

/**
 * An implementation of the <code>AttemptContext</code> interface specific to an attempt to communicate with
 * the origin server.
 */
public final class NetworkContext extends BaseAttemptContext {

    private final RequestContext mRequestContext;

    /**
     * Not null-checked; getRequest throws NullPointerException if requestContext is null.
     */
    public NetworkContext(@Nonnull final RequestContext requestContext) {
        mRequestContext = requestContext;
    }

    /**
     * Returns the request context associated with this network context.
     *
     * @return request context
     */
    @Nonnull
    public RequestContext getRequestContext() {
        return mRequestContext;
    }

    @Override
    public Request<?> getRequest() {
        return mRequestContext.getRequest();
    }

    @Override
    protected long getTimeMillis() {
        // Uses TimeUtils, while RequestContext uses System.currentTimeMillis; compare elapsed
        // times only within one context.
        return TimeUtils.getTimeMillis();
    }
}
