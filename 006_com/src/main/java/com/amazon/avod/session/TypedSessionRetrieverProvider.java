/*
 * Maps each SessionRetrieverType to a Provider and builds a retriever for a requested type. The
 * constructor registers providers for NONE, DCM and COOKIE; overrideRetrieverProvider replaces any
 * entry, and forType looks up the entry and calls it.
 */
package com.amazon.avod.session;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;
import javax.inject.Provider;

/**
 * A simple SessionRetriever provider map that can override the provider for any retriever type.
 *
 */
@ThreadSafe
class TypedSessionRetrieverProvider {
    /**
     * Concurrent map, so overrides and lookups may come from different threads without extra
     * locking.
     */
    private final Map<SessionRetrieverType, Provider<SessionRetriever>> mRetrieverMap = Maps.newConcurrentMap();

    public TypedSessionRetrieverProvider() {
        mRetrieverMap.put(SessionRetrieverType.NONE, new Provider<SessionRetriever>() {
            @Override
            public SessionRetriever get() {
                return new NoopSessionRetriever();
            }
        });
        mRetrieverMap.put(SessionRetrieverType.DCM, new Provider<SessionRetriever>() {
            @Override
            public SessionRetriever get() {
                return new DcmSessionRetriever();
            }
        });
        mRetrieverMap.put(SessionRetrieverType.COOKIE, new Provider<SessionRetriever>() {
            @Override
            public SessionRetriever get() {
                return new CookieSessionRetriever();
            }
        });
    }

    public void overrideRetrieverProvider(@Nonnull final SessionRetrieverType type,
                                          @Nonnull final Provider<SessionRetriever> provider) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(provider);
        // Replaces any provider already held for the type, including the built-in ones.
        mRetrieverMap.put(type, provider);
    }

    @Nonnull
    public SessionRetriever forType(@Nonnull final SessionRetrieverType type) {
        Preconditions.checkNotNull(type);

        final Provider<SessionRetriever> provider = mRetrieverMap.get(type);
        // A type with no entry throws IllegalStateException rather than returning null.
        Preconditions.checkState(provider != null, "Provider for type [%s] not configured.", type);

        // Each call asks the provider again; the built-in providers return a new retriever each
        // time, so every forType call yields a fresh, uninitialized instance.
        final SessionRetriever retriever = provider.get();
        Preconditions.checkState(retriever != null, "Provider for type [%s] returned bad value - null.", type);

        return retriever;
    }
}
