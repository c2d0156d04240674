package com.amazon.avod.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

/**
 * A BroadcastReceiver to intercept download notification events and forward them on
 * to a service.
 */
public class DownloadNotificationActionReceiver extends BroadcastReceiver {

    /**
     * The event actions we are interested in handling
     */
    public enum DownloadNotificationAction {
        PAUSE("com.amazon.avod.notification.DownloadNotificationAction.PAUSE"),
        RESUME("com.amazon.avod.notification.DownloadNotificationAction.RESUME"),
        CANCEL("com.amazon.avod.notification.DownloadNotificationAction.CANCEL");

        private final String mName;

        private DownloadNotificationAction(final String name) {
            mName = name;
        }

        // String representation of the enum to be used in the ACTION of an intent
        public String getName() {
            return mName;
        }

        /**
         * Keys are the full action strings from getName(). lookup therefore expects an intent
         * action, not a constant name such as "PAUSE", and any other string yields null.
         */
        private static Map<String, DownloadNotificationAction> STR_TO_ENUM_MAP = new ImmutableMap.Builder<String, DownloadNotificationAction>()
                .put(PAUSE.getName(), PAUSE)
                .put(RESUME.getName(), RESUME)
                .put(CANCEL.getName(), CANCEL)
                .build();

        /** Convert a string to a DownloadNotificationAction */
        public static DownloadNotificationAction lookup(final String actionStr) {
            return STR_TO_ENUM_MAP.get(actionStr);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Only the target component changes, so the service receives this intent's action string
        // and its "refMarker" and "asin" extras unchanged.
        intent.setClass(context, DownloadNotificationActionService.class);
        context.startService(intent);
    }
}
