/*
 * Holds the changeable cache state of one piece of content, whose fixed VideoSpecification gives
 * its start time and duration. Setters let the cache code record the content URL, lifecycle state,
 * attempt count, priority, sources, file size, download time and how far the content has been
 * cached, while the CacheRecord getters derive answers from those values. The cached end time
 * starts at the specification's start time and drives getCacheState, whereas coversTimestamp and
 * beginsAtTimestamp look only at the specification's start and duration. The lifecycle state
 * starts as null, which isCurrentGeneration treats as current.
 */
package com.amazon.avod.media.contentcache.internal;

import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.contentcache.CacheRecord;
import com.amazon.avod.media.contentcache.internal.executor.DownloadItem;
import com.amazon.avod.media.playback.VideoSpecification;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Range;

/**
 * Implementation of {@link CacheRecord}, capable of having its state updated.
 */
public class WritableCacheRecord implements CacheRecord {
    private final VideoSpecification mSpecification;
    private ContentUrl mContentUrl;
    private boolean mIsLicensable;
    private DownloadItem.DownloadItemState mState;
    private int mAttempts;
    /**
     * End of the cached portion; setEndTime keeps it at or after the specification's start time,
     * and toString reports it as endTime.
     */
    private TimeSpan mLastCachedTime;
    private int mPriority;
    private String mInitialSource;
    private String mLatestSource;
    private long mFilesizeKb;
    private TimeSpan mDownloadTime;

    /**
     * The specification must be assigned before setEndTime, which reads its start time. Seeding
     * the end time with the start time makes a new record read NOT_STARTED, unless its duration is
     * zero, in which case it already reads FULLY_CACHED.
     */
    public WritableCacheRecord(final VideoSpecification specification) {
        mSpecification = specification;
        setEndTime(specification.getStartTime());
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("titleId", mSpecification.getTitleId())
                .add("isTrailer", mSpecification.isTrailer())
                .add("encodeId", mContentUrl != null ? mContentUrl.getEncodeId() : null)
                .add("initialSource", mInitialSource)
                .add("latestSource", mLatestSource)
                .add("startTime", mSpecification.getStartTime())
                .add("endTime", mLastCachedTime)
                .add("downloadtime", mDownloadTime)
                .add("isCurrentGeneration", isCurrentGeneration())
                .add("priority", mPriority)
                .add("isLicensable", mIsLicensable)
                .add("audioTrackIds", mSpecification.getAudioTrackIds())
                .toString();
    }

    @Override
    public VideoSpecification getSpecification() {
        return mSpecification;
    }

    @Override
    public TimeSpan getDownloadTime() {
        return mDownloadTime;
    }

    @Override
    public ContentSessionType getSessionType() {
        return ContentSessionType.CONTENT_CACHE;
    }

    @Override
    public ContentUrl getContentUrl() {
        return mContentUrl;
    }

    @Override
    public DownloadItem.DownloadItemState getState() {
        return mState;
    }

    @Override
    public TimeSpan getLastCachedTime() {
        return mLastCachedTime;
    }

    @Override
    public int getPriority() {
        return mPriority;
    }

    @Override
    public String getInitialSource() {
        return mInitialSource;
    }

    @Override
    public String getLatestSource() {
        return mLatestSource;
    }

    /**
     * Whether the timestamp falls within [start time, start time + duration) of the specification.
     */
    @Override
    public boolean coversTimestamp(final TimeSpan timestamp) {
        final TimeSpan startTime = getSpecification().getStartTime();
        final TimeSpan endTime = TimeSpan.add(startTime, getSpecification().getDuration());
        // Half-open range: with a start of 10s and a duration of 5s, 14.9s is covered but 15s is
        // not.
        final Range<TimeSpan> cachedRange = Range.closedOpen(startTime, endTime);

        return cachedRange.contains(timestamp);
    }

    /**
     * Returns true iff the given timestamp is equal (in whole seconds) to the start time of the cached range.
     */
    @Override
    public boolean beginsAtTimestamp(final TimeSpan timestamp) {
        return getSpecification().getStartTime().getTotalSeconds() == timestamp.getTotalSeconds();
    }

    /**
     * Calculates the cache state based on specification and cached duration.
     */
    @Override
    public RecordState getCacheState() {
        final TimeSpan startTime = getSpecification().getStartTime();
        final TimeSpan endTime = TimeSpan.add(startTime, getSpecification().getDuration());
        // Falls back to the start time if no end time is held, which yields NOT_STARTED. Example:
        // a start of 100s and a duration of 60s give an end of 160s, so a cached end of 160s or
        // more is FULLY_CACHED, 130s is IN_PROGRESS and 100s is NOT_STARTED.
        final TimeSpan lastCachedTime = MoreObjects.firstNonNull(mLastCachedTime, startTime);

        return (lastCachedTime.greaterThanEquals(endTime)) ? RecordState.FULLY_CACHED
                : (lastCachedTime.greaterThan(startTime)) ? RecordState.IN_PROGRESS
                : RecordState.NOT_STARTED;
    }

    /**
     * Whether this is on current cache generation.
     *
     * @return False if the record is tombstoned.
     */
    @Override
    public boolean isCurrentGeneration() {
        // A state that was never set is null and so counts as current; only TOMBSTONED returns
        // false.
        return getState() != DownloadItem.DownloadItemState.TOMBSTONED;
    }

    @Override
    public boolean isLicensable() {
        return mIsLicensable;
    }

    public int getNumberOfAttempts() {
        return mAttempts;
    }

    public long getFilesizeKB() {
        return mFilesizeKb;
    }

    public void setEndTime(final TimeSpan endTime) {
        // An end time before the specification's start fails with IllegalArgumentException, so the
        // cached span cannot be negative.
        Preconditions.checkArgument(endTime.greaterThanEquals(mSpecification.getStartTime()));
        mLastCachedTime = endTime;
    }

    public void setContentUrl(final ContentUrl contentUrl) {
        mContentUrl = contentUrl;
    }

    public void setState(final DownloadItem.DownloadItemState state) {
        mState = state;
    }

    public void setPriority(final int priority) {
        mPriority = priority;
    }

    public void setInitialSource(final String initialSource) {
        mInitialSource = initialSource;
    }

    public void setLatestSource(final String latestSource) {
        mLatestSource = latestSource;
    }

    public void setNumberOfAttempts(final int numAttempts) {
        mAttempts = numAttempts;
    }

    public void setFilesizeKb(final long filesizeKb) {
        mFilesizeKb = filesizeKb;
    }

    public void setIsLicensable(final boolean isLicensable) {
        mIsLicensable = isLicensable;
    }

    public void setDownloadTime(final TimeSpan downloadTime) {
        mDownloadTime = downloadTime;
    }

    /**
     * Adds one to the same counter that setNumberOfAttempts overwrites.
     */
    public void incrementAttemptCount() {
        mAttempts++;
    }
}
