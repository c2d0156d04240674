package com.amazon.whisperlink.service.wifi.credshare.lib;

/**
 * A Wi-Fi credential transfer step failed.
 */
public class WifiCredTransferException extends Exception {
    private static final long serialVersionUID = 1L;

    public WifiCredTransferException(String message) {
        super(message);
    }

    public WifiCredTransferException(Throwable cause) {
        super(cause);
    }
}
