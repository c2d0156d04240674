package com.amazon.avod.util;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;

/**
 * Helpers for navigation with a keyboard.
 */
public final class KeyboardUtils {
    /** The keys that belong to the device itself rather than to a keyboard. */
    private static final ImmutableSet<Integer> DEVICE_HARDWARE_KEYS = ImmutableSet.of(
            KeyEvent.KEYCODE_BACK,
            KeyEvent.KEYCODE_MENU,
            KeyEvent.KEYCODE_HOME,
            KeyEvent.KEYCODE_SEARCH,
            KeyEvent.KEYCODE_POWER,
            KeyEvent.KEYCODE_VOLUME_UP,
            KeyEvent.KEYCODE_VOLUME_DOWN,
            KeyEvent.KEYCODE_VOLUME_MUTE,
            KeyEvent.KEYCODE_CAMERA);

    private KeyboardUtils() {
    }

    /**
     * @param keyCode a key code
     * @return true if the key is one of the device's own buttons
     */
    public static boolean isDeviceHardwareKey(final int keyCode) {
        return DEVICE_HARDWARE_KEYS.contains(keyCode);
    }

    /**
     * Lets a keyboard reach the clickable views inside the group.
     *
     * @param viewGroup the group whose clickable descendants become focusable
     */
    public static void addKeyboardFocus(@Nonnull final ViewGroup viewGroup) {
        viewGroup.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            final View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                addKeyboardFocus((ViewGroup) child);
            }
            if (child.isClickable()) {
                child.setFocusable(true);
            }
        }
    }
}
