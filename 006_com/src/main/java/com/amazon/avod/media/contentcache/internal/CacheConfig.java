package com.amazon.avod.media.contentcache.internal;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.MediaQuality;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.amazon.avod.media.framework.config.TimeConfigurationValue;
import com.amazon.avod.util.DataUnit;

import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Settings for the content cache. Each getter calls getValue on every call rather than keeping the
 * result.
 */
public class CacheConfig extends MediaConfigBase {

    /**
     * This is the shared instance. The constructor is private, so the package-private constructor
     * of CacheApplicationMonitor is the way to supply another one.
     */
    public static final CacheConfig INSTANCE = new CacheConfig();

    /**
     * Determines how long the content will be preserved on the device. Default is 14 days.
     */
    private final TimeConfigurationValue mTimeToLive = newTimeConfigurationValue("cache_TimeToLiveDays",
            TimeSpan.fromHours(336), TimeUnit.DAYS);

    /**
     * How often to check for expired files.  Default is 12 Hours.
     */
    private final TimeConfigurationValue mExpirationCheckFrequency = newTimeConfigurationValue("cache_TimeToLiveCheckHours",
            TimeSpan.fromHours(12), TimeUnit.HOURS);

    /**
     * The duration of media that will be downloaded (eight seconds).
     */
    private final TimeConfigurationValue mDurationToCache =
            newTimeConfigurationValue("cache_durationToCacheSeconds",
                                      TimeSpan.fromSeconds(8),
                                      TimeUnit.SECONDS);

    /**
     * The quality to cache (medium).
     */
    private final ConfigurationValue<MediaQuality> mQualityToCache =
            newEnumConfigValue("cache_qualityToCache", MediaQuality.MEDIUM);

    /**
     * The maximum number of cache records.
     */
    private final ConfigurationValue<Integer> mMaxCacheRecords =
            newIntConfigValue("cache_maxNumRecords", 200);

    /**
     * The minimum amount of space that must remain free to download new content.  This is in megabytes.
     */
    private final ConfigurationValue<Long> mMinFreeSpaceMB =
            newLongConfigValue("cache_minFreeSpaceMB", 1024);

    /**
     * The maximum space cap for the storage cache. Defaults to 200 megabytes.
     */
    private final ConfigurationValue<Long> mMaxCacheSizeMB =
            newLongConfigValue("cache_maxCacheSizeMB", 200);

    /**
     * How many times an attempt will be made to try a record before it is marked as failed.
     */
    private final ConfigurationValue<Integer> mMaxNumberOfTries =
            newIntConfigValue("cache_maxNumberOfTries",5);

    /**
     * Flag that indicates if the cache should only download when no other application is in the
     * foreground.
     */
    private final ConfigurationValue<Boolean> mShouldBlockCachingOnForegroundApplication =
            newBooleanConfigValue("cache_shouldBlockCachingOnForegroundApplication", false);

    /**
     * The list of application prefixes that should always be excluded from the
     * mShouldBlockCachingOnForegroundApplication check.
     */
    private final ConfigurationValue<Set<String>> mForegroundApplicationPrefixWhitelist =
            newSemicolonDelimitedStringSetConfigurationValue("cache_foregroundApplicationPrefixWhitelist",
                    "com.amazon");

    private CacheConfig() {
        // Private
    }

    /**
     * The setting is read in days. The 336-hour default is 14 days.
     */
    public TimeSpan getTimeToLive() {
        return mTimeToLive.getValue();
    }

    /**
     * The setting is read in hours, with a default of 12 hours.
     */
    public TimeSpan getExpirationCheckFrequency() {
        return mExpirationCheckFrequency.getValue();
    }

    /**
     *
     * @return How much of the media will be downloaded.
     */
    public TimeSpan getDurationToCache() {
        // The setting is read in seconds, with a default of 8 seconds of media.
        return mDurationToCache.getValue();
    }

    /**
     *
     * @return The quality to download.
     */
    public MediaQuality getQualityToCache() {
        return mQualityToCache.getValue();
    }

    /**
     *
     * @return The maximum number of cache records allowed.
     */
    public int getMaxNumberOfCacheRecords() {
        // Defaults to 200 records.
        return mMaxCacheRecords.getValue();
    }

    /**
     *
     * @return The space that must be available on the device to download something.
     */
    public long getMinimalFreeSpaceInBytes() {
        // The setting is in megabytes and is converted to bytes here. The default is 1024 MB.
        return DataUnit.MEGABYTES.toBytes(mMinFreeSpaceMB.getValue());
    }

    /**
     *
     * @return the size limit for the cache files
     */
    public long getMaxCacheSizeInKb() {
        // The setting is in megabytes, but this returns kilobytes, the unit
        // CachedContentPersistence.getTotalCacheFilesizeKb reports. The default is 200 MB.
        return (long) DataUnit.MEGABYTES.toKiloBytes(mMaxCacheSizeMB.getValue());
    }

    /**
     *
     * @return The maximum number of times an attempt to download something will be made before
     *         giving up.
     */
    public int getMaxNumberOfTries() {
        // Defaults to 5 tries before a record is marked failed.
        return mMaxNumberOfTries.getValue();
    }

    /**
     * @return {@code true} if caching should only be performed while the app is not in the
     *  foreground, {@code false} otherwise.
     */
    public boolean shouldBlockCachingOnForegroundApplication() {
        // Defaults to false. In that case CacheApplicationMonitor permits caching without
        // consulting the whitelist.
        return mShouldBlockCachingOnForegroundApplication.getValue();
    }

    /**
     * @return The foreground applications for which caching will NOT be blocked (used when
     *  {@link #shouldBlockCachingOnForegroundApplication()} returns true).
     */
    public Set<String> getForegroundApplicationPrefixWhitelist() {
        // Entries are package-name prefixes parsed from a semicolon-delimited setting. The default
        // holds one prefix, which this class's own package name starts with.
        return mForegroundApplicationPrefixWhitelist.getValue();
    }
}
