/*
 * Reads a hero carousel home section. Each tile in the section's categories array is routed by its
 * type attribute to a tile reader, and tiles that a reader rejects are dropped with a warning.
 * Type strings map to a SectionType in mSectionTypeStrings, and each SectionType maps to a reader
 * in mSectionTypeParsers. Both maps are filled in the constructor, so supporting a new tile type
 * needs an entry in each. The nested AsinBasedHeroTileReader is the only reader that builds tiles:
 * it checks the tile's uri against a fixed list, then fills in text, image, ASIN and up to three
 * link actions.
 */
package com.amazon.avod.util.config.categories.jsonreader;

import com.amazon.avod.util.DLog;
import com.amazon.avod.util.config.categories.AsinBasedHeroSection;
import com.amazon.avod.util.config.categories.HomeHeroCarouselSection;
import com.amazon.avod.util.config.categories.HomeHeroCarouselSection.HomeHeroSection;
import com.amazon.avod.util.config.categories.HomeScreenSection;
import com.amazon.avod.util.config.categories.HomeScreenSection.SectionType;
import com.amazon.avod.util.config.categories.LinkAction;
import com.amazon.avod.util.json.JsonObjectParser;
import com.google.common.base.Optional;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This parser will read a carousel of tiles to feature on the Home page from the json config.
 * i.e. it will be responsible for building the {@link HomeHeroCarouselSection}
 *
 * Each carousel tile is of a certain type, e.g. an ASIN based tile or a tile of an unknown type.
 *
 * The mSectionTypeParsers will control how much/which part of the heroTile json will be used
 * for populating the carousel tile.
 *
 * See {@link AsinBasedHeroTileReader} as an example.
 *
 */
public class HomeHeroCarouselSectionReader implements JsonObjectParser<HomeScreenSection> {
    private static final String ASIN_HERO_TILE_TYPE = "heroCarouselContentItem";
    private static final String HERO_TILE_TYPE_ATTRIBUTE = "type";

    // This service reply json field value indicates which parser to use.
    // Only ASIN_HERO_TILE_TYPE is supported
    private final Map<String, SectionType> mSectionTypeStrings = Maps.newHashMap();
    /**
     * Every SectionType that parseSectionType can return must have a reader here, because the
     * result of the map lookup is called without a null check.
     */
    private final Map<SectionType, JsonObjectParser<HomeHeroSection>> mSectionTypeParsers;

    /**
     * Returns null for every tile, which makes the caller skip it.
     */
    private static final JsonObjectParser<HomeHeroSection> UNKNOWN_SECTION_READER = new JsonObjectParser<HomeHeroSection>() {
        @Override
        public HomeHeroSection parseJsonObject(final JSONObject homeSection) {
            return null;
        }
    };

    public HomeHeroCarouselSectionReader() {
        mSectionTypeStrings.put(ASIN_HERO_TILE_TYPE, SectionType.HERO_CAROUSEL_ASIN_ITEM);
        mSectionTypeStrings.put("", SectionType.UNKNOWN);

        mSectionTypeParsers = Maps.newEnumMap(SectionType.class);
        mSectionTypeParsers.put(SectionType.HERO_CAROUSEL_ASIN_ITEM, new AsinBasedHeroTileReader());
        mSectionTypeParsers.put(SectionType.UNKNOWN, UNKNOWN_SECTION_READER);
    }

    @Override
    public HomeScreenSection parseJsonObject(final JSONObject homeSectionJson) throws JSONException {
        // A section with no categories array yields null. An empty array also yields null, through
        // the empty-list check below.
        final JSONArray heroCarouselTilesArray = homeSectionJson.optJSONArray("categories");

        final HomeHeroCarouselSection section;

        if (heroCarouselTilesArray != null) {
            final List<HomeHeroSection> heroSections = new ArrayList<>();
            final int heroCarouselTilesCount = heroCarouselTilesArray.length();

            for (int index = 0; index < heroCarouselTilesCount; ++index) {
                final JSONObject heroSectionJson = heroCarouselTilesArray.getJSONObject(index);
                final String heroSectionType = heroSectionJson.optString(HERO_TILE_TYPE_ATTRIBUTE);

                final SectionType homeSectionType = parseSectionType(heroSectionType);

                final JsonObjectParser<HomeHeroSection> sectionParser = mSectionTypeParsers.get(homeSectionType);
                // A tile whose type resolves to UNKNOWN gets null here and is logged and skipped,
                // so one bad tile never drops the rest.
                final HomeHeroSection heroSection = sectionParser.parseJsonObject(heroSectionJson);

                if (heroSection != null) {
                    heroSections.add(heroSection);
                } else {
                    DLog.warnf("Skipping unknown or unsupported hero section '%s' located at index = %s", heroSectionType, index);
                }
            }

            // For example, if two of three tiles have an unsupported uri and the third has no
            // type, the list is empty, and the whole carousel is null rather than an empty
            // section.
            if (heroSections.isEmpty()) {
                // If no hero sections are left to be displayed, don't show this section
                DLog.warnf("No hero sections found after reading hero json. Won't display.");
                section = null;
            } else {
                section = new HomeHeroCarouselSection();
                // The section's id, title and refTag stay null when absent, unlike the text
                // defaults used by the carousel section reader.
                section.setId(homeSectionJson.optString("id", null));
                section.setTitle(homeSectionJson.optString("title", null));
                section.setRefTag(homeSectionJson.optString("refTag", null));
                section.setHeroSections(heroSections);
            }
        } else {
            section = null;
        }

        return section;
    }

    private SectionType parseSectionType(final String sectionType) {
        SectionType result;

        // The lookup is an exact, case-sensitive match on the type string.
        result = mSectionTypeStrings.get(sectionType);
        if (result == null) {
            // Unrecognised tile types fall back to UNKNOWN
            result = SectionType.UNKNOWN;
        }

        return result;
    }

    /**
     * Each instance holds one LinkActionReader, created once in the outer constructor and reused
     * for every tile.
     */
    private static class AsinBasedHeroTileReader implements JsonObjectParser<HomeHeroCarouselSection.HomeHeroSection> {
        private static final String MAIN_BUTTON_ID_STR = "main_button";
        private static final String TAP_PRESS_ID_STR = "tap_press";
        private static final String LONG_PRESS_ID_STR = "long_press";
        private final LinkActionReader mLinkActionReader = new LinkActionReader();

        @Override
        public HomeHeroCarouselSection.HomeHeroSection parseJsonObject(final JSONObject homeSectionJson) throws JSONException {
            AsinBasedHeroSection asinBasedHeroTile = new AsinBasedHeroSection();

            asinBasedHeroTile.setId(homeSectionJson.optString("id", null));

            // The query may be null. The uri defaults to the GetAsinDetails path, so a tile
            // without a uri is still accepted.
            final String query = homeSectionJson.optString("query", null);
            final String queryUri = homeSectionJson.optString("uri", "catalog/GetAsinDetails");

            if (homeSectionJson.has("uri")) {
                DLog.logf("Got uri = %s for id = %s", homeSectionJson.optString("uri"), homeSectionJson.optString("id"));
            }

            // A tile whose uri is outside the supported list is returned as null and skipped by
            // the caller; nothing else about it is read.
            if (!isUriSupported(queryUri)) {
                DLog.warnf("Uri = %s is unsupported. Ignoring %s", queryUri, asinBasedHeroTile.getId());
                asinBasedHeroTile = null;
            } else {
                asinBasedHeroTile.setQuery(query);
                asinBasedHeroTile.setUri(queryUri);

                asinBasedHeroTile.setTitle(homeSectionJson.optString("title", null));
                // description falls back to optString's default rather than null, unlike title and
                // refTag.
                asinBasedHeroTile.setDescription(homeSectionJson.optString("description"));
                asinBasedHeroTile.setRefTag(homeSectionJson.optString("refTag", null));

                // Each button kind is looked up once. A kind with no entry gives a null json, and
                // so a null link action.
                final Map<String, JSONObject> linkActionsToUse = findLinkActionsToUse(homeSectionJson);
                final LinkAction callToAction = readLinkAction(linkActionsToUse.get(MAIN_BUTTON_ID_STR));
                asinBasedHeroTile.setCallToActionLinkAction(callToAction);

                final LinkAction onClickAction = readLinkAction(linkActionsToUse.get(TAP_PRESS_ID_STR));
                asinBasedHeroTile.setOnClickLinkAction(onClickAction);

                final LinkAction onLongClickAction = readLinkAction(linkActionsToUse.get(LONG_PRESS_ID_STR));
                asinBasedHeroTile.setOnLongClickLinkAction(onLongClickAction);

                // The ASIN stays unset when the query is null, empty or has no ASINList key.
                final Optional<String> asin = extractAsin(query);
                if (asin.isPresent()) {
                    asinBasedHeroTile.setAsin(asin.get());
                }

                final String url = readImageUrl(homeSectionJson);
                asinBasedHeroTile.setImageUrl(url);
            }


            return asinBasedHeroTile;
        }

        /**
         * Parses the query as "&"-separated key=value pairs and reads ASINList; for example,
         * "ASINList=A1&x=y" gives an Optional holding "A1". A segment without "=", or a repeated
         * key, makes Guava's Splitter throw IllegalArgumentException, which this method does not
         * catch.
         */
        static Optional<String> extractAsin(final String query) {
            final Optional<String> asin;

            if (Strings.isNullOrEmpty(query)) {
                asin = Optional.absent();
            } else {
                final Map<String, String> parameters = Splitter.on("&").withKeyValueSeparator("=").split(query);
                asin = Optional.fromNullable(parameters.get("ASINList"));
            }

            return asin;
        }

        /**
         * Uses an exact string match against three uris, so a difference in case or a trailing
         * slash makes a uri unsupported.
         */
        private boolean isUriSupported(final String uri) {
            final List<String> urisList = Arrays.asList("catalog/Browse",
                    "catalog/GetAsinDetails",
                    "discovery/NextUp");
            return urisList.contains(uri);
        }

        /**
         * Picks the trimmed uri of the first imageLink entry that is an object with a uri. It
         * returns null when imageLinks is missing, imageLink is not an array, or no entry is
         * usable.
         */
        private String readImageUrl(final JSONObject homeSectionJson) {
            String imageUrl = null;

            final JSONObject imageLinksJson = homeSectionJson.optJSONObject("imageLinks");
            if (imageLinksJson != null) {
                final JSONArray imageLinksArray = imageLinksJson.optJSONArray("imageLink");

                if (imageLinksArray != null) {
                    final int numImageLinks = imageLinksArray.length();
                    for (int i = 0; i < numImageLinks; i++) {
                        JSONObject imageLink = imageLinksArray.optJSONObject(i);
                        if (imageLink != null) {
                            String imageLinkUrl = imageLink.optString("uri", null);
                            if (imageLinkUrl != null) {
                                imageUrl = imageLinkUrl.trim(); // Always pick the first available imagelink
                                break;
                            }
                        }
                    }
                }
            }

            return imageUrl;
        }

        private LinkAction readLinkAction(final JSONObject linkActionJson) throws JSONException {
            return linkActionJson == null ? null : mLinkActionReader.parseJsonObject(linkActionJson);
        }

        /**
         * Collects at most one json per link id. For each of main_button, tap_press and
         * long_press, the first entry whose type the LinkActionReader supports wins, and later
         * entries with the same id are ignored. For example, with two main_button entries where
         * the first has an unsupported type, the second is kept. Unknown link ids are skipped.
         */
        private Map<String,JSONObject> findLinkActionsToUse(final JSONObject homeSectionJson) throws JSONException {
            final Map<String, JSONObject> result = new HashMap<>();

            if (homeSectionJson.has("linkActions")) {
                final List<String> supportedLinkIds = Arrays.asList(MAIN_BUTTON_ID_STR, TAP_PRESS_ID_STR, LONG_PRESS_ID_STR);
                final JSONArray linkActions = homeSectionJson.getJSONArray("linkActions");

                for (int i = 0; i < linkActions.length(); ++i) {
                    final JSONObject linkAction = linkActions.getJSONObject(i);
                    final String linkId = linkAction.optString("linkId");

                    if (supportedLinkIds.contains(linkId)) {
                        if (!result.containsKey(linkId)) {
                            final String linkActionType = linkAction.optString("type");

                            if (mLinkActionReader.isLinkSupported(linkActionType)) {
                                result.put(linkId, linkAction);
                            }
                        }
                    }
                }
            }
            return result;
        }

    }
}
