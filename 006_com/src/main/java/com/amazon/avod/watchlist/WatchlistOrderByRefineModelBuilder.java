/*
 * Builds the sort tab of the watchlist refine menu, with two choices: recently added and title.
 * Each choice carries SORT_GROUP data so a click listener can tell which sort was picked. Which
 * item starts checked is read from the base builder's mInitialOrderBy field.
 * WatchlistRefineModelBuilder calls withSelectedOrderBy on this builder first, then calls
 * createSortTabModel only when the watchlist config allows sorting.
 */
package com.amazon.avod.watchlist;

import android.content.Context;

import com.amazon.avod.R;
import com.amazon.avod.client.refine.RefineItem;
import com.amazon.avod.client.refine.RefineTabModel;
import com.amazon.avod.client.refine.RefineTabModel.RefineTabItemClickListener;
import com.amazon.avod.client.refine.RefineTabModel.RefineTabType;
import com.amazon.avod.core.RefineItemData;
import com.amazon.avod.util.OrderByRefineModelBuilder;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;

/**
 * Extend OrderByRefineModelBuilder by override {@link #createSortTabModel} method to create a
 * RefineTabModel tab item for sort by option on watchlist.
 */
public class WatchlistOrderByRefineModelBuilder extends OrderByRefineModelBuilder {

    public WatchlistOrderByRefineModelBuilder(@Nonnull final Context context,
            @Nonnull final RefineTabItemClickListener refineTabItemClicklistener) {
        super(context, refineTabItemClicklistener);
    }

    /**
     * Uses the listener passed here rather than the one given to the constructor;
     * WatchlistRefineModelBuilder passes the same listener to both.
     */
    @Override
    public RefineTabModel createSortTabModel(@Nonnull final RefineTabItemClickListener itemClickListener) {
        // An item is checked only when mInitialOrderBy equals its key, "date_added" or "title".
        // Any other value, or null, leaves both items unchecked, and a null value cannot throw
        // because the literal is the receiver of equals.
        final ImmutableList<RefineItem> sortItems =
                new ImmutableList.Builder<RefineItem>()
                        .add(RefineItem.newBuilder()
                                        .setTitle(mContext.getResources().getString(
                                                R.string.sort_option_recently_added))
                                        .setData(new RefineItemData("SORT_GROUP", "RECENTLY_ADDED"))
                                        .setIsCheckable(true)
                                        .setIsChecked("date_added".equals(mInitialOrderBy)).build())
                        .add(RefineItem.newBuilder()
                                        .setTitle(mContext.getResources().getString(R.string.sort_option_title))
                                        .setData(new RefineItemData("SORT_GROUP", "TITLE_NAME"))
                                        .setIsCheckable(true)
                                        .setIsChecked("title".equals(mInitialOrderBy)).build())
                        .build();

        // The tab is typed MUTUALLY_EXCLUSIVE_LIST, unlike the filter tab. Listeners receive the
        // data values RECENTLY_ADDED and TITLE_NAME, not the keys used for checking.
        final RefineTabModel refineTabModel = new RefineTabModel(
                mContext.getResources().getString(R.string.sort_by),
                sortItems,
                itemClickListener,
                RefineTabType.MUTUALLY_EXCLUSIVE_LIST);
        return refineTabModel;
    }
}
