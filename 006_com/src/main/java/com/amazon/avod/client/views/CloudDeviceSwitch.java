package com.amazon.avod.client.views;

import android.widget.CompoundButton;

/**
 * The generic interface for the cloud/device switch componet, which provides a UI element for a user to toggle
 * between local device playback and cloud playback. The general experience of the component should be a switch with
 * two mutually exclusive options.
 */
public interface CloudDeviceSwitch {

    /**
     * Possible selections for the switch.
     */
    public enum CloudDeviceSelection {
        /**
         * The two mutually exclusive options. getSelection returns one of these and setSelection
         * takes one.
         */
        CLOUD,
        DEVICE
    }

    /**
     * Sets the whether the switch is visible
     */
    public void setVisible(boolean visible);

    /**
     * Returns the currently selected value of the switch.
     */
    public CloudDeviceSelection getSelection();

    /**
     * Sets the value of the switch.
     */
    public void setSelection(CloudDeviceSelection selection);

    /**
     * Used to propagate event for when the user selects a certain option.
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener);

}
