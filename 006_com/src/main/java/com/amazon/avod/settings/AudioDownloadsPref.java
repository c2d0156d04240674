package com.amazon.avod.settings;

import android.content.Context;

import com.amazon.avod.R;
import com.amazon.avod.identity.Marketplace;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Enum encapsulating the possible options for the downloads audio language preference.
 */
public enum AudioDownloadsPref implements SingleChoiceOption {
    US(Marketplace.US.getDefaultLocale(), R.string.ref_audio_language_us_preference),
    UK(Marketplace.UK.getDefaultLocale(), R.string.ref_audio_language_uk_preference),
    JP(Marketplace.JP.getDefaultLocale(), R.string.ref_audio_language_japanese_preference),
    DE(Marketplace.DE.getDefaultLocale(), R.string.ref_audio_language_german_preference);

    private Locale mLanguageLocale;
    private int mLanguageRefMarker;

    private AudioDownloadsPref(final Locale languageLocale, final int languageRefMarker) {
        mLanguageLocale = languageLocale;
        mLanguageRefMarker = languageRefMarker;
    }

    @Override
    public String getName(final Context context) {
        // The display name comes from the locale itself, in the default display locale. The
        // context is not read.
        return mLanguageLocale.getDisplayName();
    }

    @Nullable
    @Override
    public String getDescription(final Context context) {
        // Language options never carry a description.
        return null;
    }

    /**
     * The returned {@link String} is intended to uniquely identify a language preference.
     *
     * @param context The {@link Context} whose resources will be used to compute the return value.
     * @return A non-empty non-null {@link String}.
     */
    @Nonnull
    public String getRefMarker(final Context context) {
        return context.getString(mLanguageRefMarker);
    }

    /**
     * @return The String format of the download language {@link Locale}. For example, "en-US".
     */
    public String getLanguageCode() {
        // Locale.toString joins language and country with '_', so "en_US" becomes "en-US".
        // getPrefByConfig compares against this form.
        return mLanguageLocale
            .toString()
            .replace('_', '-');
    }

    /**
     * @param languageCode user's current preferred language code
     * @return {@link AudioDownloadsPref} object associated with the passed in configuration
     * value, {@code null} if no associated value
     */
    @Nullable
    public static AudioDownloadsPref getPrefByConfig(@Nullable final String languageCode) {
        // Matching is exact and case-sensitive on the hyphenated code, so "en_US" or "en-us"
        // returns null, as does a null code. If two constants share a locale, the first declared
        // wins.
        if (null != languageCode) {
            for (final AudioDownloadsPref languagePref : AudioDownloadsPref.values()) {
                if (languagePref.getLanguageCode().equals(languageCode)) {
                    return languagePref;
                }
            }
        }
        return null;

    }
}
