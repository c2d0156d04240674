package com.amazon.avod.download.internal;

import com.amazon.avod.download.ClientDownloadInfo;
import com.amazon.avod.media.download.DownloadInfo;
import com.amazon.avod.media.download.DownloadStatus;
import com.google.common.base.Preconditions;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Ordering;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Compare two {@link ClientDownloadInfo} based on the priority of their attached download status.
 * Check {@link DownloadJobStatusOrdering#compare} for more detail.
 */
public class DownloadJobStatusOrdering extends Ordering<ClientDownloadInfo> {
	
	/**
	 * May be null. In that case no job is treated as current, and ordering falls through to
	 * status.
	 */
	private final ClientDownloadInfo mCurrentDownloadInfo;
	
	public DownloadJobStatusOrdering(ClientDownloadInfo currentDownloadInfo) {
		mCurrentDownloadInfo = currentDownloadInfo;
	}

    /**
     * Orders two {@link ClientDownloadInfo}s based on the priority of their attached download status. 
     * Checks whether any of the downloadInfos is the current download, and orders current download as ahead.
     * If neither downloadInfos are associated with current download, they are then sorted based on their status,
     * followed by an arbitrary but consistent ordering of the download infos.
     */
    @Override
    public int compare(@Nonnull final ClientDownloadInfo downloadInfoA, @Nonnull final ClientDownloadInfo downloadInfoB) {
        Preconditions.checkNotNull(downloadInfoA);
        Preconditions.checkNotNull(downloadInfoB);

        final DownloadInfo jobA = downloadInfoA.getDownloadInfo();
        final DownloadInfo jobB = downloadInfoB.getDownloadInfo();

        // Three keys in order. The current job comes before all others, because true is ranked
        // ahead of false. Next is status priority. Finally an arbitrary but stable order within
        // one JVM breaks ties, with null jobs last.
        return ComparisonChain.start()
                .compare(
                        Boolean.valueOf(isCurrentJob(jobA)),
                        Boolean.valueOf(isCurrentJob(jobB)),
                        Ordering.explicit(Boolean.valueOf(true), Boolean.valueOf(false)))
                .compare(
                        jobA.getStatus(),
                        jobB.getStatus(),
                        DownloadJobStatusOrdering.STATUS_ORDERING)
                .compare(
                        jobA,
                        jobB,
                        Ordering.arbitrary().nullsLast())
                .result();
    }

    /**
     * Ordering of download status. An {@link Ordering#explicit} ordering is utilized here to increase readability and
     * to make maintaining different orderings easier.
     */
    private static final Ordering<DownloadStatus> STATUS_ORDERING = new Ordering<DownloadStatus>() {

        /**
         * Explicit priority of download statuses.
         * Priority from Highest to Lowest:
         * <li>DOWNLOADING
          * <li>ERROR
          * <li>QUEUED
          * <li>EXPIRED
          * <li>DOWNLOADED
          */
        private final ImmutableList<DownloadStatus> mStatusListHighToLow =
                ImmutableList.of(DownloadStatus.DOWNLOADING, 
                        DownloadStatus.ERROR, 
                        DownloadStatus.QUEUED, 
                        DownloadStatus.EXPIRED, 
                        DownloadStatus.DOWNLOADED);

        // Only used when both statuses are in the list. Ordering.explicit throws for any value it
        // was not given.
        private final Ordering<DownloadStatus> mExplicitOrdering = Ordering.explicit(mStatusListHighToLow);

        @Override
        public int compare(@Nullable final DownloadStatus statusA, @Nullable final DownloadStatus statusB) {
            if (mStatusListHighToLow.contains(statusA) && mStatusListHighToLow.contains(statusB)) {
                return mExplicitOrdering.compare(statusA, statusB);
            } else {
                // A status missing from the list is ordered ahead of the listed ones; two missing ones tie.
                if (!mStatusListHighToLow.contains(statusA) && !mStatusListHighToLow.contains(statusB)) {
                    return 0;
                }
                return !mStatusListHighToLow.contains(statusA) ? -1 : 1;
            }
        }
    };
    
    /**
     * A job is current only when its ASIN equals the current download's ASIN. Two jobs with that
     * ASIN both count as current and are then ordered by status.
     */
    private boolean isCurrentJob(final DownloadInfo downloadInfo) {
        return (mCurrentDownloadInfo != null && downloadInfo != null) ? mCurrentDownloadInfo.getAsin().equals(downloadInfo.getAsin()) : false;
    }
}
