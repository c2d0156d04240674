package com.amazon.avod.media.download;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Status of a download. Each status is persisted under its legacy name.
 */
public enum DownloadStatus {
    QUEUED("queued"),
    DOWNLOADING("downloading"),
    DOWNLOADED("downloaded"),
    ERROR("error"),
    EXPIRED("expired"),
    DELETED("deleted");

    private final String mLegacyName;

    DownloadStatus(@Nonnull final String legacyName) {
        mLegacyName = legacyName;
    }

    /**
     * @return the name under which this status is persisted.
     */
    @Nonnull
    public String getLegacyName() {
        return mLegacyName;
    }

    /**
     * @return the status persisted under the given legacy name.
     * @throws IllegalArgumentException if no status has this name.
     */
    @Nonnull
    public static DownloadStatus fromLegacyName(@Nonnull final String legacyName) {
        Preconditions.checkNotNull(legacyName, "legacyName");
        for (final DownloadStatus status : values()) {
            if (status.mLegacyName.equals(legacyName)) {
                return status;
            }
        }
        throw new IllegalArgumentException("Unknown download status: " + legacyName);
    }
}
