package com.amazon.avod.provider.thumbnails;

import com.google.common.base.Strings;

import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Gives titles without an image a placeholder image URL. The URLs start with
 * {@link #PLACEHOLDER_PREFIX}, which tells the image loaders to draw a placeholder instead of
 * downloading; each one is unique and an image URL (a file name with an extension), so every title
 * gets its own image file.
 */
public final class PlaceHolderUrlGenerator {

    public static final String PLACEHOLDER_PREFIX = "avod-placeholder://";

    private PlaceHolderUrlGenerator() {
    }

    /**
     * @param imageUrl an image URL; may be null or empty.
     * @return the URL itself if it is not empty, else a new placeholder URL.
     */
    @Nonnull
    public static String populateAnEmptyImageUrl(@Nullable final String imageUrl) {
        return Strings.isNullOrEmpty(imageUrl) ? PLACEHOLDER_PREFIX + UUID.randomUUID() + ".jpg" : imageUrl;
    }
}
