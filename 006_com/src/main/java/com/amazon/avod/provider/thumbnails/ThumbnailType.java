/*
 * Defines a fixed set of thumbnail variants as shared constants. Each one pairs a path name, a
 * format tag from the private Format table, a target width from the private DesiredWidth table and
 * a scaling flag. The constructors are private, so the public constants are the complete set, and
 * callers read them rather than create new ones. Each family (Apollo, Thor, Soho, Jem, Tate, Duke,
 * Otter2) has a large, a small and an explore variant, and these share the same three CMS format
 * tags, so only the path and width tell the families apart.
 */
package com.amazon.avod.provider.thumbnails;

/**
 * Describes a kind of thumbnail: a path, a uniqueFormat string naming the operation applied to
 * the source image, a desired width in pixels, and whether the image should be scaled.
 */
public class ThumbnailType {

    /**
     * A public copy of the same text as Format.PLACEHOLDER, which code outside this class cannot
     * reach because Format is private.
     */
    public static final String PLACEHOLDER_PREFIX = "hldr";
    /**
     * Basic is the only constant built with the four-argument constructor: empty path, empty
     * format, width 0 and shouldScale false. Every other constant goes through the three-argument
     * constructor and so has shouldScale true.
     */
    public static final ThumbnailType Basic = new ThumbnailType("", Format.BASIC, 0, false);
    public static final ThumbnailType NowPlaying = new ThumbnailType("nowplaying", Format.THUMBNAIL, DesiredWidth.NOW_PLAYING);
    public static final ThumbnailType LocalSearch = new ThumbnailType("search", Format.SEARCH, DesiredWidth.SEARCH);
    public static final ThumbnailType Favorite = new ThumbnailType("favorites", Format.FAVORITES, DesiredWidth.FAVORITES);

    /**
     * ApolloLarge and ThorLarge both carry the format cms_lrg, so a lookup keyed on uniqueFormat
     * alone cannot separate them; their path (apollo_large vs thor_lrg) and width (1000 vs 900)
     * differ.
     */
    public static final ThumbnailType ApolloLarge = new ThumbnailType("apollo_large", Format.CMS_LARGE, DesiredWidth.APOLLO_LARGE);
    public static final ThumbnailType ApolloSmall = new ThumbnailType("apollo_small", Format.CMS_SMALL, DesiredWidth.APOLLO_SMALL);
    public static final ThumbnailType ApolloExplore = new ThumbnailType("apollo_explore", Format.CMS_EXPLORE, DesiredWidth.APOLLO_EXPLORE);

    public static final ThumbnailType ThorLarge = new ThumbnailType("thor_lrg", Format.CMS_LARGE, DesiredWidth.THOR_LARGE);
    public static final ThumbnailType ThorSmall = new ThumbnailType("thor_sml", Format.CMS_SMALL, DesiredWidth.THOR_SMALL);
    public static final ThumbnailType ThorExplore = new ThumbnailType("thor_explr", Format.CMS_EXPLORE, DesiredWidth.THOR_EXPLORE);

    public static final ThumbnailType SohoLarge = new ThumbnailType("soho_lrg", Format.CMS_LARGE, DesiredWidth.SOHO_LARGE);
    public static final ThumbnailType SohoSmall = new ThumbnailType("soho_sml", Format.CMS_SMALL, DesiredWidth.SOHO_SMALL);
    public static final ThumbnailType SohoExplore = new ThumbnailType("soho_explr", Format.CMS_EXPLORE, DesiredWidth.SOHO_EXPLORE);

    public static final ThumbnailType JemLarge = new ThumbnailType("jem_large", Format.CMS_LARGE, DesiredWidth.JEM_LARGE);
    public static final ThumbnailType JemSmall = new ThumbnailType("jem_small", Format.CMS_SMALL, DesiredWidth.JEM_SMALL);
    public static final ThumbnailType JemExplore = new ThumbnailType("jem_explore", Format.CMS_EXPLORE, DesiredWidth.JEM_EXPLORE);

    public static final ThumbnailType TateLarge = new ThumbnailType("tate_lrg", Format.CMS_LARGE, DesiredWidth.TATE_LARGE);
    public static final ThumbnailType TateSmall = new ThumbnailType("tate_sml", Format.CMS_SMALL, DesiredWidth.TATE_SMALL);
    public static final ThumbnailType TateExplore = new ThumbnailType("tate_explr", Format.CMS_EXPLORE, DesiredWidth.TATE_EXPLORE);

    public static final ThumbnailType DukeLarge = new ThumbnailType("duke_lrg", Format.CMS_LARGE, DesiredWidth.DUKE_LARGE);
    public static final ThumbnailType DukeSmall = new ThumbnailType("duke_sml", Format.CMS_SMALL, DesiredWidth.DUKE_SMALL);
    public static final ThumbnailType DukeExplore = new ThumbnailType("duke_explr", Format.CMS_EXPLORE, DesiredWidth.DUKE_EXPLORE);

    public static final ThumbnailType Otter2Large = new ThumbnailType("o2_lrg", Format.CMS_LARGE, DesiredWidth.O2_LARGE);
    public static final ThumbnailType Otter2Small = new ThumbnailType("o2_sml", Format.CMS_SMALL, DesiredWidth.O2_SMALL);
    public static final ThumbnailType Otter2Explore = new ThumbnailType("o2_explr", Format.CMS_EXPLORE, DesiredWidth.O2_EXPLORE);

    /**
     * All four fields are final and public, so each constant's values are fixed once class
     * initialization has built it.
     */
    public final String path;
    public final String uniqueFormat;
    public final int desiredWidth;
    public final boolean shouldScale;

    private ThumbnailType(final String path, final String uniqueFormat,
                          final int desiredWidth, final boolean shouldScale) {
        this.path = path;
        this.uniqueFormat = uniqueFormat;
        this.desiredWidth = desiredWidth;
        this.shouldScale = shouldScale;
    }

    /**
     * Shorthand constructor for scaled types; it delegates with shouldScale set to true.
     */
    private ThumbnailType(final String path, final String uniqueFormat, final int desiredWidth) {
        this(path, uniqueFormat, desiredWidth, true);
    }

    /**
     * Holds the format tags. ThumbnailType's static constants read these fields during class
     * initialization, which initializes Format first.
     */
    private static final class Format {

        /**
         * Pass-through format with no additional content appended.
         */
        public static String BASIC = "";
        public static String THUMBNAIL = "thmb";
        public static String PLACEHOLDER = "hldr";
        public static String FAVORITES = "fav";
        public static String SEARCH = "srch";
        public static String CMS_LARGE = "cms_lrg";
        public static String CMS_SMALL = "cms_sml";
        public static String CMS_EXPLORE = "cms_exp";
    }

    /**
     * Desired widths in pixels for each thumbnail type.
     */
    private static final class DesiredWidth {

        /**
         * These are compile-time int constants, so their values are copied straight into
         * ThumbnailType's initializers. Widths are not unique across families: SOHO_EXPLORE and
         * DUKE_EXPLORE are both 170.
         */
        public static final int NOW_PLAYING = 400;
        public static final int SEARCH = 80;
        public static final int FAVORITES = 200;

        public static final int APOLLO_LARGE = 1000;
        public static final int APOLLO_SMALL = 470;
        public static final int APOLLO_EXPLORE = 342;

        public static final int THOR_LARGE = 900;
        public static final int THOR_SMALL = 350;
        public static final int THOR_EXPLORE = 255;

        public static final int SOHO_LARGE = 600;
        public static final int SOHO_SMALL = 233;
        public static final int SOHO_EXPLORE = 170;

        public static final int JEM_LARGE = 850;
        public static final int JEM_SMALL = 378;
        public static final int JEM_EXPLORE = 284;

        public static final int TATE_LARGE = 500;
        public static final int TATE_SMALL = 250;
        public static final int TATE_EXPLORE = 210;

        public static final int DUKE_LARGE = 530;
        public static final int DUKE_SMALL = 120;
        public static final int DUKE_EXPLORE = 170;

        public static final int O2_LARGE = 430;
        public static final int O2_SMALL = 160;
        public static final int O2_EXPLORE = 159;

    }
}
