/*
 * Holds the watchlist refine menu's filter and sort state and turns the user's menu picks into a
 * relaunch of the watchlist page. setup must run first: it stores the content type, reads the
 * Prime, AVOD and closed caption toggles and the sort order from the launching intent, falls back
 * to the values saved in UserConfig, and writes the chosen values back there. getModel builds the
 * menu from that state and attaches a tab listener that sends filter clicks and sort clicks to
 * their handlers. A changed filter or sort starts a new watchlist activity carrying the full state
 * and a ref marker. The getters expose the same state for filtering and sorting the list.
 */
package com.amazon.avod.watchlist.controller;

import android.app.Activity;
import android.content.Intent;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.ui.ClickstreamUILogger;
import com.amazon.avod.client.refine.RefineItem;
import com.amazon.avod.client.refine.RefineMenuModel;
import com.amazon.avod.client.refine.RefineTabModel;
import com.amazon.avod.config.UserConfig;
import com.amazon.avod.config.WatchlistConfig;
import com.amazon.avod.core.RefineItemData;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.marketplace.MarketplaceProperties;
import com.amazon.avod.util.ActivityUtils;
import com.amazon.avod.util.OrderByRefineModelBuilder;
import com.amazon.avod.util.compare.FilterBy;
import com.amazon.avod.util.compare.OrderBy;
import com.amazon.avod.watchlist.WatchlistActivityIntentBuilder;
import com.amazon.avod.watchlist.WatchlistRefineModelBuilder;
import com.google.common.collect.ImmutableSet;

public class WatchlistRefineMenuController {
    private final MarketplaceProperties mMarketplaceProperties;
    private final Activity mActivity;
    private final UserConfig mUserConfig;

    /**
     * Set by setup and null until then; it is passed unchanged into every relaunch intent and into
     * the menu model.
     */
    private ContentType mContentType;
    /**
     * The three filter flags stay false for any filter not enabled in WatchlistConfig, whatever
     * the intent or saved value says.
     */
    private boolean mIsAVODSelected;
    private boolean mIsCCSelected;
    private boolean mIsPrimeSelected;
    /**
     * Null until setup runs. handleSortChange replaces it before relaunching, so
     * getSelectedOrderBy reflects the latest pick.
     */
    private OrderBy mSelectedOrderBy;

    private final ClickstreamUILogger mClickstreamUILogger;
    private final WatchlistConfig mWatchlistConfig = WatchlistConfig.getInstance();

    /**
     * Creates a controller that manages the refine menu features in AIV
     *
     * @param marketplaceProperties properties for the current marketplace
     * @param activity activity for the watchlist page
     * @param config config for the app
     */
    public WatchlistRefineMenuController(final MarketplaceProperties marketplaceProperties,
                                         final Activity activity,
                                         final UserConfig config,
                                         final ClickstreamUILogger clickStreamUILogger) {
        mMarketplaceProperties = marketplaceProperties;
        mActivity = activity;
        mUserConfig = config;
        mClickstreamUILogger = clickStreamUILogger;
    }

    /**
     * Dispatches on the param name of the clicked item's RefineItemData. FILTER_GROUP items go to
     * handleFilterChange and SORT_GROUP items to handleSortChange. Items with no data, no param
     * name or any other name are ignored.
     */
    private final RefineTabModel.RefineTabItemClickListener mRefineTabItemClickListener = new RefineTabModel.RefineTabItemClickListener() {
        @Override
        public void onRefineTabItemClick(final RefineItem selectedRefineItem) {
            // The cast expects every item in this menu to carry RefineItemData; any other data
            // type throws ClassCastException.
            final RefineItemData data = (RefineItemData) selectedRefineItem.getData();
            if (data != null && data.getParamName() != null) {
                final String groupName = data.getParamName();
                if (groupName.equals("FILTER_GROUP")) {
                    handleFilterChange(selectedRefineItem);
                } else if (groupName.equals("SORT_GROUP")) {
                    handleSortChange(selectedRefineItem);
                }
            }
        }
    };

    /**
     * Relaunches only when the clicked filter's checked state differs from its stored flag. The
     * clicked filter takes the new value and the other two keep theirs. For example, with Prime
     * off and the Prime item now checked, the page reloads with Prime true and the AVOD, CC and
     * sort values unchanged. The flag fields themselves are not changed here.
     */
    private void handleFilterChange(final RefineItem refreshedRefineItem) {
        final WatchlistRefineModelBuilder.Filter filter = WatchlistRefineModelBuilder.getSelectedFilter(refreshedRefineItem);
        final boolean checked = refreshedRefineItem.isChecked();

        String refTag;
        switch (filter) {
            case PRIME:
                if (mIsPrimeSelected != checked) {
                    refTag = mActivity.getString(R.string.ref_watchlist_headerbar_filter_prime);
                    reloadWatchlistActivity(refTag,
                            checked,
                            mIsAVODSelected,
                            mIsCCSelected,
                            mSelectedOrderBy);
                }
                break;
            case AVOD:
                if (mIsAVODSelected != checked) {
                    refTag = mActivity.getString(R.string.ref_watchlist_headerbar_filter_avod);
                    reloadWatchlistActivity(refTag,
                            mIsPrimeSelected,
                            checked,
                            mIsCCSelected,
                            mSelectedOrderBy);
                }
                break;
            case CLOSED_CAPTION:
                if (mIsCCSelected != checked) {
                    refTag = mActivity.getString(R.string.ref_watchlist_headerbar_filter_cc);
                    reloadWatchlistActivity(refTag,
                            mIsPrimeSelected,
                            mIsAVODSelected,
                            checked,
                            mSelectedOrderBy);
                }
                break;
            // Filters other than these three cause no reload.
            default:
                break;
        }
    }

    /**
     * Compares the picked OrderBy with the stored one by reference. On a difference it stores the
     * pick and relaunches; picking the current sort again does nothing.
     */
    private void handleSortChange(final RefineItem refreshedRefineItem) {
        final OrderBy orderBy = OrderByRefineModelBuilder.getSelectedOrderByFilter(refreshedRefineItem);
        if (mSelectedOrderBy != orderBy) {
            mSelectedOrderBy = orderBy;
            // The ref marker records which sort was chosen. An order key of date_added gives the
            // recent marker, and any other key gives the name marker.
            final int titleResId = "date_added".equals(mSelectedOrderBy.getOrderBy())
                    ? R.string.ref_watchlist_headerbar_sort_recent
                    : R.string.ref_watchlist_headerbar_sort_name;
            reloadWatchlistActivity(mActivity.getString(titleResId),
                    mIsPrimeSelected, mIsAVODSelected, mIsCCSelected, mSelectedOrderBy);
        }
    }

    /**
     * Builds an intent that carries the content type, all three filter values, the sort and the
     * ref marker for the click. ActivityUtils then starts the watchlist activity with it, so the
     * menu state reaches the new page through the intent.
     */
    private void reloadWatchlistActivity(final String refMarker,
                                         final boolean isPrimeSelected,
                                         final boolean isAVODSelected,
                                         final boolean isCCSelected,
                                         final OrderBy selectedOrderBy) {
        final Intent intent = WatchlistActivityIntentBuilder.newBuilder(mActivity)
                .withContentType(mContentType)
                .withPrimeFilter(isPrimeSelected)
                .withCCFilter(isCCSelected)
                .withAVODFilter(isAVODSelected)
                .withOrderBy(selectedOrderBy)
                .withRefMarker(refMarker)
                .build();

        ActivityUtils.startWatchlistActivity(mActivity, intent);
    }

    /**
     * Must run before getModel or any getter, because until it does the content type and sort are
     * null and the filters are false.
     */
    public void setup(final Intent currentIntent, final ContentType contentType) {
        mContentType = contentType;
        setupFilters(currentIntent);
        setupOrderByFilter(currentIntent);
    }

    /**
     * Each enabled filter takes the intent extra if present and otherwise the last value saved in
     * UserConfig; a disabled filter is forced to false. The final values, forced falses included,
     * are saved back, so a later launch without extras starts from them.
     */
    private void setupFilters(final Intent currentIntent) {
        final ImmutableSet<WatchlistConfig.WatchlistFilter> filters = mWatchlistConfig.getEnabledFilters();

        if (filters.contains(WatchlistConfig.WatchlistFilter.PRIME)) {
            mIsPrimeSelected = currentIntent.getBooleanExtra("use_prime", mUserConfig.getWatchlistLastUsedPrimeToggle());
        } else {
            mIsPrimeSelected = false;
        }

        if (filters.contains(WatchlistConfig.WatchlistFilter.AVOD)) {
            mIsAVODSelected = currentIntent.getBooleanExtra("use_avod", mUserConfig.getWatchlistLastUsedAVODToggle());
        } else {
            mIsAVODSelected = false;
        }

        if (filters.contains(WatchlistConfig.WatchlistFilter.CC)) {
            mIsCCSelected = currentIntent.getBooleanExtra("use_cc", mUserConfig.getWatchlistLastUsedCCToggle());
        } else {
            mIsCCSelected = false;
        }
        mUserConfig.setWatchlistLastUsedPrimeToggle(mIsPrimeSelected);
        mUserConfig.setWatchlistLastUsedAVODToggle(mIsAVODSelected);
        mUserConfig.setWatchlistLastUsedCCToggle(mIsCCSelected);
    }

    /**
     * Starts from the last saved sort and replaces it with the intent's order_by value when
     * OrderBy.parse accepts it. If parse throws IllegalArgumentException, the saved sort stays.
     */
    private void setupOrderByFilter(final Intent currentIntent) {
        final String sOrderBy = currentIntent.getStringExtra("order_by");
        OrderBy orderBy = mUserConfig.getWatchlistLastUsedSort();
        try {
            orderBy = OrderBy.parse(sOrderBy);
        } catch (IllegalArgumentException ignored) {
        }

        // When the sort option is hidden, the page always uses recently added. The parsed or saved
        // value is still the one stored below.
        if (mWatchlistConfig.shouldShowSortOption()) {
            mSelectedOrderBy = orderBy;
        } else {
            mSelectedOrderBy = OrderByRefineModelBuilder.ORDER_BY_RECENTLY_ADDED;
        }

        mUserConfig.setWatchlistLastUsedSort(orderBy);
    }

    /**
     * Returns an instance of {@link RefineMenuModel} with the current state of the Watchlist
     * Refine Menu for the given selected content type
     * @return {@link RefineMenuModel} with the current state of the Watchlist Refine Menu
     */
    public RefineMenuModel getModel() {
        // The builder receives the listener, so clicks in the built menu route back into this
        // controller's handlers.
        final WatchlistRefineModelBuilder refineMenuModelCreator =
                new WatchlistRefineModelBuilder(mActivity, mRefineTabItemClickListener, mMarketplaceProperties)
                        .withSelectedContentType(mContentType)
                        .withSelectedOrderBy(mSelectedOrderBy)
                        .withSelectedFilter(WatchlistRefineModelBuilder.Filter.PRIME, mIsPrimeSelected)
                        .withSelectedFilter(WatchlistRefineModelBuilder.Filter.AVOD, mIsAVODSelected)
                        .withSelectedFilter(WatchlistRefineModelBuilder.Filter.CLOSED_CAPTION, mIsCCSelected);

        return refineMenuModelCreator.build();
    }
    /**
     * @return the selected {@link OrderBy}
     */
    public OrderBy getSelectedOrderBy() {
        return mSelectedOrderBy;
    }

    /**
     * @return true if the Prime filter is selected
     */
    public boolean isPrimeSelected() {
        return mIsPrimeSelected;
    }

    /**
     * @return true if AVOD filter is selected
     */
    public boolean isAVODSelected() {
        // Movies always report AVOD as off, even when the stored flag is true. The stored flag
        // itself is kept, so it applies again for other content types.
        return (ContentType.isMovie(mContentType) ? false : mIsAVODSelected);
    }

    /**
     * @return true if the Closed Caption filter is selected
     */
    public boolean isCCSelected() {
        return mIsCCSelected;
    }

    /**
     * @return the selected {@link FilterBy}
     */
    public FilterBy getFilterBy() {
        // Uses the getters rather than the fields, so the movie rule for AVOD also applies to the
        // returned filter.
        return new FilterBy(isPrimeSelected(), isAVODSelected(), isCCSelected(), mContentType);
    }
}
