/*
 * Entry point for reporting clickstream data. Each report first goes to the debug listener, if one
 * is set. Then, when the config and connectivity allow it, the data is turned into event data and
 * queued on the event manager without waiting. The config is read again on every report.
 */
package com.amazon.avod.clickstream.logger.event;

import com.amazon.avod.clickstream.api.ClickstreamData;
import com.amazon.avod.clickstream.logger.ClickstreamLogger;
import com.amazon.avod.config.ClickstreamConfig;
import com.amazon.avod.config.ClickstreamConfigSupplier;
import com.amazon.avod.events.EventData;
import com.amazon.avod.events.EventManager;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.util.DLog;

import javax.annotation.Nonnull;
import javax.inject.Inject;

/**
 * Default event based implementation of Clickstream logging.
 */
public class ClickstreamEventLogger implements ClickstreamLogger {
    private final DataConnection mDataConnection;
    private final EventManager mEventManager;
    private final ClickstreamConfigSupplier mClickstreamConfigSupplier;
    private final ClickstreamEventDebugger mClickstreamEventDebugger;

    /**
     * Default constructor.
     *
     * @param dataConnection Data Connection instance.
     */
    @Inject
    public ClickstreamEventLogger(@Nonnull final DataConnection dataConnection) {
        mDataConnection = dataConnection;
        mEventManager = EventManager.getInstance();
        mClickstreamConfigSupplier = ClickstreamConfigSupplier.getInstance();
        mClickstreamEventDebugger = ClickstreamEventDebugger.getInstance();

    }

    @Override
    public void report(@Nonnull final ClickstreamData clickstreamData) {
        // The debug listener sees every report, including those skipped afterwards because
        // clickstream is disabled or the device is offline.
        final ClickstreamEventDebugger.ClickstreamEventListener debugEventListener = mClickstreamEventDebugger.getListener();
        if (debugEventListener != null) {
            debugEventListener.onEvent(clickstreamData);
        }

        // Computed once so that the log line and the queue decision always agree.
        final boolean shouldReport = shouldReport();
        DLog.devf("%s: %s", shouldReport ? "Reporting" : "Skipping", clickstreamData);

        if (shouldReport) {
            final EventData eventData = ClickstreamEventFactory.createEventData(clickstreamData);
            mEventManager.queueEventAsync(eventData);
        }
    }

    /**
     * Checks various configuration and state if the event can be queued for later processing.
     *
     * @return True if queuing event is allowed.
     */
    private boolean shouldReport() {
        // A disabled config overrides everything else. When enabled, the event is reported if
        // there is a data connection, or if offline reporting is allowed when there is none. For
        // example, enabled with no connection and offline reporting off returns false.
        final ClickstreamConfig clickstreamConfig = mClickstreamConfigSupplier.get();
        if (!clickstreamConfig.isEnabled()) {
            return false;
        }

        if (mDataConnection.hasDataConnection()) {
            return true;
        }

        if (clickstreamConfig.isEnabledOffline()) {
            return true;
        }

        return false;
    }
}
