package com.amazon.whisperlink.services.android;

/**
 * Hears whether the platform is connected to the WhisperLink core. Registered through
 * {@link WhisperLinkPlatform#bind}.
 */
public interface WhisperLinkPlatformListener {

    void onConnected();

    void onDisconnected();

    /**
     * @param reason 1 when the platform failed to start
     */
    void onConnectFailed(int reason);

    /**
     * @param reason 2 when the platform failed to stop
     */
    void onDisconnectFailed(int reason);
}
