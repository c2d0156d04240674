/*
 * A Button that implements the device picker interface and reports each setVisibility call, with
 * its old and new values, to one registered listener.
 */
package com.amazon.avod.client.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.amazon.avod.client.views.buttons.WatchNowDevicePicker;
import com.amazon.avod.util.ViewListeners;

/**
 * Default device picker button that notifies a listener of visibility changes.
 */
public class WatchNowDevicePickerDefault extends Button implements WatchNowDevicePicker {

    /**
     * Holds at most one listener; each set call replaces it, and null means no notice is sent.
     */
    private ViewListeners.OnVisibilityChangeListener mOnVisibilityChangeListener;
    
    public WatchNowDevicePickerDefault(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnVisibilityChangeListener(ViewListeners.OnVisibilityChangeListener listener) {
        mOnVisibilityChangeListener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        // The old value is read before the change, and the listener fires even when the value is
        // unchanged.
        int oldVisibility = getVisibility();
        super.setVisibility(visibility);
        if (mOnVisibilityChangeListener != null) {
            mOnVisibilityChangeListener.onVisibilityChange(oldVisibility, visibility);
        }
    }
}
