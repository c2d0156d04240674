package com.amazon.avod.client.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.amazon.avod.messaging.whisperplay.AppStartService;
import com.amazon.avod.util.DLog;

/**
 * A WakeupReceiver processes wakeup intents. Any data payload of the intent is currently ignored.
 */
public class WakeupReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // here, we start a service (AppStartService) that wakes up the app's process,
        // which may otherwise not be running.
        Intent appStartIntent = new Intent();
        appStartIntent.setClass(context, AppStartService.class);
        // The intent carries no data from the received broadcast. Starting the service is what
        // brings the process up.
        context.startService(appStartIntent);
        // for now, the payload of the intent is not inspected.
        DLog.log("Received intent to wake up the app. Ignoring payload for now.");
    }
}
