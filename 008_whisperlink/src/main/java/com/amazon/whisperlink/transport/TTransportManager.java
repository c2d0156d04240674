/*
 * Chooses and builds the Thrift transports used to reach WhisperLink services, taking every
 * channel factory from the platform returned by PlatformManager. getTransport for a device follows
 * one of three paths. For a local device it uses an internal channel. For a remote device whose
 * service requires the device and has local access level, it bridges through the default internal
 * channel. Otherwise it uses an external channel chosen from the device's routes, first fetching
 * an auth token from a local service when access requires it. Preference among several eligible
 * factories comes from TreeSet ordering, and negative timeouts are turned into zero before they
 * reach most factories.
 */
package com.amazon.whisperlink.transport;

import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.AuthDaemonInternal;
import com.amazon.whisperlink.service.AuthToken;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.Flags;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.ConnectionOptions;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.ThriftEnumBitFieldUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import org.apache.thrift.TException;
import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

public class TTransportManager {
    public static final String DEFAULT_INTERNAL_TRANSPORT = "unx";
    public static final String EXPLORER_BT = "bt";
    public static final String EXPLORER_CDS = "cds";
    public static final String EXPLORER_MDNS = "mdns";
    public static final String EXPLORER_NSD = "nsd";
    public static final String EXPLORER_TCOMM = "tcomm";
    public static final String EXPLORER_WIFI_DIRECT = "wfd";
    public static final String EXTERNAL_TRANSPORT_BT = "bt";
    public static final String EXTERNAL_TRANSPORT_CLOUD = "cloud";
    public static final String EXTERNAL_TRANSPORT_PROXY = "prox";
    public static final String EXTERNAL_TRANSPORT_SOCKET = "inet";
    public static final String EXTERNAL_TRANSPORT_UDP = "udp";
    public static final String EXTERNAL_TRANSPORT_WFD = "wfd";
    public static final String INTERNAL_TRANSPORT_HTTP = "http";
    public static final String INTERNAL_TRANSPORT_UNIX_DOMAIN = "unx";
    private static final String TAG = "TTransportManager";
    /**
     * The getters that take a timeout replace any negative value with 0 before calling a factory.
     * getOpenTransport and getTransport(String, String) instead pass -1 straight to the factory.
     */
    public static final int USE_DEFAULT_TIMEOUT = -1;
    private static TTransportManager singleton = null;

    /**
     * Pairs a transport with the id of the channel that produced it and, for opened transports,
     * the local connection info from its factory. It is a non-static inner class, so each instance
     * belongs to a manager.
     */
    public class TTransportExtended {
        public final String commID;
        public final String connInfo;
        public final TTransport transport;

        public TTransportExtended(TTransport t, String commID, String connInfo) {
            this.transport = t;
            this.commID = commID;
            this.connInfo = connInfo;
        }

        public TTransportExtended(TTransport t, String commID) {
            this(t, commID, null);
        }

        public String getChannel() {
            return this.commID;
        }
    }

    private TTransportManager() {
    }

    /**
     * Creates the single instance on the first call. The static synchronized modifier and the
     * block both lock TTransportManager.class, so concurrent first calls still share one instance.
     */
    public static synchronized TTransportManager getTransportManager() {
        TTransportManager tTransportManager;
        synchronized (TTransportManager.class) {
            if (singleton == null) {
                singleton = new TTransportManager();
            }
            tTransportManager = singleton;
        }
        return tTransportManager;
    }

    /**
     * Keeps only the discoverable factories. An empty input gives null, but a non-empty input with
     * none discoverable gives an empty list. Each element is cast, so a non-factory element throws
     * ClassCastException.
     */
    private ArrayList<TCommunicationChannelFactory> doGetChannels(Collection<?> inChannels) {
        ArrayList<TCommunicationChannelFactory> channels;
        if (inChannels.size() > 0) {
            channels = new ArrayList(inChannels.size());
            Iterator<?> iterator = inChannels.iterator();
            while (iterator.hasNext()) {
                TCommunicationChannelFactory f = (TCommunicationChannelFactory) iterator.next();
                if (f.isDiscoverable()) {
                    channels.add(f);
                }
            }
        } else {
            channels = null;
        }
        return channels;
    }

    /**
     * Unpacks the callback into device, callback service and channel id, and passes no connection
     * options, so no data channel is requested.
     */
    public TTransport getTransport(DeviceCallback d, int timeout, String compactProto) throws TTransportException {
        return getTransport(d.device, d.callbackService, d.commChannelId, compactProto, timeout, null);
    }

    /**
     * Returns null when the platform has no internal channels. Otherwise it returns the
     * discoverable ones in the platform's collection order, not TreeSet order, and the array may
     * be empty.
     */
    public TInternalCommunicationChannelFactory[] getInternalChannels() {
        TInternalCommunicationChannelFactory[] internalChannels = null;
        ArrayList<TCommunicationChannelFactory> channels = doGetChannels(PlatformManager.getPlatform().getAllInternalChannels());
        if (channels != null) {
            internalChannels = new TInternalCommunicationChannelFactory[channels.size()];
            channels.toArray(internalChannels);
        }
        return internalChannels;
    }

    public TExternalCommunicationChannelFactory[] getExternalChannels() {
        TExternalCommunicationChannelFactory[] externalChannels = null;
        ArrayList<TCommunicationChannelFactory> channels = doGetChannels(PlatformManager.getPlatform().getAllExternalChannels());
        if (channels != null) {
            externalChannels = new TExternalCommunicationChannelFactory[channels.size()];
            channels.toArray(externalChannels);
        }
        return externalChannels;
    }

    public TInternalCommunicationChannelFactory getInternalChannel(String channel) {
        return PlatformManager.getPlatform().getInternalChannel(null, channel);
    }

    public TExternalCommunicationChannelFactory getExternalChannel(String channel) {
        return PlatformManager.getPlatform().getExternalChannel(channel);
    }

    /**
     * The result is always the innermost transport of the chosen path, wrapped at most twice. The
     * channel id held in TTransportExtended is dropped on return.
     */
    public TTransport getTransport(Device d, Description service, String commChannelId, String compactProto, int timeout, ConnectionOptions options) throws TTransportException {
        AuthToken token = null;
        Device local = PlatformManager.getPlatform().getLocalDevice(false);
        // The service's security bits decide encryption only on the external path; the internal
        // paths leave that decision to getInternalTransport.
        int flags = service.security;
        TTransportExtended t;
        // A null device counts as local, so the service is reached through an internal channel
        // picked by commChannelId, or the default "unx" when that id is null.
        if (d == null || WhisperLinkUtil.isLocalDevice(d)) {
            t = getInternalTransport(service, commChannelId, timeout);
            if (t == null) {
                Log.error(TAG, "unable to get internal transport");
                return null;
            }
        } else if (ThriftEnumBitFieldUtil.contains(service.getFlags(), Flags.REQUIRE_DEVICE) && ThriftEnumBitFieldUtil.contains(service.getAccessLevel(), AccessLevel.LOCAL)) {
            // Local-only service on a remote device: bridge through the default internal channel
            t = getInternalTransport(service, timeout);
            if (t == null) {
                Log.error(TAG, "unable to get internal transport on default channel");
                return null;
            }
            // The bridge wraps the internal transport together with the target device and keeps
            // the internal channel id.
            t = new TTransportExtended(new TBridgeTransport(t.transport, d), t.commID);
        } else {
            boolean encrypted = WhisperLinkUtil.connectionRequiresEncryption(flags);
            // The token comes from the local "amzn.auth.in" service over a Connection that the
            // finally block always closes. A TException there is rethrown as TTransportException,
            // so no transport is attempted without a token.
            if (WhisperLinkUtil.serviceRequiresAuthentication(service.accessLevel)) {
                Description ds = new Description();
                ds.sid = "amzn.auth.in";
                ds.accessLevel = AccessLevel.ALL.getValue();
                Connection<AuthDaemonInternal.Iface, AuthDaemonInternal.Client> conn = new Connection<>(WhisperLinkUtil.getLocalDevice(false), ds, new AuthDaemonInternal.Client.Factory());
                try {
                    token = conn.connect().getToken(service, d, true);
                    Log.debug(TAG, "Successfully gathered token");
                } catch (TException e) {
                    throw new TTransportException(e);
                } finally {
                    if (conn != null) {
                        conn.close();
                    }
                }
            }
            TExternalCommunicationChannelFactory associatedChannelFactory;
            String associatedChannel;
            // commChannelId is tried first, and getExternalTransport falls back to the device's
            // other ready routes.
            t = getExternalTransport(d, commChannelId, timeout, encrypted);
            // When a data channel is requested, the id of the first external factory matching the
            // filter is passed on as the associated channel. It stays null if the filter is null
            // or nothing matches.
            if (options != null && options.isDataChannelRequested()) {
                associatedChannelFactory = getFilteredExternalChannelFactory(options.getDataChannelFilter());
                Log.debug(TAG, "AssociatedFactory obtained :" + associatedChannelFactory);
                associatedChannel = null;
                if (associatedChannelFactory != null) {
                    associatedChannel = associatedChannelFactory.getCommunicationChannelId();
                }
                Log.debug(TAG, "Associated Id obtained :" + associatedChannel);
            } else {
                associatedChannel = null;
            }
            if (t == null) {
                Log.error(TAG, "Unable to get external transport!");
                return null;
            }
            // The external transport is wrapped with the associated channel, this device's
            // identity, the token and the encryption flag, so the wrapper carries them on this
            // connection.
            t = new TTransportExtended(new TWhisperLinkTransport(t.transport, associatedChannel, service, local.uuid, local.friendlyName, String.valueOf(local.deviceType), token, t.commID, compactProto, encrypted), t.commID);
        }
        // Any transport that is not yet a TLayeredTransport or TWpObjectCacheTransport gets a
        // TWhisperLinkTransport with encryption off. On the internal paths the token is still null
        // here.
        if (!(t.transport instanceof TLayeredTransport) && !(t.transport instanceof TWpObjectCacheTransport)) {
            t = new TTransportExtended(new TWhisperLinkTransport(t.transport, service, local.uuid, local.friendlyName, String.valueOf(local.deviceType), token, t.commID, compactProto, false), t.commID);
        }
        return t.transport;
    }

    /**
     * Server-side counterpart of the internal and bridged client paths. A secure service gets a
     * secure server transport and is never bridged. A non-secure service that requires the device
     * and has local access is wrapped in TBridgeServerTransport, mirroring the bridge getTransport
     * builds for such services.
     */
    public TServerTransport getInternalServerTransport(Description mdDescription, TInternalCommunicationChannelFactory icomm, int timeout) throws TTransportException {
        int nonNegativeTimeout = 0;
        boolean secure = WhisperLinkUtil.serviceRequiresInternalEncryption(mdDescription.security);
        TServerTransport st;
        if (secure) {
            st = icomm.getSecureServerTransport(mdDescription.sid, timeout < 0 ? 0 : timeout);
        } else {
            String sid = mdDescription.sid;
            if (timeout >= 0) {
                nonNegativeTimeout = timeout;
            }
            st = icomm.getServerTransport(sid, nonNegativeTimeout);
            if (ThriftEnumBitFieldUtil.contains(mdDescription.getFlags(), Flags.REQUIRE_DEVICE) && ThriftEnumBitFieldUtil.contains(mdDescription.getAccessLevel(), AccessLevel.LOCAL)) {
                st = new TBridgeServerTransport(st);
            }
        }
        // Wraps in TWhisperLinkServerTransport unless the transport is already layered or
        // object-cache, passing the secure flag through.
        if (!(st instanceof TLayeredServerTransport) && !(st instanceof TWpObjectCacheServerTransport)) {
            st = new TWhisperLinkServerTransport(st, true, secure, true);
        }
        return st;
    }

    /**
     * Returns null rather than throwing when the device has no routes or no usable factory. A
     * requested channel is used only if the device has a route for it and the platform has its
     * factory.
     */
    public TTransportExtended getExternalTransport(Device device, String commChannel, int timeout, boolean secure) throws TTransportException {
        Route routeInfo = null;
        TTransportExtended tTransportExtended;
        int nonNegativeTimeout = 0;
        TExternalCommunicationChannelFactory ecomm = null;
        if (device == null || device.routes == null || device.routes.isEmpty()) {
            Log.error(TAG, "Unable to get external transport, device or routes null");
            tTransportExtended = null;
        } else {
            if (!StringUtil.isEmpty(commChannel) && device.routes.containsKey(commChannel)) {
                Log.debug(TAG, "Getting external " + (secure ? "secure " : "") + "transport for channel:" + commChannel);
                ecomm = PlatformManager.getPlatform().getExternalChannel(commChannel);
            }
            // Example: the device's routes are inet and cloud and commChannel is "bt". bt is not
            // among the routes, so the ready factories for inet and cloud are ordered, and the
            // first in that order whose id has a route is chosen.
            if (ecomm == null) {
                Set<TExternalCommunicationChannelFactory> orderedChannels = getOrderedExternalChannelFactories(device);
                for (TExternalCommunicationChannelFactory factory : orderedChannels) {
                    routeInfo = device.getRoutes().get(factory.getCommunicationChannelId());
                    if (routeInfo != null) {
                        ecomm = factory;
                        Log.debug(TAG, "selected transport=" + ecomm.getCommunicationChannelId());
                        break;
                    }
                }
            } else {
                routeInfo = device.routes.get(ecomm.getCommunicationChannelId());
            }
            if (ecomm == null || routeInfo == null) {
                Log.error(TAG, "Unable to get external transport, channel factory or route info null");
                tTransportExtended = null;
            } else {
                // Secure transports take the platform's password provider. Both branches clamp a
                // negative timeout to 0.
                if (secure) {
                    tTransportExtended = new TTransportExtended(ecomm.getSecureTransport(routeInfo, timeout < 0 ? 0 : timeout, PlatformManager.getPlatform().getPasswordProvider()), ecomm.getCommunicationChannelId());
                } else {
                    if (timeout >= 0) {
                        nonNegativeTimeout = timeout;
                    }
                    tTransportExtended = new TTransportExtended(ecomm.getTransport(routeInfo, nonNegativeTimeout), ecomm.getCommunicationChannelId());
                }
            }
        }
        return tTransportExtended;
    }

    /**
     * Only factories the platform knows and that report isChannelReady are kept. The TreeSet
     * orders them by their natural ordering, so a factory that is not Comparable throws
     * ClassCastException, and factories that compare equal collapse into one.
     */
    private static Set<TExternalCommunicationChannelFactory> getOrderedExternalChannelFactories(Device device) {
        Set<TExternalCommunicationChannelFactory> channels = new TreeSet();
        if (!(device == null || device.getRoutes() == null)) {
            Log.debug(TAG, "device=" + device.getUuid() + ",device routes=" + device.getRoutes().keySet());
            for (String channelId : device.getRoutes().keySet()) {
                TExternalCommunicationChannelFactory channel = PlatformManager.getPlatform().getExternalChannel(channelId);
                Log.debug(TAG, "external channel=" + channel);
                Log.debug(TAG, "Getting external transport for channel:" + channelId + ": Channel connected? :" + (channel == null ? false : channel.isChannelReady()) + ": ext channel :" + channel);
                if (channel != null && channel.isChannelReady()) {
                    channels.add(channel);
                }
            }
            Log.debug(TAG, "channels size=" + channels.size());
        }
        return channels;
    }

    /**
     * Scans every external factory, not just this device's routes, and returns the first in
     * TreeSet order whose transport features satisfy the filter, or null.
     */
    private static TExternalCommunicationChannelFactory getFilteredExternalChannelFactory(TransportFeatures.TransportFeaturesFilter filter) {
        if (filter == null) {
            Log.info(TAG, "Filter is null");
            return null;
        }
        Set<TExternalCommunicationChannelFactory> channels = new TreeSet();
        for (TExternalCommunicationChannelFactory channel : PlatformManager.getPlatform().getAllExternalChannels()) {
            Log.info(TAG, "Looking at channel :" + (channel != null ? channel.getCommunicationChannelId() : "No id"));
            if (!(channel == null || channel.getTransportFeatures() == null || !channel.getTransportFeatures().satisfiesFilter(filter))) {
                channels.add(channel);
            }
        }
        Log.debug(TAG, "Associated channels size=" + channels.size());
        return channels.size() > 0 ? channels.iterator().next() : null;
    }

    public TTransportExtended getInternalTransport(Description mdDescription, int timeout) throws TTransportException {
        return getInternalTransport(mdDescription, null, timeout);
    }

    /**
     * If a named channel is not found there is no fallback and the result is null. Only a null
     * commChannel falls back from "unx" to the first discoverable internal factory.
     */
    public TTransportExtended getInternalTransport(Description mdDescription, String commChannel, int timeout) throws TTransportException {
        int nonNegativeTimeout = 0;
        TInternalCommunicationChannelFactory icomm = PlatformManager.getPlatform().getInternalChannel(mdDescription, commChannel == null ? DEFAULT_INTERNAL_TRANSPORT : commChannel);
        if (icomm == null && commChannel == null) {
            TreeSet<TInternalCommunicationChannelFactory> channels = getOrderedInternalChannelFactories();
            // first() throws NoSuchElementException when no internal factory is discoverable, so
            // that case fails instead of returning null.
            icomm = channels.first();
        }
        TTransportExtended tTransportExtended = null;
        if (icomm != null) {
            // The service's security bits choose the secure or plain transport; both branches
            // clamp a negative timeout to 0.
            if (WhisperLinkUtil.serviceRequiresInternalEncryption(mdDescription.security)) {
                tTransportExtended = new TTransportExtended(icomm.getSecureTransport(mdDescription.sid, timeout < 0 ? 0 : timeout), icomm.getCommunicationChannelId());
            } else {
                String sid = mdDescription.sid;
                if (timeout >= 0) {
                    nonNegativeTimeout = timeout;
                }
                tTransportExtended = new TTransportExtended(icomm.getTransport(sid, nonNegativeTimeout), icomm.getCommunicationChannelId());
            }
        }
        return tTransportExtended;
    }

    private static TreeSet<TInternalCommunicationChannelFactory> getOrderedInternalChannelFactories() {
        TreeSet<TInternalCommunicationChannelFactory> channels = new TreeSet();
        for (TInternalCommunicationChannelFactory channel : PlatformManager.getPlatform().getAllInternalChannels()) {
            if (channel != null && channel.isDiscoverable()) {
                channels.add(channel);
                Log.debug(TAG, "channel=" + channel.getCommunicationChannelId());
            }
        }
        Log.debug(TAG, "channels size=" + channels.size());
        return channels;
    }

    /**
     * Uses the default "unx" channel or else the first discoverable internal channel in platform
     * order, and throws RuntimeException when getInternalChannels gives null or an empty array.
     */
    public TTransport getInternalTransport(String serviceId, int timeout) throws TTransportException {
        TInternalCommunicationChannelFactory tf = getTransportManager().getInternalChannel(DEFAULT_INTERNAL_TRANSPORT);
        if (tf == null) {
            TInternalCommunicationChannelFactory[] transports = getTransportManager().getInternalChannels();
            if (transports == null || transports.length == 0) {
                throw new RuntimeException("No transports.");
            }
            tf = transports[0];
        }
        return tf.getTransport(serviceId, timeout < 0 ? 0 : timeout);
    }

    /**
     * Picks the channel the same way as getInternalTransport(String, int), but returns a server
     * transport.
     */
    public TServerTransport getInternalServerTransport(String serviceId, int timeout) throws TTransportException {
        TInternalCommunicationChannelFactory tf = getTransportManager().getInternalChannel(DEFAULT_INTERNAL_TRANSPORT);
        if (tf == null) {
            TInternalCommunicationChannelFactory[] transports = getTransportManager().getInternalChannels();
            if (transports == null || transports.length == 0) {
                throw new RuntimeException("No transports.");
            }
            tf = transports[0];
        }
        return tf.getServerTransport(serviceId, timeout < 0 ? 0 : timeout);
    }

    /**
     * Opens a transport with no route and a -1 timeout, then asks the factory for its local
     * connection info. A TTransportException is thrown when the factory, the transport or the
     * connection info is missing.
     */
    public TTransportExtended getOpenTransport(String channelId) throws TTransportException {
        TExternalCommunicationChannelFactory factory = PlatformManager.getPlatform().getExternalChannel(channelId);
        if (factory == null) {
            throw new TTransportException("Could not find factory for channel :" + channelId);
        }
        TTransport transport = factory.getTransport(null, -1);
        if (transport == null) {
            throw new TTransportException("Could not create transport for channel :" + channelId);
        }
        transport.open();
        String connInfo = factory.getLocalTransportConnInfo(transport);
        if (connInfo != null) {
            return new TTransportExtended(transport, channelId, connInfo);
        }
        throw new TTransportException("Could not create connection info for channel :" + channelId);
    }

    /**
     * Turns the connection info into a route with the channel's own parser and asks for a
     * transport with a -1 timeout. Unlike getOpenTransport, this method does not open the
     * transport itself.
     */
    public TTransport getTransport(String channelId, String connInfo) throws TTransportException {
        TExternalCommunicationChannelFactory factory = PlatformManager.getPlatform().getExternalChannel(channelId);
        if (factory == null) {
            throw new TTransportException("Could not find factory for channel :" + channelId);
        }
        Route route = factory.parseRoute(connInfo);
        Log.debug(TAG, "Route obtained from channel :" + channelId + " is :" + route);
        TTransport transport = factory.getTransport(route, -1);
        if (transport != null) {
            return transport;
        }
        throw new TTransportException("Could not create transport for channel :" + channelId);
    }
}
