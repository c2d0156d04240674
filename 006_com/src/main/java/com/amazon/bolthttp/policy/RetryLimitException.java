package com.amazon.bolthttp.policy;

import java.io.IOException;

import javax.annotation.Nullable;

/**
 * Exception thrown when attempts to recover from an error have been exhausted.
 */
public class RetryLimitException extends IOException {

    private static final long serialVersionUID = 1610083878905092882L;

    /**
     * As an IOException, it reaches the same checked handlers as other I/O failures; the throwable
     * becomes its cause.
     */
    public RetryLimitException(@Nullable final String detailMessage, @Nullable final Throwable throwable) {
        super(detailMessage, throwable);
    }

    public RetryLimitException(@Nullable final Throwable throwable) {
        super(throwable);
    }
}
