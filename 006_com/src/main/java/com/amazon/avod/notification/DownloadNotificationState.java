package com.amazon.avod.notification;

import com.amazon.avod.R;
import com.amazon.avod.media.download.DownloadStatus;
import com.amazon.avod.util.EnumUtils;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import javax.annotation.Nonnull;

/**
 * Ties each notification state to the string resource shown as its status text. Several states
 * share one string: START, UPDATE and DELETED all use the downloading text.
 */
public enum DownloadNotificationState {

    /** The download is in progress */
    STATUS_DOWNLOAD_START(R.string.download_status_downloading),

    /** The download is complete */
    STATUS_DOWNLOAD_COMPLETE(R.string.download_status_downloaded),

    /** The download failed */
    STATUS_DOWNLOAD_FAIL(R.string.download_status_error),

    /** The download progress has updated */
    STATUS_DOWNLOAD_UPDATE(R.string.download_status_downloading),

    /** The download has been deleted from our records */
    STATUS_DOWNLOAD_DELETED(R.string.download_status_downloading),

    /** The download has been paused*/
    STATUS_DOWNLOAD_PAUSE(R.string.download_status_paused),
    /**
     * This semicolon ends the constant list, so new constants go above it.
     */
    ;

    private final int mStatusTextId;

    private DownloadNotificationState(final int statusTextId) {
        mStatusTextId = statusTextId;
    }

    /**
     * Several statuses collapse into one state. DELETED and EXPIRED both become
     * STATUS_DOWNLOAD_DELETED, and QUEUED is shown as paused.
     */
    private static ImmutableMap<DownloadStatus, DownloadNotificationState> STATUS_TO_NOTIFICATION_MAP =
            EnumUtils.checkFullMapping(DownloadStatus.class,
                    new ImmutableMap.Builder<DownloadStatus, DownloadNotificationState>()
                    .put(DownloadStatus.DELETED, STATUS_DOWNLOAD_DELETED) 
                    .put(DownloadStatus.DOWNLOADING, STATUS_DOWNLOAD_START)
                    .put(DownloadStatus.DOWNLOADED, STATUS_DOWNLOAD_COMPLETE)
                    .put(DownloadStatus.ERROR, STATUS_DOWNLOAD_FAIL)
                    .put(DownloadStatus.QUEUED, STATUS_DOWNLOAD_PAUSE) 
                    .put(DownloadStatus.EXPIRED, STATUS_DOWNLOAD_DELETED) 
                    .build());

    /** Map a {@link DownloadStatus} to a {@link DownloadNotificationState} */
    @Nonnull
    public static DownloadNotificationState lookup(@Nonnull final DownloadStatus status) {
        // An unmapped status, or a null one, fails with IllegalArgumentException naming it.
        // Without this check the lookup would return null and break the @Nonnull contract.
        Preconditions.checkArgument(STATUS_TO_NOTIFICATION_MAP.containsKey(status),
                "Our notification mapping lacks an entry for a DownloadStatus, " + status + "! This"
                + " shouldn't happen.");
        return STATUS_TO_NOTIFICATION_MAP.get(status);
    }

    /** The resource ID for the text representation of the {@link DownloadNotificationState} */
    public int getStatusTextRefId() {
        // This is a resource ID, resolved with Context.getString by callers.
        return mStatusTextId;
    }
}
