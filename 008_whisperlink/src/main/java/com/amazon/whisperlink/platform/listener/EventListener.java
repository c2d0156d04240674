package com.amazon.whisperlink.platform.listener;

/**
 * Hears the platform events that EventManager sends.
 */
public interface EventListener {

    void onNetworkConnected(String channelId);

    void onNetworkDisconnected(String channelId);

    void onSleep();

    void onWakeUp();

    void onSystemTimeChanged();
}
