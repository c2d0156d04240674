package com.amazon.avod.content.event;

import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.PlayableContent;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingManifest;
import com.amazon.avod.media.TimeSpan;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Posted when a fragment has been downloaded and stored.
 */
public class ContentEventFragmentDownloaded extends ContentEventBase {
    private final SmoothStreamingURI mUri;
    private final SmoothStreamingManifest mManifest;
    private final int mBandwidthBitsPerSecond;
    private final int mAveragedBandwidthBitsPerSecond;
    private final int mNumberOfRetries;
    private final TimeSpan mDownloadTime;
    private final int mFragmentSizeBytes;
    private final TimeSpan mEpochTime = TimeSpan.now();

    /**
     * @param uri The fragment downloaded.
     * @param manifest The manifest the fragment belongs to.
     * @param bandwidthBitsPerSecond The bandwidth of this download.
     * @param averagedBandwidthBitsPerSecond The average bandwidth of the recent downloads.
     * @param numberOfRetries The number of tries the download took.
     * @param downloadTime How long the download took, over all tries.
     * @param fragmentSizeBytes The size of the fragment.
     */
    public ContentEventFragmentDownloaded(@Nonnull final PlayableContent content, @Nonnull final ContentSessionType sessionType,
            @Nonnull final SmoothStreamingURI uri, @Nonnull final SmoothStreamingManifest manifest,
            final int bandwidthBitsPerSecond, final int averagedBandwidthBitsPerSecond, final int numberOfRetries,
            @Nonnull final TimeSpan downloadTime, final int fragmentSizeBytes) {
        super(content, sessionType);
        mUri = Preconditions.checkNotNull(uri, "uri");
        mManifest = Preconditions.checkNotNull(manifest, "manifest");
        mBandwidthBitsPerSecond = bandwidthBitsPerSecond;
        mAveragedBandwidthBitsPerSecond = averagedBandwidthBitsPerSecond;
        mNumberOfRetries = numberOfRetries;
        mDownloadTime = Preconditions.checkNotNull(downloadTime, "downloadTime");
        mFragmentSizeBytes = fragmentSizeBytes;
    }

    @Nonnull
    public SmoothStreamingURI getUri() {
        return mUri;
    }

    public int getBandwidthBitsPerSecond() {
        return mBandwidthBitsPerSecond;
    }

    public int getAveragedBandwidthBitsPerSecond() {
        return mAveragedBandwidthBitsPerSecond;
    }

    public int getNumberOfRetries() {
        return mNumberOfRetries;
    }

    @Nonnull
    public TimeSpan getDownloadTime() {
        return mDownloadTime;
    }

    public int getFragmentSizeBytes() {
        return mFragmentSizeBytes;
    }

    /**
     * @return When the download finished, as time since the epoch.
     */
    @Nonnull
    public TimeSpan getEpochTime() {
        return mEpochTime;
    }

    /**
     * @return How far through its stream this fragment is, in percent: the last chunk gives 100.
     */
    public int getDownloadPercentage() {
        final int numChunks = mUri.getStream().getNumChunks();
        return numChunks == 0 ? 0 : (int) ((mUri.getChunkIndex() + 1) * 100L / numChunks);
    }

    @Nonnull
    public SmoothStreamingManifest getManifest() {
        return mManifest;
    }
}
