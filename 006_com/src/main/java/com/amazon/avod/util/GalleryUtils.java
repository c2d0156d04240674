package com.amazon.avod.util;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Gallery;

import com.amazon.avod.clickstream.annotate.SuppressClickstreamReason;
import com.amazon.avod.client.activity.offline.OfflineTransitionFeature;
import com.amazon.avod.client.clicklistener.BlackCurtainAgeVerificationListener;
import com.amazon.avod.client.clicklistener.ClickListenerFactory;
import com.amazon.avod.client.dialog.ItemLongClickMenuRefMarkerHolder;
import com.amazon.avod.client.views.models.CoverArtViewModel;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.smartlist.SmartlistOptionsModel;
import com.amazon.avod.util.CollectionChangeManager.CommitResult;
import com.amazon.avod.util.config.categories.HomeHeroCarouselSection.HomeHeroSection;
import com.amazon.avod.widget.GalleryAdapter;
import com.amazon.avod.widget.InfiniteGallery;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * Utilities and helpers for dealing with Gallery objects and their integration and use
 * within PGC.
 */
public final class GalleryUtils {

    /**
     * We need an upper bound for our infinite mGallery so that we are excluding our drawing
     * pipeline with an algorithm which will never finish.
     */
    public static final int MAX_GALLERY_LENGTH = 10000000;


    /**
     * Only static helpers are offered, so no instance is created.
     */
    private GalleryUtils() { }

    /** Sets up a gallery to contain an adapter and configures the clickListener on it. */
    public static void setAdapter(final Activity activity, final GalleryAdapter adapter,
                                  final Gallery gallery, final DataConnection dataconnection,
                                  final OfflineTransitionFeature offlineTransitionFeature,
                                  final ClickListenerFactory clickListenerFactory,
                                  final ItemLongClickMenuRefMarkerHolder refMarkerHolder,
                                  final SmartlistOptionsModel smartlistOptionsModel,
                                  final BlackCurtainAgeVerificationListener ageVerificationListener) {
        // A null adapter or gallery makes the call a silent no-op, with no listeners attached.
        if ((adapter == null) || (gallery == null)) {
            return;
        }

        gallery.setAdapter(adapter);

        gallery.setOnItemClickListener(new OnItemClickListener() {
            @Override
            @SuppressClickstreamReason("Duplicate report.")
            public void onItemClick(final AdapterView<?> parent, final View clickedView, final int position, final long id) {
                final CoverArtViewModel viewModel = adapter.getItem(position);

                // Clicks are ignored while the adapter is busy or when the position has no view
                // model.
                if ((viewModel != null) && !adapter.isBusy()) {
                    final String asin = viewModel.getTitleModel().getAsin();
                    final ContentType contentType = viewModel.getTitleModel().getContentType();
                    final boolean isAdultContent = viewModel.getTitleModel().isAdultContent();
                    final String imageUrl = viewModel.getTitleModel().getRawImageUrl();
                    final OnClickListener clickListener = clickListenerFactory.newLaunchDetailPageOnClickListener(asin, contentType, imageUrl);

                    final OnClickListener ageVerifiedListener;
                    if (isAdultContent) {
                        ageVerifiedListener = clickListenerFactory.newBlackCurtainAwareOnClickListener(clickListener);
                    } else {
                        ageVerifiedListener = clickListener;
                    }

                    // The listeners are layered. The connection-aware listener wraps the
                    // black-curtain listener (used only for adult content), which in turn wraps
                    // the detail-page launch.
                    clickListenerFactory.newConnectionAwareOnClickListener(ageVerifiedListener).onClick(clickedView);
                }
            }
        });
        gallery.setOnItemLongClickListener(new ItemDialogOnLongClickListener(
                activity, adapter, offlineTransitionFeature, clickListenerFactory, refMarkerHolder, smartlistOptionsModel, ageVerificationListener));
    }

    /** Call this when gallery needs to be rotated. */
    public static void onGalleryRotated(final GalleryAdapter adapter, final InfiniteGallery gallery,
                                      final int galleryWidth, final int gallerySpacing) {
        if ((adapter == null) || (gallery == null)) {
            return;
        }

        configureGallery(adapter, gallery, galleryWidth, gallerySpacing);
        adapter.handleRotate(gallery.getContext());
    }

    /** Call this to notify adapter (and gallery) that underlying data set changed. */
    public static void notifyAdapterChanged(final GalleryAdapter adapter, final InfiniteGallery gallery,
                                               final int galleryWidth, final int gallerySpacing,
                                               final CommitResult<CoverArtViewModel> itemsChanged) {
        if ((adapter == null) || (gallery == null)) {
            return;
        }

        configureGallery(adapter, gallery, galleryWidth, gallerySpacing);
        adapter.handleDataSetChanged(itemsChanged);
    }

    /**
     * Filters out the specified number of sections (centered around the middle) and returns the
     * filtered list.
     */
    public static List<HomeHeroSection> filterHiddenSections(
            final List<HomeHeroSection> sections, final int numVisibleSections) {
        Preconditions.checkNotNull(sections);
        Preconditions.checkArgument(numVisibleSections > 0);

        if (numVisibleSections < sections.size()) {
            // The first ceil(n/2) and the last floor(n/2) sections are kept. For example, with 7
            // sections and 3 visible: begin is 2 and end is 6 - 3 + 2 = 5, so indexes 0, 1 and 6
            // are kept.
            final int hiddenBeginIndex = (numVisibleSections + 1) / 2;
            final int hiddenEndIndex = (sections.size() - 1) - numVisibleSections + hiddenBeginIndex;

            final List<HomeHeroSection> filteredHeroSections = Lists.newLinkedList();
            for (int index = 0; index < sections.size(); index++) {
                if ((index < hiddenBeginIndex) || (index > hiddenEndIndex)) {
                    filteredHeroSections.add(sections.get(index));
                }
            }
            return filteredHeroSections;
        }

        // When there are no more sections than numVisibleSections, the same list instance is
        // returned, not a copy.
        return sections;
    }

    private static void configureGallery(final GalleryAdapter adapter, final InfiniteGallery gallery,
                                        final int galleryWidth, final int gallerySpacing) {
        boolean isContentSmallerThanScreen = false;
        final MarginLayoutParams layoutParams = (MarginLayoutParams) gallery.getLayoutParams();
        // The left margin is reset to 0 every time, so an offset left by a previous small layout
        // does not carry into the width check or the large layout.
        layoutParams.setMargins(0, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);

        // With no items, only the margin reset happens.
        if (adapter.getItemCount() > 0) {
            // Compute the approximate width that all the items will take up and use that to determine if the fancy
            // infinite gallery is used or not.
            final int totalItems = adapter.getItemCount();
            int totalWidth = 0;

            int i;
            // The loop stops once the width passes galleryWidth. Spacing is added after every
            // item. For example, with width 1000, items 300 wide and spacing 20, the totals are
            // 320, 640, 960 and 1280, which counts as larger than the screen.
            for (i = 0; (i < totalItems) && (totalWidth <= galleryWidth); i++) {
                final int hillWidth = adapter.getItemWidth(i);
                totalWidth += hillWidth + gallerySpacing;

            }
            if (totalWidth <= galleryWidth) {
                isContentSmallerThanScreen = true;
            }

            if (isContentSmallerThanScreen) {
                handleSmallGalleryChanged(adapter, gallery, galleryWidth, gallerySpacing);
            } else {
                handleLargeGalleryChanged(adapter, gallery, galleryWidth);
            }
        }
    }

    /**
     * When the content is smaller than the screen, the gallery is reset, offset by a left margin and its scrolling
     * disabled.
     */
    private static void handleSmallGalleryChanged(
            final GalleryAdapter adapter, final InfiniteGallery gallery, final int galleryWidth, final int gallerySpacing) {
        // Get rid of any unwanted Views that the Gallery is holding on to.
        gallery.resetToStartingPosition();

        final int firstItemWidth = adapter.getItemWidth(0);
        // With a first item 300 wide, spacing 20 and gallery width 1000, the offset is -680, a
        // negative left margin.
        final int offset = firstItemWidth + gallerySpacing - galleryWidth;
        final MarginLayoutParams layoutParams = (MarginLayoutParams) gallery.getLayoutParams();
        layoutParams.setMargins(offset, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);

        /* Need to note when we switch from the infinite perspective to the non-infinite. This allows the ViewDecorators
        to know when to assume there is no scroll. Note that you need to update the galleries scroll variables as well
        this does not update the infinite end points */
        adapter.setIsInfinite(false);
        // Scrolling is turned off because all items fit on screen.
        gallery.disableScroll(true);
    }

    /**
     * Maintain the present selection and if necessary, reset the Gallery to the middle if we are close enough to the
     * ends to potentially cause problems.
     */
    private static void handleLargeGalleryChanged(final GalleryAdapter adapter, final InfiniteGallery gallery,
                                                    final int galleryWidth) {
        /* The adapter needs to know whether to act in an infinite mode for the first and last items, since content
        might be smaller than screen OR content might be larger than screen */
        adapter.setIsInfinite(true);
        gallery.disableScroll(false);

        final int currentPosition = gallery.getSelectedItemPosition();
        final int midpointIndex = determineMidpointIndex(adapter, galleryWidth);

        if (!isCloseEnough(currentPosition, midpointIndex)) {
            gallery.setSelection(midpointIndex);
        }
    }

    private static boolean isCloseEnough(final int currentPosition, final int midpoint) {
        final boolean isCurrentPositionAfterBeginning = currentPosition > midpoint / 2;
        // The position counts as close when it lies strictly between midpoint/2 and 1.5 ×
        // midpoint. For a midpoint near 5,000,000 that is 2,500,000 to 7,500,000.
        final boolean isCurrentPositionBeforeEnding = currentPosition < midpoint / 2 + midpoint;

        return isCurrentPositionAfterBeginning && isCurrentPositionBeforeEnding;
    }

    /** Round so that we are near the middle. */
    private static int determineMidpointIndex(final GalleryAdapter adapter, final int galleryWidth) {
        int newMidPoint = MAX_GALLERY_LENGTH / 2;
        // This yields the largest multiple of the item count not above MAX_GALLERY_LENGTH / 2;
        // with 3 items it is 4,999,998. The item count must be non-zero, which configureGallery
        // ensures.
        while ((newMidPoint % adapter.getItemCount()) != 0) {
            newMidPoint--;
        }

        /* We know where the middle of the gallery should be placed, but we no longer know
        the position of our gallery. We'll have to find it ourselves. */
        final int galleryWidthMidPointPx = galleryWidth / 2;
        int cumulativeItemWidth = 0;
        int i;
        // Widths are summed from the center of item 0 until they reach half the gallery width. For
        // example, with width 1000 and items 300 wide the running totals are 150, 450 and 750, so
        // i stops at 2 and the result is newMidPoint + 1.
        for (i = 0; i < adapter.getItemCount(); i++) {
            if (i == 0) {
                cumulativeItemWidth += adapter.getItemWidth(i) / 2;
            } else {
                cumulativeItemWidth += adapter.getItemWidth(i);
            }

            if (cumulativeItemWidth >= galleryWidthMidPointPx) {
                break;
            }
        }

        // If the half-width is never reached, i ends equal to the item count.
        return newMidPoint + i - 1;
    }

    /** Opens the watch options for a gallery item when it is long clicked. */
    static class ItemDialogOnLongClickListener implements AdapterView.OnItemLongClickListener {
        private final Activity mActivity;
        private final GalleryAdapter mGalleryAdapter;
        private final OfflineTransitionFeature mOfflineTransitionFeature;
        private final ClickListenerFactory mClickListenerFactory;
        private final ItemLongClickMenuRefMarkerHolder mRefMarkerHolder;
        private final SmartlistOptionsModel mSmartlistOptionsModel;
        private final BlackCurtainAgeVerificationListener mAgeVerificationListener;

        public ItemDialogOnLongClickListener(final Activity activity, final GalleryAdapter galleryAdapter, final OfflineTransitionFeature offlineTransitionFeature,
                                             final ClickListenerFactory clickListenerFactory,
                                             final ItemLongClickMenuRefMarkerHolder refMarkerHolder,
                                             final SmartlistOptionsModel smartlistOptionsModel,
                                             final BlackCurtainAgeVerificationListener ageVerificationListener) {
            mActivity                = activity;
            mGalleryAdapter          = galleryAdapter;
            mOfflineTransitionFeature = offlineTransitionFeature;
            mClickListenerFactory    = clickListenerFactory;
            mRefMarkerHolder         = refMarkerHolder;
            mSmartlistOptionsModel   = smartlistOptionsModel;
            mAgeVerificationListener = ageVerificationListener;
        }

        @Override
        @SuppressClickstreamReason("We have already reported Clickstream using ClickstreamAwareViewClickListener")
        public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            // All handling is delegated to the inner listener.
            return mItemLongClickListener.onItemLongClick(parent, view, position, id);
        }

        private final OnItemLongClickListener mItemLongClickListener = new OnItemLongClickListener() {
            @Override
            @SuppressClickstreamReason("Duplicate report.")
            public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long rowId) {
                final CoverArtViewModel viewModel = mGalleryAdapter.getItem(position);
                // The long click is consumed even when no model exists or the adapter is busy.
                boolean shouldSwallowLongClick = true;

                if ((viewModel != null) && !mGalleryAdapter.isBusy()) {
                    final OnLongClickListener licenseLongClickHandler = mClickListenerFactory.newWatchOptionsLongClickListener(mActivity,
                            viewModel.getTitleModel(), mOfflineTransitionFeature, mRefMarkerHolder, mAgeVerificationListener, mSmartlistOptionsModel, ImmutableList.of());
                    // The watch-options listener's own result decides whether the long click is
                    // consumed.
                    shouldSwallowLongClick = licenseLongClickHandler.onLongClick(view);
                }

                return shouldSwallowLongClick;
            }
        };
    }
}
