package com.amazon.avod.client.refine;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;

/**
 * Model representing the contents of the Refine menu. This includes all the RefineTabs that form
 * the "top-level" items of this menu.
 */
public class RefineMenuModel {
    private final ImmutableList<RefineTabModel> mRefineTabs;

    /**
     * Instantiate RefineMenuModel.
     *
     * @param refineTabs list of RefineTabModels that make up the RefineMenu
     */
    public RefineMenuModel(final ImmutableList<RefineTabModel> refineTabs) {
        mRefineTabs = Preconditions.checkNotNull(refineTabs);
    }

    /**
     *
     * @return all {@link RefineTabModel}s
     */
    @Nonnull
    public ImmutableList<RefineTabModel> getRefineTabs() {
        return mRefineTabs;
    }

    /**
     *
     * @return only the non-empty {@link RefineTabModel}s
     */
    @Nonnull
    public ImmutableList<RefineTabModel> getNonEmptyRefineTabs() {
        // Drops tabs with no top-level items and keeps the rest in their original order.
        final ImmutableList.Builder<RefineTabModel> nonEmptyTabs = ImmutableList.builder();

        for (final RefineTabModel refineTab : mRefineTabs) {
            if (!refineTab.isEmpty()) {
                nonEmptyTabs.add(refineTab);
            }
        }
        return nonEmptyTabs.build();
    }

    /**
     * @return all the RefineItems where isChecked() == true from all tabs
     */
    @Nonnull
    public ImmutableList<RefineItem> getCheckedItems() {
        // Items are concatenated in tab order. Duplicates are kept, and each tab reports only its
        // own top-level checked items.
        final ImmutableList.Builder<RefineItem> checked = ImmutableList.builder();

        for (final RefineTabModel tab : mRefineTabs) {
            checked.addAll(tab.getCheckedItems());
        }
        return checked.build();
    }

    /**
     * Only resets checked state. The tab list and each tab's items are never changed.
     */
    public void clear() {
        for (final RefineTabModel tab : mRefineTabs) {
            tab.clear();
        }
    }
}
