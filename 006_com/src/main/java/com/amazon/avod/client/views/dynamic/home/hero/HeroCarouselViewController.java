package com.amazon.avod.client.views.dynamic.home.hero;

import android.app.Activity;
import android.view.View;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.RefMarkerFormatter;
import com.amazon.avod.clickstream.ref.RefMarkerStringFormatter;
import com.amazon.avod.client.activity.offline.OfflineTransitionFeature;
import com.amazon.avod.client.loadlistener.LoadEventListener;
import com.amazon.avod.client.views.dynamic.DynamicViewCreator;
import com.amazon.avod.client.views.dynamic.home.HomeViewCreator;
import com.amazon.avod.client.views.dynamic.home.HomeViewObserver;
import com.amazon.avod.client.views.gallery.CarouselCache;
import com.amazon.avod.client.views.gallery.HeroCarouselView;
import com.amazon.avod.util.CastUtils;
import com.amazon.avod.util.config.categories.HomeHeroCarouselSection;
import com.amazon.avod.util.config.categories.HomeScreenSection;
import com.amazon.avod.util.task.BackgroundTaskCallback;
import com.amazon.avod.widget.CappedScrollGallery;
import com.amazon.avod.widget.HeroGalleryAdapter;
import com.amazon.avod.widget.InfiniteGallery;
import com.amazon.avod.widget.toucheventwizard.TouchEventWizard;

import javax.annotation.Nonnull;

/**
 * Main implementation of a {@link HomeViewCreator} responsible for creating and managing a {@code HeroCarouselView}.
 */
public class HeroCarouselViewController implements HomeViewCreator {

    // the section from which this view has been created
    private final HomeHeroCarouselSection mHeroCarouselSection;

    // the actual view
    private HeroCarouselView mView;

    // adapter responsible for the individual hero sections
    private AsinBasedHeroViewAdapter mAsinBasedHeroViewAdapter;

    /**
     * Constructor for {@link HeroCarouselViewController}.
     *
     * @param activity for which this dynamic view is used
     * @param asinBasedHeroViewAdapter responsible for handling hero tiles
     * @param heroCarouselSection containing the section with contents
     * @param onViewCreatedCallback to be called when this object's view has been populated with data
     */
    public HeroCarouselViewController(@Nonnull final Activity activity,
                                      @Nonnull final AsinBasedHeroViewAdapter asinBasedHeroViewAdapter,
                                      @Nonnull final HomeHeroCarouselSection heroCarouselSection,
                                      @Nonnull final LoadEventListener onViewCreatedCallback,
                                      @Nonnull final OfflineTransitionFeature offlineTransitionFeature,
                                      @Nonnull final CarouselCache carouselCache) {
        mHeroCarouselSection = heroCarouselSection;
        createView(activity, asinBasedHeroViewAdapter, onViewCreatedCallback, offlineTransitionFeature, carouselCache);
    }

    private void createView(final Activity activity,
                            final AsinBasedHeroViewAdapter asinBasedHeroViewAdapter,
                            final LoadEventListener onViewCreatedCallback,
                            final OfflineTransitionFeature offlineTransitionFeature,
                            @Nonnull final CarouselCache carouselCache) {

        final String sectionRefTag = mHeroCarouselSection.getRefTag();

        final int desiredSectionWidth = activity.getResources().getDimensionPixelSize(R.dimen.avod_hero_image_width);
        // Height is the width divided by the aspect ratio and truncated: a width of 800 px gives
        // 800 / 2.2038567 = 363.00001, so 363 px.
        final int heroTileHeight = (int) (desiredSectionWidth / getDesiredAspectRatio());
        final int heroTileWidth = desiredSectionWidth;

        final HeroCarouselView view = new HeroCarouselView(activity);

        final HeroGalleryAdapter adapter =
                new HeroGalleryAdapter(activity, asinBasedHeroViewAdapter, carouselCache, offlineTransitionFeature);

        adapter.setHeroItemDimensions(heroTileWidth, heroTileHeight);
        final RefMarkerFormatter refMarkerFormatter = createRefMarkerFormatter(activity);
        adapter.setRefMarkerData(refMarkerFormatter, sectionRefTag);

        // The creator's callback is handed to the gallery adapter, so it fires only once the
        // gallery reports its tiles as loaded, not when this constructor returns.
        adapter.setOnLoadListener(onViewCreatedCallback);
        view.setAdapter(adapter);

        // the view responsible for actually creating the tiles and handling async loading of the data
        view.populateSections(mHeroCarouselSection.getHeroSections());

        // register views in the carousel cache
        carouselCache.register(adapter, view.getGallery());

        // The fields are assigned last; pause() and registerScrollTouchEventWizard() rely on them,
        // and the constructor always reaches this point.
        mAsinBasedHeroViewAdapter = asinBasedHeroViewAdapter;
        mView = view;
    }

    private RefMarkerFormatter createRefMarkerFormatter(@Nonnull final Activity activity) {
        final String refMarkerStringFormat = activity.getResources().getString(R.string.ref_fmt_home_item_tile);
        return new RefMarkerStringFormatter(refMarkerStringFormat);
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public HomeScreenSection getSection() {
        return mHeroCarouselSection;
    }

    @Override
    public void executeBackgroundLoadingTask(BackgroundTaskCallback<DynamicViewCreator.DynamicViewLoadingResponse> responseCallback) {
        // Nothing is loaded here; the controller reports LOADED at once because the hero tiles
        // fetch their own data through the asin-based adapter.
        responseCallback.onResult(new DynamicViewCreator.DynamicViewLoadingResponse(
                DynamicViewCreator.LoadingResponseCode.LOADED, null));
    }


    @Override
    public void pause() {
        // Resetting the counter on pause lets the tiles loaded after resume fire the load event
        // again.
        mAsinBasedHeroViewAdapter.resetLoadtimeCounter();

        // Only a CappedScrollGallery has pause and resume; any other gallery type is left as is.
        if (mView != null && mView.getGallery() != null) {
            final CappedScrollGallery cappedScrollGallery = CastUtils.castTo(mView.getGallery(), CappedScrollGallery.class);
            if (cappedScrollGallery != null) {
                cappedScrollGallery.pause();
            }
        }
    }

    @Override
    public void resume() {
        if (mView != null && mView.getGallery() != null) {
            final CappedScrollGallery cappedScrollGallery = CastUtils.castTo(mView.getGallery(), CappedScrollGallery.class);
            if (cappedScrollGallery != null) {
                cappedScrollGallery.resume();
            }
        }
    }

    @Override
    public void finish() {
        // This is called when the entire view is being destroyed and will never be
        // recreated from the current state. The data sources should be released and the view
        // will have to be recreated to display anything.

        if (mView != null && mView.getGallery() != null) {
            final CappedScrollGallery cappedScrollGallery = CastUtils.castTo(mView.getGallery(), CappedScrollGallery.class);
            if (cappedScrollGallery != null) {
                cappedScrollGallery.finish();
            }
            // Finishing releases both the gallery and its adapter; the view cannot show anything
            // afterwards without being recreated.
            final HeroGalleryAdapter adapter = CastUtils.castTo(mView.getGallery().getAdapter(), HeroGalleryAdapter.class);
            if (adapter != null) {
                adapter.finish();
            }
        }
    }

    @Override
    public void setViewObserver(@Nonnull HomeViewObserver contentObserver) {
        // not needed for now

    }

    /**
     * Width to height ratio of a hero tile; the tile height is derived from the configured width
     * through it.
     */
    private float getDesiredAspectRatio() {
        return 2.2038567F;
    }

    @Override
    public void setShowViewEnabled(boolean show) {
        // not needed for now
    }

    @Override
    public void registerScrollTouchEventWizard(final TouchEventWizard touchEventWizard) {
        // The outer wizard forwards scroll gestures to the gallery, while the gallery gets its own
        // wizard so taps on its items still work.
        final InfiniteGallery infGallery = mView.getGallery();
        touchEventWizard.addViewForForwarding(infGallery);

        // Add the event wizard to the gallery to that it can also use other touch semantics like clicking on the gallery items
        final TouchEventWizard galleryTouchEventWizard = TouchEventWizard.Factory.createGalleryTouchEventWizard(mView.getContext());
        infGallery.setTouchEventWizard(galleryTouchEventWizard);
    }
}
