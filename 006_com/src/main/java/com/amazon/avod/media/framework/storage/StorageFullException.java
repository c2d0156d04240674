package com.amazon.avod.media.framework.storage;

import javax.annotation.Nullable;

/**
 * Thrown when a write to the local storage fails because the disk is full.
 */
public class StorageFullException extends Exception {
    private static final long serialVersionUID = 3185009347217712094L;

    public StorageFullException(final String message, @Nullable final Throwable cause) {
        super(message, cause);
    }
}
