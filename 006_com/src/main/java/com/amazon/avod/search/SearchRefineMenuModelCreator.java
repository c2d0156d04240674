/*
 * Builds, once per instance, the two-tab refine menu for search: a Categories tab of three
 * mutually exclusive content-type choices, and a Filters tab of options that depend on the filters
 * enabled in SearchConfig and on the marketplace. getRefineMenuModel builds the model on its first
 * call and caches it, so later config or marketplace changes do not reach a model that already
 * exists. Every item carries a RefineItemData made of a parameter name, a value and a ref-marker
 * string. Both tabs share the click listener passed to the constructor.
 */
package com.amazon.avod.search;

import android.content.Context;

import com.amazon.avod.R;
import com.amazon.avod.client.refine.RefineItem;
import com.amazon.avod.client.refine.RefineMenuModel;
import com.amazon.avod.client.refine.RefineTabModel;
import com.amazon.avod.core.RefineItemData;
import com.amazon.avod.marketplace.MarketplaceProperties;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

/**
 * SearchRefineMenuModelCreator adapts Search dependent code to generic refine menu model objects.
 */
public class SearchRefineMenuModelCreator {
    /**
     * Used only to resolve the localized tab titles, item titles and ref-marker strings.
     */
    private final Context mContext;
    private final RefineTabModel.RefineTabItemClickListener mTabItemClickListener;
    private final MarketplaceProperties mMarketplaceProperties;

    /**
     * Null until the first getRefineMenuModel call, then holds the cached model.
     */
    private RefineMenuModel mRefineMenuModel;

    public SearchRefineMenuModelCreator(final Context context, final RefineTabModel.RefineTabItemClickListener tabItemClickListener,
                                        final MarketplaceProperties marketplaceProperties) {
        mContext = Preconditions.checkNotNull(context);
        mTabItemClickListener = Preconditions.checkNotNull(tabItemClickListener);
        mMarketplaceProperties = Preconditions.checkNotNull(marketplaceProperties);
    }
    /**
     * Every call after the first returns the same cached instance, built from the listener and
     * marketplace properties given to the constructor.
     */
    public RefineMenuModel getRefineMenuModel() {
        if (mRefineMenuModel == null) {
            mRefineMenuModel = createRefineMenuModel(mTabItemClickListener, mMarketplaceProperties);
        }

        return mRefineMenuModel;
    }

    /**
     * Tabs keep their insertion order, so Categories is at index 0 and Filters at index 1.
     */
    private RefineMenuModel createRefineMenuModel (final RefineTabModel.RefineTabItemClickListener tabItemClickListener,
                                                   final MarketplaceProperties marketplaceProperties)  {
        final ImmutableList.Builder<RefineTabModel> tabsBuilder = ImmutableList.builder();

        final RefineTabModel categoriesTabModel = createCategoriesTabModel(tabItemClickListener);

        // Add the created Categories tab to the tabs collection
        tabsBuilder.add(categoriesTabModel);

        final RefineTabModel filtersTabModel = createFilterTabModel(marketplaceProperties, tabItemClickListener);
        tabsBuilder.add(filtersTabModel);

        return new RefineMenuModel(tabsBuilder.build());
    }

    /**
     * The Categories tab is typed MUTUALLY_EXCLUSIVE_LIST, unlike the Filters tab.
     */
    private RefineTabModel createCategoriesTabModel(final RefineTabModel.RefineTabItemClickListener itemClickListener) {
        final ImmutableList<RefineItem> refineItems = createCategoryRefineItems();
        final RefineTabModel refineTabModel = new RefineTabModel(mContext.getResources().getString(R.string.categories), refineItems, itemClickListener, RefineTabModel.RefineTabType.MUTUALLY_EXCLUSIVE_LIST);

        return refineTabModel;
    }

    /**
     * All three items use the "contentType" parameter. The "All" item has an empty value and is
     * the only one pre-checked, which makes it the default selection. The TV item's value joins
     * three types with commas, so one selection covers episodes, seasons and series.
     */
    private ImmutableList<RefineItem> createCategoryRefineItems() {
        final ImmutableList<RefineItem> categoryItems = ImmutableList.<RefineItem>builder()
                .add(RefineItem.newBuilder()
                        .setTitle(mContext.getResources().getString(R.string.search_filter_all))
                        .setData(new RefineItemData("contentType", "", mContext.getResources().getString(R.string.ref_search_filter_movies_and_tv)))
                        .setIsCheckable(true)
                        .setIsChecked(true)
                        .build()
                )
                .add(RefineItem.newBuilder()
                        .setTitle(mContext.getResources().getString(R.string.search_filter_movies))
                        .setData(new RefineItemData("contentType", "movie", mContext.getResources().getString(R.string.ref_search_filter_movies)))
                        .setIsCheckable(true)
                        .build()
                )
                .add(RefineItem.newBuilder()
                        .setTitle(mContext.getResources().getString(R.string.search_filter_tv))
                        .setData(new RefineItemData("contentType", "tvepisode,tvseason,tvseries", mContext.getResources().getString(R.string.ref_search_filter_tv)))
                        .setIsCheckable(true)
                        .build()
                ).build();

        return categoryItems;
    }

    /**
     * Filters are added in a fixed order: Prime, AVOD, captions, then X-Ray, each only when its
     * SearchFilter is in the enabled set. If none are enabled, the tab is still built, with an
     * empty item list.
     */
    private RefineTabModel createFilterTabModel(final MarketplaceProperties marketplaceProperties,
                                                final RefineTabModel.RefineTabItemClickListener itemClickListener) {

        final SearchConfig searchConfig = SearchConfig.getInstance();
        final ImmutableSet<SearchFilter> enabledFilters = searchConfig.getEnabledFilters();
        // Both the Prime and the AVOD items require hasPrime() to be true. In a marketplace
        // without Prime, neither item appears even when config enables it.
        final boolean isUSMarketplace = marketplaceProperties.hasPrime();

        final ImmutableList.Builder<RefineItem> filterOptions = ImmutableList.builder();

        if (enabledFilters.contains(SearchFilter.PRIME) && marketplaceProperties.hasPrime()) {
            final RefineItem item = RefineItem.newBuilder()
                    .setTitle(mContext.getResources().getString(R.string.search_filter_prime))
                    .setData(new RefineItemData("OfferGroups", "B0043YVHMY", mContext.getResources().getString(R.string.ref_fmt_search_filter_prime)))
                    .setIsCheckable(true)
                    .build();
            filterOptions.add(item);
        }

        if (enabledFilters.contains(SearchFilter.AVOD) && isUSMarketplace) {
            final RefineItem item = RefineItem.newBuilder()
                    .setTitle(mContext.getResources().getString(R.string.search_filter_avod))
                    .setData(new RefineItemData("OfferGroups", "AVOD", mContext.getResources().getString(R.string.ref_fmt_search_filter_avod)))
                    .setIsCheckable(true)
                    .build();
            filterOptions.add(item);
        }

        // Captions and X-Ray depend only on the config, not on the marketplace. The captions item
        // filters on the en-US timed-text language.
        if (enabledFilters.contains(SearchFilter.CC)) {
            final RefineItem item = RefineItem.newBuilder()
                    .setTitle(mContext.getResources().getString(R.string.search_filter_captions))
                    .setData(new RefineItemData("TimedTextLanguages", "en-US", mContext.getResources().getString(R.string.ref_fmt_search_filter_cc)))
                    .setIsCheckable(true)
                    .build();
            filterOptions.add(item);
        }


        if (enabledFilters.contains(SearchFilter.XRAY)) {
            final RefineItem item = RefineItem.newBuilder()
                    .setTitle(mContext.getResources().getString(R.string.search_filter_xray))
                    .setData(new RefineItemData("HasXray", "T", mContext.getResources().getString(R.string.ref_fmt_search_filter_xray)))
                    .setIsCheckable(true)
                    .build();
            filterOptions.add(item);
        }

        // Filter items start unchecked, unlike the default "All" category, and the tab is typed
        // MULTIPLE_SELECTION_LIST.
        final RefineTabModel refineTabModel = new RefineTabModel(mContext.getResources().getString(R.string.filters), filterOptions.build(), itemClickListener, RefineTabModel.RefineTabType.MULTIPLE_SELECTION_LIST);

        return refineTabModel;
    }
}
