package com.amazon.avod.core.constants;

import com.amazon.avod.util.Constants;
import com.amazon.avod.util.EnumUtils;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * URL types, to indicate trailers or main content.
 */
public enum UrlType {
    /**
     * Indicates that the trailer content should be fetched.
     */
    TRAILER,
    /**
     * Indicates that the main content should be fetched.
     */
    CONTENT
    ;

    /**
     * Turns the supplied URL type into the corresponding legacy {@link Constants.URLType} value.
     */
    @Nonnull
    public static Constants.URLType toLegacyValue(@Nonnull final UrlType urlType) {
        Preconditions.checkNotNull(urlType);

        // The map has an entry for both constants, so a non-null input always gets a legacy value.
        return MODERN_TO_LEGACY.get(urlType);
    }

    /**
     * Turns the supplied legacy {@link Constants.URLType} into the corresponding modern {@link UrlType} value.
     */
    @Nonnull
    public static UrlType forLegacyValue(@Nonnull final Constants.URLType urlType) {
        Preconditions.checkNotNull(urlType);

        // Only TYPE_PREVIEW and TYPE_CONTENT convert. The two methods are inverses of each other
        // on just those two pairs.
        switch (urlType) {
            case TYPE_PREVIEW:
                return TRAILER;
            case TYPE_CONTENT:
                return CONTENT;
            default:
                // Any other legacy value throws IllegalArgumentException instead of returning
                // null, keeping the non-null return.
                throw new IllegalArgumentException(String.format("Cannot convert %s legacy URLType into an acceptable UrlType.", urlType));
        }
    }

    /**
     * A new constant needs an entry here and a matching case in forLegacyValue.
     */
    private static final Map<UrlType, Constants.URLType> MODERN_TO_LEGACY = EnumUtils.checkFullMapping(UrlType.class, ImmutableMap.of(
            TRAILER, Constants.URLType.TYPE_PREVIEW,
            CONTENT, Constants.URLType.TYPE_CONTENT
            ));

    public static boolean isContent(@Nonnull final UrlType type) {
        return CONTENT == type;
    }

    /**
     * @return true if the type is a trailer.
     */
    public static boolean isTrailer(@Nonnull final UrlType type) {
        return TRAILER == type;
    }
}
