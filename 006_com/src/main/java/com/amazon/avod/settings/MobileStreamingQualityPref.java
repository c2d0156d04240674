package com.amazon.avod.settings;

import android.content.Context;

import com.google.common.base.Preconditions;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Description of the preference that will be seen by the user in the setting page.
 */
public class MobileStreamingQualityPref implements SingleChoiceOption {
    /**
     * Text is held already resolved, so it does not follow later resource or locale changes.
     */
    private String mQualityName;
    private CharSequence mQualityDescription;
    private String mQualityRefMarker;
    private MobileStreamingQuality mConfigQuality;

    /**
     * Description of the preference that will be seen by the user in the setting page.
     */
    public MobileStreamingQualityPref(final String qualityName,
                                 final CharSequence qualityDescription,
                                 final String qualityRefMarker,
                                 final MobileStreamingQuality configQuality) {
        mQualityName = qualityName;
        mQualityDescription = qualityDescription;
        mQualityRefMarker = qualityRefMarker;
        mConfigQuality = configQuality;
    }

    @Override
    public String getName(final Context context) {
        return mQualityName;
    }

    @Nullable
    @Override
    public CharSequence getDescription(final Context context) {
        return mQualityDescription;
    }

    /**
     * The returned {@link String} is intended to uniquely identify a quality preference.
     *
     * @param context The {@link Context} whose resources will be used to compute the return value.
     *                Since the current version does not actually use the provided context this can be null.
     * @return A non-empty non-null {@link String}.
     */
    @Nonnull
    public String getRefMarker(final Context context) {
        // The context is not read. The marker is the string given at construction.
        return mQualityRefMarker;
    }

    /**
     * @return The {@link MobileStreamingQuality} value associated with this {@link MobileStreamingQualityPref}
     */
    public MobileStreamingQuality getConfigQuality() {
        return mConfigQuality;
    }

    /**
     * Creates a single mobile streaming quality option.
     *
     * @param qualityName The {@link String} classifying this quality preference.
     * @param qualityDescription The {@link CharSequence} describing this quality preference.
     * @param qualityRefMarker The {@link String} used to uniquely identify this preference.
     * @param configQuality The {@link MobileStreamingQuality} associated with this quality preference.
     * @return A singular {@link MobileStreamingQualityPref} wrapped in a {@link SingleChoiceOption}.
     */
    @Nonnull
    public static SingleChoiceOption build(@Nonnull final String qualityName,
                                           final CharSequence qualityDescription,
                                           @Nonnull final String qualityRefMarker,
                                           final MobileStreamingQuality configQuality) {
        // Returns the concrete pref typed as SingleChoiceOption so it can go straight into a
        // choice list. getPreferenceByQuality casts it back.
        return new MobileStreamingQualityPref(qualityName, qualityDescription, qualityRefMarker, configQuality);
    }
    /**
     * For a given mobileStreamingQuality, returns the matching MobileStreamingQualityPref in the provided list,
     * or null if there is none.
     */
    public static MobileStreamingQualityPref getPreferenceByQuality(final List<SingleChoiceOption> choiceList, final MobileStreamingQuality mobileStreamingQuality) {
        /*
         * Iterate through the list and return the entry
         * which corresponds to the mobileStreamingQuality configuration value.
         */
        for (SingleChoiceOption singleChoiceOption: choiceList) {
            // Throws IllegalArgumentException on the first element that is not a
            // MobileStreamingQualityPref. Elements after a match are never checked. A null list
            // throws NullPointerException.
            Preconditions.checkArgument(singleChoiceOption instanceof MobileStreamingQualityPref, "choiceList is not a List of MobileStreamingQualityPref");
            MobileStreamingQualityPref pref = (MobileStreamingQualityPref) singleChoiceOption;
            // Identity compare, and the first matching entry wins. A null quality matches only an
            // entry built with a null quality.
            if (mobileStreamingQuality == pref.getConfigQuality()) {
                return pref;
            }
        }
        // Reached for an empty list or when nothing matches.
        return null;
    }
}
