package com.amazon.avod.content;

import javax.annotation.Nonnull;

/**
 * The kinds of content session: what the content is fetched for, and where it is kept.
 */
public enum ContentSessionType {
    /** Playback from the network; fragments are kept only around the play position. */
    STREAMING("streaming", false),
    /** Fetching the start of a title ahead of playback, into the content cache. */
    CONTENT_CACHE("cache", false),
    /** Downloading a whole title for offline playback. */
    DOWNLOAD("download", true),
    /**
     * Playback from a download. It shares the download's data partition, so it reads the
     * fragments the download stored (and stores any that are missing).
     */
    PROGRESSIVE_PLAYBACK("download", true);

    private final String mDataPartition;
    private final boolean mIsDownload;

    ContentSessionType(@Nonnull final String dataPartition, final boolean isDownload) {
        mDataPartition = dataPartition;
        mIsDownload = isDownload;
    }

    /**
     * @return The name of the directory, under the session type's storage root, that its content
     *         is stored in.
     */
    @Nonnull
    public String getDataPartition() {
        return mDataPartition;
    }

    /**
     * @return true if the content of this session type is kept on the device as a download.
     */
    public boolean isDownload() {
        return mIsDownload;
    }
}
