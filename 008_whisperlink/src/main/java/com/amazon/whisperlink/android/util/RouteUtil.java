package com.amazon.whisperlink.android.util;

import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.Route;
import com.amazon.whisperlink.util.StringUtil;

/**
 * Reads the routes of devices.
 */
public class RouteUtil {

    private RouteUtil() {
    }

    /**
     * @return the first hardware address among the device's routes, or null
     */
    public static String getAnyMac(Device device) {
        if (device == null || device.getRoutes() == null) {
            return null;
        }
        for (Route route : device.getRoutes().values()) {
            if (route != null && !StringUtil.isEmpty(route.getHardwareAddr())) {
                return route.getHardwareAddr();
            }
        }
        return null;
    }
}
