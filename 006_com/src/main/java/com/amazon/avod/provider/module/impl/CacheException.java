package com.amazon.avod.provider.module.impl;

/**
 * Thrown when data could not be loaded into or read from a data module's cache. The cause is the
 * failure of the load, which {@link CacheExceptionUtils#toMessage(CacheException)} turns into a
 * status code.
 */
public class CacheException extends Exception {

    private static final long serialVersionUID = 1L;

    public CacheException(final String detailMessage) {
        super(detailMessage);
    }

    public CacheException(final String detailMessage, final Throwable cause) {
        super(detailMessage, cause);
    }
}
