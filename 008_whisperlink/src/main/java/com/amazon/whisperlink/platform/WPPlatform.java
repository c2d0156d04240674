package com.amazon.whisperlink.platform;

import com.amazon.whisperlink.service.Device;

/**
 * What the platform core needs from the operating system it runs on. PlatformManager creates the
 * implementation named by the property wp.property.platform.
 */
public interface WPPlatform {

    /**
     * Called once, before start, with the platform object given to PlatformManager.
     */
    void initialize(Object platformObject);

    void start();

    void stop();

    /**
     * @param fullInfo whether the extended information (class, OS, capabilities) is filled in
     */
    Device getLocalDevice(boolean fullInfo);

    String getLocalDeviceUUID();

    boolean isLocalDevice(Device device);

    PasswordProvider getPasswordProvider();

    /**
     * @return the id of the application that runs the platform
     */
    String getAppId();
}
