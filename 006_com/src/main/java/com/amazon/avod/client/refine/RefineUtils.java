package com.amazon.avod.client.refine;

import amazon.widget.EnhancedListView;

import android.graphics.drawable.Drawable;

import com.amazon.avod.R;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Shared utilities for the Refine Menu.
 */
public class RefineUtils {

    /**
     * @param listView {@link EnhancedListView} which needs its dividers styled. Runs
     *      {@link EnhancedListView#setDivider}, {@link EnhancedListView#setDividerHeight} and
     *      {@link EnhancedListView#setChildDivider}.
     */
    public static void styleListViewDividers(final EnhancedListView listView) {
        // One Drawable instance is shared by both the group and the child dividers.
        final Drawable divider = listView.getResources().getDrawable(R.color.avod_darker_grey_thirty_opacity);
        listView.setDivider(divider);
        listView.setDividerHeight(listView.getResources().getDimensionPixelSize(R.dimen.avod_refine_divider_height));
        listView.setChildDivider(divider);
    }

    /**
     *
     * @param refineItems List of {@link RefineItem} to search for checked items.
     * @return a comma separated string of the currently selected refine filter values
     */
    public static String getCurrentlySelectedFilters(final List<RefineItem> refineItems) {
        final ImmutableList<RefineItem> checkedItems = getSelectedItems(refineItems);
        // Returns an empty string when nothing is checked; otherwise items are joined with ", "
        // using their toString().
        return checkedItems.isEmpty() ? "" : Joiner.on(", ").join(checkedItems);
    }

    /**
     * Get all checked RefineItems from a list.
     *
     * @param refineItems List of RefineItems to search for checked items.
     * @return A list of all the items that are checked
     */
    private static ImmutableList<RefineItem> getSelectedItems(final List<RefineItem> refineItems) {
        final ImmutableList.Builder<RefineItem> checked = ImmutableList.builder();

        // Descends only into checked items, so checked children under an unchecked parent are
        // skipped. Each parent comes before its checked descendants in the result.
        for (final RefineItem item : refineItems) {
            if (item.isChecked()) {
                checked.add(item);

                final List<RefineItem> children = item.getChildren();
                if (!children.isEmpty()) {
                    checked.addAll(getSelectedItems(children));
                }
            }
        }
        return checked.build();
    }
}
