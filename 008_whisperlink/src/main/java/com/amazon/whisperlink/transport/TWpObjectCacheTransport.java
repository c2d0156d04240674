package com.amazon.whisperlink.transport;

import com.amazon.whisperlink.service.Description;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.thrift.TProcessor;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Reaches a service of this process without bytes: the service object itself serves as the client.
 * The process-wide cache holds every service that a {@link TWpObjectCacheServerTransport} serves, by
 * service id.
 */
public class TWpObjectCacheTransport extends TTransport {

    /**
     * A service held in the cache.
     */
    static final class CachedService {
        final Description description;
        final Object processorImpl;
        final TProcessor processor;

        CachedService(Description description, Object processorImpl, TProcessor processor) {
            this.description = description;
            this.processorImpl = processorImpl;
            this.processor = processor;
        }
    }

    private static final Map<String, CachedService> CACHE = new ConcurrentHashMap<String, CachedService>();

    private final String serviceId;

    public TWpObjectCacheTransport(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getService() {
        return serviceId;
    }

    /**
     * @return the object that implements the service's calls, or null when no such service runs in
     *         this process
     */
    public static Object getProcessor(String serviceId) {
        CachedService service = serviceId == null ? null : CACHE.get(serviceId);
        return service == null ? null : service.processorImpl;
    }

    /**
     * @return the Thrift processor of the service, for calls that arrive as bytes from other devices
     */
    public static TProcessor getThriftProcessor(String serviceId) {
        CachedService service = serviceId == null ? null : CACHE.get(serviceId);
        return service == null ? null : service.processor;
    }

    /**
     * @return the description the service was served with
     */
    public static Description getServiceDescription(String serviceId) {
        CachedService service = serviceId == null ? null : CACHE.get(serviceId);
        return service == null ? null : service.description;
    }

    static void put(String serviceId, CachedService service) {
        CACHE.put(serviceId, service);
    }

    static void remove(String serviceId, CachedService service) {
        CACHE.remove(serviceId, service);
    }

    @Override
    public boolean isOpen() {
        return false;
    }

    /**
     * There is nothing to open: a connection uses the cached object directly. Reaching this means the
     * service does not run in this process.
     */
    @Override
    public void open() throws TTransportException {
        throw new TTransportException(TTransportException.NOT_OPEN, "Service not served in this process: " + serviceId);
    }

    @Override
    public void close() {
    }

    @Override
    public int read(byte[] buf, int off, int len) throws TTransportException {
        throw new TTransportException(TTransportException.NOT_OPEN, "An in-process transport carries no bytes");
    }

    @Override
    public void write(byte[] buf, int off, int len) throws TTransportException {
        throw new TTransportException(TTransportException.NOT_OPEN, "An in-process transport carries no bytes");
    }
}
