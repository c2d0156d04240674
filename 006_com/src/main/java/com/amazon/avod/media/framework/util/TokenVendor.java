package com.amazon.avod.media.framework.util;

import com.google.common.collect.Sets;

import java.util.Set;

import javax.annotation.concurrent.ThreadSafe;
import javax.inject.Provider;

/**
 * Simple class for keeping tabs on whether a requested number of tokens have been vended.
 *
 * Useful for keeping track of requests obtained from code that wants some service to keep running while they do something in parallel.
 *
 * This simplifies things because with a Counter you have to balance every increment with a matching decrement.
 * With TokenVendor, if at any point somebody leaks a token that they should have released, they just won't have
 * the Token object anymore... so no possibility of an unbalanced count.
 *
 *
 * Token intentionally separated from ID in case there is more information in the Token than an ID (i.e. stack trace for debugging)
 *
 * @param <Token>
 *            Some kind of object representing a Token.
 */
@ThreadSafe
public class TokenVendor<Token> {
    /**
     * Tokens are kept by equals/hashCode. A provider returning equal tokens stores one entry, and
     * releasing any of them releases all. Plain Objects compare by identity, so each is distinct.
     */
    private final Set<Token> mVendedTokens = Sets.newHashSet();
    private final Provider<Token> mTokenProvider;

    /**
     * @param tokenProvider
     *            provider of Tokens that can be issued.
     */
    public TokenVendor(final Provider<Token> tokenProvider) {
        mTokenProvider = tokenProvider;
    }

    /**
     * Gets a new TokenVendor whose tokens are Objects.
     */
    public static TokenVendor<Object> newObjectTokenVendor() {
        return new TokenVendor<>(new Provider<Object>() {
            @Override
            public Object get() {
                return new Object();
            }
        });
    }

    /**
     * @return a new token, which will be tracked until released.
     */
    public Token requestToken() {
        synchronized (mVendedTokens) {
            // The provider is called under the lock, so calls to it never overlap.
            final Token pauseToken = mTokenProvider.get();
            mVendedTokens.add(pauseToken);

            return pauseToken;
        }
    }

    /**
     * Release the given pause token.
     *
     * This doesn't make any attempt to validate that the given token is obtained from this pause manager.
     *
     * @param pauseToken
     *            pause token to release.
     */
    public void releaseToken(final Token pauseToken) {
        synchronized (mVendedTokens) {
            // Unknown or already released tokens are ignored.
            mVendedTokens.remove(pauseToken);
        }
    }

    /**
     * @return true if any tokens have been vended
     */
    public boolean hasAnyVendedTokens() {
        synchronized (mVendedTokens) {
            return !mVendedTokens.isEmpty();
        }
    }

    /**
     * Reset the pause manager which implicitly release any tokens that have been issued.
     */
    public void reset() {
        synchronized (mVendedTokens) {
            // Tokens still held by callers become stale, and releasing them later has no effect.
            mVendedTokens.clear();
        }
    }
}
