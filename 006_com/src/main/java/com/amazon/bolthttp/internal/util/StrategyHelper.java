package com.amazon.bolthttp.internal.util;

import com.amazon.bolthttp.BoltConfig;
import com.amazon.bolthttp.NetworkStrategy;
import com.amazon.bolthttp.Request;
import com.amazon.bolthttp.RequestStrategy;
import com.amazon.bolthttp.policy.NetworkContext;
import com.amazon.bolthttp.policy.RequestContext;

import javax.annotation.Nonnull;

/**
 * Picks the strategies of a request (its own, else the client's) and holds the attempt contexts
 * they work on. One helper follows a request through all its attempts, so the request context
 * keeps counting; each network round gets a fresh network context.
 *
 * @param <T> the response type of the request
 */
public final class StrategyHelper<T> {

    private final Request<T> mRequest;
    private final BoltConfig mConfig;

    private RequestContext mRequestContext;
    private RequestStrategy mRequestStrategy;
    private NetworkContext mNetworkContext;
    private NetworkStrategy mNetworkStrategy;

    public StrategyHelper(@Nonnull final Request<T> request, @Nonnull final BoltConfig config) {
        if (request == null) {
            throw new NullPointerException("request == null");
        }
        if (config == null) {
            throw new NullPointerException("config == null");
        }
        mRequest = request;
        mConfig = config;
    }

    /**
     * Creates the request context and selects the request strategy, whose retry policy then gets
     * to see the new context.
     */
    public void initializeRequestContextAndPolicies() {
        mRequestContext = new RequestContext(mRequest);
        final RequestStrategy requestStrategy = mRequest.getRequestStrategy();
        mRequestStrategy = requestStrategy != null ? requestStrategy : mConfig.getRequestStrategy();
        mRequestStrategy.getRetryPolicy().before(mRequestContext);
    }

    /**
     * Creates a network context for a new round of network attempts and selects the network
     * strategy, whose retry policy then gets to see the new context.
     *
     * @return the new network context
     */
    @Nonnull
    public NetworkContext initializeNetworkContextAndPolicies() {
        if (mRequestContext == null) {
            throw new IllegalStateException("initializeRequestContextAndPolicies() never called");
        }
        mNetworkContext = new NetworkContext(mRequestContext);
        final NetworkStrategy networkStrategy = mRequest.getNetworkStrategy();
        mNetworkStrategy = networkStrategy != null ? networkStrategy : mConfig.getNetworkStrategy();
        mNetworkStrategy.getRetryPolicy().before(mNetworkContext);
        return mNetworkContext;
    }

    @Nonnull
    public RequestContext getRequestContext() {
        return mRequestContext;
    }

    @Nonnull
    public RequestStrategy getRequestStrategy() {
        return mRequestStrategy;
    }

    @Nonnull
    public NetworkContext getNetworkContext() {
        return mNetworkContext;
    }

    @Nonnull
    public NetworkStrategy getNetworkStrategy() {
        return mNetworkStrategy;
    }
}
