/*
 * Lets broadcasts turn the Profiler on and off. The static registerReceiver method attaches a new
 * instance to the application for the start and stop actions, and onReceive maps each action to
 * Profiler.start or Profiler.stop.
 */
package com.amazon.avod.client.receiver;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.util.DLog;

/**
 * Receives intents to start or stop the profiler.
 */
public class ProfilerReceiver extends BroadcastReceiver {
    private static final String START_INTENT = "com.amazon.avod.action.START_PROFILER";
    private static final String STOP_INTENT = "com.amazon.avod.action.STOP_PROFILER";

    /**
     * Registers this receiver with the application.
     */
    public static void registerReceiver(final Application app) {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(START_INTENT);
        intentFilter.addAction(STOP_INTENT);

        // Registered at runtime on the application, so it only hears these actions while the
        // process is running, and each call registers another new instance.
        app.registerReceiver(new ProfilerReceiver(), intentFilter);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        DLog.logf("Received %s notification.", intent.getAction());
        // Any other action, including null, fails both tests and does nothing.
        if (START_INTENT.equals(intent.getAction())) {
            Profiler.start();
        } else if (STOP_INTENT.equals(intent.getAction())) {
            Profiler.stop();
        }
    }
}
