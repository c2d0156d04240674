package com.amazon.whisperlink.services.event;

import com.amazon.whisperlink.core.PropertySubscriptionService;
import com.amazon.whisperlink.core.WhisperLinkCore;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.event.Property;
import com.amazon.whisperlink.service.event.ResultCode;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.WPENValidationUtil;

import java.util.List;

/**
 * A helper for a WPEN publisher: declares the properties of a service (optionally of one activity of
 * it) to the core of the own device, and publishes their changes to the subscribers.
 */
public class WPENPublisherUtil {
    private static final String TAG = "WPEN.PublisherUtil";

    private WPENPublisherUtil() {
    }

    /**
     * Declares properties that subscribers of "all available properties" receive too.
     */
    public static ResultCode registerPropertiesWithName(Description publisher, String activityId,
            List<String> propertyNames) {
        return register(publisher, activityId, propertyNames, false);
    }

    /**
     * Declares properties that only subscribers naming them receive.
     */
    public static ResultCode registerExtendedPropertiesWithName(Description publisher, String activityId,
            List<String> propertyNames) {
        return register(publisher, activityId, propertyNames, true);
    }

    private static ResultCode register(Description publisher, String activityId, List<String> propertyNames,
            boolean extended) {
        PropertySubscriptionService service = getService();
        if (service == null || !WPENValidationUtil.isPublisherValid(publisher) || propertyNames == null) {
            Log.error(TAG, "Cannot register properties of " + publisher);
            return ResultCode.UNSUCCESSFUL;
        }
        return service.registerProperties(publisher, activityId, propertyNames, extended);
    }

    /**
     * Withdraws every property of the publisher; its subscribers hear publisherDeregistered.
     */
    public static ResultCode deregisterAllProperties(Description publisher, String activityId) {
        PropertySubscriptionService service = getService();
        if (service == null || !WPENValidationUtil.isPublisherValid(publisher)) {
            return ResultCode.UNSUCCESSFUL;
        }
        return service.deregisterAllProperties(publisher, activityId);
    }

    /**
     * Sends the new values to the subscribers of the properties.
     */
    public static ResultCode propertiesChanged(Description publisher, String activityId, List<Property> properties) {
        PropertySubscriptionService service = getService();
        if (service == null || !WPENValidationUtil.isPublisherValid(publisher) || properties == null) {
            return ResultCode.UNSUCCESSFUL;
        }
        return service.propertiesChanged(publisher, activityId, properties);
    }

    private static PropertySubscriptionService getService() {
        PropertySubscriptionService service = WhisperLinkCore.getInstance().getPropertySubscriptionService();
        if (service == null) {
            Log.warning(TAG, "The WhisperLink core does not run");
        }
        return service;
    }
}
