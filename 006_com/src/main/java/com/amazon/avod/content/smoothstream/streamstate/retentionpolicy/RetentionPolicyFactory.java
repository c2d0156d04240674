package com.amazon.avod.content.smoothstream.streamstate.retentionpolicy;

import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.media.TimeSpan;

/**
 * This factory creates the appropriate RetentionPolicy for a given ContentSessionContext.  It is defined by the content
 * session type of the given ContentSessionContext.  
 */
public class RetentionPolicyFactory {

    private final SmoothStreamingPlaybackConfig mPlaybackConfig;
    
    public RetentionPolicyFactory(final SmoothStreamingPlaybackConfig playbackConfig) {
        mPlaybackConfig = playbackConfig;
    }
    
    /**
     * For the given ContentSessionContext, the factory method will create the corresponding RetentionPolicy.
     */
    public RetentionPolicy newRetentionPolicy(final ContentSessionContext context) {
        final RetentionPolicy policy;
        
        // Download and progressive sessions retain everything. Content cache retains from the
        // current play position to the spec end. Streaming uses past and future buffer sizes from
        // config, in seconds.
        switch (context.getSessionType()) {
            case DOWNLOAD:
            case PROGRESSIVE_PLAYBACK:
                policy = new InfiniteCachePolicy();
                break;
            case CONTENT_CACHE:
                // The play position is read once here, so the window start stays fixed even if
                // playback later moves.
                policy = new FixedWindowPolicy(context.getSpecification(), context.getState().getPlayPosition());
                break;
            case STREAMING:
                policy = new SlidingWindowPolicy(TimeSpan.fromSeconds(mPlaybackConfig.getStreamingPastBufferSizeSeconds()),
                                                 TimeSpan.fromSeconds(mPlaybackConfig.getStreamingFutureBufferSizeSeconds()));
                break;
            default:
                // A session type with no case here fails when the policy is created.
                throw new IllegalStateException("Unrecognized ContentSessionType!");
        }
        
        return policy;
    } 
}
