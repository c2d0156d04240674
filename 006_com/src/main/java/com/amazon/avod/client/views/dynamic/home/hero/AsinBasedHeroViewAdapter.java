package com.amazon.avod.client.views.dynamic.home.hero;

import android.content.Context;
import android.view.View;

import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.client.activity.offline.OfflineTransitionFeature;
import com.amazon.avod.client.loadlistener.LoadEventListener;
import com.amazon.avod.client.views.gallery.CarouselCache;
import com.amazon.avod.client.views.hero.AsinBasedHeroTileCreator;
import com.amazon.avod.client.views.hero.AsinBasedHeroTileData;
import com.amazon.avod.client.views.hero.HeroTile;
import com.amazon.avod.threading.UIThreadUtils;
import com.amazon.avod.util.CastUtils;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.config.categories.AsinBasedHeroSection;
import com.amazon.avod.util.config.categories.HomeHeroCarouselSection;
import com.amazon.avod.util.config.categories.LinkAction;
import com.amazon.avod.util.config.categories.LinkToAsinBasedAction;
import com.amazon.avod.util.task.BackgroundTaskCallback;
import com.amazon.avod.widget.HeroGalleryAdapter;
import com.amazon.sics.IFileIdentifier;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.google.common.util.concurrent.FutureCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Converts an {@link AsinBasedHeroSection} into a view that can be displayed. */
public class AsinBasedHeroViewAdapter {

    // responsible for creating and updating the actual tiles
    private final AsinBasedHeroTileCreator mHeroTileCreator;
    // expected number of Tiles that are visible at any time
    private final int mVisibleTileCount;
    // responsible for loading hero data asynchronouslly
    private final HeroDataLoader mHeroDataLoader;

    // display data shared by the hero tiles
    private HeroGalleryAdapter.HeroDisplayData mHeroDisplayData;

    // cached views for our hero items
    private final Map<AsinBasedHeroDataRequest, View> mSimpleViewCache = new HashMap<>();
    // hero data handler
    private final FutureCallback<AsinBasedHeroData> onHeroDataLoaded = new HeroDataLoadedHandler();
    // a set of created requests to not create the same request again
    private final Set<AsinBasedHeroDataRequest> mCreatedRequests = Sets.newHashSet();

    // callback to handle finished load events
    private LoadEventListener mLoadEventListener;
    // keeps track of remaining tiles to load
    private AtomicInteger mHeroTileLoadCounter;

    // callback to allow external actions on data set changes
    private BackgroundTaskCallback<Void> mOnDataSetChanged;

    // cache creating and providing the image artwork
    private CarouselCache mCarouselCache;
    // for transitions between views
    private OfflineTransitionFeature mOfflineTransitionFeature;

    /**
     * Returns a newly constructed Adapter.
     *
     * @param heroTileCreator creates hero tiles
     * @param heroDataLoader  loads and caches Hero data
     * @param visibleTileCount number of tiles that are visible
     */
    public AsinBasedHeroViewAdapter(@Nonnull final AsinBasedHeroTileCreator heroTileCreator,
            @Nonnull final HeroDataLoader heroDataLoader, final int visibleTileCount) {

        mHeroDataLoader = Preconditions.checkNotNull(heroDataLoader);
        mHeroTileCreator = Preconditions.checkNotNull(heroTileCreator);
        // A count of zero would start the counter at 0, so the first decrement gives -1 and the
        // gallery load event would never fire.
        Preconditions.checkArgument(visibleTileCount > 0);
        mVisibleTileCount = visibleTileCount;
        mHeroTileLoadCounter = new AtomicInteger(mVisibleTileCount);
    }

    /**
     * Load event handler which is executed when its enclosing hero tile has finished loading.
     */
    private final class HeroTileLoadedListener implements LoadEventListener {
        /**
         * Invoked when a tile has finished loading. Once all tiles have loaded, the gallery will then
         * emit a load event.
         */
        @Override
        public void onLoad() {
            // Fires only on the transition to zero, so at most once per reset: with 3 visible
            // tiles the third load notifies, and later loads go below zero silently until the
            // counter is reset. The load event listener must be set before any tile finishes
            // loading.
            if (mHeroTileLoadCounter.decrementAndGet() == 0) {
                mLoadEventListener.onLoad();
            }
        }
    }

    /**
     * Receiver of {@link AsinBasedHeroData}.
     */
    private final class HeroDataLoadedHandler implements FutureCallback<AsinBasedHeroData> {

        @Override
        public void onSuccess(@Nullable final AsinBasedHeroData result) {

            // handle the result on the UI thread
            UIThreadUtils.postToUIThread(new Runnable() {
                @Override
                public void run() {
                    handleSuccess(result);
                }
            });
        }

        @Override
        public void onFailure(@Nonnull final Throwable throwable) {

            UIThreadUtils.postToUIThread(new Runnable() {
                @Override
                public void run() {
                    // A failed load reports straight to the listener, bypassing the tile counter.
                    mLoadEventListener.onLoad();
                    DLog.exceptionf(throwable, "Failed to load hero data");
                }
            });
        }

        private void handleSuccess(@Nullable final AsinBasedHeroData heroData) {
            // A null result or a request that yielded no item still reports a load event, so the
            // listener is not left waiting. The cached placeholder view stays as it is.
            if (heroData == null || heroData.getItem() == null) {
                mLoadEventListener.onLoad();
                return;
            }
            final AsinBasedHeroDataRequest request = heroData.getRequest();
            // check if the returned result hero data is still compatible
            final View existingView = mSimpleViewCache.get(request);

            if (existingView != null) {
                // update existing view with the relevant artwork

                final Context uiContext = existingView.getContext();

                // construct display data
                final AsinBasedHeroTileData asinHeroDisplayData = new AsinBasedHeroTileData(request.getSection(),
                        heroData, mHeroDisplayData);
                // The ref tag is copied from the view being replaced so the new tile keeps the
                // same ref marker.
                asinHeroDisplayData.setRefTag(RefMarkerUtils.getRefMarker(existingView));

                DLog.devf("Got asin data %s, item=%s", asinHeroDisplayData, asinHeroDisplayData.getItem());
                // load listener
                final LoadEventListener loadEventListener = createHeroArtLoadListener(asinHeroDisplayData);

                // create & populate new view
                final View view = mHeroTileCreator.create(uiContext, asinHeroDisplayData, mCarouselCache,
                        loadEventListener, mOfflineTransitionFeature);

                // insert into cache
                DLog.devf("Created view %s for %s", view, request.getSectionId());
                // Replaces the placeholder view for this request; the gallery only shows it after
                // the data-set-changed callback asks it to refresh.
                mSimpleViewCache.put(request, view);

                // The callback is optional; without it the new view is only picked up the next
                // time the gallery asks for the view.
                if (mOnDataSetChanged != null) {
                    mOnDataSetChanged.onResult(null); // to update the gallery
                }
            }
        }
    }

    public void setLoadEventListener(@Nonnull final LoadEventListener loadEventListener) {
        mLoadEventListener = loadEventListener;
    }

    /**
     * Sets the display data used for the hero tiles.
     *     @param heroDisplayData the display data to set
     */
    public void setHeroDisplayData(@Nonnull final HeroGalleryAdapter.HeroDisplayData heroDisplayData) {
        mHeroDisplayData = heroDisplayData;
    }

    /**
     * Sets a callback to be invoked once the data set for the dynamic view has changed.
     *     @param onDataSetChanged the callback to set
     */
    public void setOnDataSetChangedCallback(@Nonnull final BackgroundTaskCallback<Void> onDataSetChanged) {
        mOnDataSetChanged = onDataSetChanged;
    }

    public void setCarouselCache(@Nonnull final CarouselCache carouselCache) {
        mCarouselCache = carouselCache;
    }

    public void setOfflineTransitionFeature(@Nonnull final OfflineTransitionFeature offlineTransitionFeature) {
        mOfflineTransitionFeature = offlineTransitionFeature;
    }

    /**
     * Resets the counter that keeps track of the loading process of the tiles. This method should be called when the
     * view of the Hero tile adapter is paused.
     */
    public void resetLoadtimeCounter() {
        // Each resume starts a new round in which the visible tiles must again all load before the
        // listener is notified.
        mHeroTileLoadCounter.set(mVisibleTileCount);
    }

    /**
     * Clears the cache. This also resets the number of tiles that need to be loaded
     * as {@code resetLoadtimeCounter()} does.
     */
    public void clear() {
        // Both steps clear the created-request set and reset the counter; clearing the loader as
        // well makes the next getView start fresh loads.
        clearItemCache();
        clearViewCache();
    }

    private void clearItemCache() {
        mHeroDataLoader.clear();
        mCreatedRequests.clear();
        mHeroTileLoadCounter.set(mVisibleTileCount);
    }

    /**
     * Creates a view for a given asin based hero section.
     *
     * @param uiContext the context of the UI in which this view is handled
     * @param section the section to encode
     * @return a view which displays the relevant data
     */
    public View getView(@Nonnull final Context uiContext,
                        @Nonnull final HomeHeroCarouselSection.HomeHeroSection section,
                        @Nonnull final String refTag) {

        // Only asin-based sections are handled; any other section type fails this cast.
        final AsinBasedHeroSection asinHeroSection = (AsinBasedHeroSection) section;
        // A new request is built on every call, so lookups in the view cache, the created-request
        // set and the loader depend on requests built from the same section being equal.
        final AsinBasedHeroDataRequest request = new AsinBasedHeroDataRequest(asinHeroSection);
        // get state
        final AsinBasedHeroTileData asinHeroDisplayData = getHeroDisplayData(request, refTag);
        // get existing view if any..
        View oldView = mSimpleViewCache.get(request);
        // get call to action data
        final LinkAction callToAction = asinHeroDisplayData.getSection().getCallToActionLinkAction();
        final boolean isAsinBasedLinkedAction = callToAction instanceof LinkToAsinBasedAction;

        // A load starts only when the cached data is not enough for a tile, the call to action
        // links to an asin-based action, and this request has not been started since the last
        // clear. Without the set, every getView call during gallery scrolling would start the load
        // again.
        if (!AsinBasedHeroTileData.hasEnoughDataForHeroTile(asinHeroDisplayData)
                && !mCreatedRequests.contains(request)
                && isAsinBasedLinkedAction) {
            mCreatedRequests.add(request);
            mHeroDataLoader.loadAsync(request, onHeroDataLoaded);
        }

        // A cached view is reused and gets fresh art and context instead of being rebuilt, so the
        // gallery keeps one view per request.
        if (oldView == null) {
            DLog.devf("Creating view! for %s", section.getId());
            // create load listener
            final LoadEventListener heroArtLoadListener = createHeroArtLoadListener(asinHeroDisplayData);
            // create & populate new view
            oldView = mHeroTileCreator.create(uiContext, asinHeroDisplayData, mCarouselCache, heroArtLoadListener,
                    mOfflineTransitionFeature);
            mSimpleViewCache.put(request, oldView);
        } else {
            reloadHeroArt(oldView, uiContext, asinHeroDisplayData);
        }
        return oldView;
    }

    /**
     * Retrieve display data represented as {@link AsinBasedHeroTileData} encoding information for the section.
     *
     * @param section the section to retrieve data for
     * @return data representation of hero display data
     */
    public AsinBasedHeroTileData getHeroDisplayData(@Nonnull final HomeHeroCarouselSection.HomeHeroSection section,
                                                    @Nonnull final String refTag) {
        final AsinBasedHeroSection asinHeroSection = (AsinBasedHeroSection) section;
        final AsinBasedHeroDataRequest request = new AsinBasedHeroDataRequest(asinHeroSection);
        return getHeroDisplayData(request, refTag);
    }


    /**
     * Removes the hero art of the given view so that its resources can be freed.
     * @param view the view to remove.
     */
    public void removeHeroArt(@Nonnull final View view) {
        // Only HeroTile views hold art that can be released; any other view is logged and left
        // untouched.
        final HeroTile heroTile = CastUtils.castTo(view, HeroTile.class);
        if (heroTile == null) {
            DLog.warn("Implementation of Asin-Based Hero View Adapter changed; HeroTile is no longer " +
                    "the view kept in the cache.");
        } else {
            mHeroTileCreator.removeHeroArt(heroTile);
        }
    }

    /**
     * Hints to reload the cached view.
     * @param view the view to reload
     * @param uiContext a new context in which this view is displayed
     * @param asinHeroDisplayData the updated Hero Display data
     */
    public void reloadHeroArt(@Nonnull final View view,
                              @Nonnull final Context uiContext,
                              @Nonnull final AsinBasedHeroTileData asinHeroDisplayData) {
        // Re-attached art is given no load listener, so reloading a cached view never decrements
        // the tile load counter.
        final HeroTile heroTile = CastUtils.castTo(view, HeroTile.class);
        if (heroTile == null) {
            DLog.warn("Implementation of Asin-Based Hero View Adapter changed; HeroTile is no longer " +
                    "the view kept in the cache.");
        } else {
            // reload the asin based hero display data
            mHeroTileCreator.attachHeroArt(heroTile, uiContext, asinHeroDisplayData,
                    mCarouselCache, null);
        }
    }

    /**
     * Returns the file identifier of the hero artwork for the desired section.
     *
     * @param section a {@link com.amazon.avod.util.config.categories.HomeHeroCarouselSection.HomeHeroSection} for which the file identifier should be returned
     * @return an {@link com.amazon.sics.IFileIdentifier} for the section's artwork
     */
    public IFileIdentifier getFileIdentifierForSection(@Nonnull final HomeHeroCarouselSection.HomeHeroSection section) {
        // Reads the loader cache only and never starts a load; with no finished data the tile data
        // is built from a null hero data.
        final AsinBasedHeroSection asinHeroSection = (AsinBasedHeroSection) section;
        final AsinBasedHeroDataRequest request = new AsinBasedHeroDataRequest(asinHeroSection);
        final AsinBasedHeroData cachedHeroData = mHeroDataLoader.get(request);
        final AsinBasedHeroTileData asinHeroDisplayData = new AsinBasedHeroTileData(asinHeroSection, cachedHeroData,
                mHeroDisplayData);
        return mHeroTileCreator.getFileIdentifierForDisplayData(asinHeroDisplayData);

    }

    // ----- internal stuff -----

    private void clearViewCache() {
        mSimpleViewCache.clear();
        mCreatedRequests.clear();
        mHeroTileLoadCounter.set(mVisibleTileCount);
    }

    /**
     * Tiles without enough data get no listener and so never count toward the load counter; the
     * view created later from loaded data carries the listener instead.
     */
    private LoadEventListener createHeroArtLoadListener(@Nonnull final AsinBasedHeroTileData heroDisplayData) {
        return AsinBasedHeroTileData.hasEnoughDataForHeroTile(heroDisplayData) ?
                new HeroTileLoadedListener() : null;
    }

    /**
     * Uses only data whose load has already finished; a pending or failed load gives null hero
     * data here.
     */
    private AsinBasedHeroTileData getHeroDisplayData(@Nonnull final AsinBasedHeroDataRequest request,
                                                     @Nonnull final String refTag) {
        final AsinBasedHeroData cachedHeroData = mHeroDataLoader.get(request);
        final AsinBasedHeroTileData asinHeroDisplayData = new AsinBasedHeroTileData(
                request.getSection(), cachedHeroData, mHeroDisplayData);
        asinHeroDisplayData.setRefTag(refTag);
        return asinHeroDisplayData;
    }
}
