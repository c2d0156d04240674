package com.amazon.whisperlink.transport;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Server side of {@link TBridgeTransport}: the connections the own core bridges from other devices
 * to a device-bound local service.
 */
public class TBridgeServerTransport extends TLayeredServerTransport {

    public TBridgeServerTransport(TServerTransport internalServerTransport) {
        super(internalServerTransport);
    }

    @Override
    protected TTransport acceptImpl() throws TTransportException {
        return underlying.accept();
    }
}
