package com.amazon.avod.client.views.buttons;

import com.amazon.avod.util.ViewListeners;

/**
 * A generic picker-style "button" for navigating to a remote device picker.
 */
public interface WatchNowDevicePicker {
    /**
     * Used for consumers to register a visibility change listener for this picker.
     */
    void setOnVisibilityChangeListener(final ViewListeners.OnVisibilityChangeListener visibilityChangeListener);
}
