package com.amazon.avod.media.ads;

import com.amazon.avod.ads.api.AdBreakErrorCode;
import com.amazon.avod.media.TimeSpan;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A single component of an {@link AdPlan}. An ad break corresponds to an
 * slot in which a 0-n number of {@link AdClip}s may be presented.
 */
public interface AdBreak {
    /**
     * True if an {@link AdClip} from this ad slot has been played at least once.
     */
    boolean isPlayed();

    /**
     * Pre-load this ad break. This is ad-type specific but may mean to download or buffer ads.
     */
    void preload(@Nonnull TimeSpan maxPreloadSize, boolean useBandwidthEstimation);

    /**
     * Notify clips associated with this {@link AdBreak} that they can free up any preloaded
     * content they may hold as this {@link AdBreak} has come to an end.
     */
    void sendAdBreakEnd();

    /**
     * Notify clips associated with this {@link AdBreak} that they need to start preloaded
     * content imminently.
     */
    void sendAdBreakStart();

    /**
     * Send an error associated with this {@link AdBreak}. This may be used to indicate that the
     * {@link AdBreak} itself has an error or as a way to allow an {@link AdClip} to indicate
     * that it wants to mute the entire {@link AdBreak}.
     */
    void sendError(@Nonnull AdBreakErrorCode error, @Nonnull String errorMessage);

    /**
     * The type of break this is (preroll/postroll/midroll).
     */
    @Nonnull
    AdPositionType getAdPositionType();

    /**
     * The duration of this {@link AdBreak}.
     */
    @Nonnull
    TimeSpan getDuration();

    /**
     * The start time of this {@link AdBreak}.
     */
    @Nonnull
    TimeSpan getStartTime();

    /**
     * The list of clips associated with this ad break.
     */
    @Nonnull
    List<AdClip> getClips();

    /**
     * Find the next unplayed clip based on what the ad decisioning process has decided
     * should be played.
     */
    @Nullable
    AdClip findNextUnplayedClip();

    /**
     * Return the unique id associated with this {@link AdBreak}. May be specific to the
     * ad type.
     */
    @Nullable
    String getId();
}
