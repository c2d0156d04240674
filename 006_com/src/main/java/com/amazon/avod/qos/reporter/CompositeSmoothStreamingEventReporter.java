package com.amazon.avod.qos.reporter;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Provides the ability to report all of the events the apps will report in the role of a smooth
 * streaming client that a CDN will require in order to monitor smooth streaming traffic.
 */
public class CompositeSmoothStreamingEventReporter {

    /**
     * May be null. Callers must check the result of getPlaybackReporter before using it.
     */
    private final PlaybackEventReporter mPlaybackEventReporter;
    private final ContentManagementEventReporter mContentEventReporter;
    private final LicenseAcquisitionEventReporter mLicensingEventReporter;
    private final SmoothStreamingReporter mSmoothStreamingReporter;

    CompositeSmoothStreamingEventReporter(final PlaybackEventReporter playbackReporter,
                                          final ContentManagementEventReporter contentReporter,
                                          final LicenseAcquisitionEventReporter licenseReporter,
                                          final SmoothStreamingReporter smoothStreamReporter) {
        // playbackReporter may be null
        mPlaybackEventReporter = playbackReporter;

        // The other reporters are required.
        mContentEventReporter = Preconditions.checkNotNull(contentReporter);
        mLicensingEventReporter = Preconditions.checkNotNull(licenseReporter);
        mSmoothStreamingReporter = Preconditions.checkNotNull(smoothStreamReporter);
    }

    /**
     * @return The reporter to use to capture most events that can be useful to know in a playback
     *      context.  This can be null.
     */
    @Nullable
    public PlaybackEventReporter getPlaybackReporter() {
        // Null when the composite was built without a playback reporter.
        return mPlaybackEventReporter;
    }

    /**
     * @return The reporter to use to capture events related to the acquisition, and tracking of, the
     *      content itself.
     */
    @Nonnull
    public ContentManagementEventReporter getContentReporter() {
        return mContentEventReporter;
    }

    /**
     * @return The reporter to use to capture events that are related to acquiring a license.
     */
    @Nonnull
    public LicenseAcquisitionEventReporter getLicensingReporter() {
        return mLicensingEventReporter;
    }

    /**
     * @return The reporter to use to capture smooth streaming events.
     */
    @Nonnull
    public SmoothStreamingReporter getSmoothStreamingReporter() {
        return mSmoothStreamingReporter;
    }
}
