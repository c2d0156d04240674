/*
 * Builds a SmoothStreamingReadyToWatch for a content session from shared configuration. The
 * factory holds the quality defaults and the playback config. Each newReadyToWatch call reads the
 * resume cache duration, the initial bandwidth estimate and the default video bitrate, picks the
 * start cache duration by session type, and then passes the durations and the estimates to the new
 * object.
 */
package com.amazon.avod.content.readytowatch;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.downloading.ContentAccessor;
import com.amazon.avod.content.smoothstream.quality.defaults.DefaultQualityConfiguration;
import com.amazon.avod.media.TimeSpan;

public class ReadyToWatchFactory {
    private final DefaultQualityConfiguration mQualityDefaults;
    private final SmoothStreamingPlaybackConfig mPlaybackConfig;
    
    public ReadyToWatchFactory(DefaultQualityConfiguration qualityDefaults, SmoothStreamingPlaybackConfig playbackConfig) {
        mQualityDefaults = qualityDefaults;
        mPlaybackConfig = playbackConfig;
    }
    
    public ReadyToWatch newReadyToWatch(ContentSessionContext context, ContentAccessor contentAccessor) {
        TimeSpan requiredDurationForResume = mPlaybackConfig.getRequiredCacheSizeForResume();
        int initialBandwidthKbps = mPlaybackConfig.getInitalBandwidthEstimateKbps();
        // The starting bitrate comes from the default video quality chosen for this session
        // context, and is paired with the bandwidth estimate in kbps.
        int initialBitrateKbps = mQualityDefaults.getVideoQuality(context).getBitrate();
        
        TimeSpan requiredDurationForStart;
        // Download and progressive sessions share one start requirement, and streaming and
        // content-cache sessions share another; any other session type throws
        // IllegalArgumentException before anything is built.
        switch (context.getSessionType()) {
            case DOWNLOAD:
            case PROGRESSIVE_PLAYBACK:
                requiredDurationForStart = mPlaybackConfig.getRequiredCacheSizeForProgressivePlayback();
                break;
            case STREAMING:
            case CONTENT_CACHE:
                requiredDurationForStart = mPlaybackConfig.getRequiredCacheSizeForStreamingPlayback();
                break;
            default:
                throw new IllegalArgumentException("Unrecognized sessionType!");
        }
        
        SmoothStreamingReadyToWatch readyToWatch = new SmoothStreamingReadyToWatch(contentAccessor);
        readyToWatch.setDurations(requiredDurationForResume, requiredDurationForStart);
        readyToWatch.setInitialEstimates(initialBandwidthKbps, initialBitrateKbps);
        
        return readyToWatch;
    }
}
