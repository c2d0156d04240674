package com.amazon.avod.drm.event;

import com.amazon.avod.util.DLog;

import javax.annotation.Nonnull;

/**
 * Reports license acquisitions to the log only; for acquisitions that belong to no content
 * session, such as refreshing a download license.
 */
public final class DefaultLicenseAcquisitionEventReporter implements LicenseAcquisitionEventReporter {
    public static final LicenseAcquisitionEventReporter INSTANCE = new DefaultLicenseAcquisitionEventReporter();

    private DefaultLicenseAcquisitionEventReporter() {
    }

    @Override
    public void reportLicensingStart(final boolean isDownload, @Nonnull final String note) {
        DLog.logf("Acquiring a %s license: %s", isDownload ? "download" : "streaming", note);
    }

    @Override
    public void reportLicensingSuccess(@Nonnull final String note) {
        DLog.logf("License acquired: %s", note);
    }
}
