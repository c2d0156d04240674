package com.amazon.messaging.common;

import com.amazon.messaging.common.remotedevice.RemoteDevice;

import javax.annotation.Nonnull;

import org.json.JSONObject;

/**
 * An interface to be notified of an incoming message from a remote device.
 */
public interface IncomingMessageHandler {

    /**
     * Notifies interested parties about a message coming in from a remote device.
     */
    public void onMessage(@Nonnull JSONObject message, @Nonnull RemoteDevice sourceDevice);
}
