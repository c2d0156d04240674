/*
 * Opens a device selection dialog backed by its own list adapter, and tracks whether the
 * WhisperLink platform connection is up. It binds to the platform in the constructor and on each
 * window attach. onConnected then switches dataState to SHOW_ALL_DEVICES and sets up the adapter,
 * while a disconnect or tearDown switches back and tears the adapter down. Service ids, data
 * sources, listener, multi-select and initial devices are kept in fields and reapplied to the
 * adapter each time the dialog opens. It is set as the adapter's container; list changes enable or
 * disable the view and fire availability events, and dismissal reports the selection.
 */
package com.amazon.whisperlink.devicepicker.android;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.services.android.WhisperLinkPlatform;
import com.amazon.whisperlink.services.android.WhisperLinkPlatformListener;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class DevicePicker implements DeviceListContainer {
    private static final String TAG = "DevicePicker";
    private DialogUtil dialogUtil;
    private Context context;
    private View view;
    private DeviceListArrayAdapter deviceListAdapter;
    private DeviceListListener listener;
    private List<Device> initialDevices;
    private List<String> sids;
    private AdapterView.OnItemClickListener actionListener;
    private PopupWindow.OnDismissListener dismissListener;
    private String  headerTitle;
    private String  headerSubTitle;
    private boolean isMultiSelect = false;
    private View anchorView;
    private View emptyView;
    /**
     * Kept here so setupAdapter can re-add every source after clearing the adapter's sources on
     * each dialog open.
     */
    private List<DeviceDataSource> dataSources = new ArrayList<DeviceDataSource>();

    private static final int SHOW_CUSTOM_DEVICES = 0;
    private static final int SHOW_ALL_DEVICES = 1;

    /**
     * Declared volatile so that writes from the platform listener, tearDown or the constructor are
     * seen by reads on other threads.
     */
    private volatile int dataState = SHOW_CUSTOM_DEVICES;

    /**
     * Device count seen at the last onDeviceListChanged, used to detect changes between an empty
     * and a non-empty list.
     */
    private int currentCount = 0;

    public DevicePicker(Context context, View view){
        Log.debug(TAG, "DevicePicker");
        this.context = context;
        this.view = view;

        dataState = SHOW_CUSTOM_DEVICES;
        deviceListAdapter = new DeviceListArrayAdapter(context);
        deviceListAdapter.setContainer(this);
        actionListener = new ItemClickListener();
        dismissListener = new DevicePicker.DismissListener();

        // A failed bind leaves the picker showing only custom devices. After a successful bind the
        // state changes only when onConnected arrives.
        if (!WhisperLinkPlatform.bind(context, whisperLinkPlatformListener)) {
            dataState = SHOW_CUSTOM_DEVICES;
        }
        headerTitle = context.getResources().getString(Util.getResIdentifier(context, "string",
                "title_text"));
        headerSubTitle = context.getResources().getString(Util.getResIdentifier(context, "string",
                "title_description"));
    }

    /**
     * Instance field initializers run before the constructor body, so this listener already exists
     * when the constructor binds with it.
     */
    private WhisperLinkPlatformListener whisperLinkPlatformListener = new WhisperLinkPlatformListener() {
        @Override
        public void onDisconnected() {
            Log.debug(TAG, "onDisconnected");
            onWhisperPlayDisconnected();
        }

        // The failure callbacks only log and leave dataState unchanged.
        @Override
        public void onDisconnectFailed(int errorCode) {
            Log.debug(TAG, "onDisconnectFailed");
        }

        @Override
        public void onConnected() {
            Log.debug(TAG, "onConnected");
            onWhisperPlayReady();
        }

        @Override
        public void onConnectFailed(int errorCode) {
            Log.debug(TAG, "onConnectFailed");
        }
    };

    public synchronized void onAttachedToWindow(){
        Log.debug(TAG, "onAttachedToWindow");
        // Binds again on every attach, since detaching unbinds. The adapter is set up here only if
        // the connection is already known to be up; otherwise onConnected does it.
        if (!WhisperLinkPlatform.bind(context, whisperLinkPlatformListener)) {
            dataState = SHOW_CUSTOM_DEVICES;
        }
        if(dataState == SHOW_ALL_DEVICES) {
            deviceListAdapter.setUp();
        }
    }

    public void setListener(DeviceListListener listener){
        this.listener = listener;
        deviceListAdapter.setListener(listener);
    }

    public DeviceListListener getListener() {
        return this.listener;
    }

    public void setServiceIds(List<String> serviceIds){
        // Stored so setupAdapter can apply it again on the next dialog open, and also applied now.
        this.sids = serviceIds;
        deviceListAdapter.setServiceIds(serviceIds);
    }

    public void setTitleText(String titleText) {
        this.headerTitle = titleText;
    }

    public void setSubTitleText(String subtitleText) {
        this.headerSubTitle = subtitleText;
    }

    public void setCustomFilter(DeviceListFilter filter) {
        deviceListAdapter.setCustomFilter(filter);
    }

    public void setComparator(Comparator<Device> comparator) {
        deviceListAdapter.setComparator(comparator);
    }

    public void addDeviceDataSource(DeviceDataSource ds) {
        dataSources.add(ds);
        deviceListAdapter.addDataSource(ds);
    }

    public void removeAllDeviceDataSource() {
        dataSources.clear();
        deviceListAdapter.removeAllDataSource();
    }

    public void setMultipleSelect(boolean isMultipleSelect) {
        this.isMultiSelect = isMultipleSelect;
    }

    public void setMaxRows(int maxRows) {
        deviceListAdapter.setMaxRows(maxRows);
    }

    public void showLocalDevice(boolean show) {
        deviceListAdapter.showLocalDevice(show);
    }

    public void setInitialDevices(List<Device> initialDevices) {
        this.initialDevices = initialDevices;
    }

    private void checkAndUpdateState() {
        Log.debug(TAG, "checkAndUpdateState");
        if(null != view) {
            // Enabled only while the adapter holds at least one device; a count of 0 disables the
            // view.
            view.setEnabled(deviceListAdapter.getCount() > 0);
        }
    }

    /**
     * The adapter is torn down first, then the state is reset, then the listener is unbound. A
     * later onAttachedToWindow binds again.
     */
    public synchronized void tearDown() {
        Log.debug(TAG, "tearDown");
        deviceListAdapter.tearDown();
        dataState = SHOW_CUSTOM_DEVICES;
        WhisperLinkPlatform.unbind(whisperLinkPlatformListener);
    }

    private void onWhisperPlayDisconnected(){
        Log.debug(TAG, "onWhisperPlayDisconnected");
        dataState = SHOW_CUSTOM_DEVICES;
        deviceListAdapter.tearDown();
    }

    public void onWhisperPlayReady(){
        Log.debug(TAG, "onWhisperPlayReady");
        dataState = SHOW_ALL_DEVICES;
        deviceListAdapter.setUp();
    }

    public void onClick(View v) {
        anchorView = v;
        invokeDeviceDialog();
    }

    private void invokeDeviceDialog(){
        Log.debug(TAG, "invokeDeviceDialog");

        // Checked before posting to avoid a needless post, and again inside the Runnable, because
        // an earlier post may have shown a dialog in the meantime. Quick repeated clicks therefore
        // open one dialog.
        if(dialogUtil == null || !dialogUtil.isShowing()) {
            Util.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (dialogUtil == null || !dialogUtil.isShowing()) {
                        setupAdapter();

                        dialogUtil = DialogUtil.getInstance();
                        dialogUtil.invokeDeviceDialog(context, anchorView, deviceListAdapter,
                                actionListener, dismissListener, headerTitle, headerSubTitle, emptyView);
                        Log.perf(TAG, "DevicePicker_ShowDialog", "Perf Logging", Log.LogHandler.PerfIndicator.END);
                    }
                }
            });
        }
    }

    private void setupAdapter(){
        // The adapter is rebuilt from this picker's stored settings on every open. Sources are
        // cleared and each stored source is re-added, with the listener unset until the rebuild is
        // done.
        deviceListAdapter.setListener(null);
        deviceListAdapter.removeAllDataSource();
        deviceListAdapter.setServiceIds(sids);

        for(DeviceDataSource ds : dataSources) {
            deviceListAdapter.addDataSource(ds);
        }

        deviceListAdapter.setListener(listener);
        deviceListAdapter.setMultiSelect(isMultiSelect);

        // If there is no default device, add local device as default selected
        if (initialDevices == null || initialDevices.isEmpty()) {
            // Arrays.asList gives a fixed-size list of the one local device. It is stored back
            // into initialDevices, so later opens reuse it unless setInitialDevices replaces it.
            initialDevices = Arrays.asList(WhisperLinkUtil.getLocalDevice(false));
        }
        deviceListAdapter.setInitialDevices(initialDevices);
    }

    @Override
    public void dismissDialog(){
        Log.debug(TAG, "dismissDialog");
        if( dialogUtil!= null) {
            dialogUtil.dismiss();
            // Clearing the field means the next click creates and shows a new dialog, and a second
            // dismissal does nothing.
            dialogUtil = null;
        }
    }

    @Override
    public View getView(){
        return view;
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long i) {
            Log.debug(TAG, "onItemClick:" + position + ";" + i);
            deviceListAdapter.handleOnClick(v);
        }
    }

    private class DismissListener implements PopupWindow.OnDismissListener{
        @Override
        public void onDismiss() {
            Log.debug(TAG, "OnDismissListener.onDismiss");
            sendDismissEvent();
        }
    }

    private void sendDismissEvent(){
        Log.debug(TAG, "sendDismissEvent");
        deviceListAdapter.onDetachFromWindow();
        if(listener != null) {
            // The selection and the service id selection are read from the adapter at the moment
            // of dismissal.
            listener.onDeviceDialogClose(anchorView,
                    deviceListAdapter.getSelection(), deviceListAdapter.getServiceIdSelection());
        }
    }

    @Override
    public void onDeviceListChanged(){
        checkAndUpdateState();
        // For example, going from 0 to 3 devices fires availability true, from 3 to 1 fires
        // nothing, and from 1 to 0 fires false.
        int oldCount = currentCount;
        int newCount = deviceListAdapter.getCount();
        currentCount = newCount;

        Log.debug(TAG, "onDeviceListChanged, old:" + oldCount + "; new:" + newCount);

        try {
            if (listener != null) {
                if (oldCount == 0 && newCount > 0) {
                    listener.onDeviceAvailabilityChanged(view, true);
                } else if (newCount == 0 && oldCount > 0) {
                    listener.onDeviceAvailabilityChanged(view, false);
                }
            }
        } catch (Throwable t) {
            Log.warning(TAG,"error invoking DeviceListListener event", t);
        }
    }

}
