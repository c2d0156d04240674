// Stand-in for the device-discovery platform's core (the registrar, discovery, routing and device info
// that the platform service runs on a device), which cannot be had: it runs in the app, on loopback.
package com.amazon.whisperlink.core;

import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.DescriptionFilter;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.service.RegistrarCb;
import com.amazon.whisperlink.service.WhisperLinkCoreConstants;
import com.amazon.whisperlink.services.DefaultService;
import com.amazon.whisperlink.transport.TTransportManager;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;
import com.amazon.whisperlink.util.ThriftEnumBitFieldUtil;
import com.amazon.whisperlink.util.WPENValidationUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.thrift.TException;
import org.apache.thrift.TProcessor;
import org.apache.thrift.transport.TTransport;

/**
 * The registrar ("amzn.reg") of the own device: the services registered here and the devices and
 * services the explorer found. Listeners hear of every service added and removed; the calls to them
 * run in order on one thread of the registrar.
 */
public class RegistrarService extends DefaultService implements Registrar.Iface {
    private static final String TAG = "RegistrarService";

    /**
     * Reported as the explorer of the services registered on the own device.
     */
    public static final String LOCAL_EXPLORER_ID = TTransportManager.INTERNAL_TRANSPORT_UNIX_DOMAIN;

    private static final int CONNECTIVITY_PROBE_TIMEOUT_MILLIS = 2000;

    /**
     * A device found by an explorer, with its services.
     */
    private static final class RemoteDevice {
        Device device;
        final Map<String, Description> services = new LinkedHashMap<String, Description>();
        final String explorerId;

        RemoteDevice(Device device, String explorerId) {
            this.device = device;
            this.explorerId = explorerId;
        }
    }

    private final Map<String, Description> localServices = new LinkedHashMap<String, Description>();
    private final Map<String, RemoteDevice> remoteDevices = new LinkedHashMap<String, RemoteDevice>();
    private final List<DeviceCallback> listeners = new ArrayList<DeviceCallback>();
    private final ExecutorService notifier = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "RegistrarNotifier");
            t.setDaemon(true);
            return t;
        }
    });
    private volatile UdpExplorer explorer;

    RegistrarService() {
        super(WhisperLinkCoreConstants.REGISTRAR_SERVICE_IDENTIFIER);
        getDescription().setAccessLevel(WhisperLinkCoreConstants.REGISTRAR_ACCESS_LEVEL);
    }

    void setExplorer(UdpExplorer explorer) {
        this.explorer = explorer;
    }

    void shutdown() {
        notifier.shutdown();
    }

    @Override
    public TProcessor createProcessor() {
        return new Registrar.Processor<RegistrarService>(this);
    }

    @Override
    public Object getProcessorImpl() {
        return this;
    }

    @Override
    public synchronized void addRegistrarListener(DeviceCallback callback) throws TException {
        if (!WPENValidationUtil.isCallbackValid(callback)) {
            throw new TException("Invalid callback: " + WhisperLinkUtil.printDeviceCallback(callback));
        }
        if (indexOfListener(callback) < 0) {
            listeners.add(new DeviceCallback(callback));
        }
        Log.debug(TAG, "Listener added: " + WhisperLinkUtil.printDeviceCallback(callback) + ", count=" + listeners.size());
    }

    @Override
    public synchronized void removeRegistrarListener(DeviceCallback callback) throws TException {
        int index = indexOfListener(callback);
        if (index >= 0) {
            listeners.remove(index);
        }
    }

    private int indexOfListener(DeviceCallback callback) {
        if (callback == null || callback.device == null || callback.callbackService == null) {
            return -1;
        }
        for (int i = 0; i < listeners.size(); i++) {
            DeviceCallback listener = listeners.get(i);
            if (listener.device.uuid.equals(callback.device.uuid)
                    && listener.callbackService.sid.equals(callback.callbackService.sid)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public synchronized List<Device> getKnownDevices(DescriptionFilter filter) throws TException {
        List<Device> devices = new ArrayList<Device>();
        Device local = WhisperLinkUtil.getLocalDevice(false);
        if (matchesDevice(filter, local) && (filter == null || filter.sid == null || anyMatches(filter, localServices))) {
            devices.add(local);
        }
        for (RemoteDevice remote : remoteDevices.values()) {
            if (matchesDevice(filter, remote.device) && anyMatches(filter, remote.services)) {
                devices.add(remote.device.deepCopy());
            }
        }
        return devices;
    }

    @Override
    public synchronized List<Description> getServicesByDevice(Device device) throws TException {
        List<Description> services = new ArrayList<Description>();
        if (device == null || StringUtil.isEmpty(device.uuid)) {
            return services;
        }
        Map<String, Description> source;
        if (WhisperLinkUtil.isLocalDevice(device)) {
            source = localServices;
        } else {
            RemoteDevice remote = remoteDevices.get(device.uuid);
            source = remote == null ? null : remote.services;
        }
        if (source != null) {
            for (Description description : source.values()) {
                services.add(description.deepCopy());
            }
        }
        return services;
    }

    @Override
    public void searchAll(DescriptionFilter filter, List<String> explorerIds, boolean continuous) throws TException {
        UdpExplorer current = explorer;
        List<String> unknown = new ArrayList<String>();
        if (explorerIds != null) {
            for (String id : explorerIds) {
                if (current == null || !UdpExplorer.EXPLORER_ID.equals(id)) {
                    unknown.add(id);
                }
            }
        }
        if (current != null && (explorerIds == null || explorerIds.contains(UdpExplorer.EXPLORER_ID))) {
            current.search(continuous);
        }
        // Explorers this core does not have finish their (empty) search at once.
        for (String id : unknown) {
            onSearchComplete(id);
        }
    }

    @Override
    public void cancelSearch(List<String> explorerIds) throws TException {
        UdpExplorer current = explorer;
        if (current != null && (explorerIds == null || explorerIds.contains(UdpExplorer.EXPLORER_ID))) {
            current.cancelSearch();
        }
    }

    @Override
    public void setDiscoverable(boolean discoverable, int timeoutMillis, List<String> explorerIds) throws TException {
        UdpExplorer current = explorer;
        if (current != null && (explorerIds == null || explorerIds.contains(UdpExplorer.EXPLORER_ID))) {
            current.setDiscoverable(discoverable, timeoutMillis);
        } else if (explorerIds != null && timeoutMillis > 0) {
            for (String id : explorerIds) {
                onDiscoveryComplete(id);
            }
        }
    }

    @Override
    public void registerService(Description description) throws TException {
        if (description == null || StringUtil.isEmpty(description.sid)) {
            throw new TException("A service needs a service id");
        }
        Description copy = description.deepCopy();
        synchronized (this) {
            localServices.put(copy.sid, copy);
        }
        Log.debug(TAG, "Service registered: " + copy.sid);
        notifyServiceChange(true, WhisperLinkUtil.getLocalDevice(false), copy, LOCAL_EXPLORER_ID);
        announce();
    }

    @Override
    public void deregisterService(Description description) throws TException {
        if (description == null) {
            return;
        }
        Description removed;
        synchronized (this) {
            removed = localServices.remove(description.sid);
        }
        if (removed != null) {
            Log.debug(TAG, "Service deregistered: " + removed.sid);
            notifyServiceChange(false, WhisperLinkUtil.getLocalDevice(false), removed, LOCAL_EXPLORER_ID);
            announce();
        }
    }

    /**
     * Probes each other device on one of its routes, on the registrar's thread; a device that does
     * not answer is dropped.
     */
    @Override
    public void verifyConnectivity(List<Device> devices) throws TException {
        if (devices == null) {
            return;
        }
        for (final Device device : devices) {
            if (device == null || WhisperLinkUtil.isLocalDevice(device)) {
                continue;
            }
            notifier.execute(new Runnable() {
                @Override
                public void run() {
                    if (!isReachable(device)) {
                        Log.info(TAG, "Device not reachable, dropped: " + device.uuid);
                        removeRemoteDevice(device.uuid, null);
                    }
                }
            });
        }
    }

    private boolean isReachable(Device device) {
        TTransport transport = null;
        try {
            TTransportManager.TTransportExtended extended = TTransportManager.getTransportManager()
                    .getExternalTransport(device, null, CONNECTIVITY_PROBE_TIMEOUT_MILLIS, false);
            if (extended == null || extended.transport == null) {
                return false;
            }
            transport = extended.transport;
            transport.open();
            return true;
        } catch (Exception e) {
            Log.debug(TAG, "Probe of " + device.uuid + " failed: " + e.getMessage());
            return false;
        } finally {
            if (transport != null) {
                transport.close();
            }
        }
    }

    /**
     * @return the services of the own device that other devices may call
     */
    synchronized List<Description> getAnnouncedServices() {
        List<Description> services = new ArrayList<Description>();
        for (Description description : localServices.values()) {
            if (ThriftEnumBitFieldUtil.contains(description.accessLevel, AccessLevel.ALL)) {
                services.add(description.deepCopy());
            }
        }
        return services;
    }

    /**
     * Records what an explorer found: the device now offers exactly these services.
     */
    void updateRemoteDevice(Device device, List<Description> services, String explorerId) {
        if (device == null || StringUtil.isEmpty(device.uuid) || WhisperLinkUtil.isLocalDevice(device)) {
            return;
        }
        List<Description> added = new ArrayList<Description>();
        List<Description> removed = new ArrayList<Description>();
        Device snapshot;
        synchronized (this) {
            RemoteDevice remote = remoteDevices.get(device.uuid);
            if (remote == null) {
                remote = new RemoteDevice(device, explorerId);
                remoteDevices.put(device.uuid, remote);
            }
            remote.device = device;
            Map<String, Description> now = new LinkedHashMap<String, Description>();
            if (services != null) {
                for (Description description : services) {
                    if (description != null && !StringUtil.isEmpty(description.sid)) {
                        now.put(description.sid, description);
                    }
                }
            }
            for (Iterator<Map.Entry<String, Description>> it = remote.services.entrySet().iterator(); it.hasNext();) {
                Map.Entry<String, Description> entry = it.next();
                if (!now.containsKey(entry.getKey())) {
                    removed.add(entry.getValue());
                    it.remove();
                }
            }
            for (Description description : now.values()) {
                Description old = remote.services.put(description.sid, description);
                if (old == null) {
                    added.add(description);
                }
            }
            snapshot = device.deepCopy();
        }
        for (Description description : removed) {
            notifyServiceChange(false, snapshot, description, explorerId);
        }
        for (Description description : added) {
            notifyServiceChange(true, snapshot, description, explorerId);
        }
    }

    /**
     * Forgets a device; each of its services is reported as removed.
     */
    void removeRemoteDevice(String uuid, String explorerId) {
        RemoteDevice remote;
        synchronized (this) {
            remote = remoteDevices.remove(uuid);
        }
        if (remote == null) {
            return;
        }
        for (Description description : remote.services.values()) {
            notifyServiceChange(false, remote.device, description, explorerId != null ? explorerId : remote.explorerId);
        }
    }

    void onSearchComplete(final String explorerId) {
        for (final DeviceCallback listener : copyListeners()) {
            notifier.execute(new Runnable() {
                @Override
                public void run() {
                    Connection<RegistrarCb.Iface, RegistrarCb.Client> conn = connect(listener);
                    try {
                        conn.connect().searchComplete(explorerId);
                    } catch (TException e) {
                        dropListener(listener, e);
                    } finally {
                        conn.close();
                    }
                }
            });
        }
    }

    void onDiscoveryComplete(final String explorerId) {
        for (final DeviceCallback listener : copyListeners()) {
            notifier.execute(new Runnable() {
                @Override
                public void run() {
                    Connection<RegistrarCb.Iface, RegistrarCb.Client> conn = connect(listener);
                    try {
                        conn.connect().discoveryComplete(explorerId);
                    } catch (TException e) {
                        dropListener(listener, e);
                    } finally {
                        conn.close();
                    }
                }
            });
        }
    }

    private void notifyServiceChange(final boolean added, final Device device, final Description description,
            final String explorerId) {
        for (final DeviceCallback listener : copyListeners()) {
            notifier.execute(new Runnable() {
                @Override
                public void run() {
                    Connection<RegistrarCb.Iface, RegistrarCb.Client> conn = connect(listener);
                    try {
                        if (added) {
                            conn.connect().serviceAdded(device.deepCopy(), description.deepCopy(), explorerId);
                        } else {
                            conn.connect().serviceRemoved(device.deepCopy(), description.deepCopy(), explorerId);
                        }
                    } catch (TException e) {
                        dropListener(listener, e);
                    } finally {
                        conn.close();
                    }
                }
            });
        }
    }

    private Connection<RegistrarCb.Iface, RegistrarCb.Client> connect(DeviceCallback listener) {
        return new Connection<RegistrarCb.Iface, RegistrarCb.Client>(listener, new RegistrarCb.Client.Factory());
    }

    private synchronized List<DeviceCallback> copyListeners() {
        return new ArrayList<DeviceCallback>(listeners);
    }

    private synchronized void dropListener(DeviceCallback listener, Exception cause) {
        Log.warning(TAG, "Listener not reachable, dropped: " + WhisperLinkUtil.printDeviceCallback(listener), cause);
        int index = indexOfListener(listener);
        if (index >= 0) {
            listeners.remove(index);
        }
    }

    private void announce() {
        UdpExplorer current = explorer;
        if (current != null) {
            current.announce();
        }
    }

    private static boolean matchesDevice(DescriptionFilter filter, Device device) {
        return filter == null || filter.device == null || filter.device.uuid == null
                || filter.device.uuid.equals(device.uuid);
    }

    private static boolean anyMatches(DescriptionFilter filter, Map<String, Description> services) {
        if (filter == null || filter.sid == null) {
            return !services.isEmpty();
        }
        return services.containsKey(filter.sid);
    }
}
