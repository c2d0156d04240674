package com.amazon.avod.watchlist;

import android.content.Context;

import com.amazon.avod.R;
import com.amazon.avod.client.refine.RefineItem;
import com.amazon.avod.client.refine.RefineMenuModel;
import com.amazon.avod.client.refine.RefineTabModel;
import com.amazon.avod.client.refine.RefineTabModel.RefineTabItemClickListener;
import com.amazon.avod.client.refine.RefineTabModel.RefineTabType;
import com.amazon.avod.config.WatchlistConfig;
import com.amazon.avod.config.WatchlistConfig.WatchlistFilter;
import com.amazon.avod.core.RefineItemData;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.marketplace.MarketplaceProperties;
import com.amazon.avod.util.OrderByRefineModelBuilder;
import com.amazon.avod.util.compare.OrderBy;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * This class builds a {@link RefineMenuModel} which represents the state of the refine menu
 * and its respective tabs.
 */
public class WatchlistRefineModelBuilder {

    public static final String FILTER_GROUP = "FILTER_GROUP";
    /**
     * A set, so adding the same filter twice has no extra effect.
     */
    private final Set<Filter> mInitiallySetFilters = Sets.newHashSet();
    /**
     * Config is fetched once, when the builder is constructed.
     */
    private final WatchlistConfig mWatchlistConfig = WatchlistConfig.getInstance();
    private final Context mContext;
    private final MarketplaceProperties mMarketplaceProperties;
    private final RefineTabItemClickListener mTabItemClickListener;
    private OrderByRefineModelBuilder mOrderByRefineModelBuilder;
    /**
     * Stays null until withSelectedContentType is called. The AVOD item depends on it.
     */
    private ContentType mInitialContentType;

    /**
     * Constructs a model builder that builds a {@link RefineMenuModel} from the current state
     * of the refine menu.
     * @param context The view context.
     * @param refineTabItemClicklistener The {@link RefineTabItemClickListener} for refine menu clicks.
     */
    public WatchlistRefineModelBuilder(@Nonnull final Context context,
                                       @Nonnull final RefineTabItemClickListener refineTabItemClicklistener,
                                       @Nonnull final MarketplaceProperties marketplaceProperties) {
        mContext = context;
        mTabItemClickListener = refineTabItemClicklistener;
        mMarketplaceProperties = marketplaceProperties;
        // Sort handling is delegated; withSelectedOrderBy only forwards to this builder.
        mOrderByRefineModelBuilder = new WatchlistOrderByRefineModelBuilder(context,
                refineTabItemClicklistener);
    }

    /**
     * Creates a new instance of {@link RefineMenuModel}.
     * @return The refine menu model.
     */
    @Nonnull
    public RefineMenuModel build() {
        // Can be called more than once; each call rebuilds from the current config and selections.
        return createRefineMenuModel(mTabItemClickListener, mMarketplaceProperties);
    }

    /**
     * Sets the initial content type value to be used by the builder.
     * @param contentType The ContentType to build the model for.
     * @return A reference to this builder for chaining.
     */
    @Nonnull
    public WatchlistRefineModelBuilder withSelectedContentType(@Nonnull final ContentType contentType) {
        mInitialContentType = contentType;
        return this;
    }

    /**
     * Sets the initial selected order by value to be used by the builder.
     * @param orderBy The OrderBy selected.
     * @return A reference to this builder for chaining.
     */
    @Nonnull
    public WatchlistRefineModelBuilder withSelectedOrderBy(@Nonnull final OrderBy orderBy) {
        mOrderByRefineModelBuilder.withSelectedOrderBy(orderBy);
        return this;
    }

    /**
     * Adds an initial Filter to be pre-selected. Can be called multiple times with different Filter arguments
     * to pre-select more than one Filter. If a filter is selected it cannot be un-selected except by
     * clicking the Filter in the filter menu.
     * @param filter                The filter that should be selected.
     * @param isFilterActive        True if the filter is selected, false otherwise.
     * @return A reference to this builder for chaining.
     */
    @Nonnull
    public WatchlistRefineModelBuilder withSelectedFilter(@Nonnull final Filter filter, final boolean isFilterActive) {
        // Passing false does not clear a filter added by an earlier call.
        if (isFilterActive) {
            mInitiallySetFilters.add(filter);
        }
        return this;
    }

    /**
     * Creates a {@link RefineMenuModel} from the current state of the refine menu.
     * @param tabItemClickListener the client's listener that listens for item click events on the refine menu.
     * @param marketplaceProperties MarketplaceProperties of the current marketplace.
     */
    @Nonnull
    private RefineMenuModel createRefineMenuModel(@Nonnull final RefineTabItemClickListener tabItemClickListener,
                                                  @Nonnull final MarketplaceProperties marketplaceProperties) {
        final ImmutableList.Builder<RefineTabModel> builder = ImmutableList.builder();
        final RefineTabModel filtersTabModel = createFilterTabModel(tabItemClickListener, marketplaceProperties);
        builder.add(filtersTabModel);

        // The filters tab is always first. The sort tab is added second, and only when config
        // enables it.
        if (mWatchlistConfig.shouldShowSortOption()) {
            final RefineTabModel sortTabModel = mOrderByRefineModelBuilder.createSortTabModel(tabItemClickListener);
            builder.add(sortTabModel);
        }

        return new RefineMenuModel(builder.build());
    }

    /** Returns the {@link RefineTabModel} for the filters. */
    @Nonnull
    private RefineTabModel createFilterTabModel(@Nonnull final RefineTabItemClickListener itemClickListener,
                                                @Nonnull final MarketplaceProperties marketplaceProperties) {
        final ImmutableList.Builder<RefineItem> builder = ImmutableList.builder();

        // Items appear in the order PRIME, AVOD, CLOSED_CAPTION. Disabled filters are left out, so
        // the tab can end up with no items.
        final ImmutableSet<WatchlistFilter> filters = mWatchlistConfig.getEnabledFilters();
        if (filters.contains(WatchlistFilter.PRIME)) {
            builder.add(RefineItem.newBuilder()
                                .setTitle(mContext.getResources().getString(R.string.search_filter_prime))
                                .setData(new RefineItemData(FILTER_GROUP, Filter.PRIME.name()))
                                .setIsCheckable(true)
                                .setIsChecked(mInitiallySetFilters.contains(Filter.PRIME))
                                .build());
        }
        // AVOD is offered only when the content type is a season and AVOD is enabled.
        if (ContentType.isSeason(mInitialContentType) && filters.contains(WatchlistFilter.AVOD)) {
            builder.add(RefineItem.newBuilder()
                                .setTitle(mContext.getResources().getString(R.string.search_filter_avod))
                                .setData(new RefineItemData(FILTER_GROUP, Filter.AVOD.name()))
                                .setIsCheckable(true)
                                .setIsChecked(mInitiallySetFilters.contains(Filter.AVOD))
                                .build());
        }
        if (filters.contains(WatchlistFilter.CC)) {
            builder.add(RefineItem.newBuilder()
                                .setTitle(mContext.getResources().getString(R.string.search_filter_captions))
                                .setData(new RefineItemData(FILTER_GROUP, Filter.CLOSED_CAPTION.name()))
                                .setIsCheckable(true)
                                .setIsChecked(mInitiallySetFilters.contains(Filter.CLOSED_CAPTION))
                                .build());
        }

        final ImmutableList<RefineItem> filterItems = builder.build();

        final RefineTabModel refineTabModel = new RefineTabModel(mContext.getResources().getString(R.string.filters),
                                                                 filterItems, itemClickListener,
                                                                 RefineTabType.MULTIPLE_SELECTION_LIST);
        return refineTabModel;
    }

    /**
     * Extracts the Filter enum from a RefineItem.
     */
    public static Filter getSelectedFilter(@Nonnull final RefineItem refineItem) {
        // Expects RefineItemData and a value that is a Filter name. A sort item's value, such as
        // RECENTLY_ADDED, makes valueOf throw IllegalArgumentException.
        final RefineItemData refineItemData = (RefineItemData) refineItem.getData();
        return Filter.valueOf(refineItemData.getParamValue());
    }

    /**
     * The various filter values supported by Watchlist.
     */
    public enum Filter {
        /**
         * These names are stored as item param values, so renaming a constant changes the data the
         * filter items carry.
         */
        PRIME,
        AVOD,
        CLOSED_CAPTION
    }
}
