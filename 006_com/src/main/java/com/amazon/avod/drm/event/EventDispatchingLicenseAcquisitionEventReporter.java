package com.amazon.avod.drm.event;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.event.EventDispatcher;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * Reports the progress of a license acquisition as {@link LicenseAcquisitionStartEvent},
 * {@link LicenseAcquisitionEndEvent} and {@link LicenseAcquisitionErrorEvent} on the event bus of
 * the content session it belongs to, where the QoS listeners pick them up.
 */
public class EventDispatchingLicenseAcquisitionEventReporter implements LicenseAcquisitionEventReporter {
    private EventDispatcher mSink;

    @Inject
    public EventDispatchingLicenseAcquisitionEventReporter() {
    }

    /**
     * Must be called before any event is reported.
     *
     * @param sink The event bus of the content session.
     */
    public void initialize(@Nonnull final EventDispatcher sink) {
        mSink = Preconditions.checkNotNull(sink, "sink");
    }

    @Override
    public void reportLicensingStart(final boolean isDownload, @Nonnull final String note) {
        DLog.logf("Acquiring a %s license: %s", isDownload ? "download" : "streaming", note);
        post(new LicenseAcquisitionStartEvent(TimeSpan.now(), note));
    }

    @Override
    public void reportLicensingSuccess(@Nonnull final String note) {
        post(new LicenseAcquisitionEndEvent(TimeSpan.now(), note));
    }

    /**
     * @param isRetryable Whether trying again may succeed.
     * @param note Free-form detail of the failed acquisition.
     * @param errorMessage What went wrong.
     */
    public void reportLicensingError(final boolean isRetryable, @Nullable final String note, @Nullable final String errorMessage) {
        post(new LicenseAcquisitionErrorEvent(TimeSpan.now(), isRetryable, errorMessage, note));
    }

    private void post(@Nonnull final Object event) {
        Preconditions.checkState(mSink != null, "initialize must be called before reporting");
        mSink.postEvent(event);
    }
}
