/*
 * Builds the sort tab of the refine menu with two checkable options, recently added and title,
 * each tagged with "SORT_GROUP" data. It reads the inherited mContext for strings and
 * mInitialOrderBy to pick which option starts checked.
 */
package com.amazon.avod.yvl;

import android.content.Context;

import com.amazon.avod.R;
import com.amazon.avod.client.refine.RefineItem;
import com.amazon.avod.client.refine.RefineTabModel;
import com.amazon.avod.core.RefineItemData;
import com.amazon.avod.util.OrderByRefineModelBuilder;
import com.google.common.collect.ImmutableList;

/**
 * Responsible for building the YVL order by sort tab. The builder starts with the base
 * implementation and overrides {@link #createSortTabModel} to offer sorting by date added and by title.
 */
public class YVLOrderByRefineModelBuilder extends OrderByRefineModelBuilder {
    public YVLOrderByRefineModelBuilder(final Context context, final RefineTabModel.RefineTabItemClickListener refineTabItemClicklistener) {
        super(context, refineTabItemClicklistener);
    }

    @Override
    public RefineTabModel createSortTabModel(final RefineTabModel.RefineTabItemClickListener itemClickListener) {
        // Checked state compares lowercase keys ("order_date", "title") with mInitialOrderBy,
        // while the item data carries uppercase values; a null or unmatched mInitialOrderBy leaves
        // both unchecked, because equals is called on the literal.
        final ImmutableList<RefineItem> sortItems = ImmutableList.<RefineItem>builder()
                .add(RefineItem.newBuilder()
                        .setTitle(mContext.getResources().getString(R.string.sort_option_recently_added))
                        .setData(new RefineItemData("SORT_GROUP", "ORDER_DATE"))
                        .setIsCheckable(true)
                        .setIsChecked("order_date".equals(mInitialOrderBy))
                        .build())
                .add(RefineItem.newBuilder()
                        .setTitle(mContext.getResources().getString(R.string.sort_option_title))
                        .setData(new RefineItemData("SORT_GROUP", "TITLE_NAME"))
                        .setIsCheckable(true)
                        .setIsChecked("title".equals(mInitialOrderBy))
                        .build())
                .build();

        // The tab wires in the listener passed to this method, which need not be the one given to
        // the constructor.
        final RefineTabModel refineTabModel = new RefineTabModel(
                mContext.getResources().getString(R.string.sort_by),
                sortItems,
                itemClickListener,
                RefineTabModel.RefineTabType.MUTUALLY_EXCLUSIVE_LIST);
        return refineTabModel;
    }
}
