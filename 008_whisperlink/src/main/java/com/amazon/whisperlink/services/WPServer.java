package com.amazon.whisperlink.services;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TTransportManager;
import com.amazon.whisperlink.transport.TWhisperLinkTransport;
import com.amazon.whisperlink.transport.TWpObjectCacheServerTransport;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Serves services and callbacks on the internal channel of the own device. On start every processor
 * is served under its description and the services ({@link DefaultService}) are registered with
 * the registrar, which announces them; callers from other devices reach them through the core.
 */
public class WPServer {
    private static final String TAG = "WPServer";
    private static final long DEFAULT_GRACEFUL_STOP_MILLIS = 2000L;
    private static final long DEFAULT_FORCED_STOP_MILLIS = 1000L;

    private final WPProcessor[] processors;
    private final int maxThreads;
    private final List<TServerTransport> serverTransports = new ArrayList<TServerTransport>();
    private ThreadPoolExecutor workers;
    private volatile boolean serving = false;

    public WPServer(WPProcessor[] processors, int maxThreads) {
        if (processors == null || processors.length == 0) {
            throw new IllegalArgumentException("A server needs at least one processor");
        }
        this.processors = processors.clone();
        this.maxThreads = Math.max(1, maxThreads);
    }

    /**
     * Serves the processors and registers the services.
     *
     * @throws TException when the registrar cannot be reached; the processors are not served then
     */
    public synchronized void start() throws TException {
        if (serving) {
            Log.debug(TAG, "Already serving: " + this);
            return;
        }
        final AtomicInteger count = new AtomicInteger();
        workers = new ThreadPoolExecutor(maxThreads, maxThreads, 30L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "WPServer-" + count.incrementAndGet());
                        t.setDaemon(true);
                        return t;
                    }
                });
        workers.allowCoreThreadTimeOut(true);

        TInternalCommunicationChannelFactory icomm = getInternalChannel();
        Device localDevice = WhisperLinkUtil.getLocalDevice(false);
        try {
            for (WPProcessor processor : processors) {
                serve(processor, icomm, localDevice);
            }
            registerServices(true);
        } catch (TException e) {
            closeServerTransports();
            workers.shutdownNow();
            throw e;
        }
        serving = true;
        for (WPProcessor processor : processors) {
            if (processor instanceof DefaultService) {
                ((DefaultService) processor).onServerStart();
            }
        }
        Log.info(TAG, "Serving " + processors.length + " processor(s)");
    }

    private TInternalCommunicationChannelFactory getInternalChannel() throws TTransportException {
        TTransportManager manager = TTransportManager.getTransportManager();
        TInternalCommunicationChannelFactory icomm = manager.getInternalChannel(TTransportManager.DEFAULT_INTERNAL_TRANSPORT);
        if (icomm == null) {
            TInternalCommunicationChannelFactory[] channels = manager.getInternalChannels();
            if (channels == null || channels.length == 0) {
                throw new TTransportException("No internal channel to serve on");
            }
            icomm = channels[0];
        }
        return icomm;
    }

    private void serve(WPProcessor processor, TInternalCommunicationChannelFactory icomm, Device localDevice)
            throws TTransportException {
        Description description = processor.getDescription();
        TProcessor tprocessor = processor.createProcessor();
        TServerTransport st = TTransportManager.getTransportManager().getInternalServerTransport(description, icomm, 0);
        serverTransports.add(st);
        if (st instanceof TWpObjectCacheServerTransport) {
            ((TWpObjectCacheServerTransport) st).serve(description, processor.getProcessorImpl(), tprocessor);
        } else {
            st.listen();
            workers.setMaximumPoolSize(workers.getMaximumPoolSize() + 1);
            workers.setCorePoolSize(workers.getCorePoolSize() + 1);
            workers.execute(new AcceptLoop(st, tprocessor));
        }
        if (processor instanceof DefaultCallback) {
            DeviceCallback callback = new DeviceCallback(localDevice, description);
            callback.setCommChannelId(icomm.getCommunicationChannelId());
            ((DefaultCallback) processor).setRegisteredCallback(callback);
        }
    }

    private void registerServices(boolean register) throws TException {
        Connection<Registrar.Iface, Registrar.Client> conn = null;
        try {
            for (WPProcessor processor : processors) {
                if (!(processor instanceof DefaultService)) {
                    continue;
                }
                if (conn == null) {
                    conn = WhisperLinkUtil.getRegistrarConnection();
                }
                if (register) {
                    conn.getClient().registerService(processor.getDescription());
                } else {
                    conn.getClient().deregisterService(processor.getDescription());
                }
            }
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }

    private void closeServerTransports() {
        for (TServerTransport st : serverTransports) {
            st.close();
        }
        serverTransports.clear();
    }

    public void stop() {
        stop(DEFAULT_GRACEFUL_STOP_MILLIS, DEFAULT_FORCED_STOP_MILLIS, true);
    }

    public void stop(long timeoutMillis) {
        stop(timeoutMillis, timeoutMillis, true);
    }

    /**
     * Stops serving.
     *
     * @param gracefulMillis how long running calls may take to end
     * @param forcedMillis how long to wait after interrupting the calls that still run
     * @param deregister whether the services are also removed from the registrar
     */
    public synchronized void stop(long gracefulMillis, long forcedMillis, boolean deregister) {
        if (!serving) {
            return;
        }
        serving = false;
        for (WPProcessor processor : processors) {
            if (processor instanceof DefaultService) {
                try {
                    ((DefaultService) processor).onServerStop();
                } catch (RuntimeException e) {
                    Log.warning(TAG, "Service failed to stop: " + processor, e);
                }
            }
        }
        if (deregister) {
            try {
                registerServices(false);
            } catch (TException e) {
                Log.warning(TAG, "Could not deregister the services", e);
            }
        }
        closeServerTransports();
        for (WPProcessor processor : processors) {
            if (processor instanceof DefaultCallback) {
                ((DefaultCallback) processor).setRegisteredCallback(null);
            }
        }
        workers.shutdown();
        try {
            if (!workers.awaitTermination(gracefulMillis, TimeUnit.MILLISECONDS)) {
                workers.shutdownNow();
                workers.awaitTermination(forcedMillis, TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            workers.shutdownNow();
            Thread.currentThread().interrupt();
        }
        Log.info(TAG, "Stopped serving");
    }

    public boolean isServing() {
        return serving;
    }

    /**
     * @return the first processor of the given class, or null
     */
    public WPProcessor findProcessor(Class<?> processorClass) {
        for (WPProcessor processor : processors) {
            if (processorClass.isInstance(processor)) {
                return processor;
            }
        }
        return null;
    }

    /**
     * Runs work on the server's threads.
     *
     * @throws TTransportException when the server does not run
     */
    public void execute(Runnable runnable) throws TTransportException {
        ThreadPoolExecutor current = workers;
        if (!serving || current == null || current.isShutdown()) {
            throw new TTransportException(TTransportException.NOT_OPEN, "Server is not running");
        }
        current.execute(runnable);
    }

    /**
     * Stops at once, without waiting for running calls.
     */
    public void shutdown() {
        stop(0L, 0L, true);
    }

    /**
     * Serves the connections of a server transport that carries bytes.
     */
    private final class AcceptLoop implements Runnable {
        private final TServerTransport serverTransport;
        private final TProcessor processor;

        AcceptLoop(TServerTransport serverTransport, TProcessor processor) {
            this.serverTransport = serverTransport;
            this.processor = processor;
        }

        @Override
        public void run() {
            while (serving || !serverTransports.isEmpty()) {
                final TTransport client;
                try {
                    client = serverTransport.accept();
                } catch (TTransportException e) {
                    Log.debug(TAG, "Server transport closed: " + e.getMessage());
                    return;
                }
                if (client == null) {
                    continue;
                }
                workers.execute(new Runnable() {
                    @Override
                    public void run() {
                        serveConnection(client, processor);
                    }
                });
            }
        }
    }

    private static void serveConnection(TTransport client, TProcessor processor) {
        try {
            TProtocol protocol;
            if (client instanceof TWhisperLinkTransport) {
                TWhisperLinkTransport wl = (TWhisperLinkTransport) client;
                wl.sendResponse(TWhisperLinkTransport.CODE_OK, null);
                protocol = wl.getClientProtocol();
            } else {
                protocol = WhisperLinkUtil.getDefaultProtocol(client);
            }
            while (processor.process(protocol, protocol)) {
                // One call per round until the caller closes.
            }
        } catch (TTransportException e) {
            Log.debug(TAG, "Connection ended: " + e.getMessage());
        } catch (TException e) {
            Log.warning(TAG, "Call failed", e);
        } finally {
            client.close();
        }
    }
}
