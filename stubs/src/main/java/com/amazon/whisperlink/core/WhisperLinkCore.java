// Stand-in for the device-discovery platform's core (the registrar, discovery, routing and device info
// that the platform service runs on a device), which cannot be had: it runs in the app, on loopback.
package com.amazon.whisperlink.core;

import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.platform.listener.EventListener;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.transport.TExternalCommunicationChannelFactory;
import com.amazon.whisperlink.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.transport.TServerTransport;

/**
 * The WhisperLink core of the own device, hosted in this process: the registrar, the event
 * subscriptions, the token daemon, the explorer that finds other devices over UDP, and one router per
 * external channel that hands the connections of other devices to the services served here. The
 * internal channel (TLocalSocketFactory) starts it with the platform and stops it with the platform.
 */
public class WhisperLinkCore {
    private static final String TAG = "WhisperLinkCore";
    private static final int CORE_THREADS = 4;
    private static final WhisperLinkCore INSTANCE = new WhisperLinkCore();

    private RegistrarService registrar;
    private PropertySubscriptionService subscriptionService;
    private WPServer server;
    private UdpExplorer explorer;
    private final List<ServiceRouter> routers = new ArrayList<ServiceRouter>();
    private boolean running = false;

    private final EventListener networkListener = new EventListener() {
        @Override
        public void onNetworkConnected(String channelId) {
            UdpExplorer current = explorer;
            if (current != null) {
                current.announce();
            }
        }

        @Override
        public void onNetworkDisconnected(String channelId) {
        }

        @Override
        public void onSleep() {
        }

        @Override
        public void onWakeUp() {
            onNetworkConnected(null);
        }

        @Override
        public void onSystemTimeChanged() {
        }
    };

    private WhisperLinkCore() {
    }

    public static WhisperLinkCore getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the core services, a router for each external channel and the explorer. Needs an
     * initialized PlatformManager.
     *
     * @throws IllegalStateException when the core services cannot be served
     */
    public synchronized void start() {
        if (running) {
            return;
        }
        registrar = new RegistrarService();
        subscriptionService = new PropertySubscriptionService();
        server = new WPServer(new WPProcessor[] { registrar, subscriptionService, new AuthDaemonService() }, CORE_THREADS);
        try {
            server.start();
        } catch (TException e) {
            throw new IllegalStateException("The core services could not be served", e);
        }
        for (TExternalCommunicationChannelFactory channel : PlatformManager.getPlatform().getAllExternalChannels()) {
            try {
                TServerTransport serverTransport = channel.getServerTransport();
                if (serverTransport != null) {
                    ServiceRouter router = new ServiceRouter(channel.getCommunicationChannelId(), serverTransport);
                    router.start();
                    routers.add(router);
                }
            } catch (Exception e) {
                Log.warning(TAG, "No router for channel " + channel.getCommunicationChannelId(), e);
            }
        }
        explorer = new UdpExplorer(registrar);
        registrar.setExplorer(explorer);
        try {
            explorer.start();
        } catch (Exception e) {
            Log.error(TAG, "The explorer could not start; other devices will not be found", e);
        }
        PlatformManager.getPlatform().registerListener(networkListener);
        running = true;
        Log.info(TAG, "Core started, " + routers.size() + " router(s)");
    }

    public synchronized void stop() {
        if (!running) {
            return;
        }
        running = false;
        PlatformManager.getPlatform().deregisterListener(networkListener);
        explorer.stop();
        registrar.setExplorer(null);
        for (ServiceRouter router : routers) {
            router.stop();
        }
        routers.clear();
        server.stop();
        registrar.shutdown();
        subscriptionService.shutdown();
        Log.info(TAG, "Core stopped");
    }

    public synchronized boolean isRunning() {
        return running;
    }

    /**
     * @return the event subscription service, or null while the core does not run
     */
    public synchronized PropertySubscriptionService getPropertySubscriptionService() {
        return running ? subscriptionService : null;
    }
}
