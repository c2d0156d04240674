package com.amazon.whisperlink.devicepicker.android;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

/**
 * Helpers of the device picker, which finds its resources by name because it ships without an R
 * class of its own.
 */
public class Util {
    /**
     * Package of the device framework's resources, looked in first for the Amazon resources.
     */
    private static final String AMAZON_RESOURCE_PACKAGE = "amazon";
    private static final String AMAZON_MANUFACTURER = "Amazon";

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private Util() {
    }

    /**
     * @return the id of the application's resource of the type ("layout", "id", "string" ...) and
     *         name, or 0 when there is none
     */
    public static int getResIdentifier(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * @return the id of the device framework's resource, or else of the application's resource of
     *         that name, or 0
     */
    public static int getAmazonResIdentifier(Context context, String type, String name) {
        int id = context.getResources().getIdentifier(name, type, AMAZON_RESOURCE_PACKAGE);
        return id != 0 ? id : getResIdentifier(context, type, name);
    }

    /**
     * Runs at once on the UI thread, else posts to it.
     */
    public static void runOnUIThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }

    /**
     * @return whether the picker shows as a dialog; on the manufacturer's own devices it shows as a
     *         popup under its button
     */
    public static boolean useAlertDialog() {
        return !AMAZON_MANUFACTURER.equalsIgnoreCase(Build.MANUFACTURER);
    }
}
