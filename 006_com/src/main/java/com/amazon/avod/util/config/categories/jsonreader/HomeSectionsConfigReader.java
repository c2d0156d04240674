/*
 * Turns the home-screen JSON config into a HomeSectionsConfig by walking the nested categories
 * arrays and handing each section object to a parser chosen by its type. The constructor fills two
 * lookup tables: type strings to SectionType, then SectionType to parser. parseJsonObject uses
 * both through parseSectionType, so any unrecognised type string lands on UNKNOWN, whose parser
 * returns null. Returned sections are kept in JSON order, except the welcome screen, which is held
 * apart and passed to HomeSectionsConfig on its own.
 */
package com.amazon.avod.util.config.categories.jsonreader;

import com.amazon.avod.util.DLog;
import com.amazon.avod.util.config.categories.HomeScreenSection;
import com.amazon.avod.util.config.categories.HomeSectionsConfig;
import com.amazon.avod.util.config.categories.WelcomeScreenSection;
import com.amazon.avod.util.json.JsonObjectParser;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeSectionsConfigReader implements JsonObjectParser<HomeSectionsConfig> {

    // Home screen section types
    private static final String SECTION_TYPE_ATTRIBUTE  = "type";
    private static final String WELCOME_SCREEN_TYPE = "welcomeScreen";
    private static final String BROWSE_CAROUSEL_TYPE = "browseCarousel";
    private static final String WATCHLIST_CAROUSEL_TYPE = "watchlistCarousel";
    private static final String HERO_CAROUSEL_TYPE = "heroCarousel";
    private static final String SMART_CAROUSEL_TYPE = "smartCarousel";

    // Don't try to parse 'unknown' sections
    private static final JsonObjectParser<HomeScreenSection> UNKNOWN_SECTION_READER = new JsonObjectParser<HomeScreenSection>(){
        @Override
        public HomeScreenSection parseJsonObject(JSONObject homeSection) {
            // This null result makes parseJsonObject log the section as ignored and leave it out
            // of the list.
            return null;
        }
    };

    /**
     * Keys must equal the section's type attribute exactly; lookups are case-sensitive, so a value
     * such as 'HeroCarousel' finds no entry and falls back to UNKNOWN.
     */
    private final Map<String, HomeScreenSection.SectionType> mSectionTypeStrings = Maps.newHashMap();
    /**
     * Every value parseSectionType can return has a parser here, so the lookup in parseJsonObject
     * never yields null for those types.
     */
    private final Map<HomeScreenSection.SectionType, JsonObjectParser<HomeScreenSection>> mSectionTypeReaders;

    public HomeSectionsConfigReader() {
        mSectionTypeStrings.put(WELCOME_SCREEN_TYPE, HomeScreenSection.SectionType.WELCOME_SCREEN);
        mSectionTypeStrings.put(BROWSE_CAROUSEL_TYPE, HomeScreenSection.SectionType.BROWSE_CAROUSEL);
        mSectionTypeStrings.put(WATCHLIST_CAROUSEL_TYPE, HomeScreenSection.SectionType.WATCHLIST_CAROUSEL);
        mSectionTypeStrings.put(HERO_CAROUSEL_TYPE, HomeScreenSection.SectionType.HERO_CAROUSEL);
        mSectionTypeStrings.put(SMART_CAROUSEL_TYPE, HomeScreenSection.SectionType.SMART_CAROUSEL);
        mSectionTypeStrings.put("", HomeScreenSection.SectionType.UNKNOWN);

        mSectionTypeReaders = Maps.newEnumMap(HomeScreenSection.SectionType.class);
        mSectionTypeReaders.put(HomeScreenSection.SectionType.WELCOME_SCREEN, new WelcomeScreenSectionParser());
        // One parser class serves both browse and watchlist carousels; the type passed in is the
        // type each created section reports.
        mSectionTypeReaders.put(HomeScreenSection.SectionType.BROWSE_CAROUSEL, new HomeSingleLinkSectionParser(HomeScreenSection.SectionType.BROWSE_CAROUSEL));
        mSectionTypeReaders.put(HomeScreenSection.SectionType.WATCHLIST_CAROUSEL, new HomeSingleLinkSectionParser(HomeScreenSection.SectionType.WATCHLIST_CAROUSEL));
        mSectionTypeReaders.put(HomeScreenSection.SectionType.SMART_CAROUSEL, new HomeSmartlistSectionParser());
        mSectionTypeReaders.put(HomeScreenSection.SectionType.HERO_CAROUSEL, new HomeHeroCarouselSectionReader());
        mSectionTypeReaders.put(HomeScreenSection.SectionType.UNKNOWN, UNKNOWN_SECTION_READER);
    }

    /**
     * Deserializes json into a {@link HomeSectionsConfig} object, or null if the json is not correct.
     */
    @Override
    public HomeSectionsConfig parseJsonObject(final JSONObject homeSectionRoot)
            throws JSONException {

        HomeSectionsConfig result;

        // optJSONArray returns null rather than throwing when the key is missing or its value is
        // not an array, which leads to the null result.
        final JSONArray homeSectionsRootArray = homeSectionRoot.optJSONArray("categories");
        if (homeSectionsRootArray == null) {
            DLog.warn("No categories in home root");
            result = null;
        } else {
            // Skip tree root, get the child array
            final JSONArray homeSectionsArray = homeSectionsRootArray.getJSONObject(0).optJSONArray("categories");

            // Only the first element of the outer array is read; its nested categories array holds
            // the sections that are parsed below.
            if (homeSectionsArray == null) {
                result = null;
            } else {
                // categories exists; parse JSON and construct object

                final List<HomeScreenSection> homeSections = new ArrayList<>();
                // Stays null when no welcome section parses; if several parse, each one overwrites
                // the previous, so the last wins.
                WelcomeScreenSection welcomeScreenSection = null;

                for (int i = 0; i < homeSectionsArray.length(); i++) {
                    final JSONObject homeSectionJson = homeSectionsArray.getJSONObject(i);
                    final String sectionType = homeSectionJson.optString(SECTION_TYPE_ATTRIBUTE);
                    final HomeScreenSection.SectionType homeSectionType = parseSectionType(sectionType);
                    final JsonObjectParser<HomeScreenSection> sectionReader = mSectionTypeReaders.get(homeSectionType);
                    HomeScreenSection homeScreenSection = null;

                    // A JSONException from one section is logged and leaves homeScreenSection
                    // null, so a malformed section is dropped without stopping the loop.
                    try {
                        homeScreenSection = sectionReader.parseJsonObject(homeSectionJson);
                    } catch (final JSONException ex) {
                        DLog.warnf("Exception %s while parsing homesection config", ex);
                    }

                    if (homeScreenSection != null) {
                        if (HomeScreenSection.SectionType.WELCOME_SCREEN == homeSectionType) {
                            // Welcome screen should be placed outside of the rest of the home sections
                            welcomeScreenSection = (WelcomeScreenSection) homeScreenSection;
                        } else {
                            homeSections.add(homeScreenSection);
                        }
                    } else {
                        // Reached for unknown types and also for known types whose parser returned
                        // null or threw, so the logged type may be a valid one.
                        DLog.warnf("Ignoring unknown section type '%s'", sectionType);
                    }
                }

                // The welcome screen does not count here, so a config whose only parsed section is
                // a welcome screen yields null.
                if (homeSections.isEmpty()) {
                    DLog.warn("Empty home screen");
                    result = null;
                } else {
                    result = new HomeSectionsConfig(homeSections, /* nullable */welcomeScreenSection);
                }
            }
        }

        return result;
    }

    /** see {@link #mSectionTypeStrings} for conversion
     */
    private HomeScreenSection.SectionType parseSectionType(final String sectionType) {
        // Example: 'heroCarousel' maps to HERO_CAROUSEL, while 'carousel' is not a key and becomes
        // UNKNOWN.
        HomeScreenSection.SectionType result = mSectionTypeStrings.get(sectionType);
        if (result == null) {
            result = HomeScreenSection.SectionType.UNKNOWN;
        }
        return result;
    }
}
