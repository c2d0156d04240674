package com.amazon.avod.homescreen;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.LinearLayout;

import com.amazon.avod.client.activity.feature.CarouselCacheManager;
import com.amazon.avod.client.views.badges.WidgetScreenStateListener;
import com.amazon.avod.client.views.gallery.CarouselCache;

import java.util.SortedSet;

/**
 * Responsible for managing carousel caches when responding to home screen events.
 */
public class CarouselVerticalListCachePolicy implements HomeScreenEventListener {
    private final CarouselCacheManager mCarouselCacheManager;
    private final LinearLayout mHomeSectionsViewContainer;
    /**
     * These counts are galleries kept in memory on each side of the visible sections.
     */
    private final int mExtraInMemoryGalleriesLandscape;
    private final int mExtraInMemoryGalleriesPortrait;

    // Tracks the supported range for gallery cache availability (on either side of the current viewport range)
    private int mCarouselAvailableRange;

    /**
     * This is the spacing between consecutive priority seeds, so each cache gets its own seed.
     */
    private static final int PRIORITY_SEED_OFFSET = 100000;

    /**
     * A section with 0% visibility is reported as visible, so edge sections of the viewport are included.
     */
    private static final int REQUIRED_VISIBLE_PERCENTAGE = 0;

    /**
     * Constructor for object.
     *
     * @param carouselCacheManager Used to lookup CarouselCache for specific gallery IDs
     * @param extraInMemoryGalleriesLandscape Number of extra in-memory galleries on each side of the viewport in landscape
     * @param extraInMemoryGalleriesPortrait Number of extra in-memory galleries on each side of the viewport in portrait
     */
    public CarouselVerticalListCachePolicy(final Context context, final CarouselCacheManager carouselCacheManager,
            final LinearLayout homeSectionsViewContainer, final int extraInMemoryGalleriesLandscape, final int extraInMemoryGalleriesPortrait) {
        mExtraInMemoryGalleriesLandscape = extraInMemoryGalleriesLandscape;
        mExtraInMemoryGalleriesPortrait = extraInMemoryGalleriesPortrait;
        mCarouselCacheManager = carouselCacheManager;
        mHomeSectionsViewContainer = homeSectionsViewContainer;

        final int orientation = context.getResources().getConfiguration().orientation;
        configureCarouselAvailableRange(orientation);
    }

    @Override
    public void update(final SortedSet<Integer> visibleSections, final HomeScreenEventDispatcher.HomeScreenEventType eventType, final int orientation) {
        // There has to be at least one visible section
        if (visibleSections.isEmpty()) {
            return;
        }

        // The range is recomputed before it is used, so a rotation applies the new orientation's
        // count in this same update.
        if (eventType == HomeScreenEventDispatcher.HomeScreenEventType.ROTATE) {
            configureCarouselAvailableRange(orientation);
        }

        // Determine the first and last of the visible sections
        final int minVisiblePosition = visibleSections.first();
        final int maxVisiblePosition = visibleSections.last();

        /* On a low memory event only the offscreen caches are reset; otherwise the caches are adjusted around the
         * visible sections, forcing activation on resume and rotation.
         */
        if (eventType == HomeScreenEventDispatcher.HomeScreenEventType.LOW_MEMORY) {
            // On low memory, nothing is activated or reprioritised. Visible and near-visible
            // caches are left as they are.
            resetOffscreenCaches(minVisiblePosition, maxVisiblePosition);
        } else {
            final boolean forceActivate = eventType == HomeScreenEventDispatcher.HomeScreenEventType.RESUME
                    || eventType == HomeScreenEventDispatcher.HomeScreenEventType.ROTATE;
            adjustCarouselCaches(forceActivate, minVisiblePosition, maxVisiblePosition);
        }
    }

    /**
     * Updates carousel caches, adjusting priorities as needed.
     *
     * @param minVisibleSection Min section in viewport
     * @param maxVisibleSection Max section in viewport
     */
    private void adjustCarouselCaches(final boolean forceActivate, final int minVisibleSection, final int maxVisibleSection) {
        // For example, with visible sections 3..5 and a range of 2, caches 1..7 are activated and
        // all others are cleared. These bounds may fall below 0 or past the gallery count, since
        // the loop only covers 0..galleryCount-1.
        final int minAvailormVisibleSection = minVisibleSection - mCarouselAvailableRange;
        final int maxAvailormCacheSection = maxVisibleSection + mCarouselAvailableRange;
        final int galleryCount = mHomeSectionsViewContainer.getChildCount();

        // Visible caches get priority seeds starting at 0; non-visible caches start below all visible seeds.
        long nextVisibleCachePriorityStart = 0;
        // For example, with visible sections 3..5, the visible seeds are 0, -100000 and -200000.
        // Non-visible seeds start at -300000 and keep descending in id order, so every offscreen
        // seed is lower than every visible one.
        long nextAvailableCachePriorityStart = -((maxVisibleSection - minVisibleSection + 1) * PRIORITY_SEED_OFFSET);

        // Iterate through the caches, updating screen state and priority of each
        for (int cacheId = 0; cacheId < galleryCount; cacheId++) {
            final CarouselCache cache = mCarouselCacheManager.getCacheById(cacheId);

            // Both ends of the visible range are inclusive.
            final boolean cacheIsVisible = (minVisibleSection <= cacheId) && (cacheId <= maxVisibleSection);
            if (cacheIsVisible) {
                // Visible caches are turned on and get in-view priorities
                cache.onScreenStateChange(WidgetScreenStateListener.ScreenState.ON);
                cache.setPrioritySeed(nextVisibleCachePriorityStart);
                nextVisibleCachePriorityStart -= PRIORITY_SEED_OFFSET;
            } else {
                // Update available caches to non-visible priority buckets
                cache.onScreenStateChange(WidgetScreenStateListener.ScreenState.OFF);
                cache.setPrioritySeed(nextAvailableCachePriorityStart);
                nextAvailableCachePriorityStart -= PRIORITY_SEED_OFFSET;
            }

            // Activate caches within the available range, clear the rest
            if ((minAvailormVisibleSection <= cacheId) && (cacheId <= maxAvailormCacheSection)) {
                // forceActivate is true only on RESUME and ROTATE.
                cache.activateWhenReady(forceActivate);
            } else {
                cache.clearAndReset();
            }
        }
    }

    /**
     * Configures the mCarouselAvailableRange (which is really an amount of fuzz when attempting to enable / disable caches).
     *
     * @param orientation Orientation to configure for
     */
    private void configureCarouselAvailableRange(int orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mCarouselAvailableRange = mExtraInMemoryGalleriesLandscape;
        } else {
            mCarouselAvailableRange = mExtraInMemoryGalleriesPortrait;
        }
    }

    /**
     * Resets all caches which are outside of the visible range. Used to free up in-memory cache entries quickly on
     * low memory situations.
     * @param minVisiblePosition Min section in viewport
     * @param maxVisiblePosition Max section in viewport
     */
    private void resetOffscreenCaches(final int minVisiblePosition, final int maxVisiblePosition) {
        final int galleryCount = mHomeSectionsViewContainer.getChildCount();

        // Reset the caches before and after the visible range
        for (int cacheId = 0; (cacheId < minVisiblePosition) && (cacheId < galleryCount); cacheId++) {
            final CarouselCache cache = mCarouselCacheManager.getCacheById(cacheId);
            cache.clearAndReset();
        }
        for (int cacheId = galleryCount-1; cacheId > maxVisiblePosition; cacheId--) {
            final CarouselCache cache = mCarouselCacheManager.getCacheById(cacheId);
            cache.clearAndReset();
        }
    }

    // Sections count as visible at any visible percentage
    @Override
    public int getRequiredPercentVisible() {
        // A value of 0 makes edge sections with any sliver on screen count as visible.
        return REQUIRED_VISIBLE_PERCENTAGE;
    }
}
