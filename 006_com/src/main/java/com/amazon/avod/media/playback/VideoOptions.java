package com.amazon.avod.media.playback;

import com.google.common.base.MoreObjects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The options of one playback besides what is played: whether and how it carries ads, who watches
 * and the viewing session it belongs to.
 */
public final class VideoOptions {
    private final String mAdTreatment;
    private final String mCustomerDirectedId;
    private final String mUserWatchSessionId;

    /**
     * @param adTreatment how ads are treated in this playback, null if it plays without ads
     * @param customerDirectedId the customer watching, null if unknown
     * @param userWatchSessionId the viewing session, null if none
     */
    public VideoOptions(@Nullable final String adTreatment, @Nullable final String customerDirectedId,
            @Nullable final String userWatchSessionId) {
        mAdTreatment = adTreatment;
        mCustomerDirectedId = customerDirectedId;
        mUserWatchSessionId = userWatchSessionId;
    }

    /**
     * @return the options of a playback without ads, customer or session
     */
    @Nonnull
    public static VideoOptions newDefaultOptions() {
        return new VideoOptions(null, null, null);
    }

    public boolean containsAds() {
        return mAdTreatment != null;
    }

    @Nullable
    public String getAdTreatment() {
        return mAdTreatment;
    }

    @Nullable
    public String getCustomerDirectedId() {
        return mCustomerDirectedId;
    }

    @Nullable
    public String getUserWatchSessionId() {
        return mUserWatchSessionId;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("adTreatment", mAdTreatment)
                .add("userWatchSessionId", mUserWatchSessionId)
                .toString();
    }
}
