package com.amazon.avod.media.ads.internal;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.ads.AdBreak;
import com.amazon.avod.media.ads.AdPlan;
import com.amazon.avod.media.ads.AdPositionType;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Chooses which ad break the primary content must play, by the rules of ad-supported playback:
 * <ul>
 * <li>an unplayed pre-roll break plays before the primary content starts;</li>
 * <li>an unplayed mid-roll break plays when playback reaches its start time;</li>
 * <li>seeking forward past unplayed mid-roll breaks plays the last of them (the one nearest the
 * seek target) before playback continues at the target; seeking backward plays none;</li>
 * <li>an unplayed post-roll break plays when the primary content completes.</li>
 * </ul>
 * A played break never plays again.
 */
public class AdBreakSelector {
    /**
     * @return The unplayed pre-roll break of the plan, or null.
     */
    @Nullable
    public AdBreak selectPrerollBreak(@Nullable final AdPlan plan) {
        return firstUnplayed(plan, AdPositionType.PRE_ROLL);
    }

    /**
     * @return The unplayed post-roll break of the plan, or null.
     */
    @Nullable
    public AdBreak selectPostrollBreak(@Nullable final AdPlan plan) {
        return firstUnplayed(plan, AdPositionType.POST_ROLL);
    }

    /**
     * @param from The position the seek started at.
     * @param to The seek target.
     * @return The break to play before playback continues at the target: the last unplayed
     *         mid-roll break that starts after the start position and at or before the target;
     *         null for a backward seek or if there is none.
     */
    @Nullable
    public AdBreak selectBreakForSeek(@Nullable final AdPlan plan, @Nonnull final TimeSpan from, @Nonnull final TimeSpan to) {
        Preconditions.checkNotNull(from, "from");
        Preconditions.checkNotNull(to, "to");
        AdBreak selected = null;
        if (plan != null && to.greaterThan(from)) {
            for (final AdBreak adBreak : plan.getBreaks()) {
                if (adBreak.getAdPositionType() == AdPositionType.MID_ROLL && !adBreak.isPlayed()
                        && adBreak.getStartTime().greaterThan(from) && adBreak.getStartTime().lessThanEquals(to)) {
                    // The breaks are in playback order, so the last match is the nearest one.
                    selected = adBreak;
                }
            }
        }
        return selected;
    }

    /**
     * @return The unplayed mid-roll breaks that start at or after the position, in playback order.
     */
    @Nonnull
    public List<AdBreak> selectUpcomingBreaks(@Nullable final AdPlan plan, @Nonnull final TimeSpan position) {
        Preconditions.checkNotNull(position, "position");
        final ImmutableList.Builder<AdBreak> upcoming = ImmutableList.builder();
        if (plan != null) {
            for (final AdBreak adBreak : plan.getBreaks()) {
                if (adBreak.getAdPositionType() == AdPositionType.MID_ROLL && !adBreak.isPlayed()
                        && adBreak.getStartTime().greaterThanEquals(position)) {
                    upcoming.add(adBreak);
                }
            }
        }
        return upcoming.build();
    }

    @Nullable
    private static AdBreak firstUnplayed(@Nullable final AdPlan plan, @Nonnull final AdPositionType type) {
        if (plan != null) {
            for (final AdBreak adBreak : plan.getBreaks()) {
                if (adBreak.getAdPositionType() == type && !adBreak.isPlayed()) {
                    return adBreak;
                }
            }
        }
        return null;
    }
}
