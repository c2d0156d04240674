package com.amazon.whisperlink.service.wifi.credshare.lib;

/**
 * The key of a saved Wi-Fi network cannot be read in plain text.
 */
public class PasswordNotAccessibleException extends Exception {
    private static final long serialVersionUID = 1L;

    public PasswordNotAccessibleException(String message) {
        super(message);
    }

    public PasswordNotAccessibleException(Throwable cause) {
        super(cause);
    }
}
