package com.amazon.messaging.common;

import com.amazon.messaging.common.remotedevice.RemoteDevice;

/**
 * Callback for status events from remote devices, one call per received event.
 */
public interface StatusEventListener {
    /**
     * Notifies the callback of a new status event
     * @param sourceDevice The device that sent the event
     * @param statusEvent The created event
     */
    void onStatusEventReceived(RemoteDevice sourceDevice, DeviceStatusEvent statusEvent);
}
