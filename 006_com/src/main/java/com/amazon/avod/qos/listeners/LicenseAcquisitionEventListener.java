/*
 * Forwards license acquisition start, end and error events from the licensing event dispatcher to
 * the licensing reporter. Each report passes the event's time and notes, and errors also pass the
 * retry flag and the message. bind must run before any event arrives, because every handler uses
 * the reporter it stores.
 */
package com.amazon.avod.qos.listeners;

import com.amazon.avod.drm.event.LicenseAcquisitionEndEvent;
import com.amazon.avod.drm.event.LicenseAcquisitionErrorEvent;
import com.amazon.avod.drm.event.LicenseAcquisitionStartEvent;
import com.amazon.avod.media.framework.event.EventDispatcher;
import com.amazon.avod.qos.reporter.LicenseAcquisitionEventReporter;
import com.google.common.eventbus.Subscribe;

public class LicenseAcquisitionEventListener extends QosEventListenerBase {

    private LicenseAcquisitionEventReporter mReporter;

    public void bind(final EventDispatcher licensingEventBus, final LicenseAcquisitionEventReporter reporter) {
        // Stored before the base class receives the bus, so the handlers have a reporter.
        mReporter = reporter;
        super.bind(licensingEventBus);
    }

    @Subscribe
    public void acquireLicenseStart(final LicenseAcquisitionStartEvent startEvent) {
        mReporter.reportLicenseStart(startEvent.getTime(), startEvent.getNotes());
    }

    @Subscribe
    public void acquireLicenseEnd(final LicenseAcquisitionEndEvent endEvent) {
        mReporter.reportLicenseAcquired(endEvent.getTime(), endEvent.getNotes());
    }

    @Subscribe
    public void licensingError(final LicenseAcquisitionErrorEvent errorEvent) {
        mReporter.reportLicensingError(errorEvent.getTime(), errorEvent.isRetryable(), errorEvent.getErrorMessage(), errorEvent.getNotes());
    }
}
