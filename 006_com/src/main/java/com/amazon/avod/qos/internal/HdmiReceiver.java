package com.amazon.avod.qos.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.qos.model.internal.ReporterContext;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Times how long an HDMI display is connected during playback, from the system's HDMI plug
 * broadcasts.
 */
public class HdmiReceiver extends BroadcastReceiver {
    /** The sticky broadcast sent when an HDMI display is plugged in or out. */
    static final String ACTION_HDMI_PLUGGED = "android.intent.action.HDMI_PLUGGED";
    /** Its boolean extra: true when plugged in. */
    static final String EXTRA_HDMI_PLUGGED_STATE = "state";

    private final Context mContext;
    private ReporterContext mReporterContext;

    public HdmiReceiver(@Nonnull final Context context) {
        mContext = Preconditions.checkNotNull(context, "context");
    }

    /**
     * Starts timing HDMI connections into the given reporter context.
     */
    public synchronized void register(@Nonnull final ReporterContext reporterContext) {
        if (mReporterContext != null) {
            return;
        }
        mReporterContext = Preconditions.checkNotNull(reporterContext, "reporterContext");
        // The broadcast is sticky, so the current state is delivered at once.
        mContext.registerReceiver(this, new IntentFilter(ACTION_HDMI_PLUGGED));
    }

    /**
     * Stops timing; an HDMI connection still open is ended now.
     */
    public synchronized void unregister() {
        if (mReporterContext == null) {
            return;
        }
        try {
            mContext.unregisterReceiver(this);
        } catch (final IllegalArgumentException e) {
            DLog.warnf("HDMI receiver was not registered: %s", e.getMessage());
        }
        mReporterContext.timedEventEnd(ReporterContext.TimedEventType.HDMI, null, TimeSpan.now());
        mReporterContext = null;
    }

    @Override
    public synchronized void onReceive(final Context context, final Intent intent) {
        if (mReporterContext == null || intent == null || !ACTION_HDMI_PLUGGED.equals(intent.getAction())) {
            return;
        }
        final TimeSpan now = TimeSpan.now();
        if (intent.getBooleanExtra(EXTRA_HDMI_PLUGGED_STATE, false)) {
            mReporterContext.timedEventStart(ReporterContext.TimedEventType.HDMI, null, now);
        } else {
            mReporterContext.timedEventEnd(ReporterContext.TimedEventType.HDMI, null, now);
        }
    }
}
