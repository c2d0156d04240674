package com.amazon.whisperlink.devicepicker.android;

import android.view.View;

/**
 * What shows the device list: the adapter tells it of changes and asks it to close.
 */
public interface DeviceListContainer {

    void dismissDialog();

    /**
     * @return the view the list belongs to, reported to the listener with each event
     */
    View getView();

    void onDeviceListChanged();
}
