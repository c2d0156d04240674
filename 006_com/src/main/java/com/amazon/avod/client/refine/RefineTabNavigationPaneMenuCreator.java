package com.amazon.avod.client.refine;

import amazon.widget.NavigationPaneMenu;
import amazon.widget.NavigationPaneMenuItem;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;

/**
 * The Refine Menu is presented using a {@link amazon.widget.NavigationPaneMenu} object. This
 * object populates a {@link amazon.widget.NavigationPaneMenu} with a {@link RefineTabModel}, and
 * provides callbacks to allow the client to update the backing {@link RefineTabModel} as required.
 *
 */
public class RefineTabNavigationPaneMenuCreator {

    /**
     * Overwritten on every populateNavigationMenu call. A creator reused for several tabs sends
     * clicks from all of them to the last tab's listener.
     */
    private RefineTabModel.RefineTabItemClickListener mRefineTabItemClickListener;

    /**
     * Populates a {@link amazon.widget.NavigationPaneMenu} using the information in a
     * {@link RefineTabModel}.
     *
     * @param navMenu {@link amazon.widget.NavigationPaneMenu} object to be populated with the
     *                contents of the passed-in {@link RefineTabModel}
     * @param refineTabModel contents to be inserted into the
     *                       {@link amazon.widget.NavigationPaneMenu}.
     */
    public void populateNavigationMenu(@Nonnull final NavigationPaneMenu navMenu,
                                       @Nonnull final RefineTabModel refineTabModel) {
        Preconditions.checkNotNull(navMenu, "NavigationPaneMenu cannot be null");
        Preconditions.checkNotNull(refineTabModel, "RefineTabModel cannot be null");

        // Register the ClickListener so menu items can trigger callbacks.
        mRefineTabItemClickListener = refineTabModel.getItemClickListener();

        // The tab title is a non-checkable header; its checkable entries live in its submenu.
        final NavigationPaneMenuItem rootItem = navMenu.addItem(
                refineTabModel.getTitle(),
                NavigationPaneMenu.MenuItemType.NORMAL)
                .setCheckable(false);

        // Populate the NavigationPaneMenu with each RefineItem in the RefineTabModel,
        // making sure to add any descendants of those RefineItems.
        addChildrenIfNecessary(rootItem,
                refineTabModel.getRefineTabType(),
                refineTabModel.getRefineItems());

        // Show a summary of all the items that are currently selected.
        updateTitle(rootItem, refineTabModel.getCheckedItems());
    }

    /**
     * A helper method which recursively adds all the descendants of a {@link RefineItem} into the
     * {@link NavigationPaneMenu}.
     */
    private void addChildrenIfNecessary(final NavigationPaneMenuItem menuItem,
                                        final RefineTabModel.RefineTabType refineTabType,
                                        final ImmutableList<RefineItem> children) {
        // A submenu is created only for items that have children, so leaves get none. Recursion
        // depth equals the depth of the item tree.
        if (!children.isEmpty()) {
            final NavigationPaneMenu childMenu = menuItem.createSubMenu();
            for (final RefineItem childItem : children) {
                final NavigationPaneMenuItem childMenuItem =
                        createNavigationPaneMenuItem(childMenu, refineTabType, childItem);
                addChildrenIfNecessary(
                    childMenuItem, refineTabType, childItem.getChildren());
            }
        }
    }

    // Summarize all the items that are currently selected by appending it the title.
    private void updateTitle(final NavigationPaneMenuItem item,
                             final ImmutableList<RefineItem> checkedItems) {
        if (!checkedItems.isEmpty()) {
            // Each item is rendered with toString().
            final String selectedChildren = Joiner.on(", ").join(checkedItems);
            // The " (" separator must match getOriginalGroupTitle, which cuts at the first "(".
            // For example, with items rendering as "A" and "B", "Genre" becomes "Genre (A, B)".
            final String newTitle = item.getTitle() + " (" + selectedChildren + ")";
            item.setTitle(newTitle);
        }
    }

    /**
     * Helper method which creates a {@link NavigationPaneMenuItem}, and sets the appropriate
     * callbacks for each RefineTabModel tab type.
     */
    private NavigationPaneMenuItem createNavigationPaneMenuItem(final NavigationPaneMenu navMenu,
                                                                final RefineTabModel.RefineTabType refineTabType,
                                                                final RefineItem refineItem) {
        // The RefineItem is stored as data so both update listeners can cast getData() back to it.
        final NavigationPaneMenuItem menuItem = navMenu.addItem(
                refineItem.getTitle(),
                NavigationPaneMenu.MenuItemType.NORMAL)
                .setCheckable(refineItem.isCheckable())
                .setChecked(refineItem.isChecked())
                .setData(refineItem);

        // Only MUTUALLY_EXCLUSIVE_LIST gets exclusive handling. TREE and MULTIPLE_SELECTION_LIST
        // both use the multiple-selection listener.
        if (refineTabType == RefineTabModel.RefineTabType.MUTUALLY_EXCLUSIVE_LIST) {
            menuItem.setMenuItemUpdateListener(mMutuallyExclusiveListMenuItemUpdateListener);
        } else {
            menuItem.setMenuItemUpdateListener(mMultipleSelectionListMenuItemUpdateListener);
        }

        return menuItem;
    }

    // The Update Listener for a Mutually Exclusive List menu item.
    // This will uncheck all other items in the list and check only the item selected
    // by the user.
    private final NavigationPaneMenuItem.MenuItemUpdateListener
            mMutuallyExclusiveListMenuItemUpdateListener
            = new NavigationPaneMenuItem.MenuItemUpdateListener() {
        /**
         * Set while an event is handled: the setChecked calls below raise CHECK events of their
         * own, which are dropped.
         */
        private boolean mIsHandlingEvent = false;

        @Override
        public void onMenuItemEvent(final NavigationPaneMenuItem.MenuItemEvent menuItemEvent,
                                    final NavigationPaneMenuItem navigationPaneMenuItem) {

            // Events other than CHECK are ignored.
            if (menuItemEvent == NavigationPaneMenuItem.MenuItemEvent.CHECK && !mIsHandlingEvent) {
                mIsHandlingEvent = true;
                final RefineItem refineItem = (RefineItem) navigationPaneMenuItem.getData();

                // Re-selecting the current choice forces the menu item back to checked, so it
                // cannot be toggled off, and no click callback fires.
                if (refineItem.isChecked()) {
                    navigationPaneMenuItem.setChecked(true);
                } else {
                    // Uncheck all items before checking selected item.
                    for (final NavigationPaneMenuItem checkedMenuItem
                            : ImmutableList.copyOf(navigationPaneMenuItem.getParent().getCheckedItems())) {
                        // Both the backing RefineItems of the checked entries and their menu
                        // items' checked flags are cleared here.
                        final RefineItem checkedItem = (RefineItem) checkedMenuItem.getData();
                        checkedItem.setChecked(false);
                        checkedMenuItem.setChecked(false);
                    }
                    navigationPaneMenuItem.setChecked(true);

                    // The model is updated before the callback, so the listener sees the new
                    // single selection.
                    refineItem.setChecked(true);

                    // Null until populateNavigationMenu has run.
                    if (mRefineTabItemClickListener != null) {
                        mRefineTabItemClickListener.onRefineTabItemClick(refineItem);
                    }
                }
                mIsHandlingEvent = false;
            }
        }
    };

    // The Update Listener for a Multiple Selection List menu item.
    // This will act when a menu item is selected (i.e. the checkbox state is changed), and
    // update the backing {@link RefineItem}, as well as update the summary of selected items in
    // the parent's title.
    private final NavigationPaneMenuItem.MenuItemUpdateListener
            mMultipleSelectionListMenuItemUpdateListener
            = new NavigationPaneMenuItem.MenuItemUpdateListener() {

        @Override
        public void onMenuItemEvent(final NavigationPaneMenuItem.MenuItemEvent menuItemEvent,
                                    final NavigationPaneMenuItem menuItem) {

            if (menuItemEvent == NavigationPaneMenuItem.MenuItemEvent.CHECK) {
                final RefineItem refineItem = (RefineItem) menuItem.getData();
                // The menu state is mirrored into the model first, so the header and both
                // callbacks see the new value.
                refineItem.setChecked(menuItem.isChecked());

                // Update the parent header, displaying selected items.
                updateGroupHeader(menuItem);

                if (refineItem.getChangeListener() != null) {
                    refineItem.getChangeListener()
                            .onRefineItemEvent(RefineItem.RefineItemEvent.CHECK, refineItem);
                }

                if (mRefineTabItemClickListener != null) {
                    mRefineTabItemClickListener.onRefineTabItemClick((RefineItem) menuItem.getData());
                }
            }
        }

        /**
         * Helper method to update the summary of checked items for a Multiple Selection List.
         */
        private void updateGroupHeader(final NavigationPaneMenuItem menuItem) {
            // The header is the item that owns the submenu containing this entry.
            final NavigationPaneMenuItem parentMenuItem = menuItem.getParent().getParentItem();
            final String originalGroupTitle =
                    getOriginalGroupTitle(parentMenuItem.getTitle().toString());

            // The summary is built from the menu's checked entries, not from the model.
            if (menuItem.getParent().getCheckedItems().isEmpty()) {
                parentMenuItem.setTitle(originalGroupTitle);
            } else {
                final String checkedItemNames =
                        Joiner.on(", ").join(menuItem.getParent().getCheckedItems());
                final String newTitle = originalGroupTitle + " (" + checkedItemNames + ")";
                parentMenuItem.setTitle(newTitle);
            }
        }

        /**
         * Helper method to get the original {@link RefineItem} title from the parent menu item,
         * by stripping out all the appended selected items. See {@link #updateTitle} for details.
         */
        private String getOriginalGroupTitle(final String currentGroupTitle) {
            final String originalGroupTitle;

            // The first "(" marks the start of the appended summary. For "Genre (A, B)",
            // parenIndex is 6 and substring(0, 5) gives "Genre", which drops the space as well.
            final int parenIndex = currentGroupTitle.indexOf("(");
            if (parenIndex == -1) {
                originalGroupTitle = currentGroupTitle;
            } else {
                originalGroupTitle = currentGroupTitle.substring(0, parenIndex - 1);
            }
            return originalGroupTitle;
        }
    };
}
