package com.amazon.avod.media.ads.internal.state;

import com.amazon.avod.media.playback.state.trigger.PlayerTriggerType;

/**
 * The triggers of ad-enabled playback, besides the
 * {@link com.amazon.avod.media.playback.state.trigger.StandardPlayerTriggerType}s.
 */
public enum AdEnabledPlayerTriggerType implements PlayerTriggerType {
    /** The ad plan was retrieved ({@link AdPlanTrigger}). */
    AD_PLAN_READY,
    /** The ad plan could not be retrieved; playback goes on without ads ({@link AdPlanTrigger}). */
    AD_PLAN_ERROR,
    /** An ad break starts ({@link AdBreakTrigger}). */
    BEGIN_AD_BREAK,
    /** The next clip of the current ad break is to play. */
    PLAY_AD,
    /** An ad clip is to be prepared ({@link PrepareClipTrigger}). */
    PREPARE_AD,
    /** The current ad break has no clip left to play. */
    NO_MORE_ADS,
    /** The viewer skips the rest of the current ad break. */
    SKIP_CURRENT_AD_BREAK,
    /** An ad clip failed ({@link ClipErrorTrigger}). */
    AD_CLIP_ERROR,
    /** The primary content plays on, watched for the start of the next ad break ({@link MonitorTrigger}). */
    MONITOR_PRIMARY_CONTENT
}
