package com.amazon.avod.media.ads.internal;

import com.amazon.avod.media.ads.AdPlan;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.VideoPresentation;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Builds the {@link AdPlan} of a title.
 */
public interface AdPlanFactory {
    /**
     * Requests and builds the ad plan of the primary content. Blocks while the ad server is asked,
     * so it must not be called on the UI thread.
     *
     * @param primaryContent The prepared primary content.
     * @param directedId The customer the ads are for, if known.
     * @param adType The kind of ads (an {@link com.amazon.avod.media.ads.AdTypeConfig} type).
     * @return The plan; never null.
     * @throws MediaException if the plan could not be retrieved.
     */
    @Nonnull
    AdPlan newAdPlan(@Nonnull VideoPresentation primaryContent, @Nullable String directedId, @Nonnull String adType)
            throws MediaException;
}
