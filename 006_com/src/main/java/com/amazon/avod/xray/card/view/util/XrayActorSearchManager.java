/*
 * Loads an actor's filmography for a cast member key and shows it as cover-art tiles in a gallery,
 * using the loading and drawing flow inherited from LoadingItemsGalleryManager. Calls must come in
 * order: construct the object, call initializeXrayActorSearchManager with a context so the gallery
 * adapter is set up, then call drawGallery for each key. drawGallery binds the target view, clears
 * old tiles and hands the key to the inherited loadDataAndDrawGalleryAsync. fetchItems is the
 * override that turns a key into the models shown.
 */
package com.amazon.avod.xray.card.view.util;

import android.content.Context;

import com.amazon.avod.client.activity.offline.OfflineTransitionFeature;
import com.amazon.avod.client.clicklistener.ClickListenerFactory;
import com.amazon.avod.client.resource.MarketplaceResourceProvider;
import com.amazon.avod.client.util.LoadingItemsGalleryManager;
import com.amazon.avod.client.views.badges.BadgeWidgetContext;
import com.amazon.avod.client.views.gallery.ItemsGalleryView;
import com.amazon.avod.core.CoverArtTitleModel;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.ItemContainer;
import com.amazon.avod.core.ItemFactory;
import com.amazon.avod.imdb.filmography.CastMemberKey;
import com.amazon.avod.imdb.filmography.FilmographyLoader;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.nitro.NoOpNitroController;
import com.amazon.avod.util.GeneralUtils;
import com.amazon.avod.widget.GalleryAdapterFactory;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;

/**
 * Fetches a list of CoverArtTitle models for an actor from the filmography service given a CastMemberKey.
 */
public class XrayActorSearchManager extends LoadingItemsGalleryManager<CastMemberKey> {

    /**
     * Not final, and unset until initializeXrayActorSearchManager runs; the public constructor
     * uses its context only for the adapter factory.
     */
    private Context mContext;
    private final FilmographyLoader mFilmographyLoader;
    private final MarketplaceResourceProvider mMarketplaceResourceProvider;
    private final ClickListenerFactory mClickListenerFactory;

    /*
     * Must call initializeXrayActorSearchManager(Context context) before this class is usable
     */
    public XrayActorSearchManager(final Context context,
                                  final DataConnection dataConnection,
                                  final ItemFactory itemFactory,
                                  MarketplaceResourceProvider marketplaceResourceProvider,
                                  ClickListenerFactory clickListenerFactory) {
        // Builds the gallery adapter factory, with a no-op controller, and the filmography loader
        // from the raw dependencies, so the test constructor can take ready-made ones instead.
        this(marketplaceResourceProvider,
             clickListenerFactory,
             new GalleryAdapterFactory(context, new NoOpNitroController()),
             new FilmographyLoader(dataConnection, itemFactory));
    }

    @VisibleForTesting
    XrayActorSearchManager(final MarketplaceResourceProvider marketplaceResourceProvider,
                           final ClickListenerFactory clickListenerFactory,
                           final GalleryAdapterFactory adapterFactory,
                           final FilmographyLoader filmographyLoader) {
        super(adapterFactory);
        mFilmographyLoader = filmographyLoader;
        mMarketplaceResourceProvider = marketplaceResourceProvider;
        mClickListenerFactory = clickListenerFactory;
    }

    /**
     * Must run before drawGallery. It passes null with the context to initializeAdapter, then tags
     * the resulting gallery adapter with the X-Ray carousel widget context.
     */
    public void initializeXrayActorSearchManager(final Context context) {
        mContext = context;
        initializeAdapter(null, mContext);
        mGalleryAdapter.setWidgetContext(BadgeWidgetContext.WidgetContext.XRAY_CAROUSEL);
    }

    @Override
    protected ImmutableList<CoverArtTitleModel> fetchItems(final CastMemberKey key) {
        // Runs the filmography request for this key and converts the returned items into the
        // cover-art models the gallery displays.
        final ItemContainer<Item> filmographyTitles = mFilmographyLoader.loadFilmography(key);
        return GeneralUtils.convertItemsToCoverArtTitleModels(filmographyTitles);
    }

    /**
     * The gallery view and its resource, offline, connection and click dependencies are bound
     * again on every call, so each draw can target a different view.
     */
    public void drawGallery(final CastMemberKey castkey,
                            final OfflineTransitionFeature offlineTransitionFeature,
                            final DataConnection dataConnection,
                            final ItemsGalleryView xrayFilmographyView) {
        initializeGalleryView(xrayFilmographyView, mMarketplaceResourceProvider,
                offlineTransitionFeature, dataConnection, mClickListenerFactory);

        // Old tiles are removed before loading, so titles from a previous key are not left in the
        // gallery alongside the new results.
        clearGallery();

        super.loadDataAndDrawGalleryAsync(castkey);
    }
}
