package com.amazon.whisperlink.util;

import com.amazon.whisperlink.core.WhisperLinkCore;
import com.amazon.whisperlink.platform.PlatformManager;
import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.AuthDaemonInternal;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.DescriptionFilter;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.service.WhisperLinkCoreConstants;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.transport.TWhisperLinkTransport;

import java.util.List;
import java.util.Map;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Helpers for the users of the platform: the registrar, the local device, servers and printing.
 */
public class WhisperLinkUtil {
    private static final String TAG = "WhisperLinkUtil";

    /**
     * Bit of Description.security: connections from other devices must be encrypted.
     */
    public static final int SECURITY_ENCRYPT_EXTERNAL = 1;

    /**
     * Bit of Description.security: connections within the device must be encrypted too.
     */
    public static final int SECURITY_ENCRYPT_INTERNAL = 2;

    private static final int DEFAULT_SERVER_THREADS = 5;
    private static final long CORE_START_WAIT_MILLIS = 5000L;
    private static final long CORE_START_POLL_MILLIS = 50L;

    private WhisperLinkUtil() {
    }

    /**
     * @return an open connection to the registrar of the own device; the caller closes it
     */
    public static Connection<Registrar.Iface, Registrar.Client> getRegistrarConnection() throws TException {
        Connection<Registrar.Iface, Registrar.Client> connection = new Connection<Registrar.Iface, Registrar.Client>(
                WhisperLinkCoreConstants.REGISTRAR_SERVICE_DESCRIPTION, new Registrar.Client.Factory());
        connection.connect();
        return connection;
    }

    public static void addRegistrarCallback(DeviceCallback callback) throws TException {
        Connection<Registrar.Iface, Registrar.Client> connection = getRegistrarConnection();
        try {
            connection.getClient().addRegistrarListener(callback);
        } finally {
            connection.close();
        }
    }

    public static void removeRegistrarCallback(DeviceCallback callback) throws TException {
        Connection<Registrar.Iface, Registrar.Client> connection = getRegistrarConnection();
        try {
            connection.getClient().removeRegistrarListener(callback);
        } finally {
            connection.close();
        }
    }

    /**
     * @return the device with the uuid as the registrar knows it now, or null
     */
    public static Device getDevice(String uuid) {
        if (StringUtil.isEmpty(uuid)) {
            return null;
        }
        Connection<Registrar.Iface, Registrar.Client> connection = null;
        try {
            connection = getRegistrarConnection();
            for (Device device : connection.getClient().getKnownDevices(null)) {
                if (uuid.equals(device.getUuid())) {
                    return device;
                }
            }
        } catch (TException e) {
            Log.warning(TAG, "Could not ask the registrar for device " + uuid, e);
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
        return null;
    }

    /**
     * @return the first service that the filter matches, or null; a filter without a device looks
     *         on the own device
     */
    public static Description quickDescriptionLookup(DescriptionFilter filter) {
        if (filter == null) {
            return null;
        }
        Device device = filter.getDevice() != null ? filter.getDevice() : getLocalDevice(false);
        Connection<Registrar.Iface, Registrar.Client> connection = null;
        try {
            connection = getRegistrarConnection();
            for (Description description : connection.getClient().getServicesByDevice(device)) {
                if (filter.getSid() == null || filter.getSid().equals(description.getSid())) {
                    return description;
                }
            }
        } catch (TException e) {
            Log.warning(TAG, "Could not look up " + filter, e);
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
        return null;
    }

    /**
     * Asks the registrar to check that the devices can still be reached; those that cannot are
     * dropped and reported as removed to the registrar's listeners.
     */
    public static void verifyConnectivity(List<Device> devices) {
        if (devices == null || devices.isEmpty()) {
            return;
        }
        Connection<Registrar.Iface, Registrar.Client> connection = null;
        try {
            connection = getRegistrarConnection();
            connection.getClient().verifyConnectivity(devices);
        } catch (TException e) {
            Log.warning(TAG, "Could not verify the devices", e);
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * Announces an application that uses the platform: the registrar searches the network once so
     * that devices already announced are known.
     */
    public static void whisperlinkConsumerInit(String appId) {
        Log.info(TAG, "Consumer started: " + appId);
        // The platform starts its channels, and with them the core, while this runs.
        long deadline = System.currentTimeMillis() + CORE_START_WAIT_MILLIS;
        while (!WhisperLinkCore.getInstance().isRunning() && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(CORE_START_POLL_MILLIS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        Connection<Registrar.Iface, Registrar.Client> connection = null;
        try {
            connection = getRegistrarConnection();
            connection.getClient().searchAll(null, null, false);
        } catch (TException e) {
            Log.warning(TAG, "Registrar not reachable for consumer " + appId, e);
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * Drops the tokens the own device holds for the device, so the next connection authenticates
     * afresh.
     */
    public static void revokeAuthenticationTokens(Device device) throws TTransportException {
        Description authDaemon = new Description();
        authDaemon.sid = WhisperLinkCoreConstants.AUTH_DAEMON_INTERNAL_IDENTIFIER;
        authDaemon.accessLevel = AccessLevel.LOCAL.getValue();
        Connection<AuthDaemonInternal.Iface, AuthDaemonInternal.Client> connection = new Connection<AuthDaemonInternal.Iface, AuthDaemonInternal.Client>(
                authDaemon, new AuthDaemonInternal.Client.Factory());
        try {
            connection.connect().revokeTokens(device);
        } catch (TException e) {
            throw new TTransportException(e);
        } finally {
            connection.close();
        }
    }

    public static Device getLocalDevice(boolean fullInfo) {
        return PlatformManager.getPlatform().getLocalDevice(fullInfo);
    }

    public static String getLocalDeviceUUID() {
        return PlatformManager.getPlatform().getLocalDeviceUUID();
    }

    public static boolean isLocalDevice(Device device) {
        return PlatformManager.getPlatform().isLocalDevice(device);
    }

    public static WPServer createDefaultServer(WPProcessor... processors) {
        return new WPServer(processors, DEFAULT_SERVER_THREADS);
    }

    public static WPServer createDefaultServer(WPProcessor[] processors, int maxThreads) {
        return new WPServer(processors, maxThreads);
    }

    public static TProtocol getDefaultProtocol(TTransport transport) {
        return new TBinaryProtocol(transport);
    }

    public static boolean isProtocolSupported(String protocol) {
        return TWhisperLinkTransport.isProtocolSupported(protocol);
    }

    public static boolean connectionRequiresEncryption(int security) {
        return (security & SECURITY_ENCRYPT_EXTERNAL) != 0;
    }

    public static boolean serviceRequiresInternalEncryption(int security) {
        return (security & SECURITY_ENCRYPT_INTERNAL) != 0;
    }

    /**
     * A service that is not open to every device needs the caller to authenticate.
     */
    public static boolean serviceRequiresAuthentication(int accessLevel) {
        return !ThriftEnumBitFieldUtil.contains(accessLevel, AccessLevel.ALL);
    }

    /**
     * @return the publisher id of the event notification service: the service id, followed by the
     *         activity id when there is one
     */
    public static String getWPENId(String sid, String activityId) {
        return StringUtil.isEmpty(activityId) ? sid : sid + "." + activityId;
    }

    public static String printDeviceUuid(Device device) {
        return device == null ? "null" : device.getUuid();
    }

    public static String printDeviceUuidAndRoutes(Device device) {
        if (device == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(String.valueOf(device.getUuid())).append(" routes=[");
        if (device.getRoutes() != null) {
            boolean first = true;
            for (Map.Entry<String, Route> route : device.getRoutes().entrySet()) {
                sb.append(first ? "" : ", ").append(route.getKey()).append('=').append(route.getValue());
                first = false;
            }
        }
        return sb.append(']').toString();
    }

    public static String printDeviceCallback(DeviceCallback callback) {
        if (callback == null) {
            return "null";
        }
        return "DeviceCallback(device=" + printDeviceUuid(callback.getDevice()) + ", sid="
                + (callback.getCallbackService() == null ? null : callback.getCallbackService().getSid())
                + ", channel=" + callback.getCommChannelId() + ")";
    }
}
