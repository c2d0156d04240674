package com.amazon.avod.media.ads;

import com.amazon.avod.ads.api.AdInfoErrorCode;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.playback.VideoPlayer;
import com.amazon.avod.media.playback.monitoring.TimelineMonitor;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An individual ad that has been selected as possible candidate to be presented.
 */
public interface AdClip {
    /**
     * The duration of this ad.
     */
    @Nonnull
    TimeSpan getDuration();

    /**
     * Returns a {@link VideoPlayer} which will play the given {@link AdClip}. May return null to
     * indicate that no player is configured by default which plays the
     * given {@link AdClip}. Ad types which do not require a player should always return null.
     */
    @Nullable
    VideoPlayer getPlayer();

    /**
     * Returns true if the ad has been marked as "played". This means that it has been
     * played to completion by some {@link VideoPlayer}.
     */
    boolean isPlayed();

    /**
     * Returns true if the ad has been prepared already. That is, if all necessary configuration
     * needed to be able to preload and then subsequently play an ad has been set.
     */
    boolean isPrepared();

    /**
     * Used to indicate if the overall preloading of the clip to local storage is complete.
     */
    boolean isPreloaded();

    /**
     * Indicates the point to where the ad should be preloaded.
     */
    void preload(@Nonnull TimeSpan maxReloadPoint, boolean isDistraction);

    /**
     * Clear content that has been preloaded.
     */
    void clearPreloadedContent();

    /**
     * Schedule any events on the passed in {@link TimelineMonitor} associated with
     * preloading / clearing of preloaded content.
     */
    void scheduleTimelineEvents(@Nonnull TimelineMonitor timelineMonitor);

    /**
     * Indicates that the ad has started playing.
     */
    void sendStartEvent();

    /**
     * Indicates that the ad has finished being viewed.
     */
    void sendCompleteEvent();

    /**
     * Indicates that the ad has been paused.
     */
    void sendPauseEvent();

    /**
     * Indicates that the ad has been muted.
     */
    void sendMuteEvent();

    /**
     * Indicates that the invocation to mute the ad is reversed.
     */
    void sendUnmuteEvent();

    /**
     * Indicates that the ad has been resumed.
     */
    void sendResumeEvent();

    /**
     * Indicates that the ad has been closed (possibly before finishing).
     */
    void sendCloseEvent();

    /**
     * Indicates that the ad is in an error state and will not continue to be viewed.
     */
    void sendError(@Nonnull AdInfoErrorCode errorCode);

    /**
     * Notifies the {@link AdClip} that the info URL is being accessed in the event that there
     * is such a URL associated with the Clip.
     */
    void sendInfoUrlClickedEvent();

    /**
     * Returns true if the ad is from a trusted source that should be allowed to show click
     * through URLs.
     */
    boolean infoUrlIsSafe();

    /**
     * Returns the base Info URL to be used for this ad. May return null if no URL is to be used.
     */
    @Nullable
    String getInfoUrl();
}
