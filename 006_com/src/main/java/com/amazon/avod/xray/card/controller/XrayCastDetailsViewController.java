/*
 * Drives an X-Ray card that shows one actor's photo, details and a filmography gallery.
 * `initialize` must run once, after construction and before any launch: it builds the filmography
 * image cache, wires the actor search manager's load and fetch callbacks, and attaches the scroll,
 * retry and popup listeners. `launch` looks up the actor through the index given by
 * `setXrayIndex`, restarts the loadtime tracker, draws the filmography and photo, then animates
 * the card in and moves clickstream to the cast detail page. Load completion is reported per
 * component to a `ComponentLoadtimeTracker` that is also handed to the photo controller.
 * `hideInner`, `reset` and `destroy` release the cache, search manager and image controller.
 */
package com.amazon.avod.xray.card.controller;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.Clickstream;
import com.amazon.avod.clickstream.ClickstreamScrollUtils;
import com.amazon.avod.clickstream.PageInfo;
import com.amazon.avod.clickstream.annotate.SuppressClickstreamReason;
import com.amazon.avod.client.activity.feature.CarouselCacheManager;
import com.amazon.avod.client.activity.offline.OfflineTransitionFeature;
import com.amazon.avod.client.loadlistener.LoadEventListener;
import com.amazon.avod.client.util.LoadingItemsGalleryManager;
import com.amazon.avod.client.views.badges.WidgetScreenStateListener;
import com.amazon.avod.client.views.gallery.CarouselCache;
import com.amazon.avod.client.views.images.AspectRatioCache;
import com.amazon.avod.client.views.images.ImageSizeCalculator;
import com.amazon.avod.config.SicsCacheServerConfig;
import com.amazon.avod.core.CoverArtTitleModel;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.graphics.SicsObserverActions;
import com.amazon.avod.graphics.cache.config.SicsCacheConfig;
import com.amazon.avod.graphics.util.ImageSizeSpec;
import com.amazon.avod.imdb.IMDbParseUtilities;
import com.amazon.avod.imdb.filmography.CastMemberKey;
import com.amazon.avod.imdb.xray.XrayIndex;
import com.amazon.avod.imdb.xray.elements.XrayActor;
import com.amazon.avod.imdb.xray.elements.XrayElement;
import com.amazon.avod.network.ConnectivityChangeListener;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.perf.ComponentLoadtimeTracker;
import com.amazon.avod.perf.PlaybackXrayMetrics;
import com.amazon.avod.util.Config;
import com.amazon.avod.util.PeekTiltManager;
import com.amazon.avod.watchlist.WatchlistModifier;
import com.amazon.avod.widget.InfiniteGallery;
import com.amazon.avod.xray.XrayClickstreamContext;
import com.amazon.avod.xray.XraySelectableType;
import com.amazon.avod.xray.XraySelection;
import com.amazon.avod.xray.XraySicsCacheContext;
import com.amazon.avod.xray.card.view.XrayCastDetailsView;
import com.amazon.avod.xray.card.view.util.XrayActorSearchManager;
import com.amazon.avod.xray.card.view.util.XrayCastDetailsRefMarkers;
import com.amazon.avod.xray.card.view.util.XrayPopupMenuFactory;
import com.amazon.avod.xray.model.XrayActorViewModel;
import com.amazon.avod.xray.model.XrayActorViewModelFactory;
import com.amazon.avod.xray.navbar.launcher.XrayDetailCardLauncher;
import com.amazon.avod.xray.util.XrayPageInfoUtils;
import com.amazon.avod.xray.util.XraySelectionUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** Controller for the view showing details about a movie actor/actress. */
public class XrayCastDetailsViewController extends XrayCardViewController<XrayCastDetailsView> implements ConnectivityChangeListener {
    /**
     * Component for which to track load metrics.
     */
    private enum Component implements ComponentLoadtimeTracker.LoadtimeComponent {
        /**
         * The two parts whose load time is measured; `initialize` registers both through
         * `Component.values()`, so a constant added here is tracked as well.
         */
        PHOTO,
        FILMOGRAPHY;

        @Override
        public String getKey() {
            // The key is the constant's own name, for example "FILMOGRAPHY", so renaming a
            // constant changes its tracker key.
            return name();
        }
    }

    /**
     * Name given to the SICS cache config built in `initialize` for filmography cover art.
     */
    private static final String FILMOGRAPHY_CACHE_NAME = "XrayCarouselCache_Filmography";

    /**
     * Set only by `setDataSource` during `launch`; null before the first launch, which
     * `initializeFilmography` and `reloadFilmography` check for, while `getCardAnnouncement` does
     * not.
     */
    private XrayActor mActor;

    /**
     * Actor photo size from `initialize`, used both for the view model and for the peekable image
     * controller.
     */
    private ImageSizeSpec mImageSize;

    /**
     * Stays null until `setXrayIndex` is called; `canLaunch` returns false while it is null.
     */
    @Nullable
    private XrayIndex mXrayIndex;
    @Nullable
    private XrayPopupMenuFactory mPopupMenuFactory;
    // Controls displaying the actor's photo (and generating any related views)
    private XrayPeekableImageViewController mXrayImageViewController;
    @Nullable
    private XrayActorSearchManager mActorSearchManager;
    /**
     * Created by `mFilmographyCacheManager` in `initialize`; `hideInner` and the search callbacks
     * dereference it, so they rely on `initialize` having run.
     */
    @Nullable
    private CarouselCache mFilmographyCache;
    @Nullable
    private CarouselCacheManager mFilmographyCacheManager;
    @Nullable
    private XraySicsCacheContext mXraySicsCacheContext;
    @Nullable
    private OfflineTransitionFeature mOfflineTransitionFeature;
    @Nullable
    private ClickstreamScrollUtils.ClickstreamFadingEdgeOnScrollListener mClickstreamScrollListener;
    @Nullable
    private XrayClickstreamContext mClickstreamContext;
    @Nullable
    private Config mConfig;
    @Nullable
    private DataConnection mDataConnection;
    @Nullable
    private WatchlistModifier mWatchlistModifier;
    /**
     * Builds the actor view model from the index, the actor and `mImageSize` on each
     * `setDataSource`.
     */
    private final XrayActorViewModelFactory mViewModelFactory;

    /** Tracks how long it takes us to load all the xray network components/images in the actor card. */
    @Nonnull
    private final ComponentLoadtimeTracker mLoadtimeTracker;

    /**
     * Forwards view selections to this controller's `onSelected`; the outer-class qualifier is
     * required because an unqualified call with the same signature would resolve to this anonymous
     * method and recurse.
     */
    private final XrayDetailCardLauncher.OnSelectXrayElementListener mOnSelectXrayElementListener = new XrayDetailCardLauncher.OnSelectXrayElementListener() {
        @Override
        public void onSelected(final XraySelection selection, final String refMarker) {
            XrayCastDetailsViewController.this.onSelected(selection, refMarker);
        }
    };

    /** Visible for testing only. */
    @VisibleForTesting
    XrayCastDetailsViewController(@Nonnull final Activity activity,
                                                          @Nonnull final XrayCastDetailsView detailsView,
                                                          @Nonnull final ViewGroup viewParent,
                                                          @Nonnull final XrayActorViewModelFactory viewModelFactory,
                                                          @Nonnull final ComponentLoadtimeTracker loadtimeTracker) {
        // Test constructor that takes its factory and tracker as parameters; both are null-checked
        // and fixed for the controller's lifetime.
        super(activity, detailsView, viewParent);
        mViewModelFactory = Preconditions.checkNotNull(viewModelFactory, "Actor view model factory was null");
        mLoadtimeTracker = Preconditions.checkNotNull(loadtimeTracker, "Loadtime tracker was null");
    }

    public XrayCastDetailsViewController(@Nonnull final Activity activity,
                                                          @Nonnull final XrayCastDetailsView detailsView,
                                                          @Nonnull final ViewGroup viewParent) {
        // Production path that supplies a fresh view model factory and a tracker bounded by the
        // begin and end cast card metrics.
        this(activity,
                detailsView,
                viewParent,
                new XrayActorViewModelFactory(),
                new ComponentLoadtimeTracker(PlaybackXrayMetrics.BEGIN_DISPLAY_CAST_CARD, PlaybackXrayMetrics.END_DISPLAY_CAST_CARD));
    }

    /** Initialize the subviews within this view. */
    public void initialize(@Nonnull final XraySicsCacheContext xraySicsCacheContext,
                                                             @Nonnull final OfflineTransitionFeature offlineTransitionFeature,
                                                             @Nonnull final XrayActorSearchManager actorSearchManager,
                                                             @Nonnull final CarouselCacheManager carouselCacheManager,
                                                             @Nonnull final XrayClickstreamContext clickstreamContext,
                                                             @Nonnull final Config config,
                                                             @Nonnull final DataConnection dataConnection,
                                                             @Nonnull final WatchlistModifier watchlistModifier,
                                                             @Nonnull final XrayPopupMenuFactory popupMenuFactory,
                                                             @Nonnull final ImageSizeSpec actorImageSizeSpec) {
        // All ten collaborators are null-checked and stored before any is used, so a missing one
        // fails here rather than part-way through wiring.
        mXraySicsCacheContext = Preconditions.checkNotNull(xraySicsCacheContext, "SicsCacheContext was null");
        mOfflineTransitionFeature = Preconditions.checkNotNull(offlineTransitionFeature, "OfflineTransitionFeature was null");
        mActorSearchManager = Preconditions.checkNotNull(actorSearchManager, "ActorSearchManager was null");
        mFilmographyCacheManager = Preconditions.checkNotNull(carouselCacheManager, "FilmographyCacheManager was null");
        mClickstreamContext = Preconditions.checkNotNull(clickstreamContext, "ClickstreamContext cannot be null");
        mConfig = Preconditions.checkNotNull(config, "Config was null");
        mDataConnection = Preconditions.checkNotNull(dataConnection, "DataConnection was null");
        mWatchlistModifier = Preconditions.checkNotNull(watchlistModifier, "WatchlistModifier was null");
        mPopupMenuFactory = Preconditions.checkNotNull(popupMenuFactory, "PopupMenuFactory was null");
        mImageSize = Preconditions.checkNotNull(actorImageSizeSpec, "Actor size cannot be null");

        final Activity activity = getActivity();

        // The search manager is bound to the activity before its cache, metrics logger and gallery
        // are set up below.
        mActorSearchManager.initializeActivity(activity);

        // Initialize the filmography image sizes and caches
        final float aspectRatio = AspectRatioCache.getInstance().getAspectRatio(activity.getResources(), R.drawable.loading_tv);
        // The filmography height is fixed by a dimension resource, and the width follows from it
        // through the aspect ratio of the placeholder drawable, so posters and the loading image
        // share a shape.
        final int filmographyHeight = activity.getResources().getDimensionPixelSize(R.dimen.avod_xray_detail_view_filmography_height);
        final ImageSizeSpec filmographyImageSize =
                ImageSizeCalculator.calculateForFixedHeight(filmographyHeight, aspectRatio);

        // Cache capacity comes from the server config for the filmography cache type, and the
        // maximum image size below is capped at the computed filmography size.
        int availableCacheSize = this.mXraySicsCacheContext.getSicsServerConfig().getCacheSize(SicsCacheServerConfig.SicsCacheType.XRAY_FILMOGRAPHY);
        final SicsCacheConfig cacheConfig =
                SicsCacheConfig.newBuilder()
                        .setCacheName(FILMOGRAPHY_CACHE_NAME)
                        .setAvailableCacheSize(availableCacheSize)
                        .setImageCacheFilepath(this.mXraySicsCacheContext.getDiskPath())
                        .setMaxImageWidth(filmographyImageSize.getWidth())
                        .setMaxImageHeight(filmographyImageSize.getHeight())
                        .setThreadingModel(this.mXraySicsCacheContext.getThreadingModel())
                        .setErrorHandlerFactory(SicsObserverActions.createSicsErrorHandlerFactory())
                        .build();

        // The manager keeps this cache, so `reset` and `destroy` can clear or shut it down through
        // the manager as well as through this field.
        this.mFilmographyCache = mFilmographyCacheManager.generateCache(activity, cacheConfig);

        // Initialize this View before we set data
        this.mXrayImageViewController = new XrayPeekableImageViewController(
                activity,
                this.mImageSize,
                this.mXraySicsCacheContext,
                this.mLoadtimeTracker);

        final XrayCastDetailsRefMarkers refMarkers = new XrayCastDetailsRefMarkers(this.mClickstreamContext);
        getView().initialize(activity,
                refMarkers,
                this.mClickstreamContext,
                this.mPopupMenuFactory,
                this.mWatchlistModifier,
                this.mOnSelectXrayElementListener);

        // When the filmography load completes, the FILMOGRAPHY component is marked loaded and the
        // cache is activated with tear-down on activation.
        mActorSearchManager.initializeCacheAndMetricsLogger(
            this.mConfig.getMaxNumberOfMemoryCachedGalleryKeys(),
            this.mFilmographyCache,
            new LoadEventListener() {
                @Override
                public void onLoad() {
                    reportLoaded(Component.FILMOGRAPHY);
                    mFilmographyCache.activateWhenReady(true /* tearDownOnActivation */);
                }
            });
        mActorSearchManager.initializeXrayActorSearchManager(activity);

        // Null titles mean a failed fetch and show an error that depends on current connectivity;
        // an empty list shows the empty state. Both mark the filmography loaded here, while a
        // non-empty list leaves that report to the load listener above. The cache is switched to
        // the ON screen state in all three cases.
        mActorSearchManager.setFetchItemsListener(new LoadingItemsGalleryManager.OnFetchItemsListener() {

            @Override
            public void onFetchItems(@Nullable final List<CoverArtTitleModel> filmographyTitles) {
                getView().dismissLoadingFilmography();
                if (filmographyTitles == null) {
                    reportLoaded(Component.FILMOGRAPHY);
                    getView().showErrorFilmography(mDataConnection.hasDataConnection());
                } else if (filmographyTitles.size() == 0) {
                    reportLoaded(Component.FILMOGRAPHY);
                    getView().showEmptyFilmography();
                }

                mFilmographyCache.onScreenStateChange(WidgetScreenStateListener.ScreenState.ON);
            }
        });

        // Initialize the clickstream listener
        this.mClickstreamScrollListener = ClickstreamScrollUtils.newFadingEdgeListener(
                this.mClickstreamContext.getPageRefPrefix() + "bio_scrl", this.mClickstreamContext);
        getView().setOnScrollListener(this.mClickstreamScrollListener);

        // Components are registered here, once; `setDataSource` then calls `startTracking` for
        // each actor.
        this.mLoadtimeTracker.initializeComponents(Component.values());

        // Retry does nothing without a data connection, so the error view stays visible; otherwise
        // it swaps the error for the loading state and refetches.
        this.getView().setErrorRetryOnClickListener(Clickstream.newOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDataConnection.hasDataConnection()) {
                    getView().dismissErrorFilmography();
                    getView().showLoadingFilmography();
                    reloadFilmography();
                }
            }
        }));

        // Add on scroll listener to dismiss the popup menu if the gallery is scrolling
        getView().getGalleryView().addOnScrollListener(new InfiniteGallery.OnGalleryScrollListener() {

            @Override
            public void onScroll(final InfiniteGallery gallery, final int firstVisiblePosition, final int lastVisiblePosition, final int itemCount) {
                getView().destroyPopup();
            }
        });
    }

    /**
     * Called from `setDataSource` and when connectivity returns. It does nothing before an actor
     * is set, otherwise it shows the loading state and draws the gallery for a key built from the
     * actor's name constant and name.
     */
    private void initializeFilmography() {
        if (mActor != null) {
            // Display loading state
            getView().showLoadingFilmography();

            // The same key construction appears in `reloadFilmography`; both must match for a
            // reload to fetch the same actor.
            CastMemberKey key = new CastMemberKey(IMDbParseUtilities.getNameConstantFromId(mActor.getId()), mActor.getName());
            this.mActorSearchManager.drawGallery(key, this.mOfflineTransitionFeature, this.mDataConnection, getView().getFilmographyView());

            // Item click listeners are set again after each draw rather than once in `initialize`.
            setFilmographyClickListeners();
        }
    }

    private void setFilmographyClickListeners() {
        // Click and long click open the same popup. The adapter position is passed to the search
        // manager for the ASIN and content type, and mapped through `getItemPosition` to the item
        // position given to the popup.
        mActorSearchManager.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            @Override
            // This is a duplicate report
            @SuppressClickstreamReason("Duplicate report.")
            public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
                final String asin = mActorSearchManager.getAsinForPosition(position);
                final ContentType contentType = mActorSearchManager.getContentTypeForPosition(position);
                final int actualPosition = mActorSearchManager.getItemPosition(position);
                getView().showPopupMenu(asin, contentType, actualPosition, clickedView);
            }
        });
        mActorSearchManager.setOnItemLongClickListener(new android.widget.AdapterView.OnItemLongClickListener() {

            @Override
            // This is a duplicate report
            @SuppressClickstreamReason("Duplicate report.")
            public boolean onItemLongClick(AdapterView<?> parent, View clickedView, int position, long rowId) {
                final String asin = mActorSearchManager.getAsinForPosition(position);
                final ContentType contentType = mActorSearchManager.getContentTypeForPosition(position);
                final int actualPosition = mActorSearchManager.getItemPosition(position);
                getView().showPopupMenu(asin, contentType, actualPosition, clickedView);
                // Returning true marks the long press as consumed.
                return true;
            }
        });
    }

    @Override
    public void setXrayIndex(@Nonnull final XrayIndex index) {
        // The index is required for `canLaunch`, `launch` and view model creation.
        this.mXrayIndex = Preconditions.checkNotNull(index, "Xray index cannot be null.");
    }

    @Override
    protected void hideInner() {
        // Clears the cache and turns it off before resetting the photo and hiding the popup, and
        // only then runs the base hide.
        this.mFilmographyCache.clearAndReset();
        this.mFilmographyCache.onScreenStateChange(WidgetScreenStateListener.ScreenState.OFF);
        this.mXrayImageViewController.reset();
        getView().hidePopup();
        super.hideInner();
    }

    @Override
    public void hideAnimated(final BaseAnimatedXrayController.RunAfterAnimationAction runAfterAnimation) {
        // The popup is hidden before the hide animation starts, so it does not outlive the card.
        getView().hidePopup();
        super.hideAnimated(runAfterAnimation);
    }

    private void setDataSource(@Nonnull final XrayActor actor) {
        // Fails fast on a null actor before the tracker is restarted or any view is touched.
        Preconditions.checkNotNull(actor, "Cannot set null actor as datasource");

        // This start call MUST come before ending measurements for photo or filmography below
        this.mLoadtimeTracker.startTracking();

        this.mActor = actor;
        initializeFilmography();

        // The factory receives `mXrayIndex` as stored, so it can be null if `setXrayIndex` was
        // never called.
        final XrayActorViewModel actorViewModel = mViewModelFactory.create(this.mXrayIndex, actor, mImageSize);

        getView().setActorViewModel(actorViewModel);
        this.mXrayImageViewController.update(getView().getPhotoView(), actorViewModel);
    }

    @Override
    public void onPeek(final PeekTiltManager.PeekEventData peekEventData) {
        // Peek and tilt apply only to the actor photo, so both peek methods defer to the image
        // controller.
        this.mXrayImageViewController.onPeek(peekEventData);
    }

    @Override
    public boolean isPeekable() {
        return this.mXrayImageViewController.isPeekable();
    }

    @Override
    public void reset() {
        // Unlike `destroy`, this clears and resets every managed cache and stops the search
        // manager instead of shutting them down, while still destroying the view.
        this.mFilmographyCacheManager.clearAndResetAllCaches();
        this.mXrayImageViewController.reset();
        this.mActorSearchManager.onStop();
        getView().destroy();
    }

    @Override
    public void destroy() {
        // Final teardown: caches are shut down and removed from the manager, and the image
        // controller and search manager are destroyed.
        this.mFilmographyCacheManager.shutdownAndRemoveCaches();
        this.mXrayImageViewController.destroy();
        this.mActorSearchManager.onDestroy();
        getView().destroy();
    }

    @Override
    public void onConnectivityChange(final boolean isNetworkAvailable) {
        // When the network returns, the whole filmography is redrawn for the current actor; when
        // it is lost, only error text is shown and the gallery is left as it is.
        if (isNetworkAvailable) {
            initializeFilmography();
        } else {
            getView().showErrorTextForFilmography();
        }
    }

    private void reloadFilmography() {
        // Used by the retry button. Gallery data is cleared even when no actor is set, and a new
        // async load starts only when one is.
        this.mActorSearchManager.clearGalleryData();
        if (mActor != null) {
            final CastMemberKey filmographyKey = new CastMemberKey(IMDbParseUtilities.getNameConstantFromId(mActor.getId()), mActor.getName());
            this.mActorSearchManager.loadDataAndDrawGalleryAsync(filmographyKey);
        }
    }

    private void reportLoaded(final Component instance) {
        this.mLoadtimeTracker.reportComponentLoaded(instance);
    }

    @Override
    public boolean canLaunch(final XraySelection selection) {
        // Launchable only when the selection passes the ACTOR type check and the index holds an
        // actor element for its selection string; it returns false rather than throwing when no
        // index is set.
        return XraySelectionUtils.checkNonnullSelection(selection, XraySelectableType.ACTOR, true)
                ? this.mXrayIndex != null
                        && this.mXrayIndex.getElement(XrayElement.XrayElementType.ACTOR, selection.getSelectionString()) != null
                : false;
    }

    @Override
    public void launch(final XraySelection selection, final String refMarker) {
        // Rejects non-actor selections; the message is formatted even when the check passes.
        Preconditions.checkArgument(selection.getType() == XraySelectableType.ACTOR,
                String.format("Can only launch ACTOR type requests (supplied type was %s)!", selection.getType()));

        // Unlike `canLaunch`, this dereferences `mXrayIndex` without a null check, so callers are
        // expected to call `canLaunch` first.
        final XrayActor actor = (XrayActor) this.mXrayIndex.getElement(XrayElement.XrayElementType.ACTOR, selection.getSelectionString());
        Preconditions.checkNotNull(actor, "Cannot launch with null actor");

        // Scroll reporting is reset and the selection recorded before the new actor's data is
        // bound.
        this.mClickstreamScrollListener.reset();
        setCurrentSelection(selection);

        // This method populates all the view elements with the data
        setDataSource(actor);

        // The clickstream moves to the cast detail page, keyed by the actor's name constant, only
        // after the show animation finishes.
        this.showAnimated(new BaseAnimatedXrayController.RunAfterAnimationAction() {
            @Override
            public void perform() {
                final String nameConstant = IMDbParseUtilities.getNameConstantFromId(actor.getId());
                final PageInfo pageInfo = XrayPageInfoUtils.forCastDetailPage(nameConstant);
                // Transition clickstream to the cast detail page using the given refMarker.
                mClickstreamContext.transitionToPage(refMarker, pageInfo);
            }
        });
    }

    @Override
    protected CharSequence getCardAnnouncement() {
        // Reads `mActor`, so it is valid only after a `launch` has set an actor.
        return this.getActivity().getString(R.string.description_cast_details, mActor.getName());
    }
}
