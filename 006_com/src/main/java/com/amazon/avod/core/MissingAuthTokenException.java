package com.amazon.avod.core;

import java.io.IOException;

/**
 * Thrown when no OAuth token could be had to sign a request. It is an {@link IOException}, so a
 * network attempt that fails with it can be retried.
 */
public class MissingAuthTokenException extends IOException {

    private static final long serialVersionUID = 1L;

    public MissingAuthTokenException(final String detailMessage) {
        super(detailMessage);
    }
}
