package com.amazon.avod.util;

import android.content.BroadcastReceiver;
import android.content.Context;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Helpers for broadcast receivers.
 */
public final class BroadcastReceiverUtils {
    private BroadcastReceiverUtils() {
    }

    /**
     * Unregisters the receiver, tolerating one that is null or not registered.
     *
     * @param context the context the receiver was registered with
     * @param receiver the receiver
     * @return true if the receiver was unregistered
     */
    public static boolean unregisterReceiver(@Nonnull final Context context, @Nullable final BroadcastReceiver receiver) {
        if (receiver == null) {
            return false;
        }
        try {
            context.unregisterReceiver(receiver);
            return true;
        } catch (final IllegalArgumentException e) {
            DLog.warnf("Receiver %s was not registered", receiver);
            return false;
        }
    }
}
