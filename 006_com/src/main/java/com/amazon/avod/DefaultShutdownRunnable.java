/*
 * Stops the sync service scheduler for the given context and then ends the process with exit
 * status zero. The scheduler singleton is fetched once, when the runnable is constructed.
 */
package com.amazon.avod;

import android.content.Context;

import com.amazon.avod.syncservice.ServiceScheduler;

import edu.umd.cs.findbugs.annotations.SuppressWarnings;

/**
 * Shuts down the service scheduler and then exits the process.
 */
public class DefaultShutdownRunnable implements Runnable {
    private final ServiceScheduler mServiceScheduler = ServiceScheduler.getInstance();
    private final Context mAppContext;

    public DefaultShutdownRunnable(final Context appContext)
    {
        mAppContext = appContext;
    }

    @Override
    @SuppressWarnings(value = "DM_EXIT", justification = "We really need the app dead here.")
    public void run() {
        mServiceScheduler.shutdown(mAppContext);
        // Exit comes only after the scheduler shutdown returns, and System.exit does not return,
        // so nothing placed after it would run.
        System.exit(0);
    }
}
