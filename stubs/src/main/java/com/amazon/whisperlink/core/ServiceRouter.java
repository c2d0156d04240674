// Stand-in for the device-discovery platform's core (the registrar, discovery, routing and device info
// that the platform service runs on a device), which cannot be had: it runs in the app, on loopback.
package com.amazon.whisperlink.core;

import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.transport.TTransportManager;
import com.amazon.whisperlink.transport.TWhisperLinkServerTransport;
import com.amazon.whisperlink.transport.TWhisperLinkTransport;
import com.amazon.whisperlink.transport.TWpObjectCacheTransport;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.ThriftEnumBitFieldUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Accepts the connections other devices make on one external channel and hands each to the service
 * of this process it asks for. Only services open to every device (access level ALL) are reachable;
 * a missing service is answered with 404, a closed one with 401 and an unknown protocol with 501.
 */
public class ServiceRouter {
    private static final String TAG = "ServiceRouter";

    private final String channelId;
    private final TWhisperLinkServerTransport serverTransport;
    private final ExecutorService workers;
    private volatile boolean running = false;

    ServiceRouter(String channelId, TServerTransport channelServerTransport) {
        this.channelId = channelId;
        this.serverTransport = new TWhisperLinkServerTransport(channelServerTransport, false, false, false);
        this.serverTransport.setChannel(channelId);
        final AtomicInteger count = new AtomicInteger();
        this.workers = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "ServiceRouter-" + ServiceRouter.this.channelId + "-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
    }

    void start() throws TTransportException {
        serverTransport.listen();
        running = true;
        workers.execute(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        });
        Log.info(TAG, "Routing connections of channel " + channelId);
    }

    void stop() {
        running = false;
        serverTransport.close();
        workers.shutdownNow();
    }

    private void acceptLoop() {
        while (running) {
            final TTransport accepted;
            try {
                accepted = serverTransport.accept();
            } catch (TTransportException e) {
                if (running) {
                    Log.warning(TAG, "Accept failed on " + channelId, e);
                    continue;
                }
                return;
            }
            if (accepted == null) {
                continue;
            }
            workers.execute(new Runnable() {
                @Override
                public void run() {
                    serve((TWhisperLinkTransport) accepted);
                }
            });
        }
    }

    private void serve(TWhisperLinkTransport connection) {
        try {
            TTransport underlying = connection.getUnderlyingTransport();
            if (!underlying.isOpen()) {
                // Passive transports (e.g. over TComm) acknowledge the caller's open here.
                underlying.open();
            }
            connection.readRequest();
            String sid = connection.getServiceId();
            TProcessor processor = TWpObjectCacheTransport.getThriftProcessor(sid);
            Description description = TWpObjectCacheTransport.getServiceDescription(sid);
            String protocol = connection.getRequestHeader(TWhisperLinkTransport.HEADER_PROTOCOL);
            Map<String, String> headers = new HashMap<String, String>();
            headers.put(TWhisperLinkTransport.HEADER_AVAILABLE_PROTOCOLS, TWhisperLinkTransport.SUPPORTED_PROTOCOLS);
            if (processor == null || description == null) {
                connection.sendResponse(TWhisperLinkTransport.CODE_NOT_FOUND, headers);
                return;
            }
            if (!ThriftEnumBitFieldUtil.contains(description.accessLevel, AccessLevel.ALL)) {
                connection.sendResponse(TWhisperLinkTransport.CODE_UNAUTHORIZED, headers);
                return;
            }
            if (!StringUtil.isEmpty(protocol) && !TWhisperLinkTransport.isProtocolSupported(protocol)) {
                connection.sendResponse(TWhisperLinkTransport.CODE_PROTOCOL_NOT_SUPPORTED, headers);
                return;
            }
            String associatedChannel = connection.getRequestHeader(TWhisperLinkTransport.HEADER_ASSOCIATED_CHANNEL);
            if (!StringUtil.isEmpty(associatedChannel)) {
                openDataChannel(associatedChannel, protocol, processor, headers);
            }
            connection.sendResponse(TWhisperLinkTransport.CODE_OK, headers);
            Log.debug(TAG, "Serving " + sid + " to " + connection.getRequestHeader(TWhisperLinkTransport.HEADER_DEVICE_UUID));
            TProtocol tprotocol = connection.getClientProtocol();
            while (processor.process(tprotocol, tprotocol)) {
                // One call per round until the caller closes.
            }
        } catch (TTransportException e) {
            Log.debug(TAG, "Connection on " + channelId + " ended: " + e.getMessage());
        } catch (TException e) {
            Log.warning(TAG, "Call on " + channelId + " failed", e);
        } finally {
            connection.close();
        }
    }

    /**
     * Opens the data channel the caller asked for and serves it too; its connection information goes
     * back in the answer.
     */
    private void openDataChannel(String channel, final String protocol, final TProcessor processor,
            Map<String, String> headers) {
        try {
            final TTransportManager.TTransportExtended data = TTransportManager.getTransportManager().getOpenTransport(channel);
            headers.put(TWhisperLinkTransport.HEADER_ASSOCIATED_CONN_INFO, data.connInfo);
            workers.execute(new Runnable() {
                @Override
                public void run() {
                    TProtocol dataProtocol = TWhisperLinkTransport.createProtocol(StringUtil.isEmpty(protocol) ? TWhisperLinkTransport.DEFAULT_PROTOCOL : protocol, data.transport);
                    try {
                        while (processor.process(dataProtocol, dataProtocol)) {
                            // Calls over the data channel until it closes.
                        }
                    } catch (TException e) {
                        Log.debug(TAG, "Data channel ended: " + e.getMessage());
                    } finally {
                        data.transport.close();
                    }
                }
            });
        } catch (TTransportException e) {
            Log.warning(TAG, "No data channel " + channel + " for this connection", e);
        }
    }
}
