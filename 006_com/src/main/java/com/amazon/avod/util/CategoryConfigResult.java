/*
 * Immutable holder for the home sections, browse categories, navigation tree and right-panel
 * models parsed from one category configuration, plus an optional identifier. The loader builds it
 * with the stamp stored in the cache file, so results from different fetches can be told apart.
 * The four-argument constructor leaves the identifier null.
 */
package com.amazon.avod.util;

import com.amazon.avod.client.navigation.NavigationTreeModel;
import com.amazon.avod.rightpanel.gclfallback.RightPanelModel;
import com.amazon.avod.util.config.categories.BrowseCategoriesConfig;
import com.amazon.avod.util.config.categories.HomeSectionsConfig;

/** POJO that contains the Home and Browse data needed to populate the navigation, home, and browse pages. */
public class CategoryConfigResult {
    /**
     * Null when built with the four-argument constructor; otherwise the "time:random" stamp from
     * the cached wrapper.
     */
    private final String mIdentifier;

    private final HomeSectionsConfig mHomeSectionsConfig;
    private final BrowseCategoriesConfig mBrowseCategoriesConfig;
    private final NavigationTreeModel mNavigationPanelModel;
    private final RightPanelModel mRightPanelModel;

    /**
     * For callers that have no cache stamp; getIdentifier then returns null.
     */
    public CategoryConfigResult(final HomeSectionsConfig homeSectionsConfig,
                                final BrowseCategoriesConfig browseCategoriesConfig,
                                final NavigationTreeModel navigationPanelModel,
                                final RightPanelModel rightPanelModel) {
        this(null, homeSectionsConfig, browseCategoriesConfig, navigationPanelModel, rightPanelModel);
    }

    public CategoryConfigResult(final String identifier,
                                final HomeSectionsConfig homeSectionsConfig,
                                final BrowseCategoriesConfig browseCategoriesConfig,
                                final NavigationTreeModel navigationPanelModel,
                                final RightPanelModel rightPanelModel) {
        mIdentifier = identifier;
        mHomeSectionsConfig = homeSectionsConfig;
        mBrowseCategoriesConfig = browseCategoriesConfig;
        mNavigationPanelModel = navigationPanelModel;
        mRightPanelModel = rightPanelModel;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public HomeSectionsConfig getHomeSectionsConfig() {
        return mHomeSectionsConfig;
    }

    public BrowseCategoriesConfig getBrowseCategoriesConfig() {
        return mBrowseCategoriesConfig;
    }

    public NavigationTreeModel getNavigationPanelModel() {
        return mNavigationPanelModel;
    }

    public RightPanelModel getRightPanelModel() {
        return mRightPanelModel;
    }

    @Override
    public String toString() {
        // A null identifier prints as "null", and each part is rendered by its own toString.
        return String.format("CategoryConfig[%s]: %s, %s, %s, %s", mIdentifier, mHomeSectionsConfig,
                mBrowseCategoriesConfig, mNavigationPanelModel, mRightPanelModel);
    }
}
