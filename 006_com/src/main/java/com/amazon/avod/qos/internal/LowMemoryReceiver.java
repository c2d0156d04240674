package com.amazon.avod.qos.internal;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;

import com.amazon.avod.qos.reporter.internal.EventReporterBase;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Tells a reporter when the system runs low on memory.
 */
public class LowMemoryReceiver implements ComponentCallbacks2 {
    private final Context mContext;
    private EventReporterBase mReporter;

    public LowMemoryReceiver(@Nonnull final Context context) {
        mContext = Preconditions.checkNotNull(context, "context");
    }

    /**
     * Starts telling the reporter about low memory.
     */
    public synchronized void register(@Nonnull final EventReporterBase reporter) {
        if (mReporter != null) {
            return;
        }
        mReporter = Preconditions.checkNotNull(reporter, "reporter");
        mContext.registerComponentCallbacks(this);
    }

    /**
     * Stops telling the reporter.
     */
    public synchronized void unregister() {
        if (mReporter == null) {
            return;
        }
        mContext.unregisterComponentCallbacks(this);
        mReporter = null;
    }

    @Override
    public void onLowMemory() {
        reportLowMemory();
    }

    @Override
    public void onTrimMemory(final int level) {
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL || level == ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {
            reportLowMemory();
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
    }

    private synchronized void reportLowMemory() {
        if (mReporter != null) {
            mReporter.reportLowMemory();
        }
    }
}
