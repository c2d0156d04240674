package com.amazon.avod.imdb;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Utility class for parsing IMDb nodes
 */
public class IMDbParseUtilities {

    /**
     * Matches a run of newlines between two non-newline characters, so "a\nb" and "a\n\n\nb" both
     * become "a\n\nb".
     */
    private static final String INNER_NEW_LINE_REPLACER_EXPRESSION = "([^\n])\n+([^\n])";

    /**
     * The whole path must match, including the trailing slash: "/name/nm123/" yields "nm123".
     */
    private static Pattern NCONST_PATTERN = Pattern.compile("^/name/(nm[^/]+)/$");
    private static Pattern CHCONST_PATTERN = Pattern.compile("^/character/(ch[^/]+)/$");
    /**
     * Takes the last path segment, with an optional trailing slash: "/title/tt1/name/nm2/" yields
     * "nm2".
     */
    private static Pattern LAST_CONST_PATTERN = Pattern.compile("^.*/([^/]+)/?$");

    /**
     * Parse an IMDb text node to return the pretty formatted bio that
     * includes replacement of inner new lines with double break
     * @param rawBiography -- input bio
     * @return -- formatted bio
     */
    public static String getPrettyBio(final String rawBiography) {
        if (!Strings.isNullOrEmpty(rawBiography)) {
            // trim() also drops leading and trailing newlines. Null or empty input is returned
            // unchanged.
            return rawBiography.replaceAll(INNER_NEW_LINE_REPLACER_EXPRESSION, "$1\n\n$2").trim();
        }

        return rawBiography;
    }

    /**
     * Parses out the name constant from an IMDb name ID.
     */
    public static @Nullable String getNameConstantFromId(final @Nonnull String id) {
        return extractFirstMatch(NCONST_PATTERN, id);
    }

    /**
     * Parses out the character constant from an IMDb character ID.
     */
    public static @Nullable String getCharacterConstantFromId(final @Nonnull String id) {
        return extractFirstMatch(CHCONST_PATTERN, id);
    }

    /**
     * Parses out the last portion of a composite IMDb ID.
     */
    public static @Nullable String getLastConstFromCompositeId(final @Nonnull String id) {
        return extractFirstMatch(LAST_CONST_PATTERN, id);
    }

    private static @Nullable String extractFirstMatch(final @Nonnull Pattern pattern, final @Nonnull String input) {
        // A null input throws NullPointerException, and an input that does not match returns null.
        final Matcher matcher = pattern.matcher(Preconditions.checkNotNull(input));

        return matcher.matches() && matcher.groupCount() > 0 ? matcher.group(1) : null;
    }
}
