/*
 * Describes the mobile streaming quality choices shown on a settings page. A static map links each
 * of four qualities to the string resource of its display name. The list factory builds one
 * preference per quality in the order BEST, BETTER, GOOD, OFF, taking the name from that map and a
 * description and a reference marker from resources. getQualityName uses the same map, so the name
 * shown for a saved quality matches its entry in the list.
 */
package com.amazon.avod.playbackclient.settings.page;

import android.content.Context;

import com.amazon.avod.playbackclient.R;
import com.amazon.avod.settings.MobileStreamingQuality;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Wraps {@link MobileStreamingQuality}
 */
class MobileQualityPreference {
    /**
     * Built once when the class loads and cannot be changed afterwards.
     */
    private static final ImmutableMap<MobileStreamingQuality, Integer> sQualityNameMap = createQualityMap();
    @Nonnull
    private final String mName;
    @Nonnull
    private final String mDescription;
    @Nonnull
    private final String mRefMarker;
    @Nonnull
    private final MobileStreamingQuality mConfigQuality;

    /**
     * Private so that only the list factory inside this class creates instances. Each argument is
     * checked, and a null one throws NullPointerException.
     */
    private MobileQualityPreference(@Nonnull final String qualityName,
                                    @Nonnull final String qualityDescription,
                                    @Nonnull final String qualityRefMarker,
                                    @Nonnull final MobileStreamingQuality configQuality) {
        mName = Preconditions.checkNotNull(qualityName);
        mDescription = Preconditions.checkNotNull(qualityDescription);
        mRefMarker = Preconditions.checkNotNull(qualityRefMarker);
        mConfigQuality = Preconditions.checkNotNull(configQuality);
    }

    @Nonnull
    String getName() {
        return mName;
    }

    @Nonnull
    String getDescription() {
        return mDescription;
    }

    @Nonnull
    String getRefMarker() {
        return mRefMarker;
    }

    @Nonnull
    MobileStreamingQuality getConfigQuality() {
        return mConfigQuality;
    }

    /**
     * Looks up the resource id in the map and resolves it with the context, so the text follows
     * the context's current configuration. A quality absent from the map gives null, which fails
     * with NullPointerException when it is unboxed for getString.
     */
    static String getQualityName(final Context context, final MobileStreamingQuality quality) {
        return context.getString(sQualityNameMap.get(quality));
    }

    private static ImmutableMap<MobileStreamingQuality, Integer> createQualityMap() {
        return ImmutableMap.<MobileStreamingQuality, Integer>builder()
                .put(MobileStreamingQuality.BEST, R.string.preference_mobile_quality_best)
                .put(MobileStreamingQuality.BETTER, R.string.preference_mobile_quality_better)
                .put(MobileStreamingQuality.GOOD, R.string.preference_mobile_quality_good)
                .put(MobileStreamingQuality.OFF, R.string.preference_mobile_quality_off)
                .build();
    }

    static class MobileQualityPreferenceListFactory {
        /**
         * Returns a new ArrayList on each call, so callers can change it freely. The resource
         * strings are read with the given context at the moment of the call.
         */
        public static List<MobileQualityPreference> build(final Context context) {
            return Lists.newArrayList(
                    new MobileQualityPreference(context.getString(sQualityNameMap.get(MobileStreamingQuality.BEST)),
                            context.getString(R.string.preference_mobile_quality_best_description),
                            context.getString(R.string.ref_mobile_streaming_quality_best_preference),
                            MobileStreamingQuality.BEST),
                    new MobileQualityPreference(context.getString(sQualityNameMap.get(MobileStreamingQuality.BETTER)),
                            context.getString(R.string.preference_mobile_quality_better_description),
                            context.getString(R.string.ref_mobile_streaming_quality_better_preference),
                            MobileStreamingQuality.BETTER),
                    new MobileQualityPreference(context.getString(sQualityNameMap.get(MobileStreamingQuality.GOOD)),
                            context.getString(R.string.preference_mobile_quality_good_description),
                            context.getString(R.string.ref_mobile_streaming_quality_good_preference),
                            MobileStreamingQuality.GOOD),
                    new MobileQualityPreference(context.getString(sQualityNameMap.get(MobileStreamingQuality.OFF)),
                            context.getString(R.string.preference_mobile_quality_off_description),
                            context.getString(R.string.ref_mobile_streaming_quality_off_preference),
                            MobileStreamingQuality.OFF));
        }
    }
}
