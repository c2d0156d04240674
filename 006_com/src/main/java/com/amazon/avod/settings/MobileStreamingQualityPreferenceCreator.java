/*
 * Builds the three mobile streaming quality options (best, better, good, in that order) from
 * string resources on the first call and returns the same list on later calls.
 * MobileStreamingQualityPref.getPreferenceByQuality can then search this list by quality.
 */
package com.amazon.avod.settings;

import android.content.Context;

import com.amazon.avod.R;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * Builds and caches the list of mobile streaming quality options shown in the setting page.
 */
public class MobileStreamingQualityPreferenceCreator {
    /**
     * Shared by all callers for the life of the process; null means the options have not been
     * built yet.
     */
    private static List<SingleChoiceOption> mList = null;

    public static List<SingleChoiceOption> build(final Context context) {
        if (mList == null) {
            // Strings are resolved only through the first Context passed in, so later calls keep
            // those strings even with another context.
            mList = Lists.newArrayList(
                    MobileStreamingQualityPref.build(
                            context.getString(R.string.preference_mobile_quality_best),
                            context.getString(R.string.preference_mobile_quality_best_description),
                            context.getString(R.string.ref_mobile_streaming_quality_best_preference),
                            MobileStreamingQuality.BEST),
                    MobileStreamingQualityPref.build(
                            context.getString(R.string.preference_mobile_quality_better),
                            context.getString(R.string.preference_mobile_quality_better_description),
                            context.getString(R.string.ref_mobile_streaming_quality_better_preference),
                            MobileStreamingQuality.BETTER),
                    MobileStreamingQualityPref.build(
                            context.getString(R.string.preference_mobile_quality_good),
                            context.getString(R.string.preference_mobile_quality_good_description),
                            context.getString(R.string.ref_mobile_streaming_quality_good_preference),
                            MobileStreamingQuality.GOOD)
            );
        }
        // Returns the cached mutable list itself, so a change made by one caller is seen by every
        // later caller.
        return mList;
    }
}
