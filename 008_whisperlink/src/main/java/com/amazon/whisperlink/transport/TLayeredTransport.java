package com.amazon.whisperlink.transport;

import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * A transport over another transport. By default every call goes to the underlying transport.
 */
public abstract class TLayeredTransport extends TTransport {
    protected final TTransport underlying;

    protected TLayeredTransport(TTransport underlying) {
        this.underlying = underlying;
    }

    public TTransport getUnderlyingTransport() {
        return underlying;
    }

    @Override
    public boolean isOpen() {
        return underlying.isOpen();
    }

    @Override
    public void open() throws TTransportException {
        underlying.open();
    }

    @Override
    public void close() {
        underlying.close();
    }

    @Override
    public int read(byte[] buf, int off, int len) throws TTransportException {
        return underlying.read(buf, off, len);
    }

    @Override
    public void write(byte[] buf, int off, int len) throws TTransportException {
        underlying.write(buf, off, len);
    }

    @Override
    public void flush() throws TTransportException {
        underlying.flush();
    }
}
