/*
 * Holds the changing state of one download: its title identity, status, progress, size,
 * ready-to-watch time, error and stream details. It also derives progress figures and status
 * checks from that state. The constructor fixes the ASIN, status, runtime and audio track list;
 * the setters fill in or update the rest, and the getters serve the DownloadInfo interface.
 * Identity is the ASIN alone, and ready-to-watch is a single long where -1 or below means ready
 * and a positive value is a wait in seconds.
 */
package com.amazon.avod.media.download.internal;

import com.amazon.avod.content.ContentException.ContentError;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.MediaQuality;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.download.DownloadInfo;
import com.amazon.avod.media.download.DownloadStatus;
import com.amazon.avod.media.error.MediaErrorCode;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

public class QueueableDownloadInfo implements DownloadInfo {
    /**
     * Marker stored in mReadyToWatch once content can be watched; isReadyToWatch treats this value
     * or anything lower as ready.
     */
    public static final long READY_TO_WATCH_CONTENT_VALUE = -1;

    private AudioFormat mAudioFormat;
    private String mAsin;
    private ContentError mErrorCode;
    private long mActualRuntime;
    private long mFileSizeBytes;
    private int mInitialPlaybackIndex;
    private float mPercentage;
    private int mQueuePosition;
    private int mRequestedQualityCode;
    private DownloadStatus mStatus = DownloadStatus.QUEUED;
    private String mUrl;
    /**
     * Starts at 10, above the -1 marker, so a new object is not ready to watch until a setter
     * lowers it.
     */
    private long mReadyToWatch = 10;
    private String mSessionId;
    private ImmutableList<String> mAudioTrackIds;

    public QueueableDownloadInfo(@Nonnull final String asin, @Nonnull final DownloadStatus status,
            final long actualRuntime, @Nonnull final ImmutableList<String> audioTrackIds) {
        checkNotNull(asin);
        checkNotNull(status);
        // Runtime must be zero or more; setActualRuntimeinMS checks the same rule.
        checkArgument(actualRuntime >= 0,
                "Runtime = %s, runtime should be non-negative", actualRuntime);
        checkNotNull(audioTrackIds);

        mAsin = asin;
        mStatus = status;
        mActualRuntime = actualRuntime;
        mAudioTrackIds = audioTrackIds;
    }

    /**
     * Equality uses only the ASIN, so two objects for the same title with different status or
     * progress are equal and collapse to one entry in hashed collections.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj != null 
                && obj instanceof QueueableDownloadInfo 
                && getAsin().equals(((QueueableDownloadInfo) obj).getAsin())) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the ASIN only, to stay consistent with equals.
        return getAsin().hashCode();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("Status", mStatus)
                .add("ErrorCode", mErrorCode)
                .add("QueuePosition", mQueuePosition)
                .add("Percentage", mPercentage)
                .add("InitialPlaybackIndex", mInitialPlaybackIndex)
                .add("FileSize", mFileSizeBytes)
                .add("ReadyToWatch", mReadyToWatch)
                .add("ActualRuntime", mActualRuntime)
                .add("SessionId", mSessionId)
                .add("Url", mUrl)
                .add("AudioTrackIds", mAudioTrackIds)
                .toString();
    }

    public ImmutableList<String> getAudioTrackIds() {
        return mAudioTrackIds;
    }

    /**
     * Keeps only the first track, so [a, b, c] becomes [a]; an empty or one-item list is left as
     * it is, and a new list replaces the old one rather than changing it.
     */
    public void trimToFirstAudioTrack() {
        if (mAudioTrackIds.size() > 1) {
            mAudioTrackIds = ImmutableList.of(mAudioTrackIds.get(0));
        }
    }

    @Override
    public long getActualRuntimeInMs() {
        return mActualRuntime;
    }

    @Override
    public String getAsin() {
        return mAsin;
    }

    @Override
    public AudioFormat getAudioFormat() {
        return mAudioFormat;
    }

    @Override
    public long getDownloadedFileSize() {
        // The percentage is already clamped to 0..100, and the product is computed in float and
        // truncated: 25% of 2,000,000 bytes gives 500,000.
        return (long)(getPercentage() / 100 * mFileSizeBytes);
    }

    @Override
    public long getDownloadedRuntimeInMs() {
        // Multiplies before dividing, in float: 25% of a 3,600,000 ms runtime gives 900,000 ms.
        return (long)(getPercentage() * getActualRuntimeInMs() / 100);
    }

    @Override
    public MediaQuality getDownloadQuality() {
        return MediaQuality.getOptionFromInt(getRequestedDownloadQualityCode());
    }

    @Override
    public MediaErrorCode getErrorCode() {
        final ContentError internalErrorCode = getInternalErrorCode();
        // Maps the internal error to its external code, or returns null when no error has been
        // set.
        return (internalErrorCode != null) ? internalErrorCode.getExternalCode() : null;
    }

    @Override
    public int getInitialPlaybackIndex() {
        return mInitialPlaybackIndex;
    }

    @Override
    public float getPercentage() {
        return mPercentage;
    }

    @Override
    public long getReadyToWatch() {
        return mReadyToWatch;
    }

    @Override
    public DownloadStatus getStatus() {
        return mStatus;
    }

    @Override
    public long getTotalFileSize() {
        return mFileSizeBytes;
    }

    @Override
    public boolean isDownloaded() {
        return mStatus == DownloadStatus.DOWNLOADED;
    }

    @Override
    public boolean isDownloadedVerifyFile() {
        // Gives the same result as isDownloaded; no file is checked here.
        return isDownloaded();
    }

    @Override
    public boolean isDownloading() {
        return mStatus == DownloadStatus.DOWNLOADING;
    }

    @Override
    public boolean isErrored() {
        return mStatus == DownloadStatus.ERROR;
    }

    @Override
    public boolean isExpired() {
        return mStatus == DownloadStatus.EXPIRED;
    }

    @Override
    public boolean isQueued() {
        return mStatus == DownloadStatus.QUEUED;
    }

    @Override
    public boolean isReadyToWatch() {
        // True for -1, which a zero TimeSpan sets, or for any lower value; a positive wait in
        // seconds gives false.
        return mReadyToWatch <= READY_TO_WATCH_CONTENT_VALUE;
    }
    
    @Override
    public String getUrl() {
        return mUrl;
    }

    @Override
    public String getSessionId() {
        return mSessionId;
    }
    
    public int getQueuePosition() {
        return mQueuePosition;
    }

    public int getRequestedDownloadQualityCode() {
        return mRequestedQualityCode;
    }

    public ContentError getInternalErrorCode() {
        return mErrorCode;
    }

    public void setActualRuntimeinMS(final long runtime) {
        checkArgument(runtime >= 0,
                "Runtime = %s, runtime should be non-negative", runtime);

        mActualRuntime = runtime;
    }

    public void setAsin(final String asin) {
        mAsin = asin;
    }

    public void setAudioFormat(final AudioFormat audioFormat) {
        mAudioFormat = audioFormat;
    }

    public void setErrorCode(final ContentError error) {
        mErrorCode = error;
    }

    public void setFileSizeBytes(final long fileSize) {
        mFileSizeBytes = fileSize;
    }

    public void setInitialPlaybackIndex(final int watchPosition) {
        mInitialPlaybackIndex = watchPosition;
    }

    public void setPercentage(final float percentage) {
        // Clamps to 0..100, so 150 is stored as 100 and -5 as 0.
        mPercentage = Math.max(0, Math.min(100, percentage));
    }

    public void setQueuePosition(final int queuePosition) {
        mQueuePosition = queuePosition;
    }

    /**
     * Package-private, so only code in this package can put an item back to QUEUED this way.
     */
    void setQueued() {
        mStatus = DownloadStatus.QUEUED;
    }

    public void setReadyToWatch(final TimeSpan timeLeftActual) {
        // Converts through toClientReadyToWatchTime, so a zero span becomes -1 and any other span
        // becomes whole seconds.
        mReadyToWatch = toClientReadyToWatchTime(timeLeftActual);
    }

    public void setReadyToWatch(final long readyToWatch) {
        // Stores the value as given with no conversion, which is how a value already in client
        // form is read back from the database.
        mReadyToWatch = readyToWatch;
    }

    public void setRequestedDownloadQualityCode(final int qualityOptionCode) {
        mRequestedQualityCode = qualityOptionCode;
    }
 
    public void setUrl(final String url) {
        mUrl = url;
    }

    public void setSessionId(final String sessionId) {
        mSessionId = sessionId;
    }

    public void setStatus(@Nonnull final DownloadStatus newStatus) {
        // Rejects null, so the status checks always compare against a real status.
        mStatus = checkNotNull(newStatus);
    }

    /**
     * A zero time means ready to watch; any other time is given in seconds, at least one.
     */
    @VisibleForTesting
    static long toClientReadyToWatchTime(final TimeSpan timeTillReady) {
        // A 90 second span stores 90 and a zero span stores -1.
        return timeTillReady.isZero() ? READY_TO_WATCH_CONTENT_VALUE : Math.max(timeTillReady.getTotalSeconds(), 1);
    }
}
