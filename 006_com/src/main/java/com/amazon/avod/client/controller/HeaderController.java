package com.amazon.avod.client.controller;

import amazon.widget.HeaderActionBar;

import android.app.Activity;
import android.view.View;

import com.amazon.avod.client.refine.RefineMenuModel;
import com.amazon.avod.client.views.CloudDeviceSwitch;
import com.amazon.avod.upnavigation.UpNavigator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A {@code HeaderController} changes the header layout for the activity.
 */
public interface HeaderController {

    /**
     * Factory for creating {@code HeaderController} objects.
     */
    interface Factory {
        /**
         * Create the desired {@code HeaderController} object having set up the {@link View} layouts needed for
         * the header.  Requires access to the {@link Activity} to create and find the Views.
         * @param activity - Activity to set up {@link View}s for.
         * @return HeaderController that sets up the views for this activity {@code activity}.
         */
        HeaderController createControllerAndViews(@Nonnull Activity activity);
    }

    /**
     * Get the top-level view for this controller.
     * @return {@link View} returned is the top level view for this controller.
     */
    @Nonnull
    View getView();

    /**
     * Set the alignment of the search box: left, center, or right.
     * @param setting Alignment setting of the search box. Left, center, or right.
     */
    void setNavigationSetting(HeaderActionBar.NavigationSetting setting);

    /**
     * Set the main content view. This is the primary content that is displayed under the header.
     * @param mainView - The view that should be displayed under the header.
     */
    void setMainContent(@Nullable View mainView);

    /**
     * Set an OnHeaderActionBarClickListener to use for click handling.
     *
     * @param clickListener Listener to use.
     */
    void setOnHeaderActionBarClickListener(HeaderActionBar.OnHeaderActionBarClickListener clickListener);

    /**
     * Set an OnSearchStateChangedListener to use for detecting changes
     * in search state.
     *
     * @param searchStateChangeListener Listener to use.
     */
    void setOnSearchStateChangeListener(HeaderActionBar.OnSearchStateChangeListener searchStateChangeListener);

    /**
     * Use the current scrollable body view for header adjustments.
     *
     * @param scrollableBody Scrollable view that is under the header.
     */
    void onScrollableBodyChanged(@Nonnull View scrollableBody);

    /**
     * Notify the controller that the current scrollable body has been removed.
     */
    void onScrollableBodyRemoved();

    /**
     * Set the {@link RefineMenuModel} to be displayed in the header.
     * @param model - Refine Menu model to set up the header for.
     */
    void setRefineMenu(@Nonnull RefineMenuModel model);

    /**
     * Removes the refine menu button from the UI.
     */
    void removeRefineMenu();

    /**
     * Should be called when the header controller needs to pause tasks that consume resources.
     */
    void onPause();

    /**
     * Should be called to restart tasks that were paused.
     */
    void onResume();

    /**
     * Set whether Auto Scrolling is enabled or not.
     *
     * @param enabled {@code true} if auto scrolling is enabled {@code false} otherwise.
     */
    void setAutoScrollEnabled(boolean enabled);

    /** Set the page title in the header. */
    void setTitle(String title);

    /** Set the page subtitle in the header. */
    void setSubtitle(String subtitle);

    /**
     * @return true if search is enabled, false if removed
     */
    boolean isSearchEnabled();

    /**
     * Alters the existence of the search button on the header. If setSearchEnabled(false) is called,
     * the search button will be removed and the search bar will not be able to be opened.
     */
    void setSearchEnabled(boolean enabled);

    /**
     * @return true if the search bar is open, false otherwise
     */
    boolean isSearchBarActive();

    /**
     * Explicitly sets the search view query and performs a search.
     */
    void setSearchQuery(String query);

    /**
     * Puts focus on the search view and opens the soft keyboard.
     */
    void focusSearchView();

    /**
     * Closes the search box, returning the header to its non-search state.
     */
    void closeSearchBox();

    /**
     * Hides the refine menu popup if it is showing.
     */
    void hideRefineMenuPopup();

    /** Sets an {@link UpNavigator} to handle navigate up behavior.  Overrides any existing UpNavigator */
    void setUpNavigator(@Nonnull UpNavigator upNavigator);

    /**
     * Returns the CloudDeviceSwitch button.
     */
    CloudDeviceSwitch getCloudDeviceSwitch();
}
