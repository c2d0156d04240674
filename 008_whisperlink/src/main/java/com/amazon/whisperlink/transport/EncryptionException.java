package com.amazon.whisperlink.transport;

import org.apache.thrift.TException;

/**
 * Encrypting, decrypting or hashing failed.
 */
public class EncryptionException extends TException {
    private static final long serialVersionUID = 1L;

    public EncryptionException(String message) {
        super(message);
    }

    public EncryptionException(String message, Throwable cause) {
        super(message, cause);
    }
}
