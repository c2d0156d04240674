/*
 * Builds a Thrift service client over a transport from TTransportManager, and caches the client
 * until close. Every public connect overload goes through doConnect, which returns the cached
 * client or calls doConnectOnce. When the first attempt fails with a retryable WhisperLink
 * response code, doConnect tries exactly once more. On a failed attempt the catch block runs three
 * checks in order: device unreachable, no route, then transport response code. Each check closes
 * the connection and throws its own exception, and if none throws, the result is UNKNOWN_ERROR.
 * The transport, clients, channel and retry protocol are shared state behind the instance lock.
 */
package com.amazon.whisperlink.util;

import com.amazon.whisperlink.annotation.Concurrency;
import com.amazon.whisperlink.exception.RetryableException;
import com.amazon.whisperlink.exception.WPTException;
import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.AuthResultCode;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.transport.TTransportManager;
import com.amazon.whisperlink.transport.TWhisperLinkTransport;
import com.amazon.whisperlink.transport.TWpObjectCacheTransport;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.TServiceClientFactory;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * N is the client type handed back to callers, and T is what the factory builds. The factory
 * result is cast to N without a check, so N must match the factory's client type.
 */
public class Connection<N, T extends TServiceClient> {

    private static final String TAG = "Connection";

    /**
     * checkDeviceUnreachable tests each entry as a substring of a failure's message. Any match
     * turns the failure into ERROR_DEVICE_UNREACHABLE.
     */
    private static final String[] DEVICE_UNREACHABLE_ERROR_CODES = {"ETIMEDOUT", "EHOSTUNREACH", "ECONNREFUSED"};

    /**
     * doConnect calls connectFail only when a WPTException occurs, always with the
     * AuthResultCode.UNKNOWN_FAILURE value. Any other TException propagates to the caller and no
     * handler method is called.
     */
    public interface ConnectCompleteHandler<N> {
        // in case the device not correct public key or connection fail,
        // it will connect failure, and pass the error code so caller know
        // what happen.
        void connectFail(int errorCode) throws TException;

        void connectSuccess(N client) throws TException;
    }

    /**
     * While this is non-null, doConnect returns it without checking the transport, so repeated
     * connects reuse one client until close.
     */
    @Concurrency.GuardedBy("this") protected N client = null;
    /**
     * doConnectOnce sets this only when the WhisperLink transport reports an associated protocol,
     * and otherwise leaves it as it was. close clears it.
     */
    @Concurrency.GuardedBy("this") protected N dataChannelClient;
    /**
     * Each attempt replaces this with a new transport, and the error checks close it. close nulls
     * it, so after a failure it is null.
     */
    @Concurrency.GuardedBy("this") protected TTransport transport = null;

    //The channel associated with the transport
    @Concurrency.GuardedBy("this") protected String channel;

    @Concurrency.GuardedBy("this") protected TServiceClientFactory<T> factory;

    /**
     * When non-null, the transport is taken from the callback, and neither the device nor the
     * service is used to obtain it.
     */
    @Concurrency.GuardedBy("this") protected DeviceCallback callback;

    /**
     * refreshDevice may replace this with the registrar's copy before each device-based attempt.
     */
    @Concurrency.GuardedBy("this") protected Device device;

    @Concurrency.GuardedBy("this") protected Description service;

    // Protocol chosen for the retry attempt after a retryable response.
    @Concurrency.GuardedBy("this") private String retryProtocol;

    /**
     * Builds a callback connection, whose device and service stay null. The arguments are checked
     * only after the private constructor has stored them.
     */
    public Connection(DeviceCallback deviceCallback, TServiceClientFactory<T> factory) {
        this(null, deviceCallback, null, factory);
        if (deviceCallback == null) {
            throw new IllegalArgumentException("Passed in argument for DeviceCallback is null");
        }
        if (factory == null) {
            throw new IllegalArgumentException("Passed in argument for TServiceClientFactory<T> is null");
        }
    }

    /**
     * Builds a connection to one service on one known device. Each attempt first refreshes the
     * device from the registrar.
     */
    public Connection(Device device, Description service, TServiceClientFactory<T> factory) {
        this(device, null, service, factory);
        if (device == null) {
            throw new IllegalArgumentException("Passed in argument for Device is null");
        }
        if (service == null) {
            throw new IllegalArgumentException("Passed in argument for Description is null");
        }
        if (factory == null) {
            throw new IllegalArgumentException("Passed in argument for TServiceClientFactory<T> is null");
        }
    }

    /**
     * Builds a service connection with no device, so refreshDevice leaves the device null and the
     * transport manager receives null for it.
     */
    public Connection(Description service, TServiceClientFactory<T> factory) {
        this(null, null, service, factory);
        if (service == null) {
            throw new IllegalArgumentException("Passed in argument for Description is null");
        }
        if (factory == null) {
            throw new IllegalArgumentException("Passed in argument for TServiceClientFactory<T> is null");
        }
    }

    /**
     * Stores the fields without checks, and each public constructor validates its own arguments
     * afterwards.
     */
    private Connection(Device device, DeviceCallback callback, Description service, TServiceClientFactory<T> factory) {
        this.factory = factory;
        this.callback = callback;
        this.device = device;
        this.service = service;
    }


    public void connectAsync(final ConnectCompleteHandler<N> handler) {
        connectAsync(handler, null);
    }

    /**
     * Starts a new thread for each call. doConnect is synchronized, so that thread waits while
     * another connect on this instance holds the lock. A TException other than WPTException is
     * discarded here, so the handler never hears of it.
     */
    public void connectAsync(final ConnectCompleteHandler<N> handler, final String externalTransportChannel) {
        new Thread (new Runnable() {
            @Override
            public void run() {
                try {
                    doConnect(handler, externalTransportChannel, true, null, -1);
                } catch (TException e) {
                    //TODO report connection failure
                }
            }

        }).start();
    }

    public synchronized void connect(ConnectCompleteHandler<N> handler) throws TException {
        doConnect(handler, null, true, null, -1);
    }


    public synchronized N connect(final String externalTransportChannel) throws TException{
        return connect(externalTransportChannel, null, -1);
    }

    /**
     * clientProtocol is the protocol for the first attempt only, because a retry uses
     * retryProtocol. The -1 timeout elsewhere is the value the overloads without a timeout pass.
     */
    public synchronized N connect(final String externalTransportChannel, final String clientProtocol, final int timeout) throws TException {
        return doConnect(externalTransportChannel, true, clientProtocol, timeout, null);
    }
    
    public synchronized N connect() throws TException {
        return doConnect(null, true, null, -1, null);
    }

    public synchronized N connect(ConnectionOptions options) throws TException {
        return doConnect(null, true, null, -1, options);
    }

    public synchronized N connect(int timeout) throws TException {
        return doConnect(null, true, null, timeout, null);
    }

    /**
     * Make connection against the peer, will try twice since there is chance
     * that the first connection will fail with HTTP error code 501 to negotiate
     * protocol version.
     *
     * @throws TException
     */
    @Deprecated
    public synchronized void connect(ConnectCompleteHandler<N> handler, final String externalTransportChannel) throws TException{
        doConnect(handler, externalTransportChannel, true, null, -1);
    }

    /**
     * The handler is checked before any connect work is done. On success connectSuccess receives
     * the cached client field, which may come from an earlier connect.
     */
    private synchronized void doConnect(ConnectCompleteHandler<N> handler, final String externalTransportChannel, boolean shouldRetry, String protocol, int timeout) throws TException{
        if (handler == null) {
            throw new IllegalArgumentException("Handler can't be null.");
        }

        try{
            doConnect(externalTransportChannel, shouldRetry, protocol, timeout, null);
        } catch (WPTException e) {
            handler.connectFail(AuthResultCode.UNKNOWN_FAILURE.getValue());
            return;
        }

        handler.connectSuccess(client);
    }

    /**
     * Make connection against the peer, will try twice since there is chance
     * that the first connection will fail with HTTP error code 501 to negotiate
     * protocol version.
     *
     */
    synchronized N doConnect(final String externalTransportChannel, boolean shouldRetry, String protocol, int timeout, ConnectionOptions options) throws TException {
        // A cached client short-circuits everything, including the retry logic and the refresh
        // from the registrar.
        if (client != null) {
            return client;
        }

        // On the first attempt shouldRetry is true, so a recognized response code makes
        // checkTWhisperLinkTransportErrorCode throw RetryableException. That exception arrives
        // here, after the connection has already been closed.
        if (shouldRetry) {
            try {
                client = doConnectOnce(externalTransportChannel, true, protocol, timeout, options);
            } catch (RetryableException e) {
                try {
                    // Retry connection once.
                    client = doConnectOnce(externalTransportChannel, false, retryProtocol, timeout, options);
                } catch (RetryableException e1) {
                    // In the shown code, an attempt made with shouldRetry false cannot throw
                    // RetryableException. If one arrives anyway, it becomes UNKNOWN_ERROR.
                    Log.error(TAG, "It should never reach here, after retry", e1);
                    throw new WPTException(WPTException.UNKNOWN_ERROR, e1);
                }
            }
        } else {
            try{
                client = doConnectOnce(externalTransportChannel, false, protocol, timeout, options);
            } catch (RetryableException e1) {
                Log.error(TAG, "It should never reach here, no retry needed", e1);
                throw new WPTException(WPTException.UNKNOWN_ERROR, e1);
            }
        }

        return client;
    }

    /**
     * Make connection against the peer.
     *
     * @throws TException
     * @throws RetryableException
     */
    synchronized N doConnectOnce(final String externalTransportChannel, boolean shouldRetry, String protocol, int timeout, ConnectionOptions options)
            throws TException, RetryableException {

        Log.debug(TAG, "Connection=" + this
                + " doConnection, device=" + WhisperLinkUtil.printDeviceUuidAndRoutes(device)
                + ", service=" + service
                + ", callback=" + WhisperLinkUtil.printDeviceCallback(callback)
                + ", protocol=" + protocol);

        boolean isTWhisperLinkTransport = false;

        try {
            // With no callback, the device is refreshed first, so routes that changed in the
            // registrar are used for this attempt. The callback path does not pass
            // externalTransportChannel or options.
            if (callback == null) {
                // refresh device to check whether device info changes in registrar.
                refreshDevice();
                transport = TTransportManager.getTransportManager().getTransport(device, service, externalTransportChannel, protocol, timeout, options);
            } else {
                transport = TTransportManager.getTransportManager().getTransport(callback, timeout, protocol);
            }

            // This exception goes to the catch block below. There checkNoRouteToDevice closes the
            // connection and rethrows this same exception, unless the unreachable check matched
            // its message first.
            if (transport == null) {
                Log.metric(null, "WPTEXCEPTION_ERROR_CODE_1", Log.LogHandler.Metrics.COUNTER, 1d);
                throw new WPTException(WPTException.ERROR_NO_ROUTE_TO_DEVICE);
            }

            // The cached client is reset here, so only the branches below decide the result of
            // this attempt.
            client = null;

            // For the object cache transport the client is looked up directly as a processor for
            // the service, which skips open and protocol setup. If no processor is found, client
            // stays null and the normal open path below runs on the same transport.
            if (transport instanceof TWpObjectCacheTransport) {
                TWpObjectCacheTransport tsct = (TWpObjectCacheTransport) transport;
                client = (N) TWpObjectCacheTransport.getProcessor(tsct.getService());

                if (client == null) {
                    Log.metric(null, "TWPOCTRANSPORT_UNABLE_GET_CLIENT", Log.LogHandler.Metrics.COUNTER, 1d);

                    //TODO If processor is not found, what is the best course for recovery
                    Log.warning(TAG, "Unable to get client for TWpObjectCacheTransport: " + tsct.getService());
                }
            }

            if (client == null) {
                //TODO: Evaluate performance impact
                Log.metric(null, "CONNECTION_SETUP_TIME_" + service, Log.LogHandler.Metrics.START_TIMER, 0);
                // channel is recorded only for WhisperLink transports. For other transports it
                // keeps any earlier value.
                isTWhisperLinkTransport = transport instanceof TWhisperLinkTransport;
                if (isTWhisperLinkTransport) {
                    channel = ((TWhisperLinkTransport) transport).getChannel();
                }

                // The transport must be open before the WhisperLink client and data-channel
                // protocols are read. If open throws, control goes to the catch block with the
                // timer still running, and the catch removes it.
                transport.open();
                Log.metric(null, "CONNECTION_SETUP_TIME_" + service, Log.LogHandler.Metrics.STOP_TIMER, 0);

                TProtocol prot = null;
                TProtocol dataChannelProtocol = null;
                if (isTWhisperLinkTransport) {
                    TWhisperLinkTransport twlt = (TWhisperLinkTransport) transport;
                    prot = twlt.getClientProtocol();
                    dataChannelProtocol = twlt.getAssociatedTransportProtocol();
                    // Public keys are set only when the service's security demands encryption.
                    // Callback connections have a null service, so they skip this step.
                    if (service != null && WhisperLinkUtil.connectionRequiresEncryption(service.security)) {
                        twlt.setPublicKeys();
                    }
                } else {
                    prot = WhisperLinkUtil.getDefaultProtocol(transport);
                }

                // An unchecked cast: the factory returns T, and the result is stored as N.
                client = (N) factory.getClient(prot);
                if (dataChannelProtocol != null) {
                    dataChannelClient = (N) factory.getClient(dataChannelProtocol);
                }
            }

        } catch (Exception e) {
            Log.metric(null, "CONNECTION_SETUP_TIME_", Log.LogHandler.Metrics.REMOVE_TIMER, 0);
            checkDeviceUnreachable(e);
            checkNoRouteToDevice(e);
            // This passes the transport field, which holds the transport from this attempt
            // whenever getTransport returned one.
            checkTWhisperLinkTransportErrorCode(transport, shouldRetry, protocol);
            Log.metric(null, "HTTP_ERROR_CODE_NONE", Log.LogHandler.Metrics.COUNTER, 1d);
            // Clears the client and closes everything, so a later connect starts fresh instead of
            // returning a half-built client.
            client = null;
            close();
            throw new WPTException(WPTException.UNKNOWN_ERROR);
        }

        return client;
    }

    /**
     * Refresh device object in callback by querying registrar.
     * @param callback
     */
    void refreshCallback(DeviceCallback callback) {
        // Both a null device in the callback and a device unknown to the registrar end in the
        // error branch, and the callback is left unchanged.
        Device latestDevice = getCurrentDevice(callback.getDevice());
        if (latestDevice != null) {
            callback.setDevice(latestDevice);
            Log.debug(TAG, "Refreshed device object through querying registrar for callback connection, device=" +
                    WhisperLinkUtil.printDeviceUuidAndRoutes(latestDevice));
        } else {
            Log.error(TAG, "Device object in callback is null, callback=" + WhisperLinkUtil.printDeviceCallback(callback));
        }
    }

    /**
     * Refresh the connection's device object by querying registrar.
     */
    synchronized void refreshDevice() {
        // Keeps the current device when it is null or the registrar has no entry for its uuid.
        Device latestDevice = getCurrentDevice(device);
        if (latestDevice != null) {
            device = latestDevice;
            Log.debug(TAG, "Refreshed device object through querying registrar for service connection, device=" +
                    WhisperLinkUtil.printDeviceUuidAndRoutes(device));
        }
    }

    /**
     * Returns null for a null device or an unknown uuid, and otherwise the registrar's device for
     * that uuid.
     */
    private Device getCurrentDevice(Device device) {
        if (device != null) {
            Device latestDevice = getDeviceFromRegistrar(device.getUuid());
            if (latestDevice != null) {
                return latestDevice;
            }
        }
        return null;
    }

    Device getDeviceFromRegistrar(String uid) {
        return WhisperLinkUtil.getDevice(uid);
    }

    /**
     * Does nothing for transports that are not WhisperLink, and always throws for WhisperLink
     * ones. For example, response code 501 with shouldRetry true and another supported protocol
     * advertised stores that protocol, closes, and throws RetryableException. With shouldRetry
     * false, the same 501 goes to closeAndThrowExceptionByErrorCode.
     */
    synchronized void checkTWhisperLinkTransportErrorCode(TTransport transport, boolean shouldRetry, String protocol) throws TTransportException, RetryableException {

        if (transport instanceof TWhisperLinkTransport) {
            TWhisperLinkTransport twlt  = (TWhisperLinkTransport) transport;
            int code = -1;

            try {
                // If reading the code fails, code stays -1, and that is treated as having no
                // response code.
                code = twlt.getResponseCode();
                Log.debug(TAG, "Error code obtained from response :" + code);
            } catch (TTransportException e) {
            }

            // A code of -1 means no response code could be read from the response.
            if (code == -1) {
                Log.error(TAG, "Could not get response code for connection failure to :" + service
                        + ": on device :" + WhisperLinkUtil.printDeviceUuidAndRoutes(device));
                Log.metric(null, "HTTP_ERROR_CODE_" + code, Log.LogHandler.Metrics.COUNTER, 1d);
                close();
                throw new WPTException(WPTException.UNKNOWN_ERROR);
            } else {
                Log.metric(null, "HTTP_ERROR_CODE_" + code, Log.LogHandler.Metrics.COUNTER, 1d);
                Log.debug(TAG, "Error code obtained from response=" + code + ", shouldRetry=" + shouldRetry);
                if (shouldRetry) {
                    RetryReturnValue retryValue = checkErrorCodeForRetry(twlt, protocol, code);
                    Log.debug(TAG, "Error code obtained from response=" + code + ", performRetry=" + retryValue.performRetry);
                    if (retryValue.performRetry) {
                        // The RetryableException carries no protocol, so it is passed through this
                        // field, which doConnect reads for the second attempt.
                        retryProtocol = retryValue.protocol;
                        close();
                        throw new RetryableException("Connection retry is required");
                    }
                }
                // Reached when no retry applies. The code is mapped to its WPTException after a
                // close.
                closeAndThrowExceptionByErrorCode(code);
            }
        }
    }

    /**
     * If there is no route to device, close the connection.
     * @param e Exception that has reason why connection failed
     * @throws WPTException if the reason for connection failure is due to no route to device.
     */
    synchronized void checkNoRouteToDevice(Exception e) throws WPTException {

        // Only applies if the exception is WPTException with type as NO_ROUTE_TO_DEVICE.
        if ((e instanceof WPTException) && ((WPTException) e).getType() == WPTException.ERROR_NO_ROUTE_TO_DEVICE) {
            Log.metric(null, "WPTEXCEPTION_ERROR_CODE_1", Log.LogHandler.Metrics.COUNTER, 1d);
            Log.warning(TAG, "No route to service :" + service + ": on device :" + WhisperLinkUtil.printDeviceUuidAndRoutes(device));
            close();
            // The original exception is rethrown, so the caller sees ERROR_NO_ROUTE_TO_DEVICE and
            // not UNKNOWN_ERROR.
            throw (WPTException) e;
        }
    }

    /**
     * If device is unreachable, close the connection.
     * @param e Exception that has reason why connection failed
     * @throws WPTException if the reason for connection failure is due to device being unreachable.
     */
    synchronized void checkDeviceUnreachable(Exception e) throws WPTException{
        // The match is a plain substring test. For example, the message "connect failed:
        // ECONNREFUSED" contains the third code, so it ends with ERROR_DEVICE_UNREACHABLE.
        String errorMessage = e.getMessage();
         // If failure reason is null we won't be able to qualify if the error is for device being
         // unreachable or not. So assume that the error is not for device being unreachable, and
         // connection failure should be handled elsewhere
         if (errorMessage != null) {
            for (String errorCode: DEVICE_UNREACHABLE_ERROR_CODES) {
                if (errorMessage.contains(errorCode)) {
                    Log.metric(null, "WPTEXCEPTION_ERROR_CODE_1", Log.LogHandler.Metrics.COUNTER, 1d);
                    Log.warning(TAG, "Could not reach service :" + service + ", on device :" + WhisperLinkUtil.printDeviceUuidAndRoutes(device)
                            + ". Error code :" + errorCode + ". Message :" + errorMessage);
                    close();
                    throw new WPTException(WPTException.ERROR_DEVICE_UNREACHABLE);
                }
            }
        }
    }

    /**
     * Starts from the caller's protocol with no retry, and only the recognized codes below can set
     * performRetry. For the unauthorized and busy codes the protocol stays the same.
     */
    synchronized RetryReturnValue checkErrorCodeForRetry(TWhisperLinkTransport twlt, String protocol, int code) throws TTransportException {
        RetryReturnValue retryValue = new RetryReturnValue(protocol, false);
        switch (code) {
            case TWhisperLinkTransport.CODE_UNAUTHORIZED:
                // Authentication failed: clear cached auth tokens and retry once.
                Description authDaemonInternalDescription = new Description();
                authDaemonInternalDescription.sid = "amzn.auth.in";
                authDaemonInternalDescription.accessLevel = AccessLevel.ALL.getValue();
                Log.info(TAG, "Unable to authenticate with other device, clearing tokens and retrying (once).");
                // Callback and service-only connections have a null device, so an unauthorized
                // response does not lead to a retry for them. It goes to
                // closeAndThrowExceptionByErrorCode.
                if (device != null) {
                    revokeAuthenticationToken(device);
                    retryValue.performRetry = true;
                }
                break; // end case 401
            case TWhisperLinkTransport.CODE_PROTOCOL_NOT_SUPPORTED:
                // The header is split on commas without trimming. The first entry that is
                // supported and differs from the current protocol wins. For example, with header
                // "a,b", current protocol "a" and both supported, the new protocol is "b".
                String supportedHeaders = twlt.getResponse("x-amzn-avail-prots");
                String newProtocol = null;
                if (!StringUtil.isEmpty(supportedHeaders)) {
                    String[] protocols = supportedHeaders.split(",");
                    for (String p : protocols) {
                        if (isProtocolSupported(p)) {
                            if (p.equals(protocol)) {
                                continue;
                            }
                            newProtocol = p;
                            break;
                        }
                    }
                    // If no other supported protocol is advertised, performRetry stays false, and
                    // the caller turns the code into its final exception.
                    if (newProtocol != null) {
                        if (protocol != null) {
                            Log.error(TAG, "Client communication Protocol was changed from " + protocol + " to " + newProtocol);
                        }
                        retryValue.protocol = newProtocol;
                        retryValue.performRetry = true;
                        Log.info(TAG, "Specified protocol not supported, attempting connection again with new protocol: " + newProtocol);
                    }
                }
                break;

            case TWhisperLinkTransport.CODE_SERVICE_BUSY:
            case TWhisperLinkTransport.CODE_CORE_BUSY:
                // Server or core busy: retry once more after a short wait.
                Log.debug(TAG, "Server/Core busy, waiting briefly before one last attempt");
                try {
                    // The half-second wait happens while holding the instance lock. An interrupt
                    // cuts the wait short, but the retry is still requested.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
                retryValue.performRetry = true;
                break;
            default:
                Log.debug(TAG, "Error code is not recognized, code=" + code);
                break;
        }

        return retryValue;
    }

    boolean isProtocolSupported(String p) {
        return WhisperLinkUtil.isProtocolSupported(p);
    }

    void revokeAuthenticationToken(Device device) throws TTransportException {
        WhisperLinkUtil.revokeAuthenticationTokens(device);
    }

    /**
     * Closing first releases the transport whatever the code is, and only then is the exception
     * built, counted and thrown.
     */
    private synchronized void closeAndThrowExceptionByErrorCode(int code) throws WPTException {
        close();
        WPTException exception = TWhisperLinkTransport.getWPTExceptionByErrorCode(code);
        Log.metric(null, "WPTEXCEPTION_ERROR_CODE_" + exception.getType(), Log.LogHandler.Metrics.COUNTER, 1d);
        throw exception;
    }

    static class RetryReturnValue {
        public String protocol;
        public boolean performRetry;

        public RetryReturnValue(String protocol, boolean retry) {
            this.protocol = protocol;
            this.performRetry = retry;
        }
    }
    
    /**
     * Safe to call repeatedly. It does not reset channel, device or retryProtocol.
     */
    public synchronized void close() {
        if (transport != null) {
            transport.close();
            transport = null;
        }
        client = null;
        dataChannelClient = null;
    }
    
    public synchronized N getClient() {
        return client;
    }

    public synchronized N getDataChannelClient() {
        return dataChannelClient;
    }
    
    /**
     * device must be non-null here. Connections built with a callback or a service alone have a
     * null device unless setDevice supplies one.
     */
    public synchronized Device getDevice() {
        return device.deepCopy();
    }

    /**
     * After close, or for any transport that is not WhisperLink, this throws
     * IllegalArgumentException.
     */
    public synchronized TWhisperLinkTransport getWhisperLinkTransport() {
        if (transport instanceof TWhisperLinkTransport) {
            return (TWhisperLinkTransport) transport;
        }

        throw new IllegalArgumentException("Invalid tranport class in getWhisperLinkTransport");
    }

    /**
     * Returns the channel from the last WhisperLink transport opened, and close keeps it.
     */
    public synchronized String getChannel() {
        return channel;
    }

    synchronized void setDevice(Device device) {
        this.device = device;
    }


}
