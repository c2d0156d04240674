package com.amazon.avod.playbackclient.errorhandlers.types;

/**
 * Gives the resources of the error messages that differ between platforms.
 */
public interface ErrorResourceProvider {
    /**
     * @return The string resource of the message shown when the device's DRM system must be reset.
     */
    int getDrmSystemResetMessageId();
}
