package com.amazon.avod.media.downloadservice;

import com.amazon.avod.media.TimeSpan;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ComparisonChain;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/**
 * Priority of a {@link DownloadRequest}. A priority that compares lower is more urgent: first by
 * tier, then by the time until the data is used, then by size.
 */
@Immutable
public class DownloadRequestPriority implements Comparable<DownloadRequestPriority> {
    private final PriorityTier mTier;
    private final int mApprxSizeBytes;
    private final TimeSpan mTimeToUse;

    /**
     * @param tier the request's tier.
     * @param approxSizeBytes the expected size of the download.
     * @param timeToUse the time until the downloaded data is needed.
     */
    public DownloadRequestPriority(@Nonnull final PriorityTier tier, final int approxSizeBytes,
            @Nonnull final TimeSpan timeToUse) {
        mTier = Preconditions.checkNotNull(tier, "tier");
        mApprxSizeBytes = approxSizeBytes;
        mTimeToUse = Preconditions.checkNotNull(timeToUse, "timeToUse");
    }

    @Nonnull
    public PriorityTier getTier() {
        return mTier;
    }

    public int getApprxSizeBytes() {
        return mApprxSizeBytes;
    }

    @Nonnull
    public TimeSpan getTimeToUse() {
        return mTimeToUse;
    }

    @Override
    public int compareTo(@Nonnull final DownloadRequestPriority other) {
        return ComparisonChain.start()
                .compare(mTier, other.mTier)
                .compare(mTimeToUse, other.mTimeToUse)
                .compare(mApprxSizeBytes, other.mApprxSizeBytes)
                .result();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("tier", mTier)
                .add("timeToUse", mTimeToUse)
                .add("approxSizeBytes", mApprxSizeBytes)
                .toString();
    }
}
