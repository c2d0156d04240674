package com.amazon.avod.media.download.internal;

import amazon.android.config.ConfigBase;
import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.TimeSpan;

/**
 * Configuration of the download queue.
 */
public class DownloadQueueConfig extends ConfigBase {
    public static final DownloadQueueConfig INSTANCE = new DownloadQueueConfig();

    /**
     * Estimate of the time until a newly queued title can be watched, shown until the download
     * reports its own estimate.
     */
    private final ConfigurationValue<Long> mInitialRtwEstimatedTimeSeconds =
            newLongConfigValue("initialReadyToWatchEstimatedTimeSeconds", 10, ConfigType.SERVER);

    private DownloadQueueConfig() {
        super("aiv.downloadQueueConfig");
    }

    /**
     * @return the ready-to-watch estimate given to a newly queued download.
     */
    public TimeSpan getInitialRtwEstimatedTime() {
        return TimeSpan.fromSeconds(mInitialRtwEstimatedTimeSeconds.getValue());
    }
}
