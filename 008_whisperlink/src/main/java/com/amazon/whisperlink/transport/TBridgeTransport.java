package com.amazon.whisperlink.transport;

import com.amazon.whisperlink.service.Device;

import org.apache.thrift.transport.TTransport;

/**
 * Reaches a service that only its own device may call (local access, device required) on another
 * device: the call goes over the internal channel to the own core, which carries it to the target
 * device.
 */
public class TBridgeTransport extends TLayeredTransport {
    private final Device targetDevice;

    public TBridgeTransport(TTransport internalTransport, Device targetDevice) {
        super(internalTransport);
        this.targetDevice = targetDevice;
    }

    public Device getTargetDevice() {
        return targetDevice;
    }
}
