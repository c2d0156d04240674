/*
 * Adapts a header action bar cloud/device toggle to the CloudDeviceSwitch interface, reading and
 * writing its state as a CLOUD or DEVICE selection. Toggle state changes are forwarded to the most
 * recently set checked-change listener as a boolean that is true for cloud.
 */
package com.amazon.avod.client.views;

import amazon.widget.HeaderActionBar;

import android.view.View;
import android.widget.CompoundButton;

public class DefaultCloudDeviceSwitch implements CloudDeviceSwitch {
    private final HeaderActionBar.CloudDeviceToggle mToggle;
    private CompoundButton.OnCheckedChangeListener mListener;

    public DefaultCloudDeviceSwitch(final HeaderActionBar.CloudDeviceToggle cloudDeviceSwitch) {
        mToggle = cloudDeviceSwitch;
        // Registered once here, but mListener is read at event time, so a listener set later still
        // receives events; changes before any listener is set are dropped.
        mToggle.addStateChangeListener(new HeaderActionBar.CloudDeviceToggle.StateChangeListener() {
            @Override
            public void onStateChange(final HeaderActionBar.CloudDeviceToggle.State oldState,
                    final HeaderActionBar.CloudDeviceToggle.State newState) {
                if (mListener != null) {
                    // The button argument is always null, so listeners must not depend on it.
                    mListener.onCheckedChanged(null,  (newState == HeaderActionBar.CloudDeviceToggle.State.CLOUD ? true : false));
                }
            }
        });
    }

    @Override
    public CloudDeviceSelection getSelection() {
        // Any toggle state other than CLOUD is reported as DEVICE.
        return mToggle.getState() == HeaderActionBar.CloudDeviceToggle.State.CLOUD
                ? CloudDeviceSelection.CLOUD : CloudDeviceSelection.DEVICE;
    }

    @Override
    public void setSelection(final CloudDeviceSelection selection) {
        mToggle.setState(selection == CloudDeviceSelection.CLOUD
                ? HeaderActionBar.CloudDeviceToggle.State.CLOUD : HeaderActionBar.CloudDeviceToggle.State.DEVICE);
    }

    @Override
    public void setOnCheckedChangeListener(final CompoundButton.OnCheckedChangeListener listener) {
        // Replaces any earlier listener; passing null stops forwarding.
        mListener = listener;
    }

    @Override
    public void setVisible(final boolean isVisible) {
        // GONE rather than INVISIBLE, so a hidden toggle takes no layout space.
        mToggle.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
}
