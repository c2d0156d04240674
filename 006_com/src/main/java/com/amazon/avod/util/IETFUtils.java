package com.amazon.avod.util;

import com.google.common.base.CharMatcher;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Provides functionality for converting between {@link Locale} and IETF language tags.
 *
 * Which language tag format does AVOD support?
 *
 * Default language tag = Language + Country
 * Extension language tag = Language + Country + Variant
 *
 * Default language tag example = en-US
 * Extension language tag example = th-TH-TH
 */
public class IETFUtils {

    /**
     * @return A string representing an IETF language tag such as "en-US", or an empty
     * string if the locale is null or has no language.
     */
    @Nonnull
    public static String toIETFLanguageTag(@Nullable final Locale locale) {
        final StringBuilder languageTag = new StringBuilder();
        if (locale != null) {
            if (!Strings.isNullOrEmpty(locale.getLanguage())) {
                // A locale without a language yields "" even if a country is set. Locale("en",
                // "US") gives "en-US".
                languageTag.append(locale.getLanguage());
                if (!Strings.isNullOrEmpty(locale.getCountry())) {
                    languageTag.append("-").append(locale.getCountry());
                }
                if (!Strings.isNullOrEmpty(locale.getVariant())) {
                    languageTag.append("-").append(locale.getVariant());
                }
            }
        }
        return languageTag.toString();
    }

    /**
     * Method returns a {@link Locale} object based on the requested {@code languageTag}
     *
     * @param languageTag The language tag of the requested {@link Locale}. If you pass an empty
     *                    language tag or a language tag with an invalid language,
     *                    IllegalArgumentException will be thrown.
     * @return {@link Locale} object for a valid input {@code languageTag}
     */
    @Nonnull
    public static Locale getLocaleFromLanguageTag(@Nonnull final String languageTag) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(languageTag),
                "languageTag cannot be null or empty");
        // The tag is parsed in lower case, so "en-US" builds Locale("en", "us"). Locale
        // upper-cases the country itself.
        final Locale locale = LanguageTagParser.parseLocaleFromLanguageTag(languageTag);
        final boolean validLanguage = isLanguageTagValid(locale, languageTag);
        Preconditions.checkArgument(validLanguage, "Requested languageTag %s is not valid", languageTag);
        return locale;
    }

    /**
     * Method determines if an input {@code languageTag} is valid or not. For example,
     * we expect the lower-case format of {language}-{country} to be valid. However,
     * if {language} contains a value that is invalid, such as "ab-US", then we expect
     * the method to return false.
     *
     * @param languageTag string to validate
     * @return true if {@code languageTag} can be recognized by Locale
     */
    public static boolean isLanguageTagValid(@Nonnull final String languageTag) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(languageTag),
                "languageTag cannot be null or empty");
        final Locale locale = LanguageTagParser.parseLocaleFromLanguageTag(languageTag);
        return isLanguageTagValid(locale, languageTag);
    }

    // A language is unknown to Locale when its display language is just the raw language code
    private static boolean isLanguageTagValid(@Nonnull final Locale locale, @Nonnull final String languageTag) {
        final String language = LanguageTagParser.parseLanguageFromLanguageTag(languageTag);
        // Locale returns the raw code as the display language when it has no name for it. That is
        // why "xx-US" is rejected. The display name uses the default locale.
        return !locale.getDisplayLanguage().toLowerCase().equals(language.toLowerCase());
    }

    /**
     * NOTE: For clickstream reporting, only the default language tags
     * can be converted.
     *
     * @param languageTag The language tag to convert.
     * @return language tag in the format (language)(country)
     */
    @Nonnull
    public static String convertToClickstreamLanguageTag(@Nonnull final String languageTag) {
        final Locale locale = getLocaleFromLanguageTag(languageTag);
        // The variant is dropped, so "en-US" becomes "enus".
        return (locale.getLanguage() + locale.getCountry()).toLowerCase();
    }

    /**
     * Responsible for taking a string language tag and parsing out the locale, language, country
     * and variant. This class should be used in conjunction with the public {@code Locale}
     * APIs of {@code getDisplayName}, {@code getLanguage}, {@code getCountry}, etc.
     */
    private static class LanguageTagParser {

        /**
         * Parses the input string into a locale even if a country or variant
         * component is missing.
         *
         * NOTE: Language tags in AVOD only use {Language}, {Country}, {Variant}
         * fields.
         *
         * @return Locale object
         */
        static Locale parseLocaleFromLanguageTag(@Nonnull final String languageTag) {

            // the locale is built from the lower-case form of the languageTag
            final String lowercaseLanguageTag = languageTag.toLowerCase();

            // The tag is never empty here because callers check it first. So there is always at
            // least one component.
            final List<String> languageTagComponents = splitLanguageTag(lowercaseLanguageTag);
            final String language = languageTagComponents.get(0);

            final Locale locale;
            if (languageTagComponents.size() == 1) {
                locale = new Locale(language);
            } else {
                final String country = languageTagComponents.get(1);
                if (languageTagComponents.size() == 2) {
                    locale = new Locale(language, country);
                } else {
                    final String variant = languageTagComponents.get(2);
                    locale = new Locale(language, country, variant);
                }
            }
            return locale;
        }

        /**
         * Returns the language component of the language tag.
         *
         * @param languageTag input language tag
         * @return the first component of the split language tag
         */
        static String parseLanguageFromLanguageTag(@Nonnull final String languageTag) {
            final List<String> splitList = splitLanguageTag(languageTag);
            return splitList.get(0);
        }

        /**
         * Splits the language tag by underscores or dashes into at most three
         * {Language, Country, Variant} items.
         */
        private static List<String> splitLanguageTag(final String languageTag) {
            // Both "_" and "-" separate components, so "en_US" parses like "en-US". Because of the
            // limit of 3, "a-b-c-d" keeps "c-d" as the variant.
            return Splitter.on(CharMatcher.anyOf("_-"))
                    .limit(3)
                    .splitToList(languageTag);
        }
    }
}
