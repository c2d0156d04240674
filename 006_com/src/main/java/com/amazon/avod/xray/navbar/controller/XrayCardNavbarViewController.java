package com.amazon.avod.xray.navbar.controller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.util.CastUtils;
import com.amazon.avod.util.ViewUtils;
import com.amazon.avod.xray.XraySelectableType;
import com.amazon.avod.xray.XraySelection;
import com.amazon.avod.xray.navbar.launcher.XrayCardLauncher;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Controller for the dynamic navigation bar (navbar). It allows users to connect the values of the ScrollView of the navigation bar so
 * that the bar automatically scrolls once the selected category is not fully visible. It also creates/manages the XrayCardNavbarCategoryControllers.
 */
public class XrayCardNavbarViewController {
    /**
     * Iteration follows registration order. Controllers are never removed.
     */
    private final List<XrayCardNavbarCategoryController> mControllerList = Lists.newLinkedList();
    private final NavbarCategoryScroller mScrollerHelper;
    private final ViewGroup mXrayHeaderView;
    private final ViewGroup mXrayNavigationView;
    @Nullable
    private final TextView mXrayCategoryText;
    private final NavbarCategoryScroller.NavbarCategoryControllerFactory mFactory;
    private final View mCloseButton;

    @VisibleForTesting
    XrayCardNavbarViewController(@Nonnull final NavbarCategoryScroller navbarCategoryScroller,
                                    @Nonnull final ViewGroup cardHeaderView,
                                    @Nonnull final ViewGroup cardNavigationView,
                                    @Nonnull final NavbarCategoryScroller.NavbarCategoryControllerFactory factory) {
        this.mScrollerHelper = Preconditions.checkNotNull(navbarCategoryScroller, "navbarCategoryScroller cannot be null");
        this.mXrayHeaderView = Preconditions.checkNotNull(cardHeaderView, "CardHeaderView cannot be null");
        this.mXrayNavigationView = Preconditions.checkNotNull(cardNavigationView, "CardNavigationView cannot be null");
        this.mFactory = Preconditions.checkNotNull(factory, "NavbarCategoryControllerFactory cannot be null");
        // The header must contain R.id.CloseButton, or construction fails. The category text view
        // may be absent, which is why mXrayCategoryText is nullable and checked before use.
        this.mCloseButton = Preconditions.checkNotNull(mXrayHeaderView.findViewById(R.id.CloseButton));
        this.mXrayCategoryText = (TextView) mXrayHeaderView.findViewById(R.id.XrayCategory);
    }

    /**
     * @param cardHeaderView the top view to the X-Ray Card Page that contains X-Ray Metadata
     * @param cardNavigationView the button view that launches the different X-Ray Cards
     * @param viewLauncher allows for the launching and dismissal of the different X-Ray Card Page
     */
    public XrayCardNavbarViewController(@Nonnull final ViewGroup cardHeaderView,
                                        @Nonnull final ViewGroup cardNavigationView,
                                        @Nonnull final XrayCardLauncher viewLauncher) {
        // The same navigation view both holds the category buttons and is scrolled, so it is cast
        // to HorizontalScrollView.
        this(NavbarCategoryScroller.create(cardNavigationView), cardHeaderView, cardNavigationView,
             new NavbarCategoryScroller.NavbarCategoryControllerFactory(viewLauncher));
    }

    /**
     * Register the ViewButton that controls an XrayCard for a given XraySelectableType. Currently we only register Buttons that should
     * launch XrayCards.
     * @param viewId The Resource ID of the button we're registering.
     * @param refMarker the RefMarker for that button. It is set inside the View properties.
     * @param xraySelectableType the type of card the given viewId controls.
     */
    public void register(final int viewId, @Nullable final String refMarker, @Nonnull final XraySelectableType xraySelectableType) {
        // Zero and negative ids are rejected. Generated resource ids are positive.
        Preconditions.checkArgument(viewId > 0, "viewId must be greater than 0, got %d", viewId);
        Preconditions.checkNotNull(xraySelectableType, "XraySelectableType cannot be null");

        final View view = ViewUtils.findViewById(mXrayNavigationView, viewId, View.class);
        RefMarkerUtils.setRefMarker(view, refMarker);
        final XrayCardNavbarCategoryController cardButtonController = mFactory.create(view, xraySelectableType);
        // Every register call adds a controller, even for a type already registered. Both
        // controllers then receive enable, disable and setSelected calls.
        mControllerList.add(cardButtonController);
        mScrollerHelper.register(xraySelectableType, view);
    }

    /**
     * Allows for overall control of the navbar state. This method enables those categories contained within the Set, and disables all
     * other categories, allowing you to pass in an empty set to essentially clear the navigation bar if there is no Xray data. Note that
     * this method does not notify the input data structure of any changes.
     * @param typesToEnable the types to enable in the form of a Set.
     */
    public void setLinksToEnabled(@Nonnull final Set<XraySelectableType> typesToEnable) {
        Preconditions.checkNotNull(typesToEnable, "Null data source provided.");
        for (final XrayCardNavbarCategoryController categoryController : mControllerList) {
            // Any type not in the set is disabled, so an empty set disables every controller. The
            // set is only read, never changed.
            if (typesToEnable.contains(categoryController.getCategoryType())) {
                categoryController.enable();
            } else {
                categoryController.disable();
            }
        }
    }

    /**
     * Hides the close button. On compact devices it keeps its space in the layout; otherwise it is removed from the layout.
     */
    public void disableCloseButton() {
        // The resource boolean decides whether the close button keeps its slot in the layout.
        final boolean isCompactDevice = mCloseButton.getResources().getBoolean(R.bool.is_sw360dp_device);
        if (isCompactDevice) {
            mCloseButton.setVisibility(View.INVISIBLE);
        } else {
            mCloseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Allows other classes to set a close button click listener.
     * @param onCloseButtonClickListener the onclick listener for the close button.
     */
    public void setCloseButtonClickListener(final View.OnClickListener onCloseButtonClickListener) {
        mCloseButton.setOnClickListener(onCloseButtonClickListener);
    }

    /**
     * Allows other classes to set a refmarker for the close button.
     * @param refMarker this is the refmarker to be set for the close button.
     */
    public void setCloseButtonRefMarker(final String refMarker) {
        RefMarkerUtils.setRefMarker(mCloseButton, refMarker);
    }

    /**
     * Replaces the currently selected card and header title with a new XraySelection/an empty string if the XraySelection is null.
     * @param selection the new XraySelection for the destination card; null if we want to set the title to an empty string.
     */
    public void updateAllSelectionsToSelectedElement(@Nullable final XraySelection selection) {
        for (final XrayCardNavbarCategoryController categoryController : mControllerList) {
            categoryController.setSelected(selection);
        }
        if (mXrayCategoryText != null) {
            // With no selection the header shows an empty title rather than keeping the previous
            // label.
            final String s = selection != null ? selection.getType().getLabel(mXrayCategoryText.getResources()) : "";
            mXrayCategoryText.setText(s);
        }
        // A null selection leaves the scroll position where it is. Scrolling needs a type, and
        // scrollTo rejects null.
        if (selection != null) {
            mScrollerHelper.scrollTo(selection.getType());
        }
    }

    /**
     * Clears the current selection and the header title.
     */
    public void clearSelection() {
        updateAllSelectionsToSelectedElement(null);
    }

    /**
     * Shows the header view.
     */
    public void show() {
        mXrayHeaderView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        mXrayHeaderView.setVisibility(View.GONE);
    }

    /**
     * XrayCardNavbarCategoryController waits for its children views to trigger state changes; however, these views can be inside of a
     * smooth scrolling view, which means the viewport can be cut off from viewing a certain button. This class allows the NavbarController
     * to indicate to the scrolling view that it must reveal the location of the given button, if necessary.
     */
    static class NavbarCategoryScroller {
        private final Map< XraySelectableType, View > mViewMap;
        private final HorizontalScrollView mXrayNavigationView;

        private NavbarCategoryScroller(@Nonnull final HorizontalScrollView cardNavigationView) {
            mXrayNavigationView = Preconditions.checkNotNull(cardNavigationView, "HorizontalScrollView cannot be null");
            // EnumMap keeps one view per type, so registering a type again replaces the view used
            // for scrolling.
            mViewMap = Maps.newEnumMap(XraySelectableType.class);
        }

        public void register(@Nonnull final XraySelectableType xraySelectableType,
                             @Nonnull final View button) {
            Preconditions.checkNotNull(xraySelectableType, "XraySelectableType cannot be null");
            Preconditions.checkNotNull(button, "button cannot be null");
            mViewMap.put(xraySelectableType, button);
        }

        public void scrollTo(@Nonnull final XraySelectableType xraySelectableType) {
            Preconditions.checkNotNull(xraySelectableType, "XraySelectableType cannot be null");
            // An unregistered type throws IllegalArgumentException. From
            // updateAllSelectionsToSelectedElement, that happens after the controllers and header
            // text have already been updated.
            Preconditions.checkArgument(mViewMap.containsKey(xraySelectableType), "Can't scroll without registering selection");

            final View button = mViewMap.get(xraySelectableType);
            // getLocationOnScreen writes x into index 0 and y into index 1. Only x matters for
            // this horizontal bar.
            final int[] mNavigationBoundaries = new int[2];
            final int[] mButtonBoundaries = new int[2];

            //Retrieves the top coordinate x,y and stores the upper left coordinate.
            mXrayNavigationView.getLocationOnScreen(mNavigationBoundaries);
            button.getLocationOnScreen(mButtonBoundaries);
            // Both positions are screen coordinates, so the offsets of any enclosing views cancel
            // out. A button touching an edge exactly counts as visible.
            final boolean isLeftBoundaryVisible = mButtonBoundaries[0] >= mNavigationBoundaries[0];
            final boolean isRightBoundaryVisible = (mButtonBoundaries[0] + button.getWidth()) <= (mNavigationBoundaries[0] + mXrayNavigationView.getWidth());

            // A button wider than the viewport fails both tests, and the left branch wins.
            if (!isLeftBoundaryVisible || !isRightBoundaryVisible) {
                if (!isLeftBoundaryVisible) {
                    // Target example: a button at left 300, width 100 gives a scroll target of
                    // 200. getLeft() is relative to the button's parent, unlike the screen
                    // coordinates used for the test above.
                    mXrayNavigationView.smoothScrollTo(button.getLeft() - button.getWidth(), 0);
                } else if (!isRightBoundaryVisible) {
                    // Target example: a button at left 300, width 100 in a 250-wide viewport gives
                    // a scroll target of 150. HorizontalScrollView clamps the target to its scroll range.
                    mXrayNavigationView.smoothScrollTo(button.getLeft() + button.getWidth() - mXrayNavigationView.getWidth(), 0);
                }
            }
        }

        public static NavbarCategoryScroller create(@Nonnull final View cardNavigationView) {
            final HorizontalScrollView scrollableCardNavigationView = CastUtils.castTo(cardNavigationView, HorizontalScrollView.class);
            return new NavbarCategoryScroller(scrollableCardNavigationView);
        }

        @VisibleForTesting
        static class NavbarCategoryControllerFactory {
            private XrayCardLauncher mCardLauncher;
            public NavbarCategoryControllerFactory(final XrayCardLauncher cardLauncher) {
                mCardLauncher = Preconditions.checkNotNull(cardLauncher);
            }

            public XrayCardNavbarCategoryController create(final View button, final XraySelectableType categoryType) {
                return new XrayCardNavbarCategoryController(button, mCardLauncher, categoryType);
            }
        }
    }
}
