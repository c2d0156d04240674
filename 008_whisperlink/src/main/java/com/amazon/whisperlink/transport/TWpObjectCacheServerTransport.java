package com.amazon.whisperlink.transport;

import com.amazon.whisperlink.service.Description;

import java.util.concurrent.CountDownLatch;

import org.apache.thrift.TProcessor;
import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Serves one service to this process through the object cache of {@link TWpObjectCacheTransport}.
 * No connection is ever accepted: callers of this process use the service object directly.
 */
public class TWpObjectCacheServerTransport extends TServerTransport {
    private final String serviceId;
    private final CountDownLatch closed = new CountDownLatch(1);
    private TWpObjectCacheTransport.CachedService served;

    public TWpObjectCacheServerTransport(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getService() {
        return serviceId;
    }

    /**
     * Puts the service into the cache until close.
     */
    public synchronized void serve(Description description, Object processorImpl, TProcessor processor) {
        served = new TWpObjectCacheTransport.CachedService(description, processorImpl, processor);
        TWpObjectCacheTransport.put(serviceId, served);
    }

    @Override
    public void listen() throws TTransportException {
    }

    @Override
    public synchronized void close() {
        if (served != null) {
            TWpObjectCacheTransport.remove(serviceId, served);
            served = null;
        }
        closed.countDown();
    }

    /**
     * Waits until close, then reports the transport closed.
     */
    @Override
    protected TTransport acceptImpl() throws TTransportException {
        try {
            closed.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        throw new TTransportException(TTransportException.NOT_OPEN, "In-process server transport closed: " + serviceId);
    }

    @Override
    public void interrupt() {
        close();
    }
}
