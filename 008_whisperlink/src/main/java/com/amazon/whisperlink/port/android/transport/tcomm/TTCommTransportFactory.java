package com.amazon.whisperlink.port.android.transport.tcomm;

import amazon.communication.CommunicationFactory;
import amazon.communication.GatewayConnectivity;
import amazon.communication.TCommServiceDownException;
import amazon.communication.connection.ConnectionClosedDetails;
import amazon.communication.identity.DeviceIdentity;
import amazon.communication.identity.EndpointIdentity;
import amazon.communication.identity.EndpointIdentityFactory;

import android.content.Context;
import android.os.Build;

import com.amazon.dcp.settings.SettingBoolean;
import com.amazon.dcp.settings.SettingsCache;
import com.amazon.dcp.settings.SettingsNamespace;
import com.amazon.whisperlink.android.util.AccountUtil;
import com.amazon.whisperlink.platform.PasswordProvider;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.transport.TCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TExternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TransportFeatures;
import com.amazon.whisperlink.util.EncryptionUtil;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.TaskExecutor;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

public class TTCommTransportFactory implements TExternalCommunicationChannelFactory {
    private static final String TAG = "TTCommTransportFactory";
    private static final int TCOMM_MAX_RETRIES = 3;
    private static final long WAIT_IN_MILLIS_BEFORE_RETRY = 200L;
    public static final String COMM_CHANNEL_ID = "cloud";
    public static final int WHISPERLINK_TCOMM_CHANNEL_SECURED = 11120;
    public static final int WHISPERLINK_TCOMM_CHANNEL = 11121;
    public static final int CHANNEL_LOWER_BOUND = 11000;
    public static final int CHANNEL_UPPER_BOUND = 11119;
    private static final String SUPPORTED_INTERFACES_PATTERN = ".*(?i)(wlan|eth).*";
    private static final int PRIORITY = 1;
    private static final int DEFAULT_SERVER_SOCKET_TIMEOUT = 0;
    private static final String WLINK_TCOMM_TRANSPORT_ENABLED = "wlink.tcomm.transport.enabled";
    public static AtomicInteger socketIdGenerator;
    private Context context;
    private ThreadPoolExecutor underlyingExecutor;
    private AtomicBoolean channelReady;
    private TTCommServerTransport tCommServerTransport;
    private TTCommServerTransport tCommSecuredServerTransport;
    private String deviceType;
    private String deviceSerialNumber;
    private Object tCommRouteLock = new Object();
    private Route tCommRoute;
    private TransportFeatures features;
    private TCommMessageBroker messageBroker;
    private TaskExecutor taskExecutor;
    private GatewayConnectivity.GatewayConnectivityMonitor monitor;
    private final SettingBoolean isTCommEnabled = new SettingBoolean(
            SettingsNamespace.DeviceGlobal, WLINK_TCOMM_TRANSPORT_ENABLED,
            true);

    @Override
    public boolean isDiscoverable() {
        return true;
    }

    @Override
    public String getCommunicationChannelId() {
        return COMM_CHANNEL_ID;
    }

    /**
     * start and stop both just re-run the readiness check. The result depends only on the setting
     * and the gateway state, not on which event triggered it.
     */
    @Override
    public void start() {
        checkChannelReadiness();
    }

    @Override
    public void stop() {
        checkChannelReadiness();
    }

    @Override
    public TServerTransport getSecureServerTransport() throws TTransportException {
        // Created on first use and kept afterwards. It uses the device type and serial number
        // captured by getTCommRoute, so this must follow initialize.
        if (tCommSecuredServerTransport == null) {
            tCommSecuredServerTransport = new TTCommServerTransport(context, WHISPERLINK_TCOMM_CHANNEL_SECURED,
                    deviceType, deviceSerialNumber, DEFAULT_SERVER_SOCKET_TIMEOUT);
        }
        return tCommSecuredServerTransport;
    }

    @Override
    public TServerTransport getServerTransport() throws TTransportException {
        if (tCommServerTransport == null) {
            tCommServerTransport = new TTCommServerTransport(context, WHISPERLINK_TCOMM_CHANNEL,
                    deviceType, deviceSerialNumber, DEFAULT_SERVER_SOCKET_TIMEOUT);
        }
        return tCommServerTransport;
    }

    @Override
    public TTransport getTransport(Route connInfo, int timeout) throws TTransportException {
        return getTTCommTransport(connInfo, timeout);
    }

    @Override
    public TTransport getSecureTransport(Route connInfo,
                                         int timeout, PasswordProvider passwordProvider) throws TTransportException {
        // Builds the same transport as getTransport; the password provider is not used.
        return getTTCommTransport(connInfo, timeout);
    }

    private TTCommTransport getTTCommTransport(Route connInfo,
                                               int timeout) throws TTransportException {

        // A null route or URI is rejected before the URN is parsed.
        if (null == connInfo || null == connInfo.getUri()) {
            throw new TTransportException("Could not build device identity. Malformed Route :" + connInfo);
        }
        EndpointIdentity epi = EndpointIdentityFactory.createFromUrn(connInfo.getUri());
        // Only device identities can be addressed. Other endpoint identity kinds from the URN are
        // rejected.
        if (!(epi instanceof DeviceIdentity)) {
            throw new TTransportException("Could not build device identity. Malformed URN in Route :" + connInfo);
        }
        DeviceIdentity deviceIdentity = (DeviceIdentity) epi;
        // Each outgoing transport takes a fresh socket id. The local device identity is filled in
        // by getTCommRoute during initialize, so this needs initialize to have run.
        TTCommTransport transport = new TTCommTransport(
                context, deviceType, deviceSerialNumber, deviceIdentity.getDeviceType(),
                deviceIdentity.getDeviceSerialNumber(),
                WHISPERLINK_TCOMM_CHANNEL, messageBroker.getChannel(),
                socketIdGenerator.incrementAndGet(), timeout);
        // The transport is registered under the remote device identity and its socket id.
        // CtrlMsgHandler looks it up with exactly this pair when OPEN or CLOSE arrives.
        messageBroker.addMessageReceiver(
                new TCommMessageBroker.DeviceIdentity(deviceIdentity.getDeviceType(),
                        deviceIdentity.getDeviceSerialNumber()),
                transport.getSocketIdentifier(), transport);
        return transport;
    }

    @Override
    public Route parseRoute(String connInfo) throws TTransportException {
        return null;
    }

    @Override
    public Route getLocalConnInfo() throws TTransportException {
        return getTCommRoute();
    }

    @Override
    public boolean supportInterface(String name) {
        if (StringUtil.isEmpty(name)) {
            return false;
        }
        // Case-insensitive match anywhere in the name, so "wlan0" and "ETH1" both match.
        return name.matches(SUPPORTED_INTERFACES_PATTERN);
    }

    @Override
    public void onNetworkConnected() {
        start();
    }

    @Override
    public void onNetworkDisconnected() {
        stop();
    }

    @Override
    public String getLocalTransportConnInfo(TTransport logicalTransport) throws TTransportException {
        return null;
    }

    @Override
    public SSLKeys getPublicKeys(TTransport transport) throws TTransportException {
        return null;
    }

    @Override
    public boolean isChannelReady() {
        return channelReady.get();
    }

    @Override
    public void initialize(Object platformObject, Map<String, Object> platformNeutralObjectMap,
                           PasswordProvider passwordProvider) throws InstantiationException {
        if (!(platformObject instanceof Context)) {
            throw new IllegalArgumentException("Could not initialize context. " +
                    "Platform Object is not an activity or service!");
        } else {
            context = ((Context) platformObject).getApplicationContext();
        }
        // The counter starts at a random value and wraps around on int overflow. It is static, so
        // initializing any instance resets it for all instances.
        socketIdGenerator = new AtomicInteger(
                EncryptionUtil.randomGenerator.nextInt());
        Log.info(TAG, "Socket Id starting from :" + socketIdGenerator + ": for :" + this);
        // A single worker thread with a one-slot queue, so at most one readiness check waits
        // behind the task that is running. checkChannelReadiness empties the queue before adding
        // its own task so that slot is free.
        underlyingExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(1));
        taskExecutor = new TaskExecutor(TAG);
        taskExecutor.initialize(1, underlyingExecutor);
        messageBroker = new TCommMessageBroker(context,
                -1, new CtrlMsgHandler(), "Client");
        taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean isEnabled = false;
                try {
                    SettingsCache.setContext(context);
                    // This blocks the single worker thread, not the caller. The readiness check
                    // queued just after initialize runs only once this task ends.
                    SettingsCache.waitForInitialSync();
                    Log.debug(TAG, "Settings Cache initialized. TCommEnabled? :" + isTCommEnabled.getValue());
                    isEnabled = isTCommEnabled.getValue();
                } catch (Exception e) {
                    Log.error(TAG, "Exception obtaining value from settings cache", e);
                }
                // isEnabled stays false when reading the setting throws. In that case the factory
                // shuts down the same way as when the setting is off.
                if (isEnabled) {
                    try {
                        messageBroker.start();
                    } catch (TTransportException e) {
                        Log.info(TAG, "Exception when starting the message broker", e);
                    }
                } else {
                    shutdown();
                }
            }
        });
        // channelReady must exist before checkChannelReadiness runs, because it is the lock object
        // there. It starts as true, so isChannelReady reports ready until a check or a closed
        // callback says otherwise.
        channelReady = new AtomicBoolean(true);
        checkChannelReadiness();
        getTCommRoute();
    }

    private void shutdown() {
        Log.debug(TAG, "Shutting down TComm transport factory as TComm is not enabled");
        messageBroker.stop();
        // Removes this factory's channel from the platform by its "cloud" id.
        PlatformManager.getPlatform().removeExternalChannel(COMM_CHANNEL_ID);
    }


    private synchronized void checkChannelReadiness() {
        // Drop pending readiness checks before queuing a new one.
        synchronized (channelReady) {
            BlockingQueue<Runnable> workQueue = underlyingExecutor.getQueue();
            for (Iterator<Runnable> iterator = workQueue.iterator(); iterator.hasNext(); ) {
                Runnable monitorTask = iterator.next();
                underlyingExecutor.remove(monitorTask);
                Log.info(TAG, "Removing old task");
            }
        }
        taskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Log.info(TAG, "Starting gateway monitor thread");
                // This holds the same lock as the queue drain above. A caller of
                // checkChannelReadiness therefore blocks until a running check finishes. With
                // retries that can include up to three 200 ms sleeps.
                synchronized (channelReady) {
                    if (isTCommEnabled.getValue()) {
                        int numTries = 0;
                        boolean success = false;
                        // Only TCommServiceDownException is retried, up to 3 attempts with 200 ms
                        // between them. Any other exception ends the loop at once with success
                        // still false.
                        while (numTries < TCOMM_MAX_RETRIES && !success) {
                            try {
                                GatewayConnectivity gatewayConnectivity =
                                        CommunicationFactory.getGatewayConnectivity(context);
                                try {
                                    // The previous monitor is deregistered first, so only the
                                    // newest monitor's callbacks change channelReady. A failed
                                    // deregistration is logged and a new monitor is still
                                    // registered.
                                    if (monitor != null && gatewayConnectivity != null) {
                                        gatewayConnectivity.deregisterGatewayConnectivityMonitor(monitor);
                                    }
                                } catch (Exception e) {
                                    Log.error(TAG, "Exception when deregistering", e);
                                }
                                monitor = new GatewayConnectivity.GatewayConnectivityMonitor() {
                                    @Override
                                    public void onGatewayConnectionClosed(final ConnectionClosedDetails connectionClosedDetails) {
                                        Log.info(TAG, "Gateway connection closed. Marking channel as not ready");
                                        channelReady.set(false);
                                    }

                                    @Override
                                    public void onGatewayConnectionEstablished() {
                                        Log.info(TAG, "Gateway connection established. Marking channel as ready");
                                        channelReady.set(true);
                                    }
                                };
                                gatewayConnectivity.registerGatewayConnectivityMonitor(monitor);
                                int gatewayState = gatewayConnectivity.getGatewayConnectionState();
                                Log.info(TAG, "Gateway connection state :" + gatewayState);
                                // Only state 2 marks the channel ready here. Any other state
                                // leaves channelReady unchanged; the monitor callbacks or a
                                // disabled setting set it false.
                                if (gatewayState == 2) {
                                    Log.info(TAG, "Gateway connection present. Marking channel as ready.");
                                    channelReady.set(true);
                                }
                                success = true;
                            } catch (TCommServiceDownException re) {
                                numTries++;
                                Log.warning(TAG, "TComm service not up. Attempts :" + numTries, re);
                                try {
                                    Thread.sleep(WAIT_IN_MILLIS_BEFORE_RETRY);
                                } catch (InterruptedException ie) {
                                    Log.error(TAG, "Interrupted when waiting before retrying", ie);
                                }
                            } catch (Exception e) {
                                Log.error(TAG, "Exception when trying to get gateway conn info", e);
                                break;
                            }
                        }
                        if (!success) {
                            Log.error(TAG, "Could not obtain gateway Connectivity from TComm underneath");
                        }
                    } else {
                        Log.debug(TAG, "TComm is not enabled. Marking channel as not ready");
                        channelReady.set(false);
                    }
                }
            }
        });
    }

    /**
     * The route is cached only once both the serial number and the device type are non-empty.
     * Until then this returns null and tries again on the next call. The serial number is checked
     * first.
     */
    private Route getTCommRoute() {
        Route route = null;
        synchronized (tCommRouteLock) {
            if (tCommRoute != null) {
                route = tCommRoute;
            } else {
                deviceType = AccountUtil.getDeviceType(context);
                deviceSerialNumber = Build.SERIAL;
                if (StringUtil.isEmpty(deviceSerialNumber)) {
                    Log.error(TAG, "Device serial number is malformed");
                } else if (StringUtil.isEmpty(deviceType)) {
                    Log.error(TAG, "Device Type is malformed");
                } else {
                    tCommRoute = new Route();
                    tCommRoute.setUri(EndpointIdentityFactory
                            .createDeviceIdentity(deviceType, deviceSerialNumber).toString());
                    route = tCommRoute;
                }
            }
        }
        return route;
    }

    @Override
    public TransportFeatures getTransportFeatures() {
        if (features == null) {
            features = new TransportFeatures();
            features.setPriority(PRIORITY);
        }
        return features;
    }

    @Override
    public int compareTo(TCommunicationChannelFactory c) {
        return (c == null) ? getTransportFeatures().compareTo(null) :
                getTransportFeatures().compareTo(c.getTransportFeatures());
    }

    private class CtrlMsgHandler implements TCommMessageBroker.ControlMessageHandler {

        @Override
        public void onOpen(TCommMessageBroker.MessageHolder messageHolder) {
            // The lookup uses the sender identity and socket id carried by the message, matching
            // the pair registered in getTTCommTransport.
            TTCommTransport transport = (TTCommTransport) messageBroker
                    .getReceiver(messageHolder.getIdentity(), messageHolder.getMessage().getSocketId());
            if (null != transport) {
                transport.onOpenAcknowledgment(messageHolder.getMessage());
            } else {
                Log.error(TAG, "Obtained OPEN acknowledgement for a non existent transport. " +
                        "Endpoint :" + messageHolder.getIdentity() + ": socket id :"
                        + messageHolder.getMessage().getSocketId());
            }

        }

        @Override
        public void onClose(TCommMessageBroker.MessageHolder messageHolder) {
            TTCommTransport transport = (TTCommTransport) messageBroker
                    .getReceiver(messageHolder.getIdentity(), messageHolder.getMessage().getSocketId());
            if (null != transport) {
                transport.close();
            } else {
                Log.error(TAG, "Obtained CLOSE for a non existent transport. " +
                        "Endpoint :" + messageHolder.getIdentity() + ": socket id :"
                        + messageHolder.getMessage().getSocketId());
            }
            // The receiver entry is removed even when no transport was found, so a CLOSE always
            // clears that identity and socket id pair.
            messageBroker.removeMessageReceiver(messageHolder.getIdentity(), messageHolder.getMessage().getSocketId());
        }
    }
}
