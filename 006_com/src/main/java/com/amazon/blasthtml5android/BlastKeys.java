package com.amazon.blasthtml5android;

import android.util.SparseIntArray;
import android.view.KeyEvent;

/**
 * The remote-control keys that the BLAST page handles, and the DOM key codes ({@code KeyboardEvent.keyCode})
 * that the page receives for them.
 */
public final class BlastKeys {

    private static final SparseIntArray ANDROID_TO_DOM_KEY_CODES = new SparseIntArray();

    static {
        ANDROID_TO_DOM_KEY_CODES.put(KeyEvent.KEYCODE_DPAD_LEFT, 37);
        ANDROID_TO_DOM_KEY_CODES.put(KeyEvent.KEYCODE_DPAD_UP, 38);
        ANDROID_TO_DOM_KEY_CODES.put(KeyEvent.KEYCODE_DPAD_RIGHT, 39);
        ANDROID_TO_DOM_KEY_CODES.put(KeyEvent.KEYCODE_DPAD_DOWN, 40);
        ANDROID_TO_DOM_KEY_CODES.put(KeyEvent.KEYCODE_DPAD_CENTER, 13);
        ANDROID_TO_DOM_KEY_CODES.put(KeyEvent.KEYCODE_ENTER, 13);
        ANDROID_TO_DOM_KEY_CODES.put(KeyEvent.KEYCODE_BACK, 166);
        ANDROID_TO_DOM_KEY_CODES.put(KeyEvent.KEYCODE_MENU, 93);
        ANDROID_TO_DOM_KEY_CODES.put(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 179);
        ANDROID_TO_DOM_KEY_CODES.put(KeyEvent.KEYCODE_MEDIA_PLAY, 250);
        ANDROID_TO_DOM_KEY_CODES.put(KeyEvent.KEYCODE_MEDIA_PAUSE, 19);
        ANDROID_TO_DOM_KEY_CODES.put(KeyEvent.KEYCODE_MEDIA_STOP, 178);
        ANDROID_TO_DOM_KEY_CODES.put(KeyEvent.KEYCODE_MEDIA_REWIND, 227);
        ANDROID_TO_DOM_KEY_CODES.put(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, 228);
        ANDROID_TO_DOM_KEY_CODES.put(KeyEvent.KEYCODE_MEDIA_NEXT, 176);
        ANDROID_TO_DOM_KEY_CODES.put(KeyEvent.KEYCODE_MEDIA_PREVIOUS, 177);
    }

    private BlastKeys() {
    }

    /**
     * @param keyCode an Android key code
     * @return true if the page handles this key
     */
    public static boolean isBlastKeyCode(int keyCode) {
        return ANDROID_TO_DOM_KEY_CODES.indexOfKey(keyCode) >= 0;
    }

    /**
     * @param keyCode an Android key code for which {@link #isBlastKeyCode(int)} is true
     * @return the DOM key code the page receives for it
     * @throws IllegalArgumentException for a key the page does not handle
     */
    public static int transform(int keyCode) {
        final int index = ANDROID_TO_DOM_KEY_CODES.indexOfKey(keyCode);
        if (index < 0) {
            throw new IllegalArgumentException("Not a BLAST key: " + KeyEvent.keyCodeToString(keyCode));
        }
        return ANDROID_TO_DOM_KEY_CODES.valueAt(index);
    }
}
