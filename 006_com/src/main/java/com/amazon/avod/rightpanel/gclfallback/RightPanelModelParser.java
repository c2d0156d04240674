/*
 * Turns right-panel JSON config into a RightPanelModel. parseJsonObject reads the root
 * "categories" array, takes its first element, then reads that element's own "categories" array.
 * For each entry, parseSectionType maps the "type" string to a section type, and the reader
 * registered for that type in the EnumMap builds the section. Entries whose reader returns null or
 * throws JSONException are dropped. A missing array at either level, or a list where every entry
 * was dropped, yields the shared empty model.
 */
package com.amazon.avod.rightpanel.gclfallback;

import com.amazon.avod.util.DLog;
import com.amazon.avod.util.config.categories.HomeScreenSection;
import com.amazon.avod.util.config.categories.jsonreader.HomeSingleLinkSectionParser;
import com.amazon.avod.util.config.categories.jsonreader.HomeSmartlistSectionParser;
import com.amazon.avod.util.json.JsonObjectParser;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responsible for parsing JSON Config into {@link RightPanelModel} objects.
 */
public class RightPanelModelParser implements JsonObjectParser<RightPanelModel> {
    private static final String BROWSE_CAROUSEL_TYPE = "browseCarousel";
    private static final String WATCHLIST_CAROUSEL_TYPE = "watchlistCarousel";
    private static final String SMART_CAROUSEL_TYPE = "smartCarousel";
    private static final String SECTION_TYPE_ATTRIBUTE = "type";

    //Default Model returned in cases where there is some error with the JSON data that representing the right panel
    private static final RightPanelModel EMPTY_MODEL = new RightPanelModel(ImmutableList.<HomeScreenSection>of());

    // Strings found in home section JSON and corresponding enum values
    private final Map<String, HomeScreenSection.SectionType> mSectionTypeStrings = Maps.newHashMap();
    // Section type-specific JSON readers
    private final Map<HomeScreenSection.SectionType, JsonObjectParser<HomeScreenSection>> mSectionTypeReaders;

    public RightPanelModelParser() {
        // Map the string fields found in the "type" field of JSON carousels to their enum values
        mSectionTypeStrings.put(BROWSE_CAROUSEL_TYPE, HomeScreenSection.SectionType.BROWSE_CAROUSEL);
        mSectionTypeStrings.put(WATCHLIST_CAROUSEL_TYPE, HomeScreenSection.SectionType.WATCHLIST_CAROUSEL);
        mSectionTypeStrings.put(SMART_CAROUSEL_TYPE, HomeScreenSection.SectionType.SMART_CAROUSEL);
        // An empty type maps to UNKNOWN, which is read by UNKNOWN_SECTION_READER.
        mSectionTypeStrings.put("", HomeScreenSection.SectionType.UNKNOWN);

        mSectionTypeReaders = Maps.newEnumMap(HomeScreenSection.SectionType.class);
        mSectionTypeReaders.put(HomeScreenSection.SectionType.BROWSE_CAROUSEL, new HomeSingleLinkSectionParser(HomeScreenSection.SectionType.BROWSE_CAROUSEL));
        mSectionTypeReaders.put(HomeScreenSection.SectionType.WATCHLIST_CAROUSEL, new HomeSingleLinkSectionParser(HomeScreenSection.SectionType.WATCHLIST_CAROUSEL));
        mSectionTypeReaders.put(HomeScreenSection.SectionType.SMART_CAROUSEL, new HomeSmartlistSectionParser());
        // UNKNOWN_SECTION_READER is a static field declared further down; static initialization
        // completes before any constructor runs, so it is non-null here.
        mSectionTypeReaders.put(HomeScreenSection.SectionType.UNKNOWN, UNKNOWN_SECTION_READER);
    }

    /** {@inheritDoc} */
    @Override
    public @Nonnull RightPanelModel parseJsonObject(final JSONObject homeSectionRoot)
            throws JSONException {

        final JSONArray homeSectionsRootArray = homeSectionRoot.optJSONArray("categories");
        final RightPanelModel model;
        if (homeSectionsRootArray == null) {
            DLog.warn("No categories in right panel root");
            model = RightPanelModelParser.EMPTY_MODEL;
        } else {
            // getJSONObject throws JSONException when the outer array is empty or its first
            // element is not an object, and that reaches the caller instead of producing the empty
            // model. Elements after the first are ignored.
            final JSONObject firstNode = homeSectionsRootArray.getJSONObject(0);

            final JSONArray homeSectionsArray = firstNode.optJSONArray("categories");
            if (homeSectionsArray == null) {
                DLog.warn("No categories in right panel root first node");
                model = RightPanelModelParser.EMPTY_MODEL;
            } else {
                final List<HomeScreenSection> sections = Lists.newArrayList();
                for (int i = 0; i < homeSectionsArray.length(); i++) {
                    // A non-object entry throws here, outside the try, and aborts the whole parse;
                    // only failures inside a section reader are caught and skipped.
                    final JSONObject homeSectionJson = homeSectionsArray.getJSONObject(i);
                    // optString returns an empty string when "type" is absent. Example:
                    // {"type":"smartCarousel"} resolves to SMART_CAROUSEL and
                    // HomeSmartlistSectionParser, while an entry without "type" resolves to
                    // UNKNOWN and is dropped.
                    final String sectionType = homeSectionJson.optString(SECTION_TYPE_ATTRIBUTE);
                    final HomeScreenSection.SectionType homeSectionType = this.parseSectionType(sectionType);
                    // Never null: parseSectionType returns only the four types mapped in the
                    // constructor, and each of them has a reader.
                    final JsonObjectParser<HomeScreenSection> sectionReader = mSectionTypeReaders.get(homeSectionType);
                    HomeScreenSection homeScreenSection = null;
                    try {
                        homeScreenSection = sectionReader.parseJsonObject(homeSectionJson);
                    } catch (JSONException ex) {
                        // Logging and continuing keeps one malformed section from emptying the
                        // whole panel.
                        DLog.warnf("Exception %s while parsing right panel config", ex);
                    }

                    //null implies the section type is unknown or the section could not be parsed
                    if (homeScreenSection != null) {
                        sections.add(homeScreenSection);
                    } else {
                        DLog.warnf("Ignoring unknown section type '%s'", sectionType);
                    }
                }
                if (sections.isEmpty()) {
                    DLog.warn("Empty right panel (right panel will not open)");
                    // With this empty model, FallbackRightPanelController's resetPanel keeps the
                    // panel non-interactive.
                    model = RightPanelModelParser.EMPTY_MODEL;
                } else {
                    // RightPanelModel copies the list into an ImmutableList, so the local list is
                    // not shared with the model.
                    model = new RightPanelModel(sections);
                }
            }
        }

        return model;
    }

    /**
     * Parses the string field that distinguishes different section types. Never returns null.
     * @return The enum value for the section.
     */
    private HomeScreenSection.SectionType parseSectionType(final String sectionType) {
        // Lookup is exact and case-sensitive, so "SmartCarousel" or any unlisted string falls back
        // to UNKNOWN.
        HomeScreenSection.SectionType result = this.mSectionTypeStrings.get(sectionType);
        if (result == null) {
            result = HomeScreenSection.SectionType.UNKNOWN;
        }
        return result;
    }

    /**
     * Stateless, so one static instance serves every parser.
     */
    private static final JsonObjectParser<HomeScreenSection> UNKNOWN_SECTION_READER = new JsonObjectParser<HomeScreenSection>() {
        @Override
        public HomeScreenSection parseJsonObject(final JSONObject homeSection) {
            //unknown section types produce no section
            return null;
        }
    };
}
