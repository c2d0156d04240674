package com.amazon.avod.cms;

import com.amazon.avod.core.constants.ContentType;
import com.google.common.collect.ImmutableMap;

import javax.annotation.Nonnull;

/**
 * Interface has the methods implemented to provide the paths to thumbnail images to be presented
 * in the CMS launcher for a content item and store icon.
 */
public interface CMSThumbnailSupplier {
    /**
     * Retrieves the icons associated with PV content item.
     *
     * <p> Output is a map of type and path for each the icon.
     *
     * @param id The CMS item identifier for which to retrieve an icon.
     * @param seasonId The season ID for this episode.
     * @param contentType A {@link ContentType} enum value describing the content type
     * @param imageTypeToPathMap The image type to path map based on imageType and path
     * @param isUpcomingContent True if the update is intentionally regarding upcoming title,
     *                         false otherwise.
     * @return Map of the location of icons for the CMS item.
     */
    ImmutableMap<Type, String> getThumbnailPaths(String id, String seasonId,
                                                 ContentType contentType,
                                                 @Nonnull ImmutableMap<LauncherItem.CMSImageType, String> imageTypeToPathMap,
                                                 @Deprecated boolean isUpcomingContent);

    /**
     * Retrieves the system defined icons displayed for CMS store item.
     * @return Map of the location of icons for the CMS store item.
     */
    ImmutableMap<Type, String> getCMSStoreThumbnailPaths();

    /**
     * Defines the types of thumbnails required for a CMS item.
     */
    public enum Type {
        /**
         * A larger artwork thumbnail, suitable for a large hero display.
         */
        LARGE,

        /**
         * A smaller artwork thumbnail, suitable for a thumbnail display.
         */
        SMALL,

        /**
         * Provides the last played frame path for a CMS enabled item.
         */
        LAST_PLAYED_FRAME,

        /**
         * Provides the set of artwork images to be displayed in the CMS item explore page.
         */
        @Deprecated
        EXPLORE
    }
}
