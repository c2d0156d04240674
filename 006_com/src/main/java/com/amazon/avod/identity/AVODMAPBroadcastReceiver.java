/*
 * Receives broadcasts from MAP and passes each one to the broadcast logic, which decides whether
 * to start a service. The receiver holds no state beyond that logic object.
 */
package com.amazon.avod.identity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.amazon.avod.identity.internal.AVODMAPBroadcastLogic;
import com.google.common.annotations.VisibleForTesting;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Receiver for broadcasts that MAP sends us.
 */
public class AVODMAPBroadcastReceiver extends BroadcastReceiver {

    private final AVODMAPBroadcastLogic mBroadcastLogic;

    /**
     * Create the broadcast receiver
     */
    public AVODMAPBroadcastReceiver() {
        // Android creates manifest receivers through a public no-argument constructor, so this one
        // supplies the default logic.
        this(new AVODMAPBroadcastLogic());
    }

    /**
     * Lets tests inject a substitute broadcast logic.
     */
    @VisibleForTesting
    AVODMAPBroadcastReceiver(@Nonnull final AVODMAPBroadcastLogic broadcastLogic) {
        mBroadcastLogic = broadcastLogic;
    }

    @Override
    public void onReceive(@Nonnull final Context context, @Nullable final Intent intent) {
        mBroadcastLogic.startServiceFromReceiverIfNeeded(context, intent);
    }
}
