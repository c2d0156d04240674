/*
 * Supplies the welcome page URL and its loadtime key to the web view base state, taken from the
 * home sections config. setConfig stores the welcome section when the config is present. Until
 * that happens, both getters return null, so attach returns false. The key always uses position 0;
 * for example, section id "abc" gives "abc-0".
 */
package com.amazon.avod.homescreen;

import com.amazon.avod.util.HomeScreenUpdateHelper;
import com.amazon.avod.util.config.categories.HomeSectionsConfig;
import com.amazon.avod.util.config.categories.WelcomeScreenSection;

import javax.annotation.Nonnull;

/**
 * HomeScreenViewState that loads the card based welcome view.
 */
public class WelcomeScreenWebViewState extends WebViewHomeScreenViewState {

    private WelcomeScreenSection mWelcomeScreenSection;

    @Override
    public void setConfig(@Nonnull final HomeScreenUpdateHelper.HomeSectionsConfigResult configResult) {
        final HomeSectionsConfig config = configResult.getHomeConfig();
        // A null config leaves any previously stored section in place.
        if (config != null) {
            mWelcomeScreenSection = config.getWelcomeScreenSection();
        }
    }

    @Override
    protected String getUrl() {
        return mWelcomeScreenSection == null ? null : mWelcomeScreenSection.getWelcomePageUrl();
    }

    @Override
    protected String getLoadtimeBindingKey() {
        return mWelcomeScreenSection == null ? null
                : SectionLoadTimeUtils.getSectionLoadtimeBindingKey(mWelcomeScreenSection.getId(), 0);
    }
}
