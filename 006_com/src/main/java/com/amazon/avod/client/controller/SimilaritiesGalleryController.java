package com.amazon.avod.client.controller;

import android.app.Activity;
import android.content.Context;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.ref.RefMarkerStringFormatter;
import com.amazon.avod.client.activity.feature.CarouselCacheManager;
import com.amazon.avod.client.activity.offline.OfflineTransitionFeature;
import com.amazon.avod.client.clicklistener.ClickListenerFactory;
import com.amazon.avod.client.loadlistener.LoadEventListener;
import com.amazon.avod.client.resource.MarketplaceResourceProvider;
import com.amazon.avod.client.util.ItemsGalleryManager;
import com.amazon.avod.client.views.gallery.CarouselCache;
import com.amazon.avod.client.views.gallery.ItemsGalleryView;
import com.amazon.avod.config.SicsCacheServerConfig;
import com.amazon.avod.core.CoverArtTitleModel;
import com.amazon.avod.core.GetSimilaritiesResponse;
import com.amazon.avod.graphics.cache.config.SicsCacheConfig;
import com.amazon.avod.graphics.config.DetailPageCacheConfigFactory;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.nitro.NitroController;
import com.amazon.avod.perf.ActivityLoadtimeTracker;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.util.Config;
import com.amazon.avod.widget.GalleryAdapterFactory;
import com.amazon.sics.ISicsThreadingModel;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * This class is responsible for handling the display of the similar items gallery in
 * the DetailPage.
 */
public class SimilaritiesGalleryController
        extends ItemsGalleryManager {
    /**
     * Name given to this gallery's carousel cache config.
     */
    private static final String SIMILARITIES_CACHE_NAME = "DetailPageCarouselCache_CustomersAlsoBought";
    /**
     * %s receives the runtime class name, so a subclass gets its own trace key.
     */
    private static final String INITIALIZE_FORMAT = "HorizontalSeasonTabScrollView:initialize:%s";

    private final Config mConfig;
    private final DataConnection mDataConnection;

    /**
     * Object that knows how to get formatted text for the region of the current marketplace.
     */
    private final MarketplaceResourceProvider mMarketplaceResourceProvider;

    private final ClickListenerFactory mClickListenerFactory;

    /**
     * These three fields are set in initialize, not the constructor. initialize must run before
     * setViewsFrom or updateModel, which use them.
     */
    private ActivityLoadtimeTracker mActivityLoadtimeTracker;
    private CarouselCache mSimilaritiesCache;
    private OfflineTransitionFeature mOfflineTransitionFeature;

    /**
     * Constructs the SimilaritiesGalleryController, which is responsible for orchestrating the
     * Similarities on a DetailPage.
     * @param context The Context with which this controller is associated.
     * @param marketplaceStrings Marketplace-specific localized string getter
     */
    @Inject
    public SimilaritiesGalleryController(
            @Nonnull final Context context,
            @Nonnull final Config config,
            @Nonnull final DataConnection dataConnection,
            @Nonnull final MarketplaceResourceProvider marketplaceStrings,
            @Nonnull final ClickListenerFactory clickListenerFactory,
            @Nonnull final NitroController nitroController) {
        // The gallery adapter factory is built here and handed to ItemsGalleryManager; mActivity
        // used below is inherited from it.
        super(new GalleryAdapterFactory(context, nitroController));
        mConfig = config;
        mDataConnection = dataConnection;
        mMarketplaceResourceProvider = marketplaceStrings;
        mClickListenerFactory = clickListenerFactory;
    }

    /**
     * Initializes various internal objects.
     */
    public void initialize(@Nonnull final CarouselCacheManager carouselCacheManager,
            @Nonnull final OfflineTransitionFeature offlineTransitionFeature,
            @Nonnull final ActivityLoadtimeTracker activityLoadtimeTracker,
            @Nonnull final ISicsThreadingModel sicsThreadingModel) {
        // Start monitoring
        final String similaritiesBeginTraceKey = String.format(
                INITIALIZE_FORMAT,
                getClass().getSimpleName());
        // The same key and second argument are passed to endTrace below, so the two calls pair up.
        Profiler.beginTrace(similaritiesBeginTraceKey, 2);

        mOfflineTransitionFeature = offlineTransitionFeature;

        mActivityLoadtimeTracker = activityLoadtimeTracker;

        final SicsCacheConfig cacheConfig = DetailPageCacheConfigFactory.create(
                mActivity,
                sicsThreadingModel,
                SIMILARITIES_CACHE_NAME,
                SicsCacheServerConfig.SicsCacheType.DETAIL_PAGE_CAROUSEL);
        mSimilaritiesCache = carouselCacheManager.generateCache(mActivity.getApplicationContext(),
                cacheConfig);

        final LoadEventListener loadEventListener = new LoadEventListener(){
            @Override
            public void onLoad() {
                mSimilaritiesCache.activateWhenReady(true);
            }
        };

        final RefMarkerStringFormatter refMarkerStringFormatter =
                new RefMarkerStringFormatter(mActivity.getString(R.string.ref_fmt_detail_sims));

        // mSimilaritiesCache is assigned above, so the cache is never null here. The adapter is
        // initialized after the cache.
        initializeCacheAndMetricsLogger(mSimilaritiesCache, loadEventListener);
        initializeAdapter(refMarkerStringFormatter, mActivity);

        Profiler.endTrace(similaritiesBeginTraceKey, 2);
    }

    /**
     * Sets the views that this controller depends on, taking the similarities gallery from the
     * given activity.
     */
    public void setViewsFrom(@Nonnull final Activity activity) {
        Preconditions.checkNotNull(activity);

        final ItemsGalleryView similaritiesGalleryView =
                (ItemsGalleryView) activity.findViewById(R.id.Similarities);

        initializeGalleryView(
                similaritiesGalleryView,
                mMarketplaceResourceProvider,
                mOfflineTransitionFeature,
                mDataConnection,
                mClickListenerFactory);
        // The cache is activated again each time the gallery view is taken from an activity.
        mSimilaritiesCache.activateWhenReady(true);
    }

    /**
     * A null response still clears the gallery and reloads it with no label and an empty list.
     */
    public void updateModel(@Nullable final GetSimilaritiesResponse similarities) {
        // Cleared first so items from the previous response never stay visible alongside new ones.
        clearGallery();
        if (similarities == null) {
            updateSimilarities(null, ImmutableList.<CoverArtTitleModel>of());
        } else {
            updateSimilarities(similarities.getSimsGalleryLabel(), similarities.getSimsItemList());
        }
    }

    /**
     * Convenience method that sets the gallery headings and triggers a load.
     * @param seasonLabel
     *            A title string for the gallery. Can technically work with no label as well.
     * @param similarItems
     *            The list of similar cover art items.
     */
    private void updateSimilarities(@Nullable final String seasonLabel,
                                    @Nullable final ImmutableList<CoverArtTitleModel> similarItems) {

        // Sets the title and reloads the gallery's items.
        updateModel(seasonLabel, similarItems);
        // Fires even for an empty list, so load tracking completes without any similarities.
        mActivityLoadtimeTracker.trigger("SIMS");
    }
}
