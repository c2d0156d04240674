/*
 * Holds the tuning values for SmoothStreaming playback, downloads and progressive playback as
 * ConfigurationValue fields, and hands them out through getters. Each field is created through a
 * MediaConfigBase factory method from a string key and a default. Each getter calls getValue() on
 * its field when invoked, so this class keeps no copy of its own. One shared instance is built
 * during class initialization and the constructor is private, so callers reach the values through
 * INSTANCE. Most getters pass the value through unchanged; one wraps plain seconds in a TimeSpan,
 * and getRetryDelayBackoff chooses between the streaming and download backoff by session type.
 */
package com.amazon.avod.content.config;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.smoothstream.FragmentValidationMode;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.amazon.avod.media.framework.config.TimeConfigurationValue;
import com.amazon.avod.util.DataUnit;
import com.google.common.base.Preconditions;

import java.util.concurrent.TimeUnit;

/**
 * A collection of ConfigurationValue's for the SmoothStreaming code path.
 */
public class SmoothStreamingPlaybackConfig extends MediaConfigBase {

    /**
     * Built when the class initializes; the instance field initializers below run as part of this
     * construction, so every field exists before any getter can be called on INSTANCE.
     */
    public static final SmoothStreamingPlaybackConfig INSTANCE = new SmoothStreamingPlaybackConfig();

    /**
     * Time values pair each key with the TimeUnit its name carries: keys ending in InSec or
     * Seconds use SECONDS, and those ending in Milliseconds use MILLISECONDS. Every default is a
     * TimeSpan whatever the unit. Resuming defaults to 8 seconds of cache, two more than the 6
     * seconds for starting streaming playback.
     */
    private final TimeConfigurationValue mCacheRequiredForResume = newTimeConfigurationValue("rtw_minimumCacheRequiredForResumeInSec", TimeSpan.fromSeconds(8.0), TimeUnit.SECONDS);
    private final TimeConfigurationValue mCacheRequiredForStreamingPlayback = newTimeConfigurationValue("rtw_minimumCacheRequiredForPlaybackInSec", TimeSpan.fromSeconds(6.0), TimeUnit.SECONDS);

    private final ConfigurationValue<Integer> mMaxVideoBitrateWhenBufferEmpty = newIntConfigValue("heuristicsOverride_maxVideoBitrateWhenBufferEmpty", 700000);
    private final ConfigurationValue<Integer> mAudioBitrate = newIntConfigValue("audioBitrate", 100000);
    /**
     * The default is 8 megabytes converted by DataUnit to a byte count and narrowed to int, a
     * value well inside int range.
     */
    private final ConfigurationValue<Integer> mMaximumSampleSizeBytes = newIntConfigValue("streaming_MaximumSampleSizeBytes", (int)DataUnit.MEGABYTES.toBytes(8.0f));
    private final ConfigurationValue<Boolean> mDiagnosticsViewAvailable = newBooleanConfigValue("videoview_DiagnosticsViewAvailable", false);
    private final ConfigurationValue<String> mDefaultAudioStream = newStringConfigValue("streaming_DefaultAudioStream", "AACL");
    private final ConfigurationValue<Boolean> mUseLastBandwidthForAccessPointOnResume = newBooleanConfigValue("streaming_UseLastBandwidthForAccessPoint", true);
    private final TimeConfigurationValue mLastResumablePositionFromEndOfContent = newTimeConfigurationValue("player_lastResumablePositionFromEndOfContent", TimeSpan.fromSeconds(15.0), TimeUnit.SECONDS);
    private final ConfigurationValue<Boolean> mIsInMemoryDriveEnabled = newBooleanConfigValue("player_IsInMemoryDriveEnabled", false);
    private final ConfigurationValue<Integer> mInMemoryDriveSizeInMb = newIntConfigValue("player_InMemoryDriveSizeInMb", 400);
    /**
     * Future and past buffer sizes are plain int seconds, 180 and 60 by default, not TimeSpans, so
     * callers receive the raw number.
     */
    private final ConfigurationValue<Integer> mStreamingFutureBufferSizeSeconds = newIntConfigValue("playback_streamingFutureBufferSizeSeconds", 180);
    private final ConfigurationValue<Integer> mStreamingPastBufferSizeSeconds = newIntConfigValue("playback_streamingPastBufferSizeSeconds", 60);
    private final ConfigurationValue<Integer> mFragmentDownloadTriesBeforeRemovingTimeout =  newIntConfigValue("playback_fragmentDownloadTriesBeforeRemovingTimeout", 5);
    private final ConfigurationValue<Integer> mManifestDownloadTries = newIntConfigValue("playback_manifestDownloadTries", 3);
    /**
     * Per-fragment byte overheads default to 2200 for video and 1650 for audio and are returned as
     * they are.
     */
    private final ConfigurationValue<Integer> mVideoFragmentOverheadBytes = newIntConfigValue("playback_videoFragmentOverhead", 2200);
    private final ConfigurationValue<Integer> mAudioFragmentOverheadBytes = newIntConfigValue("playback_audioFragmentOverhead", 1650);
    private final ConfigurationValue<Integer> mBandwidthAverageCount = newIntConfigValue("playback_bandwidthAverageCount", 6);
    private final ConfigurationValue<Integer> mHttpBufferSizeKilobytes = newIntConfigValue("playback_httpBufferSizeKilobytes", 512);
    private final ConfigurationValue<Integer> mSaveStatusEveryXFragment = newIntConfigValue("playback_saveStatsInterval", 10);
    /**
     * Unlike the TimeConfigurationValue fields, this holds a bare int;
     * getRequiredCacheSizeForProgressivePlayback turns it into a TimeSpan of that many seconds.
     */
    private final ConfigurationValue<Integer> mRequiredCacheSizeForProgressivePlayback = newIntConfigValue("playback_requiredCacheSizeForPlaybackInSec", 10);
    private final ConfigurationValue<Integer> mDiskSpaceOverheadMegs = newIntConfigValue("playback_diskSpaceOverheadMegs", 50);


    /**
     * Both download counts default to small integers, 2 concurrent requests and 30 retries, and
     * this class applies no range check before returning them.
     */
    private final ConfigurationValue<Integer> mConcurrentDownloadTaskNumberOfRequests =  newIntConfigValue("download_concurrentDownloadTaskNumberOfRequests", 2);
    private final ConfigurationValue<Integer> mNumberOfRetriesBeforeEndingProgressiveDownload =  newIntConfigValue("download_numberOfRetriesBeforeFatalError", 30);

    private final ConfigurationValue<Integer> mInitialBandwidthEstimateKbps = newIntConfigValue("playback_initialBandwidthEstimateKbps", 500);
    private final ConfigurationValue<FragmentValidationMode> mDownloadValidationMode = newEnumConfigValue("playback_downloadValidationMode", FragmentValidationMode.HEADER_ONLY);

    /**
     * Download fragments default to TimeSpan.MAX_VALUE as their fixed timeout. Streaming fragments
     * instead get a 4 second minimum, a 30 second maximum and a 0.15 scaling factor, whose use
     * lies with callers.
     */
    private final TimeConfigurationValue mDownloadFixedFragmentTimeout = newTimeConfigurationValue("playback_downloadSlowFragmentDownloadTimeoutMilliseconds", TimeSpan.MAX_VALUE, TimeUnit.MILLISECONDS);
    private final TimeConfigurationValue mStreamingMinFragmentTimeout = newTimeConfigurationValue("playback_streamingSlowFragmentDownloadTimeoutMilliseconds", TimeSpan.fromSeconds(4.0), TimeUnit.MILLISECONDS);
    private final TimeConfigurationValue mStreamingMaxFragmentTimeout = newTimeConfigurationValue("playback_streamingMaxFragmentTimeoutMilliseconds", TimeSpan.fromSeconds(30.0), TimeUnit.MILLISECONDS);
    private final ConfigurationValue<Float> mStreamingTimeoutScalingFactor = newFloatConfigValue("playback_streamingTimeoutScalingFactor", 0.15f);

    private final TimeConfigurationValue mLogFragmentInfoAfterTime = newTimeConfigurationValue("playback_logFragmentAtDownloadTimeSeconds", TimeSpan.fromSeconds(60.0), TimeUnit.SECONDS);

    /**
     * Retry backoff defaults differ tenfold: 100 ms for streaming and 1000 ms for every other
     * session type handled by getRetryDelayBackoff. A separate maximum retry delay defaults to 30
     * seconds.
     */
    private final TimeConfigurationValue mStreamingRetryDelayBackoff = newTimeConfigurationValue("playback_retryDelayBackoffStreamingMilliseconds", TimeSpan.fromMilliseconds(100L), TimeUnit.MILLISECONDS);
    private final TimeConfigurationValue mDownloadRetryDelayBackoff = newTimeConfigurationValue("playback_retryDelayBackoffDownloadMilliseconds", TimeSpan.fromMilliseconds(1000L), TimeUnit.MILLISECONDS);
    private final TimeConfigurationValue mMaximumRetryDelay = newTimeConfigurationValue("playback_maximumRetryDelaySeconds", TimeSpan.fromSeconds(30.0), TimeUnit.SECONDS);

    /**
     * Private so INSTANCE stays the only instance; all fields are set by their declarations, which
     * leaves the body empty.
     */
    private SmoothStreamingPlaybackConfig() { 
    }

    public TimeSpan getRequiredCacheSizeForResume() {
        return mCacheRequiredForResume.getValue();
    }
    
    public TimeSpan getRequiredCacheSizeForStreamingPlayback() {
        return mCacheRequiredForStreamingPlayback.getValue();
    }
    
    public int getMaxVideoBitrateWhenBufferEmpty() {
        return mMaxVideoBitrateWhenBufferEmpty.getValue();
    }
    
    public int getAudioBitrate() {
        return mAudioBitrate.getValue();
    }
    
    public int getMaximumSampleSizeInBytes() {
        return mMaximumSampleSizeBytes.getValue();
    }
    
    public boolean isDiagnosticsViewAvailable() {
        return mDiagnosticsViewAvailable.getValue();
    }
    
    public boolean isInMemoryDriveEnabled() {
        return mIsInMemoryDriveEnabled.getValue();
    }

    public int getInMemoryDriveSizeInMb() {
        return mInMemoryDriveSizeInMb.getValue();
    }
    
    public String getAudioStream() {
        return mDefaultAudioStream.getValue();
    }

    public boolean useLastBandwidthForAccessPointOnResume() {
        return mUseLastBandwidthForAccessPointOnResume.getValue();
    }
    
    public TimeSpan getLastResumablePositionFromEndOfContent() {
        return mLastResumablePositionFromEndOfContent.getValue();
    }
    
    public int getStreamingFutureBufferSizeSeconds() {
        return mStreamingFutureBufferSizeSeconds.getValue();
    }
    
    public int getStreamingPastBufferSizeSeconds() {
        return mStreamingPastBufferSizeSeconds.getValue();
    }
    
    public int getNumberOfManifestDownloadTries() {
        return mManifestDownloadTries.getValue();
    }
    
    public int getNumberOfFragmentDownloadTriesBeforeRemovingTimeout() {
        return mFragmentDownloadTriesBeforeRemovingTimeout.getValue();
    }
    
    public int getVideoFragmentOverheadBytes() {
        return mVideoFragmentOverheadBytes.getValue();
    }
    
    public int getAudioFragmentOverheadBytes() {
        return mAudioFragmentOverheadBytes.getValue();
    }
    
    public int getNumberOfRetriesBeforeEndingProgressiveDownload() {
        return mNumberOfRetriesBeforeEndingProgressiveDownload.getValue();
    }

    public int getBandwidthAverageCount() {
        return mBandwidthAverageCount.getValue();
    }

    public int getDownloadHttpBufferSizeKiloBytes() {
        return mHttpBufferSizeKilobytes.getValue();
    }

    public int getSaveStatusInterval() {
        return mSaveStatusEveryXFragment.getValue();
    }

    public TimeSpan getRequiredCacheSizeForProgressivePlayback() {
        // Wraps the stored integer seconds in a new TimeSpan on each call, e.g. the default 10
        // becomes TimeSpan.fromSeconds(10), ten seconds.
        return TimeSpan.fromSeconds(mRequiredCacheSizeForProgressivePlayback.getValue());
    }

    public TimeSpan getLogFragmentInfoAfterTime() {
        return mLogFragmentInfoAfterTime.getValue();
    }

    public TimeSpan getStreamingMinFragmentTimeout() {
        return mStreamingMinFragmentTimeout.getValue();
    }

    public TimeSpan getStreamingMaxFragmentTimeout() {
        return mStreamingMaxFragmentTimeout.getValue();
    }

    public float getStreamingTimeoutScalingFactor() {
        return mStreamingTimeoutScalingFactor.getValue();
    }

    public TimeSpan getDownloadFixedFragmentTimeout() {
        return mDownloadFixedFragmentTimeout.getValue();
    }

    public int getInitalBandwidthEstimateKbps() {
        return mInitialBandwidthEstimateKbps.getValue();
    }

    /**
     * Maps a session type to its retry backoff. STREAMING reads the streaming value, 100 ms by
     * default, while DOWNLOAD, PROGRESSIVE_PLAYBACK and CONTENT_CACHE all share the download
     * value, 1000 ms by default. A null sessionType makes the switch throw NullPointerException,
     * and any constant not listed falls to the default branch.
     */
    public TimeSpan getRetryDelayBackoff(final ContentSessionType sessionType) {
        final TimeSpan retryDelayBackoff;
        switch (sessionType) {
            case STREAMING:
                retryDelayBackoff = getStreamingRetryDelayBackoff();
                break;
            case DOWNLOAD:
                retryDelayBackoff = getDownloadRetryDelayBackoff();
                break;
            case PROGRESSIVE_PLAYBACK:
                retryDelayBackoff = getDownloadRetryDelayBackoff();
                break;
            case CONTENT_CACHE:
                retryDelayBackoff = getDownloadRetryDelayBackoff();
                break;
            default:
                // checkState(false, ...) always throws IllegalStateException carrying a message
                // that names the unmatched type. The null assignment after it only satisfies
                // definite assignment and is never returned. Adding a ContentSessionType constant
                // without a case here turns every call for it into that exception.
                Preconditions.checkState(false, String.format("Missing option for %s in delay backoff switch statement.", sessionType));
                retryDelayBackoff = null;
        }
        return retryDelayBackoff;
    }

    public TimeSpan getDownloadRetryDelayBackoff() {
        return mDownloadRetryDelayBackoff.getValue();
    }

    public TimeSpan getStreamingRetryDelayBackoff() {
        return mStreamingRetryDelayBackoff.getValue();
    }

    /**
     * Returned on its own; nothing in this class limits either backoff value by it.
     */
    public TimeSpan getMaximumRetryDelay() {
        return mMaximumRetryDelay.getValue();
    }

    public FragmentValidationMode getDownloadValidationMode() {
        return mDownloadValidationMode.getValue();
    }

    public int getConcurrentDownloadTaskNumberOfRequests() {
        return mConcurrentDownloadTaskNumberOfRequests.getValue();
    }

    public int getDiskSpaceOverheadMegs() {
        return mDiskSpaceOverheadMegs.getValue();
    }
}
