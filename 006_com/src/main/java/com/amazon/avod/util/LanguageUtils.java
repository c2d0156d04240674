package com.amazon.avod.util;

import com.google.common.base.Strings;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Helpers for language codes.
 */
public final class LanguageUtils {
    private LanguageUtils() {
    }

    /**
     * @param languageCode a language code or tag, for example "en-US", "de_DE" or "fr"
     * @return the language's name in the device's language, for example "English"; the code
     *         itself if no name is known; "" for a null or empty code
     */
    @Nonnull
    public static String getDisplayNameFromLanguageCode(@Nullable final String languageCode) {
        if (Strings.isNullOrEmpty(languageCode)) {
            return "";
        }
        final Locale locale = Locale.forLanguageTag(languageCode.replace('_', '-'));
        final String name = locale.getDisplayLanguage();
        return Strings.isNullOrEmpty(name) ? languageCode : name;
    }
}
