/*
 * Builds the standard screen header: a vertical LinearLayout that holds a HeaderActionBar at child
 * 0 and the screen's main content at child 1. Search is wired up when it is first enabled, and a
 * SearchDataRetriever then supplies autocomplete suggestions and receives submitted queries.
 * Refine menus are rebuilt from a RefineMenuModel, one tab per non-empty refine tab: tree tabs
 * become a CategoryList and list tabs become a NavigationPane. User picks update each RefineItem's
 * checked state before the tab's click listener is told. The action menu (cloud/device toggle,
 * store and library buttons) is inflated on the first getCloudDeviceSwitch call, and instances are
 * built only through DefaultFactory.
 */
package com.amazon.avod.client.controller;

import amazon.widget.AutoCompleteSearchView;
import amazon.widget.AutoCompleteSearchView.QueryListener;
import amazon.widget.AutoCompleteSearchView.SuggestionProvider;
import amazon.widget.CategoryList;
import amazon.widget.CategoryList.OnCategoryListClickListener;
import amazon.widget.HeaderActionBar;
import amazon.widget.HeaderActionBar.CloudDeviceToggle;
import amazon.widget.HeaderActionBar.LibraryHeaderButton;
import amazon.widget.HeaderActionBar.NavigationSetting;
import amazon.widget.HeaderActionBar.OnHeaderActionBarClickListener;
import amazon.widget.HeaderActionBar.OnSearchStateChangeListener;
import amazon.widget.HeaderActionBar.RefineMenuNavigationPaneConfiguration;
import amazon.widget.HeaderActionBar.SearchState;
import amazon.widget.HeaderActionBar.StoreHeaderButton;
import amazon.widget.NavigationPane;
import amazon.widget.NavigationPaneMenu;
import amazon.widget.NavigationPaneMenu.MenuEvent;
import amazon.widget.NavigationPaneMenu.MenuUpdateListener;
import amazon.widget.NavigationPaneMenuItem;
import amazon.widget.NavigationPaneMenuItem.MenuItemEvent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.annotate.SuppressClickstreamReason;
import com.amazon.avod.client.clicklistener.ClickListenerFactory;
import com.amazon.avod.client.refine.RefineItem;
import com.amazon.avod.client.refine.RefineMenuModel;
import com.amazon.avod.client.refine.RefineTabModel;
import com.amazon.avod.client.refine.RefineTabModel.RefineTabType;
import com.amazon.avod.client.views.CloudDeviceSwitch;
import com.amazon.avod.client.views.DefaultCloudDeviceSwitch;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.Profiler.TraceLevel;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.search.SearchDataRetriever;
import com.amazon.avod.upnavigation.UpNavigator;
import com.amazon.avod.util.ActivityIntentBuilder;
import com.amazon.avod.util.ActivityUtils;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The default implementation of a {@link HeaderController}, which shows the standard header action bar.
 */
public final class DefaultHeaderController implements HeaderController {

    private final Context mContext;
    private final ClickListenerFactory mClickListenerFactory;
    /**
     * Child 0 is always the header and child 1, when present, is the main content; setMainContent
     * depends on this layout.
     */
    private LinearLayout mContainerLayout;
    /**
     * Null until createActionMenu inflates the menu; it also serves as the guard that makes that
     * inflation happen only once.
     */
    private Menu mActionMenu;
    private HeaderActionBar mHeaderActionBar;
    /**
     * Null until getCloudDeviceSwitch has been called once.
     */
    private CloudDeviceSwitch mCloudDeviceSwitch;

    private StoreHeaderButton mStoreButton;
    private LibraryHeaderButton mLibraryButton;
    /**
     * Null until setSearchEnabled(true); a non-null value also marks that the search listeners are
     * already attached.
     */
    private SearchDataRetriever mSearchDataRetriever;

    /**
     * Reads mSearchDataRetriever when it is called, not when it is built. It is registered only
     * after the retriever exists, so the field is set by the time suggestions are requested.
     */
    private final SuggestionProvider mSuggestionProvider = new SuggestionProvider() {
        @Override
        public List<String> getSuggestions(final String query) {
            return mSearchDataRetriever.getSuggestions(query);
        }
    };


    /**
     * Private so that controllers are created only through DefaultFactory.
     */
    private DefaultHeaderController(final Context context, final ClickListenerFactory clickListenerFactory) {
        mContext = context;
        mClickListenerFactory = clickListenerFactory;

        // The header is placed in its own vertical container, with the main content below it.
        mHeaderActionBar = new HeaderActionBar(context);
        mHeaderActionBar.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mContainerLayout = new LinearLayout(context);
        mContainerLayout.setOrientation(LinearLayout.VERTICAL);
        mContainerLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The header is added before any content, which fixes it at index 0.
        mContainerLayout.addView(mHeaderActionBar);
    }

    @Override
    @Nonnull
    public View getView() {
        return mContainerLayout;
    }

    @Override
    public void onResume() {
        // no-op
    }

    @Override
    public void onPause() {
        // no-op
    }

    @Override
    public void onScrollableBodyChanged(@Nonnull final View scrollableView) {
        // no-op
    }

    @Override
    public void onScrollableBodyRemoved() {
        // no-op
    }

    @Override
    public void setAutoScrollEnabled(final boolean enabled) {
        // not used
    }

    @Override
    public void setMainContent(@Nullable final View view) {
        // More than one child means content already sits at index 1; removing only that index
        // leaves the header in place. A null view leaves the header alone in the container.
        if (mContainerLayout.getChildCount() > 1) {
            // Remove any existing content
            mContainerLayout.removeViewAt(1);
        }
        if (view != null) {
            mContainerLayout.addView(view, 1, new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void setTitle(final String title) {
        mHeaderActionBar.setTitle(title);
    }

    @Override
    public void setSubtitle(final String subtitle) {
        mHeaderActionBar.setSubtitle(subtitle);
    }

    @Override
    public void setUpNavigator(final UpNavigator upNavigationBehaviorDeterminator) {
        // not used
    }

    @Override
    public void setSearchEnabled(final boolean enabled) {
        // Disabling search does not detach the listeners or drop the retriever, so enabling it
        // again later does not add a second query listener.
        mHeaderActionBar.setSearchEnabled(enabled);

        // Only do the following if we haven't been previously initialized,
        // in case this is accidentally called twice.
        if (enabled && mSearchDataRetriever == null) {
            final AutoCompleteSearchView searchView = mHeaderActionBar.getAutoCompleteSearchView();
            mSearchDataRetriever = new SearchDataRetriever(mContext);
            searchView.addQueryListener(new SearchQueryListener());
            searchView.setSearchSuggestionProvider(mSuggestionProvider);
        }
    }

    @Override
    public boolean isSearchEnabled() {
        return mHeaderActionBar.isSearchEnabled();
    }

    @Override
    public boolean isSearchBarActive() {
        // True only while search is enabled and the bar is in its EXPANDED state; a MINIMIZED bar
        // counts as inactive.
        return mHeaderActionBar.isSearchEnabled()
                && (mHeaderActionBar.getSearchState() == SearchState.EXPANDED);
    }

    @Override
    public void focusSearchView() {
        // When search is disabled this does nothing.
        if (mHeaderActionBar.isSearchEnabled()) {
            mHeaderActionBar.setSearchState(SearchState.EXPANDED);
        }
    }

    @Override
    public void setNavigationSetting(final NavigationSetting setting) {
        mHeaderActionBar.setNavigationSetting(setting);

    }

    @Override
    public void setSearchQuery(final String searchQuery) {
        if (mHeaderActionBar.isSearchEnabled()) {
            // The bar is minimized before the text is set, so the query is shown without opening
            // the full search view. Nothing happens when search is disabled.
            mHeaderActionBar.setSearchState(SearchState.MINIMIZED);
            AutoCompleteSearchView searchView = mHeaderActionBar.getAutoCompleteSearchView();
            searchView.setQueryText(searchQuery);
        }
    }

    @Override
    public void setOnSearchStateChangeListener(
            @Nullable final OnSearchStateChangeListener onSearchStateChangeListener) {
        // The listener is added rather than swapped, so each call registers one more listener with
        // the bar.
        mHeaderActionBar.addOnSearchStateChangeListener(onSearchStateChangeListener);
    }

    @Override
    public void setOnHeaderActionBarClickListener(@Nullable final OnHeaderActionBarClickListener
            headerClickListener) {
        mHeaderActionBar.setOnHeaderActionBarClickListener(headerClickListener);
    }

    @Override
    public CloudDeviceSwitch getCloudDeviceSwitch() {
        // The first call inflates the action menu, and later calls return the same switch. The
        // switch starts hidden.
        createActionMenu();
        return mCloudDeviceSwitch;
    }

    @Override
    public void closeSearchBox() {
        mHeaderActionBar.setSearchState(SearchState.CLOSED);
    }

    @Override
    public void removeRefineMenu() {
        mHeaderActionBar.removeRefineMenus();
    }

    @Override
    public void hideRefineMenuPopup() {
        mHeaderActionBar.hideRefineMenuPopup();
    }

    @Override
    public void setRefineMenu(@Nonnull final RefineMenuModel refineMenuModel) {
        // The open popup and the old tabs are cleared first, so each call replaces the refine bar
        // rather than appending to it.
        Preconditions.checkNotNull(refineMenuModel, "RefineMenuModel cannot be null");
        mHeaderActionBar.hideRefineMenuPopup();
        mHeaderActionBar.removeRefineMenus();

        final ImmutableList<RefineTabModel> refineTabs = refineMenuModel.getNonEmptyRefineTabs();
        final int numRefineTabs = refineTabs.size();

        for (int i = 0; i < numRefineTabs; i++) {
            final RefineTabModel refineTabModel = refineTabs.get(i);

            // Whether this is the last tab in the refine bar.
            final boolean isLast = (i == numRefineTabs - 1);

            // Add the tab based on its type
            final RefineTabType refineTabType = refineTabModel.getRefineTabType();
            switch (refineTabType) {
                case TREE:
                    addCategoryList(refineTabModel, isLast);
                    break;
                case MUTUALLY_EXCLUSIVE_LIST:
                    // The total tab count lets the pane choose between a tab in the bar and the
                    // single simple refine view.
                    addMutuallyExclusiveNavigationPane(refineTabModel, isLast, numRefineTabs);
                    break;
                case MULTIPLE_SELECTION_LIST:
                    addMultipleSelectionNavigationPane(refineTabModel, isLast, numRefineTabs);
                    break;
                default:
                    // Any tab type not handled above aborts the whole rebuild, leaving the bar
                    // with only the tabs added so far.
                    throw new IllegalStateException("Invalid refine tab type: " + refineTabType);
            }
        }
    }

    /**
     * Adds one tree tab. Clicking a category either steps into its children or selects it, and
     * clicking a breadcrumb entry in the filter steps back out to that level.
     */
    private void addCategoryList(final RefineTabModel refineTabModel, final boolean isLast) {

        // Create the category list and top level categories
        final CategoryList categoryList = new CategoryList(mContext);

        categoryList.setOnCategoryListClickListener(new OnCategoryListClickListener() {
            @Override
            public void onCategoryItemClick(final int categoryItemPosition, final CharSequence item,
            final View clickedView) {
                // The list holds RefineItems, so the CharSequence it returns can be cast back.
                final RefineItem refineItem = (RefineItem) item;

                // Deselect all the checked elements at this level
                uncheckSiblingItems(refineItem, refineTabModel);

                if (!refineItem.getChildren().isEmpty()) {
                    // The item has children, so step into the category and show them
                    // instead of applying a filter
                    categoryList.addFilterItem(item, clickedView, true);
                    categoryList.setCategoryList(refineItem.getChildren(), true);
                } else {
                    categoryList.setSelectedItem(refineItem);
                }
                // Mark this item as checked
                refineItem.setChecked(true);

                // Pass the refine item up to the controller for any actions to be taken
                refineTabModel.getItemClickListener().onRefineTabItemClick(refineItem);
            }

            @Override
            public void onFilterItemClick(final int filterItemPosition, final CharSequence item,
            final View clickedView) {
                // Walks the filter from its end, removing every entry after the clicked one. For
                // example, with filter [A, B, C], clicking A removes C and then B; since A was at
                // index 0 and not at 2, A's children are then shown. Clicking C removes nothing
                // and leaves the list as it is. If the clicked item is not found in the filter,
                // every entry is removed.
                final RefineItem refineItem = (RefineItem) item;

                final List<CharSequence> filterItems = categoryList.getFilter();
                for (int i = filterItems.size() - 1; i >= 0; i--) {
                    final CharSequence filterItem = filterItems.get(i);
                    if (!filterItem.equals(item)) {
                        categoryList.removeFilterItem(filterItem, clickedView, true);
                    } else {
                        if (i != (filterItems.size() - 1)) {
                            categoryList.setCategoryList(refineItem.getChildren(), true);
                        }
                        break;
                    }
                }

                // Pass the refine item up to the controller for any actions to be taken
                refineTabModel.getItemClickListener().onRefineTabItemClick(refineItem);
            }
        });

        // Add the category list to the refine bar and populate it

        mHeaderActionBar.addRefineContent(refineTabModel.getTitle(), categoryList, isLast);
        // The list is attached to the bar before it is filled from the items' checked state.
        populateCategoryList(categoryList, refineTabModel.getRefineItems());
    }

    /**
     * Clears the checked flag on the item's level, including the item itself, before the caller
     * checks the clicked one.
     */
    private void uncheckSiblingItems(final RefineItem refineItem, final RefineTabModel refineTabModel) {

        final ImmutableList<RefineItem> siblingItems;

        // Top-level items have no parent, so their level is the tab's own item list.
        if (refineItem.getParent() != null) {
            // If the item has a parent, use it to get a set of sibling items.
            siblingItems = refineItem.getParent().getChildren();
        } else {
            // If the item does not have a parent, the only sibling items are top level items
            // within the given refine tab.
            siblingItems = refineTabModel.getRefineItems();
        }

        for (RefineItem item: siblingItems) {
            item.setChecked(false);
        }
    }

    /**
     * Rebuilds the drilled-in path from the checked flags. At each level it follows the first
     * checked item that has children, adds it to the filter and recurses. For example, if
     * top-level A is checked and has children, and its child B is checked but is a leaf, the
     * filter becomes [A], A's children are shown and B is marked selected.
     */
    private void populateCategoryList(final CategoryList categoryList, final List<RefineItem> refineItems) {
        // RefineItems form a tree of categories. Walk down through the checked items that have
        // children, adding each of them to the category's filter list.

        // If we find a checked item with children then add it to the filter list and recurse into its children
        for (RefineItem refineItem : refineItems) {
            if (refineItem.isChecked() && refineItem.getChildren().size() > 0) {
                categoryList.addFilterItem(refineItem, false /* animate */);
                populateCategoryList(categoryList, refineItem.getChildren());
                // Returning here stops the search at this level, so only one branch of the tree is
                // ever followed.
                return;
            }
        }

        // If no checked item has children then show all items of this level in the category list
        categoryList.setCategoryList(refineItems);

        // If there is a selected item then ensure we know about it.
        for (RefineItem refineItem : refineItems) {
            // If several items at this level are checked, setSelectedItem is called for each of
            // them in list order.
            if (refineItem.isChecked()) {
                categoryList.setSelectedItem(refineItem);
            }
        }
    }

    private void addMultipleSelectionNavigationPane(final RefineTabModel refineTabModel, final boolean isLast,
            final int totalTabsInRefineBar) {
        final NavigationPaneMenu menu = createMultipleSelectionNavigationPaneMenu(refineTabModel);
        addNavigationPane(menu, refineTabModel.getTitle(), isLast, totalTabsInRefineBar);
    }

    private void addMutuallyExclusiveNavigationPane(final RefineTabModel refineTabModel,
            final boolean isLast, final int totalTabsInRefineBar) {
        final NavigationPaneMenu menu = createMutuallyExclusiveNavigationPaneMenu(refineTabModel);
        addNavigationPane(menu, refineTabModel.getTitle(), isLast, totalTabsInRefineBar);
    }

    private void addNavigationPane(final NavigationPaneMenu menu, final String title,
            final boolean isLast,
            final int totalTabsInRefineBar) {

        // Each list tab gets its own pane. Check changes are handled by the menu's own listeners,
        // not by the click listener set below.
        final NavigationPane pane = new NavigationPane(mContext, new RefineMenuNavigationPaneConfiguration());
        pane.setMenu(menu);

        // Click events are ignored

        final NavigationPane.OnNavigationMenuItemClickListener clickListener =
                new NavigationPane.OnNavigationMenuItemClickListener() {
            @Override
            public boolean onNavigationMenuItemClick(final NavigationPaneMenuItem menuItem, final View clickedView) {
                // Returns false for every click.
                return false;
            }
        };
        pane.setOnNavigationMenuItemClickListener(clickListener);

        // When this pane is the only tab in the bar, it is shown as simple refine content instead
        // of a tab.
        if (totalTabsInRefineBar > 1) {
            mHeaderActionBar.addRefineContent(title, pane, isLast);
        } else {
            // With no other tabs, show the pane as simple refine content
            mHeaderActionBar.setSimpleRefineContent(title, pane);
        }

    }

    /**
     * Builds a menu in which any number of items may be checked. Each item gets its own listener
     * that copies the menu's checked state into the matching RefineItem.
     */
    private NavigationPaneMenu createMultipleSelectionNavigationPaneMenu(
            final RefineTabModel refineTabModel) {
        final NavigationPaneMenu menu = new NavigationPaneMenu();

        for (final RefineItem refineItem : refineTabModel.getRefineItems()) {
            final NavigationPaneMenuItem menuItem = menu.addItem(refineItem.getTitle(),
                    NavigationPaneMenu.MenuItemType.NORMAL);

            // Storing the RefineItem on the menu item lets listeners recover it from the menu item
            // alone.
            menuItem.setData(refineItem); // item pass-through
            menuItem.setCheckable(refineItem.isCheckable());
            menuItem.setChecked(refineItem.isChecked());
            menuItem.setMenuItemUpdateListener(new NavigationPaneMenuItem.MenuItemUpdateListener() {

                @Override
                public void onMenuItemEvent(final MenuItemEvent event,
                                            final NavigationPaneMenuItem menuItem) {
                    // Only CHECK events are acted on; all other events are ignored.
                    switch (event) {
                    case CHECK:
                        // Propagate memory state before UI state
                        refineItem.setChecked(menuItem.isChecked());
                        if (refineItem.getChangeListener() != null) {
                            refineItem.getChangeListener().onRefineItemEvent(
                                    RefineItem.RefineItemEvent.CHECK, refineItem);
                        }

                        // Propagate event to external world
                        if (refineTabModel.getItemClickListener() != null) {
                            // Both the item's change listener and the tab's click listener are
                            // null-checked, so either may be absent.
                            refineTabModel.getItemClickListener().onRefineTabItemClick((RefineItem) menuItem.getData());
                        }
                        break;
                    }
                }

            });

        }
        return menu;
    }

    /**
     * Builds a menu in which exactly one item stays checked. A single menu-wide listener enforces
     * this using the list of every menu item built here.
     */
    private NavigationPaneMenu createMutuallyExclusiveNavigationPaneMenu(
            final RefineTabModel refineTabModel) {
        final NavigationPaneMenu menu = new NavigationPaneMenu();
        final List<NavigationPaneMenuItem> menuItems = Lists.newArrayList();

        for (final RefineItem refineItem : refineTabModel.getRefineItems()) {
            final NavigationPaneMenuItem menuItem = menu.addItem(refineItem.getTitle(),
                    NavigationPaneMenu.MenuItemType.NORMAL);
            menuItem.setData(refineItem); // item pass-through
            menuItem.setCheckable(refineItem.isCheckable());
            menuItem.setChecked(refineItem.isChecked());
            // This list is what the listener scans to uncheck the items that were not picked.
            menuItems.add(menuItem);
        }

        // Add listener to disallow users from unchecking their current selected item
        final MenuUpdateListener listener = new MenuUpdateListener() {
            // Set while an event is being handled, so that events arriving during that handling
            // are skipped. The setChecked calls below can produce such events.
            private boolean mShouldIgnoreMenuEvent = false;

            @Override
            public void onMenuEvent(final MenuEvent menuEvent,
                    final NavigationPaneMenuItem selectedMenuItem) {
                if (!mShouldIgnoreMenuEvent) {
                    mShouldIgnoreMenuEvent = true;
                    // For example, if A is checked and the user checks B, A is unchecked in both
                    // the model and the menu, B is marked checked, and the listener is told about
                    // B. If the user unchecks B instead, B is checked again and the listener is
                    // not called.
                    if (selectedMenuItem.isChecked()) {
                        /*
                         * deselect all other menu items
                         */
                        for (final NavigationPaneMenuItem menuItem : menuItems) {
                            if (selectedMenuItem != menuItem && menuItem.isChecked()) {
                                final RefineItem refineItem = (RefineItem) menuItem.getData();
                                refineItem.setChecked(false);
                                menuItem.setChecked(false);
                            }
                        }
                        RefineItem selectedRefineItem = (RefineItem) selectedMenuItem.getData();
                        selectedRefineItem.setChecked(true);

                        if (refineTabModel.getItemClickListener() != null) {
                            refineTabModel.getItemClickListener().onRefineTabItemClick(selectedRefineItem);
                        }
                    } else {
                        // User may not uncheck the selected menu items
                        selectedMenuItem.setChecked(true);
                    }
                    // Clearing the flag lets the next user action be handled.
                    mShouldIgnoreMenuEvent = false;
                }
            }
        };
        menu.addListener(listener);

        return menu;
    }

    /**
     * Listener that closes the search box and submits the query typed into it.
     */
    private final class SearchQueryListener implements QueryListener {

        @Override
        public void onQuerySubmit(final String typedQueryText,
                final String selectedKeyword, final int position) {
            // Null or empty typed text is ignored, and the box stays open. Otherwise the box is
            // closed before the query and the selected keyword and position are passed on.
            if (!Strings.isNullOrEmpty(typedQueryText)) {
                closeSearchBox();
                mSearchDataRetriever.submitSearchText(typedQueryText, selectedKeyword, position);
            }
        }

        @Override
        public void onQueryClear() {
            // NOOP
        }
    }

    /**
     * Creates a {@link DefaultHeaderController} for an activity.
     */
    public static class DefaultFactory implements HeaderController.Factory {
        /**
         * Handed to every controller this factory builds; the store button's click handling relies
         * on it.
         */
        private final ClickListenerFactory mClickListenerFactory;

        public DefaultFactory(final ClickListenerFactory clickListenerFactory) {
            mClickListenerFactory = clickListenerFactory;
        }

        @Override
        public HeaderController createControllerAndViews(final Activity context) {
            // The finally block ends the trace even if construction throws.
            final TraceKey key = Profiler.beginTrace(TraceLevel.INFO, "DefaultHeaderController:init");
            try {
                return new DefaultHeaderController(context, mClickListenerFactory);
            } finally {
                Profiler.endTrace(key);
            }
        }

    }

    /**
     * Inflates the header's action menu once and looks up the toggle and both buttons from it. All
     * three start hidden, so callers must show them as needed.
     */
    private void createActionMenu() {
        if (mActionMenu == null) {
            mActionMenu = mHeaderActionBar.setActionsMenu(R.menu.header_action_menu);

            final CloudDeviceToggle cloudDeviceToggle = (CloudDeviceToggle) mActionMenu.findItem(R.id.cloud_device_toggle).getActionView();
            mCloudDeviceSwitch = new DefaultCloudDeviceSwitch(cloudDeviceToggle);
            mCloudDeviceSwitch.setVisible(false);

            mStoreButton = (StoreHeaderButton) mActionMenu.findItem(R.id.store_header_button).getActionView();
            mStoreButton.setVisibility(View.GONE);
            // Only the store button's listener is wrapped by the connection-aware factory; the
            // library button's listener is not.
            mStoreButton.setOnClickListener(mClickListenerFactory.newConnectionAwareOnClickListener(new OnClickListener() {
                @SuppressClickstreamReason("Already reporting on navigation")
                @Override
                public void onClick(final View v) {
                    // The ref marker travels in a Bundle under the "refMarker" key alongside the
                    // home screen launch.
                    String refMarker = v.getResources().getString(R.string.ref_navbar_to_home);

                    Bundle params = new Bundle();
                    params.putString("refMarker", refMarker);

                    ActivityUtils.startHomeScreenActivity(v.getContext(), null, params, -1);
                }
            }));

            mLibraryButton = (LibraryHeaderButton) mActionMenu.findItem(R.id.library_header_button).getActionView();
            mLibraryButton.setVisibility(View.GONE);
            mLibraryButton.setOnClickListener(new OnClickListener() {
                @SuppressClickstreamReason("Already reporting on navigation")
                @Override
                public void onClick(final View v) {
                    String refMarker = v.getResources().getString(R.string.ref_navbar_to_yvl);
                    // Here the ref marker is carried in the Intent built for the library screen
                    // rather than in a Bundle.
                    Intent yvlIntent = ActivityIntentBuilder.newBuilder().withRefMarker(refMarker).build();
                    ActivityUtils.startYvlActivity(v.getContext(), yvlIntent);
                }
            });
        }
    }
}
