/*
 * Ties one category view in the X-ray navbar to a fixed selection of that category type with no
 * specific item chosen. It shows or hides the view, and highlights it when the current selection
 * has the same type. enable installs a click listener that launches that selection through the
 * card launcher, while disable removes the listener and takes the view out of layout. The listener
 * skips launching when the launcher is already launching an equal selection.
 */
package com.amazon.avod.xray.navbar.controller;

import android.view.View;

import com.amazon.avod.clickstream.annotate.SuppressClickstreamReason;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.util.DLog;
import com.amazon.avod.xray.XraySelectableType;
import com.amazon.avod.xray.XraySelection;
import com.amazon.avod.xray.navbar.launcher.XrayCardLauncher;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Controller for a particular category in a {@link XrayCardNavbarViewController}.
 */
public class XrayCardNavbarCategoryController {
    private final View mCategoryView;
    private final XrayCardLauncher mCardLauncher;
    private final XraySelectableType mCategoryType;
    /**
     * Built once from the category type and XraySelection.NO_SELECTION, so every click on this
     * category launches the same value.
     */
    private final XraySelection mSelection;

    public XrayCardNavbarCategoryController(@Nonnull final View categoryView,
    		@Nonnull final XrayCardLauncher cardLauncher,
            @Nonnull final XraySelectableType categoryType) {
        mCategoryView = Preconditions.checkNotNull(categoryView);
        mCardLauncher = Preconditions.checkNotNull(cardLauncher);
        mCategoryType = Preconditions.checkNotNull(categoryType);
        mSelection = new XraySelection(mCategoryType, XraySelection.NO_SELECTION);
    }

    /**
     * Enables a category and make it visible
     */
    @VisibleForTesting
    void enable() {
        // Each call installs a new listener in place of any earlier one. All of them share the
        // same launcher and selection.
        mCategoryView.setOnClickListener(new OnCategoryClickListener(mCardLauncher, mSelection));

        mCategoryView.setVisibility(View.VISIBLE);
    }

    /**
     * Disables a category and removes it from view
     */
    @VisibleForTesting
    void disable() {
        mCategoryView.setOnClickListener(null);

        // GONE rather than INVISIBLE, so the view takes no space in the navbar.
        mCategoryView.setVisibility(View.GONE);
    }

    /**
     * Marks this view as selected depending on the current selection
     * @param selection The selection
     */
    public void setSelected(@Nullable final XraySelection selection) {
        // Set as selected only if the currently selected category is this category.
        final boolean isSelected = (null != selection) && 
        		(selection.getType() == mCategoryType);
        // Only the type is compared, so a selection of this type that points at a specific item
        // also highlights the view. A null selection clears the highlight.
        mCategoryView.setSelected(isSelected);
    }

    @VisibleForTesting
    View getView() {
        return mCategoryView;
    }

    @VisibleForTesting
    XraySelectableType getCategoryType() {
        return mCategoryType;
    }

    // OnClickListener for a category in the XrayNavbar.
    // Launches the corresponding selection when clicked, unless it is the one currently being launched.
    @VisibleForTesting
    static class OnCategoryClickListener implements View.OnClickListener {
        private final XrayCardLauncher mCardLauncher;
        private final XraySelection mSelection;
        /**
         * Holds the launch logic, and the outer onClick only forwards to it.
         */
        private final View.OnClickListener mClickListener;

        
        /**
         * Neither argument is null-checked here, so mSelection may be null; Objects.equal below
         * handles that case.
         */
        public OnCategoryClickListener(@Nonnull final XrayCardLauncher launcher, @Nullable final XraySelection selection) {
            mCardLauncher = launcher;
            mSelection = selection;
            mClickListener = new View.OnClickListener() {
                
                @Override
                @SuppressClickstreamReason("Duplicate report.")
                public void onClick(final View v) {
                    final XraySelection currentSelection = mCardLauncher.getCurrentLaunchingSelection();
                    // Objects.equal is null-safe, and two nulls count as equal, so a null
                    // selection is ignored while the launcher reports a null current selection.
                    if (Objects.equal(mSelection, currentSelection)) {
                        DLog.devf("Already launched %s. Ignoring", mSelection);
                    } else {
                        // The ref marker is taken from the clicked view, so its value depends on
                        // the marker attached to that view.
                        final String refMarker = RefMarkerUtils.getRefMarker(v);
                        mCardLauncher.launch(mSelection, refMarker);
                    }
                }
            };
        }

        @VisibleForTesting
        XrayCardLauncher getCardLauncher() {
            return mCardLauncher;
        }

        @VisibleForTesting
        XraySelection getSelection() {
            return mSelection;
        }

        @Override
        @SuppressClickstreamReason("We have already reported Clickstream using ClickstreamAwareViewClickListener")
        public void onClick(final View v) {
            // All handling is delegated, so clicks through this listener and through the inner one
            // behave the same.
            mClickListener.onClick(v);
        }
    }
}
