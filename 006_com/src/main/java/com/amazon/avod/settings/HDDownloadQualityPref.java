package com.amazon.avod.settings;

import android.content.Context;

import com.amazon.avod.R;

import javax.annotation.Nonnull;

/**
 * Enum encapsulating the possible options for the HD quality download preference.
 */
public enum HDDownloadQualityPref implements SingleChoiceOption {
    /**
     * Declaration order is the values() order that getPrefByConfig walks. Each DownloadQuality
     * appears once, so a lookup finds at most one constant.
     */
    BEST(R.string.preference_download_quality_best,
            R.string.preference_hd_download_quality_best_description,
            R.string.ref_hd_download_quality_best_preference,
            DownloadQuality.BEST),
    BETTER(R.string.preference_download_quality_better,
            R.string.preference_hd_download_quality_better_description,
            R.string.ref_hd_download_quality_better_preference,
            DownloadQuality.BETTER),
    GOOD(R.string.preference_download_quality_good,
            R.string.preference_hd_download_quality_good_description,
            R.string.ref_hd_download_quality_good_preference,
            DownloadQuality.GOOD),
    ALWAYS_ASK(R.string.preference_download_quality_always_ask,
            R.string.preference_hd_download_quality_always_ask_description,
            R.string.ref_hd_download_quality_ask_preference,
            DownloadQuality.ALWAYS_ASK);

    private int mQualityNameResId;
    private int mQualityDescriptionResId;
    private int mQualityRefMarker;
    private DownloadQuality mConfigQuality;

    private HDDownloadQualityPref(final int qualityNameResId, final int qualityDescriptionResId,
                           final int qualityRefMarker, final DownloadQuality configQuality) {
        mQualityNameResId = qualityNameResId;
        mQualityDescriptionResId = qualityDescriptionResId;
        mQualityRefMarker = qualityRefMarker;
        mConfigQuality = configQuality;
    }

    @Override
    public String getName(final Context context) {
        String qualityName = null;
        // A zero resource id means no string. The name is then null instead of getString throwing.
        // Every constant here passes a non-zero id.
        if (0 != mQualityNameResId) {
            qualityName = context.getString(mQualityNameResId);
        }

        return qualityName;
    }

    @Override
    public String getDescription(final Context context) {
        String qualityDescription = null;
        // Same rule as getName: a zero id yields a null description.
        if (0 != mQualityDescriptionResId) {
            qualityDescription = context.getString(mQualityDescriptionResId);
        }

        return qualityDescription;
    }

    /**
     * The returned {@link String} is intended to uniquely identify a quality preference.
     *
     * @param context The {@link Context} whose resources will be used to compute the return value.
     * @return A non-empty non-null {@link String}.
     */
    @Nonnull
    public String getRefMarker(final Context context) {
        // There is no zero-id guard here, so the ref marker id must be a valid string resource.
        return context.getString(mQualityRefMarker);
    }

    /**
     * @return The {@link DownloadQuality} value associated with this {@link HDDownloadQualityPref}
     */
    public DownloadQuality getConfigQuality() {
        return mConfigQuality;
    }

    /**
     * @param configQuality configuration value representing the quality
     * @return {@link HDDownloadQualityPref} object associated with the passed in configuration
     * value, {@code null} if no associated value
     */
    public static HDDownloadQualityPref getPrefByConfig(final DownloadQuality configQuality) {
        HDDownloadQualityPref qualityPref = null;
        // Enum values compare by identity. A null or unmatched configQuality falls through and
        // returns null.
        for (final HDDownloadQualityPref quality : HDDownloadQualityPref.values()) {
            if (configQuality == quality.getConfigQuality()) {
                qualityPref = quality;
                break;
            }
        }

        return qualityPref;
    }
}
