package com.amazon.avod.media.contentcache;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.contentcache.internal.executor.DownloadItem;

/**
 * A cache record represents a single file (loosely defined).
 */
public interface CacheRecord extends DownloadItem {
    /**
     * Download progress of a record as a whole, as returned by getCacheState. Whether one playback
     * range is present is asked through coversTimestamp instead.
     */
    enum RecordState {
        NOT_STARTED,
        IN_PROGRESS,
        FULLY_CACHED
    }

    /**
     * @return Whether the requested playback range has been cached
     */
    boolean coversTimestamp(TimeSpan time);

    /**
     * @return Whether the requested playback range begins with the requested time
     */
    boolean beginsAtTimestamp(TimeSpan time);

    /**
     * @return The download time of this cache record
     */
    TimeSpan getDownloadTime();

    /**
     * @return The url from which this cache record was downloaded
     */
    String getInitialSource();

    /**
     * @return The latest URL used in downloading content for this cache record
     */
    String getLatestSource();

    /**
     * @return The most recent time which has been cached. This may not represent
     * the last time of downloaded data if the latest downloaded data is not in a
     * sequence of data which extends all the way to the requested start time.
     */
    TimeSpan getLastCachedTime();

    /**
     * @return Whether this cache record has downloaded content which resumes
     * downloading from the last downloaded content or if that has not started downloading
     * yet.
     */
    boolean isCurrentGeneration();

    /**
     * Progress of the whole record, not of one range; see RecordState.
     */
    RecordState getCacheState();

    /**
     * @return The priority previously associated with this cache item
     */
    int getPriority();
}
