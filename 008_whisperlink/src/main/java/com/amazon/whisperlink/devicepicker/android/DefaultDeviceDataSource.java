package com.amazon.whisperlink.devicepicker.android;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.services.WPServer;
import com.amazon.whisperlink.util.Connection;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.SimpleFilter;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.thrift.TException;

/**
 * Uses a pool of observers & monitor updates of devices registered with the {@link Registrar}.
 * Observers & DataSorce chain forms much like a star topology where data source is the source of
 * device updates & observers are the listeners of these updates.
 */
public class DefaultDeviceDataSource implements DeviceDataSource {

    /**
     * Stored as the service id of devices tracked regardless of service id; getDevicePrimarySid
     * turns it back into null.
     */
    private static final String NULL_SID = "";

    private static final String TAG = "DefaultDeviceDataSource";

    private final AtomicBoolean stopConnectivityCheck = new AtomicBoolean();

    // Service ids used to filter the devices; null or empty tracks all devices.
    private List<String> filterSids;
    private boolean showLocalDevice;
    private boolean isFillDataListRequired = false;
    private boolean isWhisperPlayReady = false;

    private final List<DeviceDataSourceObserver> observerList = new ArrayList<DeviceDataSourceObserver>();

    // Map<UUID, service id>, where the service id is NULL_SID in the case model should track all devices, regardless of ID.
    private final Map<String, String> deviceToSidMap = new ConcurrentHashMap<String, String>();

    private WPServer mCallbackHandler;
    private RegistrarCB mRegistrarCB;

    @Override
    public void notifyChanged() {
        for (DeviceDataSourceObserver observer : observerList) {
            observer.update(this);
        }
    }

    /**
     * Uuids that WhisperLinkUtil.getDevice cannot resolve are dropped, so the result can be
     * smaller than the tracked set. Order is not kept.
     */
    private Set<Device> getDevices(Set<String> uuidSet) {
        Set<Device> rv = new HashSet<Device>();
        for (String uuid : uuidSet) {
            Device d = WhisperLinkUtil.getDevice(uuid);
            if (d != null) {
                rv.add(d);
            }
        }
        return rv;
    }

    /**
     * The first local device found is moved to the front. The other devices follow in HashSet
     * order, which is not stable between calls.
     */
    @Override
    public List<Device> getDevices() {
        List<Device> deviceList = new ArrayList<Device>();
        deviceList.addAll(getDevices(deviceToSidMap.keySet()));

        int localDeviceIndex = -1;
        for (int i = 0; i < deviceList.size(); i++) {
            if (WhisperLinkUtil.isLocalDevice(deviceList.get(i))) {
                localDeviceIndex = i;
                break;
            }
        }
        if (localDeviceIndex >= 0) {
            Device d = deviceList.remove(localDeviceIndex);
            deviceList.add(0, d);
        }

        return deviceList;
    }

    public void showLocalDevice(boolean force) {
        showLocalDevice = force;
    }

    @Override
    public void addObserver(DeviceDataSourceObserver observer) {
        if (!observerList.contains(observer)) {
            observerList.add(observer);
        }
    }

    private void notifyAdded(Device d) {
        for (DeviceDataSourceObserver observer : observerList) {
            observer.deviceAdded(this, d);
        }
    }

    private void notifyRemoved(Device d) {
        for (DeviceDataSourceObserver observer : observerList) {
            observer.deviceRemoved(this, d);
        }
    }

    /**
     * Null or empty tracks every device. Until setUp has run, the rebuild is only flagged, and
     * setUp performs it.
     */
    public synchronized void setServiceIds(List<String> sids) {
        filterSids = sids;

        if (isWhisperPlayReady) {
            fillDataList();
        } else {
            // Needs filling, but whisperplay is not ready yet. Will get up soon.
            isFillDataListRequired = true;
        }
    }

    /**
     * The map is rebuilt before connectivity is checked, so only the devices in the new list are
     * verified. Observers are told last, once the list is complete.
     */
    private void fillDataList() {
        fillDeviceList(filterSids);
        // Verify all device connetivity
        WhisperLinkUtil.verifyConnectivity(getDevices());
        notifyChanged();
    }

    /**
     * Returns null both for an untracked uuid and for a device tracked regardless of service id.
     */
    String getDevicePrimarySid(String uuid) {
        String rv = deviceToSidMap.get(uuid);
        if ("".equals(rv)) {
            rv = null;
        }
        return rv;
    }

    private void fillDeviceList(List<String> sids) {
        Log.debug(TAG, "fillDeviceList");
        // The map is emptied first. If the registrar call throws, the map keeps only what was put
        // before the failure, which may be nothing.
        deviceToSidMap.clear();
        Connection<Registrar.Iface, Registrar.Client> regConn = null;

        try {
            regConn = WhisperLinkUtil.getRegistrarConnection();

            if (sids == null || sids.isEmpty()) {
                // Get all devices from the registrar and add.
                List<Device> deviceList = regConn.getClient().getKnownDevices(null);
                for (Device d : deviceList) {
                    deviceToSidMap.put(d.getUuid(), NULL_SID);
                }
            } else {
                // Get devices by the list of service ids in the order.
                for (String sid : sids) {
                    List<Device> deviceList = regConn.getClient().getKnownDevices(
                            new SimpleFilter.ServiceIdFilter(sid));
                    for (Device d : deviceList) {
                        // Skip the local device for amzn.wcast, and keep the first service id
                        // matched for each device.
                        if (!isLocalWhisperCastService(sid, d)
                                && !deviceToSidMap.containsKey(d.getUuid())) {
                            deviceToSidMap.put(d.getUuid(), sid);
                        }
                    }
                }
            }

            // The local device is added with NULL_SID even when it was skipped as a local
            // amzn.wcast service above.
            if (showLocalDevice && !deviceToSidMap.containsKey(WhisperLinkUtil.getLocalDeviceUUID())) {
                deviceToSidMap.put(WhisperLinkUtil.getLocalDeviceUUID(), NULL_SID);
            }
        } catch (TException e) {
            Log.error(TAG, "Exception when filling device list:", e);
        } finally {
            if (regConn != null) {
                // The registrar connection is closed on both the success and the failure path.
                regConn.close();
            }
        }
        Log.debug(TAG, "Devices running, count=" + deviceToSidMap.size());
    }

    boolean isLocalWhisperCastService(String sid, Device dev) {
        return "amzn.wcast".equals(sid) && WhisperLinkUtil.isLocalDevice(dev);
    }

    /**
     * This call back is from Registrar when new services are added. DeviceDataSource can manipulate
     * this to do necessary value add behavioral changes, then notify observer to update the UI.
     * This listener is added even before whisperplay is ready.
     */
    synchronized void serviceAdded(Device device, Description description) {
        Log.debug(TAG, "serviceAdded - " + description.toString() + " ; "
                + WhisperLinkUtil.printDeviceUuid(device));

        // only add new devices which have a requested service id, skipping the local amzn.wcast service
        if (!deviceToSidMap.containsKey(device.getUuid())) {
            // Devices already tracked are ignored here, so a device keeps the service id it was
            // first added with.
            if (filterSids == null || filterSids.isEmpty()) {
                deviceToSidMap.put(device.getUuid(), NULL_SID);
                notifyAdded(device);
            } else {
                for (String sid : filterSids) {
                    if (sid.equals(description.sid)) {
                        // The loop still stops on this match, so the local amzn.wcast device is
                        // never added by this callback.
                        if (isLocalWhisperCastService(sid, device)) {
                            // Skip local registrar filling.
                        } else {
                            deviceToSidMap.put(device.getUuid(), sid);
                            notifyAdded(device);
                        }

                        // Since match found, break out from the loop.
                        break;
                    }
                }
            }
        }
    }

    /**
     * This call back is when the services are removed from the Registrar. DeviceDataSource can
     * manipulate this to do necessary value add behavioral changes, then notify observer to update
     * the UI. This listener is added even before whisperplay is ready.
     */
    synchronized void serviceRemoved(Device device, Description description) {
        Log.debug(TAG, "serviceRemoved - " + description.toString() + " ; "
                + WhisperLinkUtil.printDeviceUuid(device));

        // Remove only if device matches Service ID provided.
        if (deviceToSidMap.containsKey(device.getUuid())) {
            // The whole device is dropped when any filtered service id is removed, not only the id
            // stored for it.
            if (filterSids == null || filterSids.isEmpty() || filterSids.contains(description.sid)) {
                Log.debug(TAG, "serviceRemoved - removing matching device:"
                        + WhisperLinkUtil.printDeviceUuid(device));
                deviceToSidMap.remove(device.getUuid());
                notifyRemoved(device);
            }
        }
    }

    /**
     * Call back for a completed device search; it is only logged.
     */
    void searchComplete() {
        Log.debug(TAG, "searchComplete");
    }

    public synchronized void setUp() {
        Log.debug(TAG, "setUp");
        isWhisperPlayReady = true;

        // Create callback handler for registrar service callbacks.
        if (mCallbackHandler == null) {
            // The server and callback are created once and reused by later setUp calls after a
            // tearDown.
            mRegistrarCB = new RegistrarCB(this);
            mCallbackHandler = WhisperLinkUtil.createDefaultServer(new WPProcessor[] { mRegistrarCB });
        }

        // register the callback with registrar.
        if (!mCallbackHandler.isServing()) {
            try {
                Log.debug(TAG, "setUp - starting callback:" + mCallbackHandler);
                // Start the callback handler and register
                mCallbackHandler.start();
                WhisperLinkUtil.addRegistrarCallback(mRegistrarCB.getRegisteredCallback());
            } catch (TException e) {
                Log.error(TAG, "Internal Error. Registrar down after got service up notification.",
                        e);
            }
        }

        // The deferred rebuild runs after the callback is registered, so later service changes
        // reach serviceAdded and serviceRemoved.
        if (isFillDataListRequired) {
            fillDataList();
            // Update the necessary flag.
            isFillDataListRequired = false;
        }
    }

    public synchronized void tearDown() {
        Log.debug(TAG, "tearDown");
        isWhisperPlayReady = false;

        if (mCallbackHandler != null) {
            Log.debug(TAG, "tearDown - regular tearDown");
            // Remove the callback so that there wont be any more callbacks.
            try {
                // The callback is unregistered before the server stops, so the registrar stops
                // calling it first.
                WhisperLinkUtil.removeRegistrarCallback(mRegistrarCB.getRegisteredCallback());
            } catch (TException e) {
                Log.error(TAG, "exception in tearDown", e);
            }

            Log.debug(TAG, "tearDown - stopping callback:" + mCallbackHandler);
            mCallbackHandler.stop();
        } else {
            Log.debug(TAG, "tearDown - without proper initialization");
            // Possibly there were some set list while not initialized.
            isFillDataListRequired = false;
        }
    }
}
