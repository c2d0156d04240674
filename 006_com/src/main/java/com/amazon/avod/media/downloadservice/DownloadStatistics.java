package com.amazon.avod.media.downloadservice;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.util.BitUtils;

import javax.annotation.concurrent.Immutable;

/**
 * Immutable summary object representing the statistics gathered during the most
 * recent download.
 * 
 */
@Immutable
public class DownloadStatistics {
    
    /**
     * Time in between effective start of download and when headers are received
     */
    private final TimeSpan mLatency;
    
    /**
     * Time taken to transfer bytes
     */
    private final TimeSpan mDownloadTime;
    
    /**
     * Time taken to save downloaded data
     */
    private final TimeSpan mSaveTime;
    
    /**
     * Total time for download + save
     */
    private final TimeSpan mTotalTime;
    
    /**
     * Bytes successfully downloaded
     */
    private final long mBytesDownloaded;
    
    /**
     * Bytes successfully saved
     */
    private final long mBytesSaved;
    
    /**
     * Effective bandwidth for the most recent download, approximated by
     * bytes downloaded/time downloading
     */
    private final long mBandwidthBps;
    
    /**
     * Effective throughput for the most recent request, approximated by
     * bytes saved/(time downloading + time saving)
     */
    private final long mThroughputBps;
    
    /**
     * Any stage the builder was never told about stays at 0 ms and 0 bytes.
     */
    private DownloadStatistics(final DownloadStatisticsBuilder builder) {
        mLatency = TimeSpan.fromMilliseconds(builder.mLatencyMillis);
        mDownloadTime = TimeSpan.fromMilliseconds(builder.mDownloadTimeMillis);
        mSaveTime = TimeSpan.fromMilliseconds(builder.mSaveTimeMillis);
        // Total time includes latency, e.g. 100 ms latency + 400 ms download + 50 ms save = 550
        // ms.
        mTotalTime = TimeSpan.fromMilliseconds(builder.mLatencyMillis
                + builder.mDownloadTimeMillis + builder.mSaveTimeMillis);
        mBytesDownloaded = builder.mBytesDownloaded;
        mBytesSaved = builder.mBytesSaved;
        // Bandwidth divides by download time only, while throughput divides by the total, latency
        // included.
        mBandwidthBps = BitUtils.getBitRateSeconds(mBytesDownloaded, mDownloadTime);
        mThroughputBps = BitUtils.getBitRateSeconds(mBytesSaved, mTotalTime);
    }
    
    public TimeSpan getLatency() {
        return mLatency;
    }
    
    public TimeSpan getDownloadTime() {
        return mDownloadTime;
    }
    
    public TimeSpan getSaveTime() {
        return mSaveTime;
    }
    
    public TimeSpan getTotalTime() {
        return mTotalTime;
    }
    
    public long getBytesDownloaded() {
        return mBytesDownloaded;
    }
    
    public long getBytesSaved() {
        return mBytesSaved;
    }
    
    public long getBandwidth() {
        return mBandwidthBps;
    }
    
    public long getThroughput() {
        return mThroughputBps;
    }
    
    public static DownloadStatisticsBuilder newBuilder() {
        return new DownloadStatisticsBuilder();
    }
    
    /**
     * Builder class for download statistics.
     */
    public static class DownloadStatisticsBuilder {
        private long mLatencyMillis;
        private long mDownloadTimeMillis;
        private long mSaveTimeMillis;
        private long mBytesDownloaded;
        private long mBytesSaved;
        
        /**
         * Each on* call overwrites the earlier values rather than adding to them.
         */
        public DownloadStatisticsBuilder onHeadersReceived(final long latencyMillis) {
            mLatencyMillis = latencyMillis;
            return this;
        }
        
        public DownloadStatisticsBuilder onBytesDownloaded(final long bytesDownloaded, final long downloadTimeMillis) {
            mBytesDownloaded = bytesDownloaded;
            mDownloadTimeMillis = downloadTimeMillis;
            return this;
        }
        
        public DownloadStatisticsBuilder onBytesSaved(final long bytesSaved, final long saveTimeMillis) {
            mBytesSaved = bytesSaved;
            mSaveTimeMillis = saveTimeMillis;
            return this;
        }
        
        /**
         * May be called more than once; each call snapshots the values set so far.
         */
        public DownloadStatistics build() {
            return new DownloadStatistics(this);
        }
    }
}
