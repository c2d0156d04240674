/*
 * Creates smartlist carousel sections for the shared carousel reader and fills in their
 * smartlist-specific fields. These are a default URI when none is set, a refresh event and a list
 * of content actions. The refresh event and the content actions each come from their own
 * sub-parser, held in a field and reused across calls.
 */
package com.amazon.avod.util.config.categories.jsonreader;

import android.text.TextUtils;

import com.amazon.avod.util.config.categories.SmartlistCarouselSection;
import com.amazon.avod.util.config.categories.SmartlistContentAction;
import com.amazon.avod.util.config.categories.SmartlistRefreshEvent;
import com.google.common.collect.Lists;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parser for a smartlist home/store top-level carousel.
 */
public class HomeSmartlistSectionParser extends HomeCarouselSectionReader<SmartlistCarouselSection> {

    private final SmartlistContentActionParser mListContentActionsParser = new SmartlistContentActionParser();
    private final SmartlistRefreshEventParser mListRefreshEventsParser = new SmartlistRefreshEventParser();

    @Override
    protected SmartlistCarouselSection create() {
        return new SmartlistCarouselSection();
    }

    @Override
    protected void parseExtraFields(final SmartlistCarouselSection smartlistCarouselSection, final JSONObject homeSectionJson)
            throws JSONException {

        // Fall back to the default list contents URI when none is configured
        if (TextUtils.isEmpty(smartlistCarouselSection.getUri())) {
            smartlistCarouselSection.setUri("discovery/GetListContents");
        }

        // An absent refreshEvents object gives the shared NO_OP_REFRESH_EVENT and an absent
        // listContentActions gives a new empty list, so neither field is left null just because
        // its key is missing.
        smartlistCarouselSection.setRefreshEvent(getRefreshEvent(homeSectionJson));
        smartlistCarouselSection.setListContentActions(getListContentActions(homeSectionJson));
    }

    private List<SmartlistContentAction> getListContentActions(final JSONObject homeSectionJson) throws JSONException {
        final JSONObject listContentActions = homeSectionJson.optJSONObject("listContentActions");
        // optJSONObject also returns null when the value is present but is not an object, which is
        // treated the same as an absent key.
        return listContentActions == null ? Lists.<SmartlistContentAction>newArrayList() : mListContentActionsParser.parseJsonObject(listContentActions);
    }

    private SmartlistRefreshEvent getRefreshEvent(final JSONObject homeSectionJson) throws JSONException {
        final JSONObject refreshEventsJson = homeSectionJson.optJSONObject("refreshEvents");
        return refreshEventsJson == null ? SmartlistRefreshEvent.NO_OP_REFRESH_EVENT : mListRefreshEventsParser.parseJsonObject(refreshEventsJson);
    }
}
