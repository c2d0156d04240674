/*
 * Merges devices from a built-in default data source and from any sources a caller adds, and feeds
 * them into one DeviceListArrayAdapter. The helper registers itself as an observer on each source.
 * Add callbacks are first checked against the sources it currently holds, then passed through an
 * optional custom filter, and added, sorted and announced on the UI thread. Removals go straight
 * to the adapter without that check. setUp and tearDown start and stop only the default source.
 */
package com.amazon.whisperlink.devicepicker.android;

import android.content.Context;

import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DeviceListArrayAdapterHelper implements DeviceDataSourceObserver {
    private static final String TAG = "DeviceListArrayAdapterHelper";
    private DeviceListArrayAdapter adapter;
    private DefaultDeviceDataSource defaultDS;
    /**
     * Extra sources from addDataSource. Membership uses contains, so a source equal to one already
     * held is not observed or added twice.
     */
    private List<DeviceDataSource> otherDS;
    private DeviceListFilter customFilter = null;

    DeviceListArrayAdapterHelper(Context context, DeviceListArrayAdapter adapter) {
        this.adapter = adapter;
        defaultDS = new DefaultDeviceDataSource();
        // Observing the default source from construction lets its callbacks reach this helper as
        // soon as setUp starts it.
        defaultDS.addObserver(this);
        otherDS = new ArrayList<DeviceDataSource>();
    }

    public void setCustomFilter(DeviceListFilter customFilter) {
        Log.debug(TAG, "setCustomFilter");
        this.customFilter = customFilter;
    }

    /**
     * Listen for service change and device changes to populate this list
     */
    public void setUp(){
        Log.debug(TAG, "setUp");
        defaultDS.setUp();
    }

    public void onDetachFromWindow(){
        Log.debug(TAG, "onDetach");
    }

    public void tearDown(){
        Log.debug(TAG, "tearDown");
        defaultDS.tearDown();
    }

    public void addDataSource(DeviceDataSource ds){
        Log.debug(TAG, "addDataSource");
        // A repeated add is a no-op. A new source's current devices are pushed at once instead of
        // waiting for its first callback.
        if (!otherDS.contains(ds)) {
            ds.addObserver(this);
            otherDS.add(ds);
            List<Device> deviceList = ds.getDevices();
            filterAndAddToAdapter(deviceList);
        }
    }

    public void removeAllDataSource(){
        // Emptying the list makes isHeld reject later add callbacks from these sources. The
        // adapter is emptied of all devices, the default source's included, until the next update
        // or deviceAdded refills it.
        otherDS.clear();
        adapter.clear();
    }

    public void showLocalDevice(boolean show) {
        defaultDS.showLocalDevice(show);
    }

    public synchronized void setServiceIds(List<String> sids) {
        Log.debug(TAG, "setServiceIds");
        defaultDS.setServiceIds(sids);
    }

    /** Sources that were removed may still call back, as they keep this helper as an observer. */
    private boolean isHeld(DeviceDataSource ds) {
        // The default source is matched by identity and the others by equals.
        return ds == defaultDS || otherDS.contains(ds);
    }

    @Override
    public void update(DeviceDataSource ds) {
        Log.debug(TAG, "update");
        if (!isHeld(ds)) {
            return;
        }
        // The source's whole current list is passed on as is; nothing here skips devices the
        // adapter already holds.
        List<Device> deviceList = ds.getDevices();
        filterAndAddToAdapter(deviceList);
    }

    @Override
    public void deviceAdded(DeviceDataSource ds, Device device) {
        Log.debug(TAG, "deviceAdded");
        if (!isHeld(ds)) {
            return;
        }
        // The single device is wrapped in a list so it goes through the same filter, sort and
        // notify path as a full update.
        List<Device> deviceList = new ArrayList<Device>();
        deviceList.add(device);
        filterAndAddToAdapter(deviceList);
    }

    @Override
    public void deviceRemoved(DeviceDataSource ds, final Device device){
        // Unlike the add paths, removal skips isHeld and the custom filter, so a callback from any
        // source can take a device out.
        Util.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Log.debug(TAG, "deviceRemoved");
                adapter.remove(device);
                adapter.notifyDataSetChanged();
            }
        });
    }

    public String getDevicePrimarySid(String uuid) {
        return defaultDS.getDevicePrimarySid(uuid);
    }

    /**
     * The synchronized lock only covers posting the Runnable. The filter is read later on the UI
     * thread, so a filter set after posting still applies to lists already queued.
     */
    private synchronized void filterAndAddToAdapter(final List<Device> deviceList){
        Log.debug(TAG, "filterAndAddToAdapter - received device count:" + deviceList.size());
        Util.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if( customFilter != null) {
                    Log.perf(TAG, "DevicePicker_CustomFilter", "Perf Logging", Log.LogHandler.PerfIndicator.START);
                    for (Device d : deviceList) {
                        if (customFilter.isApplicable(d)) {
                            adapter.add(d);
                        }
                    }
                    Log.perf(TAG, "DevicePicker_CustomFilter", "Perf Logging", Log.LogHandler.PerfIndicator.END);
                } else{
                    adapter.addAll(deviceList);
                }
                // Sorting after every batch puts a newly added device in the adapter's order
                // instead of leaving it at the end.
                adapter.sort();

                adapter.notifyDataSetChanged();
                // Ends the DevicePicker_AddToDialog perf span that RegistrarCB starts when a
                // service is added.
                Log.perf(TAG, "DevicePicker_AddToDialog", "Perf Logging", Log.LogHandler.PerfIndicator.END);
            }
        });
    }
}
