package com.amazon.whisperlink.util;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Device;
import com.amazon.whisperlink.service.DeviceCallback;
import com.amazon.whisperlink.service.event.PropertySubscriptionInfo;

import java.util.List;

/**
 * Checks of the arguments of the event notification (WPEN) calls.
 */
public class WPENValidationUtil {

    private WPENValidationUtil() {
    }

    /**
     * A device is valid when it has a uuid.
     */
    public static boolean isDeviceValid(Device device) {
        return device != null && !StringUtil.isEmpty(device.uuid);
    }

    /**
     * A publisher is valid when it has a service id.
     */
    public static boolean isPublisherValid(Description publisher) {
        return publisher != null && !StringUtil.isEmpty(publisher.sid);
    }

    /**
     * The list must hold at least one entry, and every entry must name a property.
     */
    public static boolean arePropertiesInfoValid(List<PropertySubscriptionInfo> propertiesInfo) {
        if (propertiesInfo == null || propertiesInfo.isEmpty()) {
            return false;
        }
        for (PropertySubscriptionInfo info : propertiesInfo) {
            if (info == null || StringUtil.isEmpty(info.propertyKey)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A callback is valid when its device and its service are.
     */
    public static boolean isCallbackValid(DeviceCallback callback) {
        return callback != null && isDeviceValid(callback.device) && isPublisherValid(callback.callbackService);
    }
}
