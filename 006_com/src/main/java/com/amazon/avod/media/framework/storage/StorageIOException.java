package com.amazon.avod.media.framework.storage;

import javax.annotation.Nullable;

/**
 * Thrown when reading, writing or deleting a file of the local storage fails.
 */
public class StorageIOException extends Exception {
    private static final long serialVersionUID = -4810285632337425812L;

    public StorageIOException(final String message, @Nullable final Throwable cause) {
        super(message, cause);
    }
}
