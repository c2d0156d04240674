package com.amazon.avod.util;

import android.content.Context;

import com.amazon.avod.R;
import com.amazon.avod.client.refine.RefineItem;
import com.amazon.avod.client.refine.RefineMenuModel;
import com.amazon.avod.client.refine.RefineTabModel;
import com.amazon.avod.core.RefineItemData;
import com.amazon.avod.util.compare.OrderBy;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Builds the refine menu's "sort by" tab, and reads the sort order back from the item picked.
 * Subclasses override {@link #createSortTabModel} to offer their own sort options.
 */
public class OrderByRefineModelBuilder {
    /** Group of the sort items' {@link RefineItemData}. */
    protected static final String SORT_GROUP = "SORT_GROUP";

    /** Sort by the date of purchase, newest first. */
    public static final OrderBy ORDER_BY_ORDER_DATE = DataManagerSortOption.SortByRecent;
    /** Sort by the date added, newest first. */
    public static final OrderBy ORDER_BY_RECENTLY_ADDED = DataManagerSortOption.SortByRecentlyAdded;
    /** Sort by title, A to Z. */
    public static final OrderBy ORDER_BY_TITLE = DataManagerSortOption.SortByName;

    private static final ImmutableMap<String, OrderBy> ORDER_BY_FOR_ITEM = ImmutableMap.of(
            "ORDER_DATE", ORDER_BY_ORDER_DATE,
            "RECENTLY_ADDED", ORDER_BY_RECENTLY_ADDED,
            "TITLE_NAME", ORDER_BY_TITLE);

    protected final Context mContext;
    private final RefineTabModel.RefineTabItemClickListener mItemClickListener;
    /** The column of the order selected when the menu is built ("order_date", "title", ...). */
    @Nullable
    protected String mInitialOrderBy;

    public OrderByRefineModelBuilder(@Nonnull final Context context,
            @Nonnull final RefineTabModel.RefineTabItemClickListener refineTabItemClickListener) {
        mContext = Preconditions.checkNotNull(context, "context");
        mItemClickListener = Preconditions.checkNotNull(refineTabItemClickListener, "refineTabItemClickListener");
    }

    /**
     * @param orderBy the order to show as selected
     * @return this builder
     */
    @Nonnull
    public OrderByRefineModelBuilder withSelectedOrderBy(@Nullable final OrderBy orderBy) {
        mInitialOrderBy = orderBy == null ? null : orderBy.getOrderBy();
        return this;
    }

    /**
     * @return the menu, made of the sort tab
     */
    @Nonnull
    public RefineMenuModel build() {
        return new RefineMenuModel(ImmutableList.of(createSortTabModel(mItemClickListener)));
    }

    /**
     * @param itemClickListener told when a sort item is picked
     * @return the sort tab: by date of purchase and by title
     */
    @Nonnull
    public RefineTabModel createSortTabModel(@Nonnull final RefineTabModel.RefineTabItemClickListener itemClickListener) {
        final ImmutableList<RefineItem> sortItems = ImmutableList.of(
                RefineItem.newBuilder()
                        .setTitle(mContext.getResources().getString(R.string.sort_option_recently_added))
                        .setData(new RefineItemData(SORT_GROUP, "ORDER_DATE"))
                        .setIsCheckable(true)
                        .setIsChecked(ORDER_BY_ORDER_DATE.getOrderBy().equals(mInitialOrderBy))
                        .build(),
                RefineItem.newBuilder()
                        .setTitle(mContext.getResources().getString(R.string.sort_option_title))
                        .setData(new RefineItemData(SORT_GROUP, "TITLE_NAME"))
                        .setIsCheckable(true)
                        .setIsChecked(ORDER_BY_TITLE.getOrderBy().equals(mInitialOrderBy))
                        .build());
        return new RefineTabModel(mContext.getResources().getString(R.string.sort_by), sortItems, itemClickListener,
                RefineTabModel.RefineTabType.MUTUALLY_EXCLUSIVE_LIST);
    }

    /**
     * @param sortItem a sort item of the menu
     * @return the order it stands for; by date of purchase if the item is not a known sort item
     */
    @Nonnull
    public static OrderBy getSelectedOrderByFilter(@Nonnull final RefineItem sortItem) {
        Preconditions.checkNotNull(sortItem, "sortItem");
        final RefineItemData data = CastUtils.castTo(sortItem.getData(), RefineItemData.class);
        final OrderBy orderBy = data == null ? null : ORDER_BY_FOR_ITEM.get(data.getParamValue());
        if (orderBy == null) {
            DLog.warnf("Unknown sort item %s; sorting by date", sortItem);
            return ORDER_BY_ORDER_DATE;
        }
        return orderBy;
    }
}
