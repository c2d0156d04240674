package com.amazon.blasthtml5android;

import android.view.Surface;

/**
 * This is the Android component of the Native Hawaii interface.
 */
public class NativeHawaiiInterface {


    // The native library NativeHawaiiInterface cannot be had here: its calls go to the stand-in
    // NativeHawaiiLibrary (stubs/).

    /**
     * Initializes Ruby.
     *
     * @param mlistener message listener created by BlastWebView
     * @param deviceInfo class that allows ruby to get deviceInfo and GenisisInfo
     * @param playReady wrapper for the media DRM calls
     * @param localDir This is the directory supplied as the localStorage directory for CDM to
     *                 store its data
     * @return Returns the error code or 0 if success.
     */
    public static int init(HawaiiMessageListener mlistener, DeviceInformation deviceInfo,
                                  PlayReady playReady, String localDir) {
        return NativeHawaiiLibrary.init(mlistener, deviceInfo, playReady, localDir);
    }

    /**
     * This is the function that sends any message that comes from JS and goes to Ruby.
     *
     * @param msg Message json
     * @return Returns an error code or 0 if success.
     */
    public static int sendMessage(String msg) {
        return NativeHawaiiLibrary.sendMessage(msg);
    }

    /**
     * Sets the video surface
     *
     * @param surface The Android surface to be used to render the video
     * @param resizer The shim that allows us to resize the surface
     * @return Returns an error code or 0 if success.
     */
    public static int setSurface(Surface surface, SurfaceResizer resizer) {
        return NativeHawaiiLibrary.setSurface(surface, resizer);
    }

    /**
     * Sets the video codec names.
     *
     * @param primary primary codec name
     * @param secondary secondary codec name
     */
    public static void setVideoCodecNames(String primary, String secondary) {
        NativeHawaiiLibrary.setVideoCodecNames(primary, secondary);
    }
}
