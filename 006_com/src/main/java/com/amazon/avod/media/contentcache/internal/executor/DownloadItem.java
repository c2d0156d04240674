package com.amazon.avod.media.contentcache.internal.executor;

import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.media.playback.VideoSpecification;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An item that can be processed by the {@link DownloadExecutor}, together with the lifecycle state it is in.
 */
public interface DownloadItem {

    /**
     * Lifecycle state of a download item.
     */
    enum DownloadItemState {

        /**
         * Cannot be downloaded, e.g. because the service call was load shed.
         */
        NOT_DOWNLOADABLE,

        /**
         * Enqueued, ready for download
         */
        QUEUED,

        /**
         * The download failed.
         */
        ERRORED,

        /**
         * The downloadItem has been processed.
         */
        COMPLETED,

        /**
         * Outdated, will be deleted.
         */
        TOMBSTONED,

        /**
         * Delete from cache immediately.
         */
        DELETE_IMMEDIATELY,

        /**
         * Successfully deleted the file.
         */
        DELETED
    }

    /**
     * The specification of the content to download.
     */
    @Nonnull
    VideoSpecification getSpecification();

    /**
     * The kind of ContentSession to create for this item.
     */
    @Nonnull
    ContentSessionType getSessionType();

    /**
     * The generator may require information regarding the URL to use, this is if the content is vended prior to its
     * download being scheduled.
     */
    @Nullable
    ContentUrl getContentUrl();

    /**
     * The ability to perform the work may depend on the state.
     */
    @Nonnull
    DownloadItemState getState();

    /**
     * Should indicate whether this item is meant to be downloaded in a licensed session.
     *
     * If it is, then this will force the {doLicensing()} method to be called when its ContentSession is created.
     */
    boolean isLicensable();
}
