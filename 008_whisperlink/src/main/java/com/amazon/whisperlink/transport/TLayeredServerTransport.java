package com.amazon.whisperlink.transport;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * A server transport over another one; subclasses wrap what acceptImpl returns.
 */
public abstract class TLayeredServerTransport extends TServerTransport {
    protected final TServerTransport underlying;

    protected TLayeredServerTransport(TServerTransport underlying) {
        this.underlying = underlying;
    }

    public TServerTransport getUnderlyingServerTransport() {
        return underlying;
    }

    @Override
    public void listen() throws TTransportException {
        underlying.listen();
    }

    @Override
    public void close() {
        underlying.close();
    }

    @Override
    public void interrupt() {
        underlying.interrupt();
    }
}
