package com.amazon.avod.content;

import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.drm.DrmLicenseAcquirer;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.playback.PlaybackSessionProtocol;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Acquires the DRM license a session's content needs: a download license for content kept on the
 * device, a streaming license otherwise. Content without a protection header needs none. The
 * license events are reported on the session's event bus.
 */
class ContentSessionLicensing {
    private final DrmLicenseAcquirer mLicenseAcquirer;
    private final ContentManagementEventBus mEventBus;

    ContentSessionLicensing(@Nonnull final DrmLicenseAcquirer licenseAcquirer, @Nonnull final ContentManagementEventBus eventBus) {
        mLicenseAcquirer = Preconditions.checkNotNull(licenseAcquirer, "licenseAcquirer");
        mEventBus = Preconditions.checkNotNull(eventBus, "eventBus");
    }

    /**
     * @throws MediaException if the content is encrypted and its license cannot be acquired.
     */
    public void doLicensing(@Nonnull final ContentSessionContext context, @Nonnull final PlaybackSessionProtocol protocol)
            throws MediaException {
        final String titleId = context.getContent().getTitleId();
        if (!protocol.isEncryptedContent()) {
            DLog.logf("%s is not encrypted; no license needed", titleId);
            return;
        }

        final String licenseInput = protocol.getEncodedEncryptionHeader();
        if (context.isDownload()) {
            mLicenseAcquirer.acquireDownloadLicense(titleId, licenseInput, mEventBus);
        } else {
            mLicenseAcquirer.acquireStreamingLicense(titleId, licenseInput, mEventBus);
        }
    }
}
