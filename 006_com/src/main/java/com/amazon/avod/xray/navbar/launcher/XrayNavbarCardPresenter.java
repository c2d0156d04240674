/*
 * Builds and drives the X-Ray overlay shown during playback. initialize inflates the xray_views
 * layout into the given root and registers one view controller per X-Ray concept with a card
 * presenter. It also builds the nav bar controller and a data fetcher. After onDataLoaded supplies
 * an XrayIndex, showForTime finds the scene for the current second and runs a background task that
 * turns the scene's already-started events into thumbnail view models, which onXrayDataFetched
 * pushes into the nav bar and shows. Seek callbacks cancel any pending fetch and hide the views,
 * and trickplay callbacks are forwarded through a proxy to the scene view controller.
 */
package com.amazon.avod.xray.navbar.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.page.ComponentPageInfoHolder;
import com.amazon.avod.client.activity.feature.CarouselCacheManager;
import com.amazon.avod.client.activity.feature.PlaybackXrayFeature;
import com.amazon.avod.client.activity.offline.OfflineTransitionFeature;
import com.amazon.avod.client.clicklistener.ClickListenerFactory;
import com.amazon.avod.client.resource.MarketplaceResourceProvider;
import com.amazon.avod.client.views.images.AspectRatioCache;
import com.amazon.avod.client.views.images.ImageSizeCalculator;
import com.amazon.avod.config.SicsCacheServerConfig;
import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.core.ItemFactory;
import com.amazon.avod.graphics.supplier.DrawableSupplierFactory;
import com.amazon.avod.graphics.threading.SicsActivityThreadingModel;
import com.amazon.avod.graphics.util.ImageSizeSpec;
import com.amazon.avod.identity.Identity;
import com.amazon.avod.identity.MarketplaceManager;
import com.amazon.avod.imdb.xray.XrayIndex;
import com.amazon.avod.imdb.xray.elements.XrayElement;
import com.amazon.avod.imdb.xray.elements.XrayMusic;
import com.amazon.avod.imdb.xray.events.XrayElementEvent;
import com.amazon.avod.imdb.xray.events.XrayScene;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.perf.PlaybackXrayMetrics;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playbackclient.MediaPlayerContext;
import com.amazon.avod.playbackclient.creators.impl.PlaybackRefMarkers;
import com.amazon.avod.playbackclient.trickplay.TrickplayIndex;
import com.amazon.avod.threading.ATVAndroidAsyncTask;
import com.amazon.avod.util.Config;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.PeekTiltManager;
import com.amazon.avod.watchlist.WatchlistModifier;
import com.amazon.avod.xray.XrayClickstreamContext;
import com.amazon.avod.xray.XrayConfig;
import com.amazon.avod.xray.XraySelectableType;
import com.amazon.avod.xray.XraySicsCacheContext;
import com.amazon.avod.xray.card.controller.BaseAnimatedXrayController;
import com.amazon.avod.xray.card.controller.XrayCardViewControllerCreator;
import com.amazon.avod.xray.card.controller.XrayFullSceneViewController;
import com.amazon.avod.xray.card.view.util.XrayActorSearchManager;
import com.amazon.avod.xray.card.view.util.XrayPopupMenuFactory;
import com.amazon.avod.xray.internal.XrayDiskUtils;
import com.amazon.avod.xray.launcher.XrayCardPresenter;
import com.amazon.avod.xray.launcher.XrayPresenter;
import com.amazon.avod.xray.listener.OnJumpToTimeListener;
import com.amazon.avod.xray.model.ThumbnailViewModel;
import com.amazon.avod.xray.model.XrayAppearanceViewModel;
import com.amazon.avod.xray.model.XrayAppearanceViewModelFactory;
import com.amazon.avod.xray.model.XrayFactViewModel;
import com.amazon.avod.xray.model.XrayMusicViewModelFactory;
import com.amazon.avod.xray.navbar.controller.PlaybackXrayNavigationController;
import com.amazon.avod.xray.navbar.controller.XrayNavbarViewController;
import com.amazon.avod.xray.navbar.controller.XrayNavigationController;
import com.amazon.avod.xray.navbar.view.ThumbnailViewModelType;
import com.amazon.avod.xray.navbar.view.XrayNavbarView;
import com.amazon.sics.ISicsThreadingModel;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Initializes the Xray navigation bar view
 */
public class XrayNavbarCardPresenter implements XrayPresenter, PlaybackXrayFeature.TrickplayDataLoadListener {
    /**
     * Collaborators below are supplied by the testing constructor, checked non-null there, and
     * fixed for the life of the presenter.
     */
    @Nonnull private final DataConnection mDataConnection;
    @Nonnull private final Config mConfig;
    @Nonnull private final XrayConfig mXrayConfig;
    @Nonnull private final WatchlistModifier mWatchlistModifier;
    @Nonnull private final DrawableSupplierFactory mDrawableSupplierFactory;
    @Nonnull private final XrayPopupMenuFactory mPopupMenuFactory;
    @Nonnull private final XrayActorSearchManager mActorSearchManager;
    /**
     * The same launcher instance is wrapped by mXrayCardPresenter and later handed to the nav bar
     * controller, so both paths open cards through one object.
     */
    @Nonnull private final XrayDetailCardLauncher mXrayDetailCardLauncher;
    @Nonnull private final XrayCardPresenter mXrayCardPresenter;
    @Nonnull private final MarketplaceManager mMarketplaceManager;
    /**
     * Fans trickplay callbacks out to the listeners added in initialize; this class registers the
     * scene view controller there and forwards onTrickplayReady and onTrickplayUnavailable to it.
     */
    @Nonnull private final TrickplayDataLoadListenerProxy mTrickplayDataLoadListenerProxy;

    /**
     * Set only in initialize; supplies resources, the layout inflater and the context for image
     * and disk helpers.
     */
    private Activity mActivity;
    /**
     * Built in initialize and read from the background thread of each scene fetch task, so a fetch
     * must not start before initialize.
     */
    private NavbarViewModelDataFetcher mNavbarDataFetcher;
    private XrayNavbarViewController mNavbarController;
    /**
     * The scene fetch in flight, or null. It is cancelled before a new fetch starts and on hide,
     * seek start and reset, but only reset and onPostExecute set it back to null.
     */
    private ATVAndroidAsyncTask<Void, Void, XrayNavbarViewController.XrayNavbarData> mNavbarInSceneDataFetchTask = null;
    /**
     * Set as the last step of initialize; reset and destroy return early while it is false.
     */
    private boolean mIsInitialized = false;
    /**
     * Null until onDataLoaded; showForTime does nothing while it is null.
     */
    private XrayIndex mXrayIndex = null;
    /**
     * Set by onSeekEnd and cleared by the next onXrayDataFetched that has to show the nav bar, so
     * that show animates in.
     */
    private boolean mSeekRecentlyEnded = false;

    /**
     * Production entry point: resolves the singleton config, connection, identity and marketplace
     * objects, builds the context-bound collaborators, then delegates to the checking constructor.
     */
    public XrayNavbarCardPresenter(final Context context,
            final ItemFactory itemFactory,
            final MarketplaceResourceProvider marketplaceResourceProvider,
            final ClickListenerFactory clickListenerFactory,
            final DrawableSupplierFactory drawableSupplierFactory,
            final XrayPopupMenuFactory popupMenuFactory) {
        this(Config.getInstance(),
                XrayConfig.getInstance(),
                NetworkConnectionManager.getInstance(),
                drawableSupplierFactory,
                popupMenuFactory,
                new WatchlistModifier(context),
                new XrayActorSearchManager(context,
                        NetworkConnectionManager.getInstance(),
                        itemFactory,
                        marketplaceResourceProvider,
                        clickListenerFactory),
                new XrayDetailCardLauncher(),
                Identity.getInstance().getMarketplaceManager(),
                new TrickplayDataLoadListenerProxy());
    }

    /**
     * Rejects a null argument with a NullPointerException carrying the given message, then derives
     * the card presenter from the launcher.
     */
    @VisibleForTesting
    XrayNavbarCardPresenter(@Nonnull final Config config,
            @Nonnull final XrayConfig xrayConfig,
            @Nonnull final DataConnection dataConnection,
            @Nonnull final DrawableSupplierFactory drawableSupplierFactory,
            @Nonnull final XrayPopupMenuFactory popupMenuFactory,
            @Nonnull final WatchlistModifier watchlistModifier,
            @Nonnull final XrayActorSearchManager actorSearchManager,
            @Nonnull final XrayDetailCardLauncher xrayDetailCardLauncher,
            @Nonnull final MarketplaceManager marketplaceManager,
            @Nonnull final TrickplayDataLoadListenerProxy trickplayDataLoadListenerProxy) {
        mConfig = Preconditions.checkNotNull(config, "Config is required");
        mXrayConfig = Preconditions.checkNotNull(xrayConfig, "XrayConfig is required");
        mDataConnection = Preconditions.checkNotNull(dataConnection, "DataConnection is required");
        mDrawableSupplierFactory = Preconditions.checkNotNull(drawableSupplierFactory, "DrawableSupplierFactory is required");
        mPopupMenuFactory = Preconditions.checkNotNull(popupMenuFactory, "XrayPopupMenuFactory is required");
        mWatchlistModifier = Preconditions.checkNotNull(watchlistModifier, "WatchlistModifier is required");
        mActorSearchManager = Preconditions.checkNotNull(actorSearchManager, "XrayActorSearchManager is required");
        mMarketplaceManager = Preconditions.checkNotNull(marketplaceManager, "MarketplaceManager is required");
        mTrickplayDataLoadListenerProxy = Preconditions.checkNotNull(trickplayDataLoadListenerProxy, "TrickplayDataLoadListenerProxy is required");
        mXrayDetailCardLauncher = Preconditions.checkNotNull(xrayDetailCardLauncher, "XrayCard launcher is required");
        // Created here, not injected, so it always wraps the launcher passed above.
        mXrayCardPresenter = new XrayCardPresenter(xrayDetailCardLauncher);
    }

    /**
     * Must run before any other callback, since the data, seek and hide methods use
     * mNavbarController without a null check. pageInfoHolder, xrayEventListener and
     * mediaPlayerContext are not checked; mediaPlayerContext is dereferenced for its ASIN below.
     */
    @Override
    public void initialize(final Activity activity,
            final ComponentPageInfoHolder pageInfoHolder,
            final OfflineTransitionFeature offlineTransitionFeature,
            final CarouselCacheManager carouselCacheManager,
            final RelativeLayout viewRoot,
            final XrayPresenter.XrayEventListener xrayEventListener,
            final OnJumpToTimeListener onJumpToTimeListener,
            final MediaPlayerContext mediaPlayerContext,
            final PeekTiltManager peekTiltManager) {
        mActivity = Preconditions.checkNotNull(activity, "Activity was null");
        Preconditions.checkNotNull(offlineTransitionFeature, "OfflineTransitionFeature was null");
        Preconditions.checkNotNull(carouselCacheManager, "CarouselCacheManager was null");
        Preconditions.checkNotNull(viewRoot, "RelativeLayout was null");
        Preconditions.checkNotNull(onJumpToTimeListener, "JumpToTimeListener was null");
        Preconditions.checkNotNull(peekTiltManager, "PeekTiltManager was null");
        final Resources resources = mActivity.getResources();
        // Nav bar clicks are tagged with the "plr_b_" prefix, while the card controllers and
        // navigation controller below use "plr_x_"; both contexts share the same revisit marker.
        final XrayClickstreamContext playbackXrayClickstreamContext =
            new XrayClickstreamContext(pageInfoHolder, "plr_b_", "plr_b_revisit");
        
        final XrayClickstreamContext throughMVClickstreamContext =
            new XrayClickstreamContext(pageInfoHolder, "plr_x_", "plr_b_revisit");

        // Inflate the navigation bar view into the main view
        LayoutInflater.from(mActivity).inflate(R.layout.xray_views, viewRoot, true);
        // Found in viewRoot because the inflate call above attaches the layout to it; the card
        // controllers draw into this container.
        final ViewGroup detailsView = (ViewGroup) viewRoot.findViewById(R.id.xray_detail_card_view);

        final XrayNavigationController navigationController =
                new PlaybackXrayNavigationController(throughMVClickstreamContext);
         // The card presenter is initialized before any controller is registered with it below.
         mXrayCardPresenter.initialize(activity, viewRoot, xrayEventListener, navigationController, peekTiltManager);
        final AspectRatioCache aspectRatioCache = AspectRatioCache.getInstance();
        // The placeholder person image's aspect ratio sets the height for the fixed-width grid
        // photos and for the nav bar thumbnails.
        final float unknownPersonAspectRatio = aspectRatioCache.getAspectRatio(mActivity.getResources(), R.drawable.no_person);

        final int photoWidthDimension = (int) resources.getDimension(R.dimen.avod_xray_full_grid_photo_width);
        final ImageSizeSpec xrayCardPhotoSizeSpec = ImageSizeCalculator.calculateForFixedWidth(photoWidthDimension, unknownPersonAspectRatio);

        final int cardDetailPhotoWidthDimension = (int) resources.getDimension(R.dimen.avod_xray_detail_view_photo_width);
        final int cardDetailPhotoHeightDimension = (int) resources.getDimension(R.dimen.avod_xray_detail_view_photo_height);
        final ImageSizeSpec cardDetailPhotoSizeSpec = new ImageSizeSpec(cardDetailPhotoWidthDimension, cardDetailPhotoHeightDimension);
        
        // The threading model, the per-ASIN picture folder and the cache server config form one
        // image-cache context, shared by every card controller and by the nav bar controller.
        final ISicsThreadingModel sicsThreadingModel = SicsActivityThreadingModel.newThreadingModel(mActivity);
        final XrayDiskUtils xrayDiskUtils = new XrayDiskUtils(mActivity);
        final String imageLocationOnDevice = xrayDiskUtils.getUISafeXrayInnerPictureFolderLocation(mediaPlayerContext.getAsin());
        final XraySicsCacheContext xraySicsCacheContext = new XraySicsCacheContext(sicsThreadingModel, SicsCacheServerConfig.getInstance(), imageLocationOnDevice);
        final XrayCardViewControllerCreator controllerCreator = new XrayCardViewControllerCreator(detailsView,
                mActivity,
                xraySicsCacheContext,
                mDrawableSupplierFactory,
                mMarketplaceManager,
                offlineTransitionFeature,
                mActorSearchManager,
                carouselCacheManager,
                throughMVClickstreamContext,
                mConfig,
                mDataConnection,
                mWatchlistModifier,
                mPopupMenuFactory,
                cardDetailPhotoSizeSpec,
                xrayCardPhotoSizeSpec,
                onJumpToTimeListener,
                mediaPlayerContext);

        // The full details button in the navmenu is feature driven.
        if (mXrayConfig.isDetailsCardEnabledOnPrimaryScreen()) {
            // The details card has a nav bar button only when the config enables it; otherwise it
            // is never registered.
            mXrayCardPresenter.register(controllerCreator.createXrayFullDetailsViewController(),
                R.id.DetailsButton,
                "plr_x_nb_dp",
                XraySelectableType.DETAILS);
        }

        // The detail and full cards that can be opened
        mXrayCardPresenter.register(controllerCreator.createXrayCastDetailsViewController());
        mXrayCardPresenter.register(controllerCreator.createXrayCharacterDetailsViewController());
        mXrayCardPresenter.register(controllerCreator.createXrayFullCastViewController(),
                R.id.ActorButton,
                "plr_x_nb_cast",
                XraySelectableType.ACTOR);
        mXrayCardPresenter.register(controllerCreator.createXrayFullCharacterViewController(),
                R.id.CharacterButton,
                "plr_x_nb_chars",
                XraySelectableType.CHARACTER);
        mXrayCardPresenter.register(controllerCreator.createXrayFullFactViewController(),
                R.id.FactButton,
                "plr_x_nb_triv",
                XraySelectableType.FACT);
        mXrayCardPresenter.register(controllerCreator.createXrayFullMusicViewController(),
                R.id.MusicButton,
                "plr_x_nb_mus",
                XraySelectableType.MUSIC);
        
        final XrayFullSceneViewController sceneViewController = controllerCreator.createXrayFullSceneViewController();
        mXrayCardPresenter.register(sceneViewController,
                R.id.ScenesButton,
                "plr_x_nb_scns",
                XraySelectableType.SCENE);
        // Besides its button, the scene view also listens on the proxy, which is how trickplay
        // data reaches it.
        mTrickplayDataLoadListenerProxy.addListener(sceneViewController);

        final int navBarThumbnailPhotoWidthDimension = (int) resources.getDimension(R.dimen.avod_xray_thumbnail_photo_width);
        final ImageSizeSpec navBarThumbnailPhotoSizeSpec = ImageSizeCalculator.calculateForFixedWidth(navBarThumbnailPhotoWidthDimension, unknownPersonAspectRatio);

        final int albumArtLength = (int) resources.getDimension(R.dimen.avod_xray_thumbnail_album_size);
        final ImageSizeSpec albumArtSizeSpec = new ImageSizeSpec(albumArtLength, albumArtLength);

        // The widgets for navigating through Xray concepts
        mNavbarDataFetcher = new NavbarViewModelDataFetcher(mActivity,
                navBarThumbnailPhotoSizeSpec,
                albumArtSizeSpec,
                mMarketplaceManager,
                mediaPlayerContext.getAsin());
        // The nav bar controller gets one size large enough for both actor thumbnails and album
        // art. For example, a 80x120 thumbnail and 100x100 album art yield 100x120.
        final ImageSizeSpec navbarImageSizeSpec = maxOf(navBarThumbnailPhotoSizeSpec, albumArtSizeSpec);
        final XrayNavbarView navbarView = (XrayNavbarView) viewRoot.findViewById(R.id.xray_navbar_view);
        mNavbarController = new XrayNavbarViewController(mActivity,
                xraySicsCacheContext,
                mDrawableSupplierFactory,
                navbarImageSizeSpec,
                navbarView,
                viewRoot,
                mXrayDetailCardLauncher,
                playbackXrayClickstreamContext);

        // mIsInitialized is set only after everything above succeeds, so if a step throws, reset
        // and destroy stay no-ops.
        mNavbarController.initialize();
        mIsInitialized = true;
    }

    @Nonnull
    private ImageSizeSpec maxOf(@Nonnull final ImageSizeSpec... imageSizes) {
        int width = 0;
        int height = 0;
        for (final ImageSizeSpec imageSize : imageSizes) {
            width = Math.max(width, imageSize.getWidth());
            height = Math.max(height, imageSize.getHeight());
        }

        return new ImageSizeSpec(width, height);
    }

    @Override
    public void reset() {
        if (!mIsInitialized) {
            return;
        }
        mXrayCardPresenter.reset();
        if (mNavbarInSceneDataFetchTask != null) {
            // No-op if task is already done
            mNavbarInSceneDataFetchTask.cancel(true);
            mNavbarInSceneDataFetchTask = null;
        }
        mNavbarController.reset();
    }

    @Override
    public void destroy() {
        if (!mIsInitialized) {
            return;
        }
        reset();
        mXrayCardPresenter.destroy();
        mNavbarController.destroy();
    }

    @Override
    public void onDataLoading() {
        mNavbarController.showLoading();
    }

    @Override
    public void onDataFailedLoading() {
        if (mNavbarController.isShowing()) {
            mNavbarController.dismissLoading();
            mNavbarController.hide();
        }
    }

    @Override
    public void hideImmediately(final String refMarker) {
        if (mNavbarInSceneDataFetchTask != null) {
            // No-op if task is already done
            mNavbarInSceneDataFetchTask.cancel(true);
        }

        mXrayCardPresenter.hideAll(refMarker);

        if (mNavbarController.isShowing()) {
            mNavbarController.hide();
        }
    }

    @Override
    public void showForTime(final long playbackTimeInMillis) {
        if (!hasData() || playbackTimeInMillis < 0) {
            return;
        }

        final int playbackTime = (int) TimeUnit.MILLISECONDS.toSeconds(playbackTimeInMillis);
        DLog.devf("Showing X-Ray data for time %ds", playbackTime);

        // The matching end metric fires in onXrayDataFetched, reached at once when there is no
        // scene, or after the background fetch otherwise.
        Profiler.trigger(PlaybackXrayMetrics.BEGIN_XRAY_FETCH_SCENE_DATA_TASK);
        final XrayScene sceneToShow = mXrayIndex.getScene(playbackTime);
        // Outside any scene the bar is cleared synchronously with EMPTY_DATA; onXrayDataFetched
        // still shows the bar, now empty, if it was hidden.
        if (sceneToShow == null) {
            if (mNavbarInSceneDataFetchTask != null) {
                // No-op if task is already done
                mNavbarInSceneDataFetchTask.cancel(true);
            }
            // We simply update the navbar with an empty array of XrayData when we are not in
            // any scene, to clear the navbar.
            onXrayDataFetched(XrayNavbarViewController.XrayNavbarData.EMPTY_DATA);
        } else {
            // The previous fetch is cancelled so an older scene's result does not compete with the
            // one started here.
            if (mNavbarInSceneDataFetchTask != null) {
                // No-op if task is already done
                mNavbarInSceneDataFetchTask.cancel(true);
            }

            mNavbarInSceneDataFetchTask = createSceneDataFetchTask(mXrayIndex, sceneToShow, playbackTime);
            mNavbarInSceneDataFetchTask.execute();
        }
    }

    /**
     * Takes the index, scene and second as arguments so the background work uses those values even
     * if mXrayIndex changes meanwhile. Throws before creating the task on a null scene or index or
     * a negative time.
     */
    private ATVAndroidAsyncTask<Void, Void, XrayNavbarViewController.XrayNavbarData> createSceneDataFetchTask(
            final XrayIndex xrayIndex,
            final XrayScene sceneToShow,
            final int playbackTimeInSeconds) {
        Preconditions.checkNotNull(sceneToShow, "Xray scene should not be null.");
        Preconditions.checkArgument(playbackTimeInSeconds >= 0, "Playback should not be negative.");
        Preconditions.checkNotNull(xrayIndex, "Xray index cannot be null");

        return new ATVAndroidAsyncTask<Void, Void, XrayNavbarViewController.XrayNavbarData>() {
            @Override
            protected XrayNavbarViewController.XrayNavbarData doInBackground(final Void... params) {
                // Runs off the UI thread; only building view models happens here, and no view is
                // touched.
                return mNavbarDataFetcher.fetchForScene(xrayIndex, sceneToShow, playbackTimeInSeconds);
            }

            @Override
            protected void onPostExecute(final XrayNavbarViewController.XrayNavbarData xrayNavbarData) {
                // Clears the reference before applying, so later cancel calls do not target a
                // finished task.
                mNavbarInSceneDataFetchTask = null;
                onXrayDataFetched(xrayNavbarData);
            }
        };
    }

    /**
     * Always replaces the bar's data. It calls show only when the bar is hidden: animated, and the
     * seek flag cleared, after a seek; plain otherwise. If the bar is already showing, the seek
     * flag stays set for a later show.
     */
    private void onXrayDataFetched(final XrayNavbarViewController.XrayNavbarData xrayData) {
        Profiler.trigger(PlaybackXrayMetrics.END_XRAY_FETCH_SCENE_DATA_TASK);

        mNavbarController.updateXrayData(xrayData);
        if (!mNavbarController.isShowing()) {
            if (mSeekRecentlyEnded) {
                mNavbarController.showAnimated(BaseAnimatedXrayController.NOTHING_TO_RUN);
                mSeekRecentlyEnded = false;
            } else {
                mNavbarController.show();
            }
        }
    }

    @Override
    public void onDataLoaded(@Nonnull final XrayIndex xrayIndex) {
        mXrayIndex = Preconditions.checkNotNull(xrayIndex);
        mXrayCardPresenter.setDataSource(mXrayIndex);
        mNavbarController.dismissLoading();
    }

    @Override
    public void onTrickplayReady(final TrickplayIndex trickplayIndex) {
        mTrickplayDataLoadListenerProxy.onTrickplayReady(trickplayIndex);
    }

    @Override
    public void onTrickplayUnavailable() {
        mTrickplayDataLoadListenerProxy.onTrickplayUnavailable();
    }

    @Override
    public void onConnectivityChange(final boolean isConnected) {
        mXrayCardPresenter.onConnectivityChange(isConnected);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        return mXrayCardPresenter.onTouchEvent(ev);
    }

    @Override
    public boolean onBackPressed() {
        return mXrayCardPresenter.onBackPressed();
    }

    @Override
    public void onSeekStart() {
        if (mNavbarInSceneDataFetchTask != null) {
            // No-op if task is already done
            mNavbarInSceneDataFetchTask.cancel(true);
        }

        mXrayCardPresenter.hideAll(PlaybackRefMarkers.getLocalPlaybackRefMarkers().getSeekRefMarker());
        if (mNavbarController.isShowing()) {
            mNavbarController.hideAnimated(BaseAnimatedXrayController.NOTHING_TO_RUN);
        }
    }

    @Override
    public void onSeekEnd() {
        mSeekRecentlyEnded = true;
    }

    /**
     * An index from onDataLoaded is the only condition; initialization is not checked here.
     */
    private boolean hasData() {
        return mXrayIndex != null;
    }

    /**
     * This class's sole function is to fetch {@link XrayNavbarViewController.XrayNavbarData}, which is
     * necessary to populate the XrayNavbarView.
     */
    @VisibleForTesting
    static class NavbarViewModelDataFetcher {

        /**
         * Does the per-event conversion; the fetcher only filters events and routes them by type.
         */
        private final NavbarViewModelTransformer mNavbarViewModelTransformer;

        /**
         * Builds its own transformer from the sizes, marketplace and video ASIN.
         */
        public NavbarViewModelDataFetcher(@Nonnull final Context context,
                @Nonnull final ImageSizeSpec actorThumbnailSizeSpec,
                @Nonnull final ImageSizeSpec albumThumbnailSizeSpec,
                @Nonnull final MarketplaceManager marketplaceManager,
                @Nonnull final String videoAsin) {
            this(new NavbarViewModelTransformer(context, actorThumbnailSizeSpec, albumThumbnailSizeSpec, marketplaceManager, videoAsin));
        }

        /** Constructor to use if you wish to pass in your own {@link NavbarViewModelTransformer}. For testing. */
        @VisibleForTesting
        NavbarViewModelDataFetcher(final NavbarViewModelTransformer navbarViewModelTransformer) {
            // Stored without a null check.
            mNavbarViewModelTransformer = navbarViewModelTransformer;
        }

        /**
         * Iterates over the {@link XrayScene}, creating the {@link ThumbnailViewModel} processed
         * and ready for use in the UI.
         *
         * @param xrayIndex
         *            Index of all relevant Xray data for the title,
         * @param scene
         *            Xray info for the current scene,
         * @param elapsedSeconds
         *            Current playback time, in seconds.
         *
         * @return XrayNavbarData that contains all the info necessary to populate the Xray nav
         *         bar.
         */
        @Nonnull
        public XrayNavbarViewController.XrayNavbarData fetchForScene(@Nonnull final XrayIndex xrayIndex,
                @Nonnull final XrayScene scene,
                final int elapsedSeconds) {
            // Walks the events in order and stops at the first one whose start time is not before
            // elapsedSeconds; only earlier events are added. For example, at 30 s, events starting
            // at 10, 25 and 30 yield two entries.
            Preconditions.checkNotNull(xrayIndex);
            final XrayNavbarViewController.XrayNavbarData result = new XrayNavbarViewController.XrayNavbarData();

            for (final XrayElementEvent event : scene.getEvents()) {
                if (event.getStartTime() >= elapsedSeconds) {
                    break;
                }

                final XrayElement.XrayElementType elementType = event.getElementType();
                // Element types other than actor, fact and music are skipped. A null returned by
                // the transformer is passed to result.add as is.
                if (XrayElement.XrayElementType.ACTOR == elementType) {
                    result.add(mNavbarViewModelTransformer.createAppearanceViewModel(xrayIndex, event));
                } else if (XrayElement.XrayElementType.FACT == elementType) {
                    result.add(mNavbarViewModelTransformer.createTriviaViewModel(xrayIndex, event));
                } else if (XrayElement.XrayElementType.MUSIC == elementType) {
                    result.add(mNavbarViewModelTransformer.createMusicViewModel(xrayIndex, event));
                }
            }

            return result;
        }
    }

    /**
     * This class's sole function is to transform from a {@link XrayElement} (the data object from
     * the index) to a {@link ThumbnailViewModel} (the data object needed for the XrayNavBarView).
     */
    @VisibleForTesting
    static class NavbarViewModelTransformer {

        /**
         * Actor thumbnails and album art keep separate sizes; only the album size is used for
         * music entries.
         */
        private final ImageSizeSpec mActorThumbnailSizeSpec;
        private final ImageSizeSpec mAlbumThumbnailSizeSpec;
        private final XrayFactViewModel.Factory mFactFactory;
        private final XrayMusicViewModelFactory mMusicFactory;
        private final XrayAppearanceViewModelFactory mAppearanceFactory;

        public NavbarViewModelTransformer(@Nonnull final Context context,
                @Nonnull final ImageSizeSpec actorThumbnailSizeSpec,
                @Nonnull final ImageSizeSpec albumThumbnailSizeSpec,
                @Nonnull final MarketplaceManager marketplaceManager,
                @Nonnull final String videoAsin) {
            this(actorThumbnailSizeSpec,
                    albumThumbnailSizeSpec,
                    new XrayFactViewModel.Factory(context),
                    new XrayMusicViewModelFactory(context, marketplaceManager, videoAsin),
                    new XrayAppearanceViewModelFactory());
        }

        /** Constructor that lets you set all of the views and factories for testing purposes. */
        @VisibleForTesting
        NavbarViewModelTransformer(@Nonnull final ImageSizeSpec actorThumbnailSizeSpec,
                @Nonnull final ImageSizeSpec albumThumbnailSizeSpec,
                @Nonnull final XrayFactViewModel.Factory factFactory,
                @Nonnull final XrayMusicViewModelFactory musicFactory,
                @Nonnull final XrayAppearanceViewModelFactory appearanceFactory) {
            // Stored without null checks despite the annotations.
            mActorThumbnailSizeSpec = actorThumbnailSizeSpec;
            mAlbumThumbnailSizeSpec = albumThumbnailSizeSpec;
            mFactFactory = factFactory;
            mMusicFactory = musicFactory;
            mAppearanceFactory = appearanceFactory;
        }

        /**
         * Creates an {@link XrayAppearanceViewModel} from the provided {@link XrayElementEvent},
         * wrapped in a {@link ThumbnailViewModel}.
         *
         * @param actor
         *            Actor event to make the ThumbnailViewModel from.
         *
         * @return ThumbnailViewModel of type appearance wrapping the {@code actor}, or null.
         */
        @Nullable
        public ThumbnailViewModel createAppearanceViewModel(@Nonnull final XrayIndex xrayIndex, @Nonnull final XrayElementEvent actor) {
            // A null from the appearance factory becomes a null result instead of an empty
            // wrapper.
            Preconditions.checkNotNull(xrayIndex);
            Preconditions.checkNotNull(actor);
            final XrayAppearanceViewModel appearance = mAppearanceFactory.create(xrayIndex, actor, mActorThumbnailSizeSpec);
            return appearance == null ? null : new ThumbnailViewModel(appearance, ThumbnailViewModelType.APPEARANCE);
        }

        /**
         * Creates an {@link XrayFactViewModel} from the provided {@link XrayElementEvent}, wrapped
         * in a {@link ThumbnailViewModel}.
         *
         * @param trivia
         *            Trivia event to make the ThumbnailViewModel from.
         *
         * @return ThumbnailViewModel of type fact wrapping the {@code trivia}, or null.
         */
        @Nullable
        public ThumbnailViewModel createTriviaViewModel(@Nonnull final XrayIndex xrayIndex, @Nonnull final XrayElementEvent trivia) {
            Preconditions.checkNotNull(xrayIndex);
            Preconditions.checkNotNull(trivia);
            // Built without related actors.
            final XrayFactViewModel factCard = mFactFactory.createWithoutRelatedActors(trivia, xrayIndex);
            return factCard == null ? null : new ThumbnailViewModel(factCard, ThumbnailViewModelType.FACT);
        }

        /**
         * Creates a {@link ThumbnailViewModel} from the music element referenced by the provided
         * {@link XrayElementEvent}.
         *
         * @param musicEvent
         *            Music event to make the ThumbnailViewModel from.
         * @return ThumbnailViewModel of type music, or null if the music is not in the index.
         */
        @Nullable
        public ThumbnailViewModel createMusicViewModel(@Nonnull final XrayIndex xrayIndex, @Nonnull final XrayElementEvent musicEvent) {
            Preconditions.checkNotNull(xrayIndex);
            Preconditions.checkNotNull(musicEvent);
            // The music element is looked up by the event's id and cast to XrayMusic. If it is
            // missing, the method logs a warning and returns null, and fetchForScene adds that
            // null to its result.
            final XrayMusic music = (XrayMusic) xrayIndex.getElement(XrayElement.XrayElementType.MUSIC, musicEvent.getElementId());
            if (music == null) {
                DLog.warnf("Could not find music with id %s", musicEvent.getElementId());
                return null;
            }

            // Album art uses the album size spec, and the event is passed along with the element
            // so the view model can use both.
            return new ThumbnailViewModel(mMusicFactory.createFrom(music, mAlbumThumbnailSizeSpec, musicEvent),
                    ThumbnailViewModelType.MUSIC);
        }
    }
}
