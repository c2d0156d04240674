package com.amazon.avod.media.ads.internal.state;

import com.amazon.avod.media.playback.state.PlayerStateType;

/**
 * The states of ad-enabled playback that no
 * {@link com.amazon.avod.media.playback.state.StandardPlayerStateType} describes.
 */
public enum AdEnabledPlayerStateType implements PlayerStateType {
    /** Playback is set up and running (the parent of every state but shutdown). */
    ACTIVE,
    /** The ad plan is being retrieved. */
    WAITING_FOR_AD_PLAN,
    /** The ad plan was retrieved (or failed to be). */
    AD_PLAN_READY,
    /** Playback starts: a pre-roll break may play first. */
    CHECKING_PREROLL,
    /** The primary content plays, watched for ad breaks. */
    MONITORING_PRIMARY,
    /** The primary content completed: a post-roll break may play. */
    POST_PRIMARY_CONTENT,
    /** An ad break is in progress. */
    AD_BREAK,
    /** An ad break failed and is being ended. */
    AD_BREAK_ERROR,
    /** An ad clip of the break is being set up. */
    AD_CLIP,
    /** An ad clip failed. */
    AD_CLIP_ERROR,
    /** An ad clip is being prepared. */
    PREPARING_AD,
    /** An ad clip plays. */
    PLAYING_AD,
    /** A fade between the primary content and an ad clip. */
    TRANSITIONING
}
