/*
 * Builds and drives X-Ray cards for a companion-mode playback screen. initialize inflates the
 * X-Ray layout into the given root and builds card view controllers. It registers them with a
 * shared card presenter, tying each full-view controller to a navigation button, a ref marker and
 * a selectable type. onDataLoaded stores the X-Ray index and hands it to the card presenter; until
 * then showForTime and hideImmediately do nothing. Trickplay callbacks pass through a proxy to the
 * scene controller added as its listener during initialize. The nested at-timecode presenter
 * launches one initial card on the first accepted showForTime, then keeps any registered in-scene
 * card in step with playback time.
 */
package com.amazon.avod.secondscreen.xray.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.playbackclient.MediaPlayerContext;
import com.amazon.avod.playbackclient.trickplay.TrickplayIndex;
import com.amazon.avod.secondscreen.SecondScreenConfig;
import com.amazon.avod.secondscreen.xray.controller.SecondScreenXrayNavigationController;
import com.amazon.avod.util.Config;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.PeekTiltManager;
import com.amazon.avod.watchlist.WatchlistModifier;
import com.amazon.avod.xray.XrayClickstreamContext;
import com.amazon.avod.xray.XrayConfig;
import com.amazon.avod.xray.XraySelectableType;
import com.amazon.avod.xray.XraySelection;
import com.amazon.avod.xray.XraySicsCacheContext;
import com.amazon.avod.xray.card.controller.XrayCardViewControllerCreator;
import com.amazon.avod.xray.card.controller.XrayFullSceneViewController;
import com.amazon.avod.xray.card.controller.XrayInSceneViewController;
import com.amazon.avod.xray.card.view.util.XrayActorSearchManager;
import com.amazon.avod.xray.card.view.util.XrayPopupMenuFactory;
import com.amazon.avod.xray.internal.XrayDiskUtils;
import com.amazon.avod.xray.launcher.XrayCardPresenter;
import com.amazon.avod.xray.launcher.XrayPresenter;
import com.amazon.avod.xray.listener.OnJumpToTimeListener;
import com.amazon.avod.xray.navbar.controller.XrayNavigationController;
import com.amazon.avod.xray.navbar.launcher.TrickplayDataLoadListenerProxy;
import com.amazon.avod.xray.navbar.launcher.XrayDetailCardLauncher;
import com.amazon.sics.ISicsThreadingModel;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Presenter for companion mode X-Ray.
 */
public class XrayCompanionModePresenter implements XrayPresenter, PlaybackXrayFeature.TrickplayDataLoadListener {
    private final Config mConfig;
    private final XrayConfig mXrayConfig;
    private final DataConnection mDataConnection;
    private final DrawableSupplierFactory mDrawableSupplierFactory;
    private final XrayPopupMenuFactory mPopupMenuFactory;
    private final WatchlistModifier mWatchlistModifier;
    private final XrayActorSearchManager mActorSearchManager;
    /**
     * Launches the initial card and updates the in-scene card. In the production constructors it
     * shares one detail card launcher with mXrayCardPresenter.
     */
    private final XrayAtTimecodePresenter mXrayAtTimecodePresenter;
    private final MarketplaceManager mMarketplaceManager;
    private final SecondScreenConfig mSecondScreenConfig;
    private final XrayCardPresenter mXrayCardPresenter;
    /**
     * Fans trickplay readiness out to the listeners added in initialize, which here is the full
     * scene controller.
     */
    private final TrickplayDataLoadListenerProxy mTrickplayDataLoadListenerProxy;

    /**
     * Stays null until onDataLoaded runs; hasData reads it to gate showForTime and
     * hideImmediately.
     */
    private XrayIndex mXrayIndex = null;
    /**
     * Assigned in initialize and used there for resources, inflation, image caching and the card
     * controllers.
     */
    private Activity mActivity;
    /**
     * Becomes true only as the last step of initialize. If initialize throws part way through,
     * reset and destroy keep skipping the card presenter.
     */
    private boolean mIsInitialized = false;

    /**
     * Every dependency is checked here, so a null argument fails with a NullPointerException at
     * construction rather than later during playback.
     */
    @VisibleForTesting
    XrayCompanionModePresenter(@Nonnull final Config config,
                               @Nonnull final XrayConfig xrayConfig,
                               @Nonnull final SecondScreenConfig secondScreenConfig,
                               @Nonnull final DataConnection dataConnection,
                               @Nonnull final DrawableSupplierFactory drawableSupplierFactory,
                               @Nonnull final XrayPopupMenuFactory popupMenuFactory,
                               @Nonnull final WatchlistModifier watchlistModifier,
                               @Nonnull final XrayActorSearchManager actorSearchManager,
                               @Nonnull final XrayAtTimecodePresenter xrayAtTimecodePresenter,
                               @Nonnull final MarketplaceManager marketplaceManager,
                               @Nonnull final XrayCardPresenter xrayCardPresenter,
                               @Nonnull final TrickplayDataLoadListenerProxy trickplayDataLoadListenerProxy) {
        mConfig = Preconditions.checkNotNull(config, "Config is required");
        mXrayConfig = Preconditions.checkNotNull(xrayConfig, "XrayConfig is required");
        mSecondScreenConfig = Preconditions.checkNotNull(secondScreenConfig, "SecondScreenConfig is required");
        mDataConnection = Preconditions.checkNotNull(dataConnection, "DataConnection is required");
        mDrawableSupplierFactory = Preconditions.checkNotNull(drawableSupplierFactory, "DrawableSupplierFactory is required");
        mPopupMenuFactory = Preconditions.checkNotNull(popupMenuFactory, "XrayPopupMenuFactory is required");
        mWatchlistModifier = Preconditions.checkNotNull(watchlistModifier, "WatchlistModifier is required");
        mActorSearchManager = Preconditions.checkNotNull(actorSearchManager, "XrayActorSearchManager is required");
        mXrayAtTimecodePresenter = Preconditions.checkNotNull(xrayAtTimecodePresenter, "XrayAtTimecodePresenter is required");
        mMarketplaceManager = Preconditions.checkNotNull(marketplaceManager, "MarketplaceManager is required");
        mXrayCardPresenter = Preconditions.checkNotNull(xrayCardPresenter, "XrayCardPresenter is required");
        mTrickplayDataLoadListenerProxy = Preconditions.checkNotNull(trickplayDataLoadListenerProxy, "TrickplayDataLoadListenerProxy is required");
    }

    /**
     * Constructor for production code to use, specifies the production dependencies.
     * @param context Context
     * @param itemFactory ItemFactory
     * @param marketplaceResourceProvider Provider of country-specific resources
     * @param clickListenerFactory Factory that creates click listeners
     * @param drawableSupplierFactory Factory that makes drawable suppliers
     * @param popupMenuFactory factory that creates popup menus
     */
    public XrayCompanionModePresenter(@Nonnull final Context context,
                                      @Nonnull final ItemFactory itemFactory,
                                      @Nonnull final MarketplaceResourceProvider marketplaceResourceProvider,
                                      @Nonnull final ClickListenerFactory clickListenerFactory,
                                      @Nonnull final DrawableSupplierFactory drawableSupplierFactory,
                                      @Nonnull final XrayPopupMenuFactory popupMenuFactory) {
        // Fills in process-wide singletons and creates a single XrayDetailCardLauncher. That
        // launcher is passed on so the at-timecode presenter and the card presenter both use the
        // same instance.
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
                SecondScreenConfig.getInstance());
    }

    /**
     * Exists so the one launcher argument can be given to both XrayAtTimecodePresenter and
     * XrayCardPresenter, which a single chained call could not do. It also creates a fresh
     * trickplay proxy.
     */
    private XrayCompanionModePresenter(final Config config,
                                       final XrayConfig xrayConfig,
                                       final DataConnection dataConnection,
                                       final DrawableSupplierFactory drawableSupplierFactory,
                                       final XrayPopupMenuFactory popupMenuFactory,
                                       final WatchlistModifier watchlistModifier,
                                       final XrayActorSearchManager actorSearchManager,
                                       final XrayDetailCardLauncher xrayDetailCardLauncher,
                                       final MarketplaceManager marketplaceManager,
                                       final SecondScreenConfig secondScreenConfig) {
        this(config, xrayConfig, secondScreenConfig, dataConnection, drawableSupplierFactory, popupMenuFactory,
                watchlistModifier, actorSearchManager,
                new XrayAtTimecodePresenter(xrayDetailCardLauncher),
                marketplaceManager,
                new XrayCardPresenter(xrayDetailCardLauncher),
                new TrickplayDataLoadListenerProxy());
    }

    /**
     * Must run before showForTime can launch cards, because the card presenter and its controllers
     * are set up here. The order of steps below matters: inflate, initialize the card presenter,
     * register controllers, then set the flag.
     */
    @Override
    public void initialize(@Nonnull final Activity activity,
                           @Nonnull final ComponentPageInfoHolder pageInfoHolder,
                           @Nonnull final OfflineTransitionFeature offlineTransitionFeature,
                           @Nonnull final CarouselCacheManager carouselCacheManager,
                           @Nonnull final RelativeLayout viewRoot,
                           @Nonnull final XrayEventListener xrayEventListener,
                           @Nonnull final OnJumpToTimeListener onJumpToTimeListener,
                           @Nonnull final MediaPlayerContext mediaPlayerContext,
                           @Nonnull final PeekTiltManager peekTiltManager) {
        // The activity is kept in a field; the other required collaborators are only checked, then
        // used locally or handed to controllers.
        mActivity = Preconditions.checkNotNull(activity, "Activity was null");
        Preconditions.checkNotNull(offlineTransitionFeature, "OfflineTransitionFeature was null");
        Preconditions.checkNotNull(carouselCacheManager, "CarouselCacheManager was null");
        Preconditions.checkNotNull(viewRoot, "RelativeLayout was null");
        Preconditions.checkNotNull(onJumpToTimeListener, "JumpToTimeListener was null");
        Preconditions.checkNotNull(peekTiltManager, "PeekTiltManager was null");

        final Resources res = mActivity.getResources();

        final XrayClickstreamContext xrayClickstreamContext = new XrayClickstreamContext(pageInfoHolder, "2s_x_", "2s_b_revisit");

        final LayoutInflater layoutInflater = LayoutInflater.from(mActivity);
        // Attaching to viewRoot is required, because the findViewById calls below search viewRoot
        // for the inflated container and detail card.
        layoutInflater.inflate(R.layout.xray_views, viewRoot, true);

        // The cast relies on ContainerXRayViews having margin layout params. Zeroing the top
        // margin places the X-Ray container at the top of the root.
        final ViewGroup.MarginLayoutParams xrayMarginLayoutParams = (ViewGroup.MarginLayoutParams) ((RelativeLayout) viewRoot.findViewById(R.id.ContainerXRayViews)).getLayoutParams();
        xrayMarginLayoutParams.topMargin = 0;

        // This header is looked up on the activity, not on viewRoot. The null check keeps
        // initialize working when the activity layout has no such view.
        final View playbackHeaderContainer = activity.findViewById(R.id.PlaybackHeaderContainer);
        if (playbackHeaderContainer != null) {
            playbackHeaderContainer.setVisibility(View.GONE);
        }

        // Make the detail view background transparent
        final ViewGroup detailsView = (ViewGroup) viewRoot.findViewById(R.id.xray_detail_card_view);
        detailsView.setBackgroundColor(Color.TRANSPARENT);

        // The navigation controller receives the same prefix string as the clickstream context
        // above.
        final XrayNavigationController navigationController = new SecondScreenXrayNavigationController("2s_x_");
        // The card presenter has to be initialized before any register call below, since those
        // calls add controllers to it.
        mXrayCardPresenter.initialize(activity, viewRoot, xrayEventListener, navigationController, peekTiltManager);

        final AspectRatioCache aspectRatioCache = AspectRatioCache.getInstance();
        // The profile photo size uses a fixed width from resources and takes its proportions from
        // the no-person placeholder drawable's aspect ratio.
        final float noPhotoPlaceholderRatio = aspectRatioCache.getAspectRatio(mActivity.getResources(), R.drawable.no_person);
        final int profilePhotoWidth = (int) res.getDimension(R.dimen.avod_xray_full_grid_photo_width);
        final ImageSizeSpec profilePhotoSizeSpec = ImageSizeCalculator.calculateForFixedWidth(profilePhotoWidth, noPhotoPlaceholderRatio);

        //---- DETAIL CARD PHOTO IMAGE SIZE SPEC: Used for any in-card photos.
        final int cardDetailImageWidth = (int) res.getDimension(R.dimen.avod_xray_detail_view_photo_width);
        // Dimensions are truncated to whole pixels by the int casts, both here and for the width
        // above.
        final int cardDetailImageHeight = (int) res.getDimension(R.dimen.avod_xray_detail_view_photo_height);
        final ImageSizeSpec cardDetailPhotoSizeSpec = new ImageSizeSpec(cardDetailImageWidth, cardDetailImageHeight);

        //---- INITIALIZE SICS ----
        final ISicsThreadingModel sicsThreadingModel = SicsActivityThreadingModel.newThreadingModel(mActivity);
        final XrayDiskUtils xrayDiskUtils = new XrayDiskUtils(mActivity);
        // The image cache folder is chosen per title, using the ASIN from the media player
        // context.
        final XraySicsCacheContext xraySicsCacheContext = new XraySicsCacheContext(
                sicsThreadingModel,
                SicsCacheServerConfig.getInstance(),
                xrayDiskUtils.getUISafeXrayInnerPictureFolderLocation(mediaPlayerContext.getAsin()));

        // One creator carries every shared collaborator, so each controller it makes uses the same
        // cache context, clickstream context and size specs.
        final XrayCardViewControllerCreator controllerCreator = new XrayCardViewControllerCreator(detailsView, mActivity, xraySicsCacheContext, mDrawableSupplierFactory, mMarketplaceManager,
                offlineTransitionFeature, mActorSearchManager, carouselCacheManager, xrayClickstreamContext,
                mConfig, mDataConnection, mWatchlistModifier, mPopupMenuFactory, cardDetailPhotoSizeSpec, profilePhotoSizeSpec,
                onJumpToTimeListener, mediaPlayerContext);

        // The two detail controllers are registered without a button, so no navigation bar entry
        // opens them directly.
        mXrayCardPresenter.register(controllerCreator.createXrayCastDetailsViewController());
        mXrayCardPresenter.register(controllerCreator.createXrayCharacterDetailsViewController());
        
        // Each full-view controller is tied to a navigation button id, a ref marker and the
        // selectable type it shows.
        mXrayCardPresenter.register(controllerCreator.createXrayFullCastViewController(),
                R.id.ActorButton, "2s_x_nb_cast", XraySelectableType.ACTOR);
        mXrayCardPresenter.register(controllerCreator.createXrayFullCharacterViewController(),
                R.id.CharacterButton, "2s_x_nb_chars", XraySelectableType.CHARACTER);
        mXrayCardPresenter.register(controllerCreator.createXrayFullFactViewController(),
                R.id.FactButton, "2s_x_nb_triv", XraySelectableType.FACT);
        mXrayCardPresenter.register(controllerCreator.createXrayFullMusicViewController(),
                R.id.MusicButton, "2s_x_nb_mus", XraySelectableType.MUSIC);
        final XrayFullSceneViewController xrayFullSceneViewController = controllerCreator.createXrayFullSceneViewController();
        mXrayCardPresenter.register(xrayFullSceneViewController,
                R.id.ScenesButton, "2s_x_nb_scns", XraySelectableType.SCENE);
        // Without this listener registration, onTrickplayReady and onTrickplayUnavailable would
        // not reach the scene controller.
        mTrickplayDataLoadListenerProxy.addListener(xrayFullSceneViewController);

        // The in-scene card exists only when second-screen config enables it. Registering it also
        // switches the initial card from actors to in-scene.
        if (mSecondScreenConfig.getShouldInSceneBeEnabled()) {
            final XrayInSceneViewController xrayInSceneViewController = controllerCreator.createXrayInSceneViewController();
            mXrayCardPresenter.register(xrayInSceneViewController,
                    R.id.InSceneButton, "2s_x_nb_scn", XraySelectableType.IN_SCENE);
            // This has to happen before the first showForTime, because the initial selection is
            // read once, at the moment of launch.
            mXrayAtTimecodePresenter.registerInSceneController(xrayInSceneViewController);
        }

        // Set last, so reset and destroy act only when the whole setup has succeeded.
        mIsInitialized = true;
    }

    /**
     * Loading progress needs no action in companion mode.
     */
    @Override
    public void onDataLoading() {
    }

    /**
     * Load failure leaves mXrayIndex untouched, so showForTime stays a no-op if no data was ever
     * loaded.
     */
    @Override
    public void onDataFailedLoading() {
    }

    @Override
    public void onDataLoaded(@Nonnull final XrayIndex xrayIndex) {
        // Storing the index is what turns on showForTime and hideImmediately. A later call
        // replaces it and resets the card presenter's data source.
        XrayCompanionModePresenter.this.mXrayIndex = Preconditions.checkNotNull(xrayIndex);
        this.mXrayCardPresenter.setDataSource(xrayIndex);
    }

    @Override
    public void onTrickplayReady(final @Nonnull TrickplayIndex trickplayIndex) {
        // A null index fails here, before anything is forwarded to the proxy.
        Preconditions.checkNotNull(trickplayIndex, "Trickplay index must be non-null");
        this.mTrickplayDataLoadListenerProxy.onTrickplayReady(trickplayIndex);
    }

    @Override
    public void onTrickplayUnavailable() {
        // Forwarded so the scene controller can handle the case where no trickplay data will
        // arrive.
        this.mTrickplayDataLoadListenerProxy.onTrickplayUnavailable();
    }

    @Override
    public void showForTime(final long playbackTimeMillis) {
        // Calls made before data loads are dropped without any log.
        if (hasData()) {
            // Negative times are logged and ignored here. As a result, the nested presenter's
            // argument check is never reached with a negative value through this path.
            if (playbackTimeMillis < 0) {
                DLog.warnf("Invalid playbacktimeMillis: %s. Ignoring request to show xray thumbnails at that timecode.", playbackTimeMillis);
            } else {
                DLog.devf("Showing X-Ray data for time %ds", playbackTimeMillis);
                // The first accepted call launches the initial card; every call refreshes the
                // in-scene card if one exists.
                mXrayAtTimecodePresenter.showForTime(playbackTimeMillis);
            }
        }
    }

    /**
     * Seeking needs no action in companion mode.
     */
    @Override
    public void onSeekStart() {
    }

    @Override
    public void onSeekEnd() {
    }

    @Override
    public void onConnectivityChange(final boolean isConnected) {
        // Connectivity changes go straight to the card presenter, even before initialize or data
        // load.
        mXrayCardPresenter.onConnectivityChange(isConnected);
    }

    @Override
    public void reset() {
        // The guard keeps reset from touching a card presenter that initialize never finished
        // setting up.
        if (mIsInitialized) {
            mXrayCardPresenter.reset();
        }
    }

    @Override
    public void destroy() {
        // The same guard as reset applies: the card presenter is destroyed only if initialize
        // completed.
        if (mIsInitialized) {
            mXrayCardPresenter.destroy();
        }
    }

    @Override
    public void hideImmediately(@Nonnull final String refMarker) {
        // Hiding needs both loaded data and an initial card already launched. Before that, there
        // is nothing on screen for this presenter to hide.
        if(hasData()) {
            if (mXrayAtTimecodePresenter.hasLaunched()) {
                mXrayCardPresenter.hideAll(refMarker);
            }
        }
    }

    @Override
    public boolean onTouchEvent(@Nonnull final MotionEvent event) {
        // The card presenter's result is returned unchanged, telling the caller whether the touch
        // was handled.
        return mXrayCardPresenter.onTouchEvent(event);
    }

    @Override
    public boolean onBackPressed() {
        // The card presenter's result is returned unchanged, telling the caller whether back was
        // handled.
        return mXrayCardPresenter.onBackPressed();
    }

    private boolean hasData() {
        return mXrayIndex != null;
    }

    /**
     * Handles presenting the x-ray cards at some timecode. When the XrayAtTimecodePresenter receives
     * a call to {@link #showForTime(long)} it launches the initial card once and updates the in-scene
     * card, if one is registered. The initial card is the actor card, or the in-scene card once an
     * in-scene controller is registered.
     */
    @VisibleForTesting
    static class XrayAtTimecodePresenter {

        /**
         * This is the ref marker passed with the single initial launch.
         */
        @VisibleForTesting
        static final String INITIAL_LAUNCH_REFMARKER = "";

        /**
         * Selects the actor type with XraySelection.NO_SELECTION as its item; it is the default
         * initial card.
         */
        @VisibleForTesting
        static final XraySelection ACTORS_SELECTION  = new XraySelection(XraySelectableType.ACTOR, XraySelection.NO_SELECTION);

        /**
         * Selects the in-scene type with XraySelection.NO_SELECTION as its item; it is used once
         * an in-scene controller is registered.
         */
        @VisibleForTesting
        static final XraySelection IN_SCENE_SELECTION = new XraySelection(XraySelectableType.IN_SCENE, XraySelection.NO_SELECTION);

        /**
         * Holds the launched-once flag, so repeated showForTime calls open the first card only
         * once.
         */
        private final InitialXrayCardLauncher mInitialXrayCardLauncher;

        /**
         * Stays null unless registerInSceneController runs, which initialize does only when
         * in-scene is enabled.
         */
        @Nullable
        private XrayInSceneViewController mXrayInSceneViewController;

        /**
         * Starts as ACTORS_SELECTION and changes only in registerInSceneController.
         */
        @Nonnull
        private XraySelection mXraySelection;

        public XrayAtTimecodePresenter(@Nonnull final XrayDetailCardLauncher xrayDetailCardLauncher) {
            this(new InitialXrayCardLauncher(xrayDetailCardLauncher));
        }

        @VisibleForTesting
        XrayAtTimecodePresenter(@Nonnull final InitialXrayCardLauncher initialXrayCardLauncher) {
            // The selection defaults to actors until an in-scene controller is registered.
            mInitialXrayCardLauncher = Preconditions.checkNotNull(initialXrayCardLauncher);
            mXraySelection = ACTORS_SELECTION;
        }

        /**
         * Register an inscene selector.
         * @param xrayInSceneViewController inscene view controller
         */
        public void registerInSceneController(@Nonnull final XrayInSceneViewController xrayInSceneViewController) {
            // A second registration replaces the earlier controller. The selection switch only
            // affects the initial launch if it happens before that launch.
            mXrayInSceneViewController = Preconditions.checkNotNull(xrayInSceneViewController);
            mXraySelection = IN_SCENE_SELECTION;
        }

        /**
         * Launches the initial x-ray card if it has not been launched yet, and shows the in-scene
         * card for the given time if an in-scene controller is registered.
         * @param currentPlaybackTimeMillis a valid playback time.
         */
        public void showForTime(final long currentPlaybackTimeMillis) {
            // A negative time throws IllegalArgumentException here; the outer presenter filters
            // those out before calling.
            Preconditions.checkArgument(currentPlaybackTimeMillis >= 0, "Invalid timecode %s.", currentPlaybackTimeMillis);
            // Only the first call launches. Later calls do nothing even if the selection has
            // changed since then.
            mInitialXrayCardLauncher.launchIfNecessary(mXraySelection, INITIAL_LAUNCH_REFMARKER);

            // Without a registered in-scene controller, only the initial launch happens.
            if (null != mXrayInSceneViewController) {
                mXrayInSceneViewController.showForTime(currentPlaybackTimeMillis);
            }
        }

        /**
         * The outer hideImmediately uses this to skip hiding until a card has been opened.
         */
        public boolean hasLaunched() {
            return mInitialXrayCardLauncher.hasLaunched();
        }
    }

    /**
     * Helper class through which the first x-ray card can be launched. Once the first card is launched
     * the launch method will do nothing.
     */
    @VisibleForTesting
    @NotThreadSafe
    static class InitialXrayCardLauncher {

        private final XrayDetailCardLauncher mXrayDetailCardLauncher;
        /**
         * Flips to true only after launch returns, so a launch that throws leaves it false and the
         * next call tries again.
         */
        private boolean mHasLaunched = false;

        public InitialXrayCardLauncher(@Nonnull final XrayDetailCardLauncher xrayDetailCardLauncher) {
            // The launcher is checked at construction, so launchIfNecessary can always call it.
            mXrayDetailCardLauncher = Preconditions.checkNotNull(xrayDetailCardLauncher);
        }

        /**
         * Launch the initial x-ray card if it hasn't been launched yet. Otherwise nothing will happen.
         * @param initialXraySelection initial xray selection to launch
         * @param initialRefMarker initial ref mark to use.
         */
        public void launchIfNecessary(@Nonnull final XraySelection initialXraySelection, @Nonnull final String initialRefMarker) {
            // Both arguments are checked on every call, including calls made after launch, when
            // nothing else happens.
            Preconditions.checkNotNull(initialXraySelection);
            Preconditions.checkNotNull(initialRefMarker);

            // Example: the first call launches and sets the flag; a second call finds the flag
            // true and returns without launching.
            if (!mHasLaunched) {
                mXrayDetailCardLauncher.launch(initialXraySelection, initialRefMarker);
                mHasLaunched = true;
            }
        }

        public boolean hasLaunched() {
            return mHasLaunched;
        }
    }
}
