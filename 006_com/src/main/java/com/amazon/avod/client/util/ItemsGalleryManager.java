package com.amazon.avod.client.util;

import amazon.android.di.events.LifecycleEvent;
import amazon.android.di.events.ListensTo;
import amazon.android.di.events.OnCreate;
import amazon.android.di.events.OnDestroy;
import amazon.android.di.events.OnRestart;
import amazon.android.di.events.OnStop;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.amazon.avod.clickstream.RefMarkerFormatter;
import com.amazon.avod.client.activity.offline.OfflineTransitionFeature;
import com.amazon.avod.client.clicklistener.ClickListenerFactory;
import com.amazon.avod.client.dialog.ItemLongClickMenuRefMarkerHolder;
import com.amazon.avod.client.loadlistener.LoadEventListener;
import com.amazon.avod.client.resource.MarketplaceResourceProvider;
import com.amazon.avod.client.views.gallery.CarouselCache;
import com.amazon.avod.client.views.gallery.ItemsGalleryView;
import com.amazon.avod.core.CoverArtTitleModel;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.widget.GalleryAdapter;
import com.amazon.avod.widget.GalleryAdapterFactory;
import com.amazon.sics.ISicsThreadingModel;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * This class is responsible for managing the content (ASIN datasource) for an ItemsGalleryView.
 */
public abstract class ItemsGalleryManager {

    protected ItemsGalleryView mItemsGalleryView;
    protected GalleryAdapter mGalleryAdapter;
    protected ISicsThreadingModel mThreadingModel;

    private final GalleryAdapterFactory mGalleryAdapterFactory;
    private String mGalleryHeaderString;
    private List<CoverArtTitleModel> mItems;
    protected Activity mActivity;
    private LoadEventListener mLoadEventListener;

    /**
     * Holds the GalleryAdapter and Gallery registered per carousel.
     */
    private CarouselCache mCarouselCache;

    /**
     * Constructs a new ItemsGalleryManager.
     *
     * @param galleryAdapterFactory The factory with which to create GalleryAdapter instances.
     */
    public ItemsGalleryManager(final GalleryAdapterFactory galleryAdapterFactory) {
        mGalleryAdapterFactory = galleryAdapterFactory;
    }

    /**
     * Initialize the references to the Cache and Metrics Logger for later use.  This should only be called once when this class is first
     * instantiated.  The Cache will be used when creating the GalleryAdapter.
     *
     * @param carouselCache CarouselCache to hold the source Gallery and Adapter.
     * @param loadEventListener LoadEventListener for metrics calculations.
     */
    public void initializeCacheAndMetricsLogger(final CarouselCache carouselCache,
                                                final LoadEventListener loadEventListener) {
        mCarouselCache = carouselCache;
        mLoadEventListener = loadEventListener;
    }

    /**
     * This will initialize the model bound to this manager.  This should only be called once during the lifetime of a ItemsGalleryManager.
     *
     * @param refMarkerFormatter RefMarkerFormatter for formatting canonical refmarkers.
     * @param context Context used to create the GalleryAdapter.
     */
    public void initializeAdapter(final RefMarkerFormatter refMarkerFormatter, final Context context) {
        Preconditions.checkState(mGalleryAdapter == null,
                "GalleryAdapter was not null on initialize. Initialize should not be called more than once!");
        mGalleryAdapter = mGalleryAdapterFactory.newGalleryAdapter(context, mCarouselCache);
        mGalleryAdapter.setRefMarkerFormatter(refMarkerFormatter);
    }

    /**
     * This will initialize the gallery view.  The adapter must be initialized to construct the gallery view.
     *
     * @param itemsGalleryView ItemsGalleryView to initialize.
     * @param marketPlaceResourceProvider MarketplaceResourceProvider for dynamic gallery item dimensions.
     * @param offlineTransitionFeature OfflineTransitionFeature required by {@link ItemsGalleryView}
     * @param dataConnection DataConnection is passed to {@link ItemsGalleryView}
     * @param clickListenerFactory ClickListenerFactory for the carousel to bind to.
     */
    public void initializeGalleryView(final ItemsGalleryView itemsGalleryView,
                                      final MarketplaceResourceProvider marketPlaceResourceProvider,
                                      final OfflineTransitionFeature offlineTransitionFeature,
                                      final DataConnection dataConnection,
                                      final ClickListenerFactory clickListenerFactory) {
        // initializeAdapter must have run first, because the adapter is handed to the view below.
        // mCarouselCache must also be set through initializeCacheAndMetricsLogger, since it is
        // dereferenced at the end of this method.
        Preconditions.checkState(mGalleryAdapter != null, "Cannot initialize gallery view until adapter has been created.");

        // The height id is set on the adapter before the adapter is passed into the view's
        // initialize call.
        mGalleryAdapter.setGalleryHeightId(itemsGalleryView.getGalleryHeightId());
        mItemsGalleryView = itemsGalleryView;
        // mActivity is whatever initializeActivity stored; before OnCreate it is null.
        mItemsGalleryView.initialize(mActivity, marketPlaceResourceProvider, offlineTransitionFeature, dataConnection,
                mGalleryAdapter, clickListenerFactory, new ItemLongClickMenuRefMarkerHolder());

        // An empty or null header leaves the view's existing header text in place.
        if (!TextUtils.isEmpty(mGalleryHeaderString)) {
            mItemsGalleryView.setHeaderText(mGalleryHeaderString);
        }

        mItemsGalleryView.setOnLoadListener(mLoadEventListener);
        mItemsGalleryView.setVisibility(View.VISIBLE);
        // Registers this adapter with the Gallery it now backs, in the same cache the adapter was
        // created with.
        mCarouselCache.register(mGalleryAdapter, mItemsGalleryView.getGallery());
    }

    /**
     * Updates the datasource for the gallery and redraws it. This method should only be called from the UI thread.
     *
     * @param galleryHeaderString Sets the text for the gallery header, if this ends up drawing the gallery.
     * @param items The list of cover art models will be the content of the gallery.
     */
    public void updateModel(final String galleryHeaderString, final ImmutableList<CoverArtTitleModel> items) {
        // The model is kept even when no view exists yet, so a later drawGallery call (e.g. on
        // restart) can still show it.
        mItems = items;
        mGalleryHeaderString = galleryHeaderString;
        drawGallery();
    }

    /**
     * Does nothing until initializeGalleryView has set the view. A null header keeps the current
     * header text, and a null or empty list hides the gallery instead of drawing it empty.
     */
    private void drawGallery() {
        if (mItemsGalleryView == null) {
            return;
        } else if (mGalleryHeaderString != null) {
            mItemsGalleryView.setHeaderText(mGalleryHeaderString);
        }
        if (mItems == null || mItems.isEmpty()) {
            mItemsGalleryView.setVisibility(View.GONE);
        } else {
            mItemsGalleryView.setVisibility(View.VISIBLE);
            mItemsGalleryView.populateGallery(mItems);
        }
    }

    /**
     * Set the item click listener on the gallery.
     *
     * @param itemClickListener The callback that will be called for each gallery item that
     *                          is clicked.
     */
    public void setOnItemClickListener(final AdapterView.OnItemClickListener itemClickListener) {
        // Requires initializeGalleryView to have run; the view is dereferenced unchecked.
        mItemsGalleryView.setGalleryOnItemClickListener(itemClickListener);
    }

    /**
     * Set the item long click listener on the gallery.
     *
     * @param itemLongClickListener The callback that will be called for each gallery item that
     *                              is long clicked.
     */
    public void setOnItemLongClickListener(final AdapterView.OnItemLongClickListener itemLongClickListener) {
        mItemsGalleryView.setGalleryOnItemLongClickListener(itemLongClickListener);
    }

    /**
     * Calls getAsinForPosition() in {@link ItemsGalleryView}
     * @param position position in the Gallery
     * @return asin at the position in the Gallery
     */
    public String getAsinForPosition(final int position) {
        // Requires initializeGalleryView to have run; the view is dereferenced unchecked.
        return mItemsGalleryView.getAsinForPosition(position);
    }

    /**
     * Calls getContentTypeForPosition() in {@link ItemsGalleryView}
     * @param position position in the Gallery
     * @return ContentType at the position in the Gallery
     */
    public ContentType getContentTypeForPosition(final int position) {
        return mItemsGalleryView.getContentTypeForPosition(position);
    }

    /**
     * Translates a raw Gallery position into an item position via the GalleryAdapter.
     *
     * @param rawPosition  the raw Gallery position
     * @return translated item position
     */
    public int getItemPosition(final int rawPosition) {
        // Requires initializeAdapter to have run; the adapter is dereferenced unchecked.
        return mGalleryAdapter.getItemPosition(rawPosition);
    }

    @ListensTo(OnCreate.class)
    public void initializeActivity(final LifecycleEvent event) {
        // Delegates to the overridable overload so subclass overrides run for the lifecycle event
        // as well as for direct calls.
        initializeActivity(event.getTargetActivity());
    }

    public void initializeActivity(final Activity activity) {
        mActivity = activity;
    }

    @ListensTo(OnStop.class)
    public void stop(final OnStop event) {
        // Delegates to the overridable onStop so subclasses hook both the event and direct calls.
        onStop();
    }

    /**
     * The view and carousel cache are cleared, but mItems is kept so redrawGalleryOnRestart can
     * draw it again.
     */
    public void onStop() {
        clearGallery();
        resetCache();
    }

    @ListensTo(OnRestart.class)
    public void redrawGallery(final OnRestart event) {
        redrawGalleryOnRestart();
    }

    protected void redrawGalleryOnRestart() {
        drawGallery();
    }

    @ListensTo(OnDestroy.class)
    public void onDestroy(final OnDestroy onDestroyEvent) {
       // Delegates to the overridable onDestroy so subclass overrides also run for the event.
       onDestroy();
    }

    public void onDestroy() {
        // The adapter is null if initializeAdapter never ran.
        if (mGalleryAdapter != null) {
            mGalleryAdapter.shutdown();
        }
    }

    /**
     * Clears the gallery view.
     */
    public void clearGallery() {
        if (mItemsGalleryView != null) {
            mItemsGalleryView.clear();
        }
    }

    /**
     * Clears and resets the carousel cache, if one was set.
     */
    public void resetCache() {
        if (mCarouselCache != null) {
            mCarouselCache.clearAndReset();
        }
    }

}
