package com.amazon.avod.playbackclient.presenters.impl;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import com.amazon.avod.playbackclient.PlaybackContext;
import com.amazon.avod.playbackclient.presenters.OverflowMenuPresenter;
import com.amazon.avod.playbackclient.presenters.PlaybackFeatureFocusManager;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javax.annotation.Nonnull;

/**
 * Implements a default overflow presenter which manages focus wraparound
 * for the overflow menu and is responsive to layout changes.
 */
public class DefaultOverflowMenuPresenter implements OverflowMenuPresenter {
    private View mOverflowMenu;
    private List<View> mMenuItemList;
    private View mFirstFocusView;
    private boolean mIsFirstShow = true;
    private boolean mIsEnabled = true;
    private boolean mFocusFromTop = true;

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void prepareForPlayback(@Nonnull final View overflowMenu,
                                   @Nonnull final List<View> menuItemList,
                                   @Nonnull final PlaybackContext context) {

        // At least one item is required because setupWraparound and getFirstFocusedView fall back
        // to the item at index 0.
        Preconditions.checkState(menuItemList.size() > 0, "Menu list must have at least one item");
        mOverflowMenu = Preconditions.checkNotNull(overflowMenu, "Overflow menu cannot be null");
        mMenuItemList = Preconditions.checkNotNull(menuItemList, "Menu item list cannot be null");

        /*
         * Whenever a change occurs to the layout, the focus wrap around is reset and the menu items
         * are made wrap around again, since the visibility of the menu items may have changed.
         */
        mOverflowMenu.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(final View v, final int left, final int top, final int right,
                                       final int bottom, final int oldLeft, final int oldTop,
                                       final int oldRight, final int oldBottom) {
                // Every up/down link is cleared before the new ones are set, so an item that has
                // just become GONE keeps no link to or from it.
                resetWraparound();
                setupWraparound();
                // The starting item is recomputed because the first visible item may have changed
                // with the layout.
                mFirstFocusView = getFirstFocusedView();
            }
        });
    }

    @Override
    public void onFocusChanged(@Nonnull final PlaybackFeatureFocusManager.FocusType focusType, final boolean hasFocus) { }

    @Override
    public void showMenu() {
        // Links and the starting item are computed on the first show and again after reset().
        // Until then, a setFocusFromTop change only applies at the next layout change or reset.
        if (mIsFirstShow) {
            setupWraparound();
            mIsFirstShow = false;
            mFirstFocusView = getFirstFocusedView();
        }
        mFirstFocusView.requestFocus();
        mOverflowMenu.setVisibility(View.VISIBLE);
    }

    @Override
    public void setFocusFromTop(final boolean focusFromTop) {
        mFocusFromTop = focusFromTop;
    }

    @Override
    public void hideMenu() {
        mOverflowMenu.setVisibility(View.GONE);
    }

    @Override
    public boolean isVisible() {
        return mOverflowMenu.getVisibility() == View.VISIBLE;
    }

    @Override
    public void enable() {
        mIsEnabled = true;
    }

    @Override
    public void disable() {
        mIsEnabled = false;
        hideMenu();
    }

    @Override
    public boolean isEnabled() {
        return mIsEnabled;
    }

    @Override
    public void reset() {
        // Reset wraparound and reconfigure
        resetWraparound();
        // Nothing is rebuilt here; the next showMenu() recomputes links and the starting item.
        mIsFirstShow = true;
    }

    /**
     * Sets the first and last items in the list to wrap around if there are enough menu items visible.
     * Sets the first visible item to have its up focus be the last visible item.
     * Sets the last visible item to have its down focus be the first visible item.
     */
    private void setupWraparound() {
        // A single item has nothing to wrap to. If only one item is visible, firstItem and
        // lastItem are the same view, so it links to itself.
        if (mMenuItemList.size() >= 2) {
            // Find first visible item starting from top of list
            View firstItem = mMenuItemList.get(0);
            for (View menuItem : mMenuItemList) {
                if (menuItem.getVisibility() != View.GONE) {
                    firstItem = menuItem;
                    break;
                }
            }
            // Find first visible item starting from bottom of list
            View lastItem = mMenuItemList.get(0);
            ListIterator<View> itemIterator = mMenuItemList.listIterator(mMenuItemList.size());
            while (itemIterator.hasPrevious()) {
                View menuItem = itemIterator.previous();
                if (menuItem.getVisibility() != View.GONE) {
                    lastItem = menuItem;
                    break;
                }
            }
            firstItem.setNextFocusUpId(lastItem.getId());
            lastItem.setNextFocusDownId(firstItem.getId());
        }
    }

    /**
     * Resets the wraparound focus of the menu items.
     */
    private void resetWraparound() {
        for (View menuItem : mMenuItemList) {
            menuItem.setNextFocusDownId(View.NO_ID);
            menuItem.setNextFocusUpId(View.NO_ID);
        }
    }

    /**
     * Returns the first visible menu item on the overflow menu.
     * @return First visible menu item to have focus.
     */
    @Nonnull
    private View getFirstFocusedView() {
        List<View> menuItems;
        if (mFocusFromTop) {
            menuItems = mMenuItemList;
        } else {
            // Starting from the bottom picks the last visible item instead of the first.
            menuItems = Lists.reverse(mMenuItemList);
        }
        View view;
        for (Iterator<View> menuItemIterator = menuItems.iterator(); menuItemIterator.hasNext();) {
            view = menuItemIterator.next();
            if (view.getVisibility() != View.GONE)  {
                return view;
            }
        }
        // With every item GONE, this is the first item in iteration order, which is the list's
        // last item when focusing from the bottom.
        view = menuItems.get(0);
        return view;
    }
}
