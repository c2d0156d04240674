/*
 * Shows the detail page for the title named in the launching Intent. onBeforeInject validates the
 * Intent and starts a server prefetch, and postInjectionInitializeInBackground builds the
 * controllers. onCreateAfterInject wires observers, binds views and calls handleIntent, which
 * parses a DetailPageLaunchRequest and loads data from the network (catalog, ownership and
 * similarities in parallel), from the local database, or hands off to an offline transition.
 * Successful loads arrive in processCoreDetailPageDataAndFreshness, which holds adult content
 * behind a confirmation dialog and then pushes the data into every controller. mCoreDetailPageData
 * is cleared at the start of each fetch and set when data arrives; reactive cache work runs on
 * mSingleThreadExecutor.
 */
package com.amazon.avod.client.activity;

import amazon.android.di.events.Feature;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.avod.R;
import com.amazon.avod.clickstream.PageInfo;
import com.amazon.avod.clickstream.PageType;
import com.amazon.avod.clickstream.PageTypeIDSource;
import com.amazon.avod.clickstream.SubPageType;
import com.amazon.avod.clickstream.page.PageInfoBuilder;
import com.amazon.avod.clickstream.page.SubPageTypeDetail;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.client.activity.clickstream.ActivityPageHitReporter;
import com.amazon.avod.client.activity.clickstream.ActivityRefMarkerTracker;
import com.amazon.avod.client.activity.config.DetailPageConfig;
import com.amazon.avod.client.activity.feature.CarouselCacheManager;
import com.amazon.avod.client.activity.feature.DeleteExpiredContent;
import com.amazon.avod.client.activity.feature.MonitorDownloadJob;
import com.amazon.avod.client.activity.feature.QueryExpiredContentHelper;
import com.amazon.avod.client.clicklistener.ClickListenerFactory;
import com.amazon.avod.client.controller.AmazonStudiosFeedbackController;
import com.amazon.avod.client.controller.CustomerReviewsController;
import com.amazon.avod.client.controller.DetailPageATFController;
import com.amazon.avod.client.controller.DetailPageCoverArtController;
import com.amazon.avod.client.controller.DetailPageVideoSynopsisController;
import com.amazon.avod.client.controller.FadableHeroImageController;
import com.amazon.avod.client.controller.HeroImageController;
import com.amazon.avod.client.controller.IMDbController;
import com.amazon.avod.client.controller.JapanLegalLinkController;
import com.amazon.avod.client.controller.ListViewController;
import com.amazon.avod.client.controller.OwnershipBannerController;
import com.amazon.avod.client.controller.PurchaseAndRentalLicenseInfoController;
import com.amazon.avod.client.controller.SeasonSelectorController;
import com.amazon.avod.client.controller.SimilaritiesGalleryController;
import com.amazon.avod.client.controller.TitleController;
import com.amazon.avod.client.controller.VideoMetadataViewController;
import com.amazon.avod.client.data.DetailPageDataFetcher;
import com.amazon.avod.client.data.DetailPageDataFetcher.CoreDetailPageData;
import com.amazon.avod.client.data.DetailPageEpisodeListFetcher;
import com.amazon.avod.client.dialog.ClickstreamDialogBuilderFactory;
import com.amazon.avod.client.dialog.DialogBuilderFactory;
import com.amazon.avod.client.dialog.DialogClickAction;
import com.amazon.avod.client.dialog.DialogsFactory;
import com.amazon.avod.client.dialog.LicenseInfoDialogBuilderFactory;
import com.amazon.avod.client.dialog.PurchaseDialogBuilderFactory;
import com.amazon.avod.client.dialog.PurchaseErrorDialogPresenter;
import com.amazon.avod.client.util.ActivityDownloadCallback;
import com.amazon.avod.client.util.ActivityFutureCallback;
import com.amazon.avod.client.util.DetailPageExternalLaunchMetricsReporter;
import com.amazon.avod.client.views.TitleUnavailableViewCreator;
import com.amazon.avod.client.views.buttons.BuyButtonViewToggleGroup;
import com.amazon.avod.client.views.buttons.DetailPageButtonBoxController;
import com.amazon.avod.client.views.buttons.DetailPagePrimeLearnMoreBoxController;
import com.amazon.avod.client.views.buttons.WatchlistButtonController;
import com.amazon.avod.client.views.buttons.WatchlistButtonViewCreator;
import com.amazon.avod.client.views.coverart.CoverArtImageZoomer;
import com.amazon.avod.client.views.customerreviews.CustomerReviewsView;
import com.amazon.avod.config.DeviceCapabilityConfig;
import com.amazon.avod.connectivity.DetailedNetworkInfo;
import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.core.AsinResolver;
import com.amazon.avod.core.GetSimilaritiesResponse;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.ItemFactory;
import com.amazon.avod.core.LicenseExpirationInfo;
import com.amazon.avod.core.TitleOffer;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.core.purchase.ContentOffer;
import com.amazon.avod.core.purchase.PurchasableOffer;
import com.amazon.avod.core.titlemodel.OwnershipModel;
import com.amazon.avod.db.DBOpenHelperFactory;
import com.amazon.avod.detailpage.DetailPageCatalogData;
import com.amazon.avod.detailpage.DetailPageContentFetcher;
import com.amazon.avod.detailpage.DetailPageLaunchRequest;
import com.amazon.avod.detailpage.DetailPageOwnershipData;
import com.amazon.avod.download.ClientDownloadInfo;
import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.download.LibraryItem;
import com.amazon.avod.drm.DRMAsset;
import com.amazon.avod.drm.DRMAssetLicense;
import com.amazon.avod.drm.DRMUtils;
import com.amazon.avod.errorhandlers.types.PurchaseErrorTypes;
import com.amazon.avod.graphics.cache.PlaceholderImageCache;
import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.identity.MarketplaceManager;
import com.amazon.avod.licensing.LicenseQueryManager;
import com.amazon.avod.marketplace.MarketplaceConfig;
import com.amazon.avod.media.download.DownloadStatus;
import com.amazon.avod.metrics.DetailPageTimeToWatchNowMetricsLogger;
import com.amazon.avod.nitro.NitroController;
import com.amazon.avod.perf.ActivityExtras;
import com.amazon.avod.perf.ActivityMarkers;
import com.amazon.avod.perf.Extra;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playbackclient.PlaybackResult;
import com.amazon.avod.playbackclient.reactivecache.ReactiveCache;
import com.amazon.avod.playbackclient.reactivecache.ReactiveCacheEntryPoint;
import com.amazon.avod.prime.PrimeSignUpLauncher;
import com.amazon.avod.purchase.PurchaseInitiator;
import com.amazon.avod.resume.RemoteDeviceAwareWatchOptionGenerator;
import com.amazon.avod.secondscreen.devicepicker.DeviceListController;
import com.amazon.avod.secondscreen.util.ItemRemotePlaybackHelper;
import com.amazon.avod.secondscreen.util.PreferredRemoteDeviceResolver;
import com.amazon.avod.sections.PageContext;
import com.amazon.avod.service.BrowseServiceClient;
import com.amazon.avod.service.GetCustomerReviewsServiceClient;
import com.amazon.avod.threading.AsyncTaskExecutor;
import com.amazon.avod.threading.NamedExecutors;
import com.amazon.avod.util.ActivityLaunchType;
import com.amazon.avod.util.BroadcastReceiverUtils;
import com.amazon.avod.util.Constants;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.DateTimeUtils;
import com.amazon.avod.util.Event;
import com.amazon.avod.util.MarketplaceAwarePriceFormatter;
import com.amazon.avod.util.OfferUtils;
import com.amazon.avod.util.RentalUtils;
import com.amazon.avod.util.ViewUtils;
import com.amazon.avod.xray.XrayConfig;
import com.amazon.messaging.common.registry.RemoteDeviceRegistry;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;
import javax.inject.Inject;
import javax.inject.Provider;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * This Activity is to show detail page for the ASIN selected by the user.
 */
public class DetailPageActivity extends BaseClientActivity {

    /** Template for Observer events for tracing */
    private static final String OBSERVER_FORMAT = "Observer:%s:updateObserver";

    /**
     * Prefix for Profiler trace names, so each trace reads as "DetailPageActivity:" followed by
     * the method name, for example "DetailPageActivity:showErrorDialog".
     */
    private static final String PAGE_PREFIX = "DetailPageActivity:";

    /**
     * Represents a case where no offer was just purchased on Detail Page,
     * as opposed to a specific non-null offer supplied by caller. This is
     * used in various calls to fetch data from server or from local DB.
     */
    public static final PurchasableOffer NO_OFFER_PURCHASED = null;

    /**
     * Used when the Intent has no launch type extra, and as the starting launch type in
     * DetailPageIntentBuilder.
     */
    private static final ActivityLaunchType DEFAULT_LAUNCH_TYPE = ActivityLaunchType.IN_APP;
    private static final PageType PAGE_TYPE = PageType.DETAIL;
    public static final String CONTENT_TYPE_EXTRA = "content_type";
    public static final String IMAGE_URL_EXTRA = "coverart_image_url";
    /**
     * Named so call sites read clearly: the ownership and database callbacks pass it as is, while
     * the catalog callback passes its negation because catalog data carries no fresh ownership.
     */
    private static final boolean HAS_FRESH_OWNERSHIP_DATA = true;
    /**
     * Passed as is by the network callbacks and negated by the database callback, which tells
     * onCoreDetailPageFailure whether a database fallback is still possible.
     */
    private static final boolean IS_FAILURE_FROM_NETWORK = true;

    /** Record last refresh timestamp for rental playback timer. */
    private long mLastRefreshTimeMillis;

    /**
     * Null while a fetch is in flight, because both fetch methods clear it, and set only in
     * processCoreDetailPageData. The back press handler, getCurrentEpisode, the ATF observer,
     * onOrientationChanged and the download callback all check it for null before use.
     */
    private DetailPageDataFetcher.CoreDetailPageData mCoreDetailPageData;

    /**
     * Set in postInjectionInitializeInBackground; handleIntent reads it to decide whether to
     * expand the episode named in the scroll-to-episode extra.
     */
    private DetailPageConfig mDetailPageConfig;

    /**
     * The Intent of the page that was showing when mLauncher started a new ASIN.
     * launchWithPreviousIntentOrFinish uses it once and clears it, so if that Intent also fails,
     * the next failure shows the no-wifi dialog instead of relaunching again.
     */
    private Intent mLastIntent;

    /**
     * The request currently shown. handleIntent replaces it, and so does each fetch; after a
     * purchase it becomes a request built from the purchased offer.
     */
    private DetailPageLaunchRequest mLaunchRequest;

    /**
     * Decoded from the launch type extra in handleIntent; it decides whether the X-Ray layout is
     * used.
     */
    private ActivityLaunchType mSelectedLaunchType = DEFAULT_LAUNCH_TYPE;

    /** Whether the user has verified that he/she is an adult for this page, after locking/unlocking the phone. */
    private boolean mIsVerifiedAdultForThisPage;

    /**
     * Starts with a PageInfo that holds only the DETAIL page type. processCoreDetailPageData moves
     * it to a fuller PageInfo (sub page type and ASIN) once fresh ownership data arrives.
     * getPageInfo returns whichever is current.
     */
    private final ActivityPageHitReporter mPageHitReporter = new ActivityPageHitReporter(PageInfoBuilder.newBuilder(PAGE_TYPE).build());

    /** Tracks the buy button toggle state around touch event dispatch. */
    private final BuyButtonViewToggleGroup mBuyButtonViewToggleGroup = new BuyButtonViewToggleGroup();

    /**
     * Runs the reactive cache tasks off the UI thread. It is created in onCreateAfterInject and
     * shut down in onDestroyAfterInject, after which executeRunnableOnExecutor drops new tasks.
     */
    private ExecutorService mSingleThreadExecutor;

    /**
     * Created in postInjectionInitializeInBackground rather than injected; bindLoadtimeElements
     * uses its loadtime key, so it must exist before load tracking is bound.
     */
    @Feature
    private CustomerReviewsController mCustomerReviewsController;

    /**
     * Initialized in initializeControllersOnCreation, rebound to views after each inflation, and
     * fed by processSimilaritiesData, which also clears it with null.
     */
    @Feature
    @Inject SimilaritiesGalleryController mSimilaritiesGalleryController;

    /**
     * Holds the episode list. It is initialized in initializeControllersOnCreation, gets its view
     * in updateControllerViewsAfterInflation and its data in updateControllerModels.
     */
    @Feature
    @Inject ListViewController mListViewController;

    /**
     * Implemented twice below: mLauncher, and mSeasonScrollerLauncher, which first closes the
     * current time-to-watch metrics session and then delegates to mLauncher.
     */
    public static interface DetailPageLauncher {
        /**
         * Launches an ASIN. It may be equal to the current ASIN, for when a
         * detail page needs to refresh its UI.
         */
        public void launchNewAsin(String asin, String refMarkerToUse);
    }

    /**
     * Reloads this activity for another ASIN. It builds a SINGLE_TOP Intent for this class, so
     * when this instance is at the top of the task, Android delivers the Intent to onNewIntent and
     * handleIntent runs again instead of a new instance being created.
     */
    private final DetailPageLauncher mLauncher = new DetailPageLauncher() {
        @Override
        public void launchNewAsin(final String asin, final String refMarkerToUse) {
            // Load phases for the new ASIN are timed from this point, not from the old page's
            // start.
            mActivityLoadtimeTracker.reset();
            Profiler.trigger(ActivityMarkers.START_ACTIVITY_INTENT, ActivityExtras.DETAIL);
            final Intent intent = new DetailPageIntentBuilder(DetailPageActivity.this)
                     .setLaunchType(ActivityLaunchType.IN_APP.getValue()).build(asin, refMarkerToUse);
            // Remember the current Intent so it can be relaunched if the new page fails to load.
            mLastIntent = getIntent();
            // Adult verification applies to one page only, so the new ASIN must be confirmed again
            // unless the user is verified globally.
            mIsVerifiedAdultForThisPage = false;
            startActivity(intent);
        }
    };

    /**
     * Given to SeasonSelectorController. Choosing another season first ends and resets the
     * time-to-watch logger, so the old season's session is not carried into the new page.
     */
    private final DetailPageLauncher mSeasonScrollerLauncher = new DetailPageLauncher() {
        @Override
        public void launchNewAsin(final String asin, final String refMarkerToUse) {
            mDPTimeToWatchNowLogger.onPageExit();
            mDPTimeToWatchNowLogger.reset();
            mLauncher.launchNewAsin(asin,  refMarkerToUse);
        }
    };

    // Reports download job updates to mDownloadCallback
    @Feature
    @Inject MonitorDownloadJob mDownloadJobMonitor;

    private final XrayConfig mXrayConfig = XrayConfig.getInstance();
    private final DeviceCapabilityConfig mDeviceCapabilityConfig = DeviceCapabilityConfig.getInstance();

    private final AsinResolver mAsinResolver = new AsinResolver();

    private final DialogBuilderFactory mDialogBuilderFactory = ClickstreamDialogBuilderFactory.getInstance();

    /**
     * Shared with the button box and the list controller; released in onDestroyAfterInject.
     */
    private final ItemRemotePlaybackHelper mItemRemotePlaybackHelper = new ItemRemotePlaybackHelper(RemoteDeviceRegistry.getRegistry());

    private final PreferredRemoteDeviceResolver mPreferredRemoteDeviceResolver = new PreferredRemoteDeviceResolver(RemoteDeviceRegistry.getRegistry());

    private final DetailPageContentFetcher mDetailPageContentFetcher = DetailPageContentFetcher.getInstance();

    // Similarity data
    private GetSimilaritiesResponse mSimilarityResponse;

    /**
     * True only when the launch came from XRAY_LAUNCHER_TILE and XrayConfig enables the X-Ray
     * detail layout. mIMDbController.inflateView reads it at each inflation.
     */
    private boolean mXRayPageLayout = false;

    /** Dialog on back transition from adult content */
    private AlertDialog mBlackCurtainDialog;

    /** IMDbController */
    @Feature
    @Inject IMDbController mIMDbController;

    /**
     * The background uses the hero layout; mHeroImageController fills its HeroView.
     */
    @Override
    protected int getBackgroundLayoutId() {
        return R.layout.activity_background_hero;
    }

    // Forwards download status and progress changes to the ATF and list controllers.
    private final DetailPageDownloadCallback mDownloadCallback = new DetailPageDownloadCallback(this);

    @Inject AccountManager mAccountManager;

    @Inject MarketplaceConfig mMarketplaceConfig;

    @Inject @Feature CarouselCacheManager mCarouselCacheManager;

    @Inject MarketplaceManager mMarketplaceManager;

    @Inject DBOpenHelperFactory mDBOpenHelperFactory;

    @Inject BrowseServiceClient mBrowseServiceClient;

    @Inject GetCustomerReviewsServiceClient mCustomerReviewsServiceClient;

    @Inject ClientDownloadManager mDownloadManager;

    @Inject ItemFactory mItemFactory;

    @Inject OfferUtils mOfferUtils;

    @Inject PrimeSignUpLauncher mPrimeSignUpLauncher;

    @Inject MarketplaceAwarePriceFormatter mMarketplaceAwarePriceFormatter;

    @Inject ReactiveCache mReactiveCache;

    @Inject ClickListenerFactory mClickListenerFactory;

    @Inject CoverArtImageZoomer mCoverArtImageZoomer;

    @Inject PurchaseInitiator mPurchaseInitiator;

    @Inject PurchaseErrorDialogPresenter mPurchaseErrorDialogPresenter;

    @Inject WatchlistButtonViewCreator mWatchlistButtonViewCreator;

    @Inject Provider<TitleUnavailableViewCreator> mTitleUnavailableViewCreatorProvider;

    @Inject LicenseQueryManager mLicenseQueryManager;

    @Inject RemoteDeviceAwareWatchOptionGenerator mWatchOptionGenerator;

    @Inject NitroController mNitroController;

    @Inject PlaceholderImageCache mPlaceholderImageCache;

    @Inject LicenseInfoDialogBuilderFactory mLicenseInfoDialogBuilderFactory;

    @Inject Provider<DialogsFactory> mDialogsFactoryProvider;

    @Inject QueryExpiredContentHelper mQueryExpiredContentHelper;

    @Inject @Feature DeleteExpiredContent mQueryExpiredContent;

    @Inject @Feature DetailPageTimeToWatchNowMetricsLogger mDPTimeToWatchNowLogger;

    @Feature private HeroImageController mHeroImageController;

    private FadableHeroImageController mFadableHeroImageController;

    /**
     * Runs before injection. It rejects an invalid Intent early and, when a data connection
     * exists, starts a server prefetch for the request, so network work overlaps with injection
     * and controller setup. handleIntent parses the same Intent again later.
     */
    @Override
    public void onBeforeInject(final Bundle savedInstanceState) {
        super.onBeforeInject(savedInstanceState);

        // The page-hit reporter is registered here, before injection, and not in a later lifecycle
        // step.
        registerBeforeInjectLifecycleListener(mPageHitReporter);

        final DetailPageLaunchRequest request = DetailPageLaunchRequest.fromIntent(getIntent());
        // An invalid Intent finishes the activity with RESULT_CANCELED; no prefetch is started for
        // it.
        if (request == DetailPageLaunchRequest.INVALID_LAUNCH_DATA) {
            finishOnInvalidLaunch();
        } else {
            /*
             * If we have a data connection, prefetch the page data from the server.
             */
            if (mDataConnection.hasDataConnection()) {
                mDetailPageContentFetcher.prefetchContentFromServer(request);
            }
        }
    }

    /**
     * Shows the presenter's dialog for a purchase error. Its refresh action calls
     * fetchCoreDataToRefreshUi, so the page reloads its data and reflects whatever the failed
     * purchase left behind.
     */
    private void showErrorDialog(final PurchaseErrorTypes.PurchaseErrorCode errorCode) {
        Profiler.beginTrace(PAGE_PREFIX + "showErrorDialog", 3);
        final DialogClickAction refreshAction = new DialogClickAction() {
            @Override
            public void executeAction(final DialogInterface dialog) {
                fetchCoreDataToRefreshUi();
            }
        };

        mPurchaseErrorDialogPresenter.showDialog(errorCode, mActivity, refreshAction);
        Profiler.endTrace(PAGE_PREFIX + "showErrorDialog", 3);
    }

    /**
     * Builds every controller that is not injected. updateControllerViewsAfterInflation and
     * handleIntent, which run from onCreateAfterInject, use the hero, reviews, license info, Japan
     * legal link and ATF controllers created here, so these must exist first.
     */
    @Override
    public void postInjectionInitializeInBackground() {
        super.postInjectionInitializeInBackground();
        final Context appContext = getApplicationContext();
        // Picks where the watchlist button lives. On an sw360dp device the view creator goes into
        // the button box and no WatchlistButtonController is built; on other devices the button
        // box gets null and a standalone controller is created.
        boolean isCompactDevice = getResources().getBoolean(R.bool.is_sw360dp_device);

        mDetailPageConfig = DetailPageConfig.getInstance();
        mDeviceListController = new DeviceListController(mDialogBuilderFactory);
        mDeviceListController.initialize(this);

        // The same TitleController goes to both the ATF controller and the customer reviews
        // controller.
        TitleController titleController = new TitleController(mDeviceCapabilities.isXRaySupported());
        DetailPageCoverArtController coverartAndTrailerController =
                new DetailPageCoverArtController(this, mActivityLoadtimeTracker, mClickListenerFactory, mCoverArtImageZoomer, mNitroController);
        WatchlistButtonViewCreator watchlistButtonViewCreator = (isCompactDevice) ? mWatchlistButtonViewCreator : null;
        DetailPageButtonBoxController buttonBoxController = new DetailPageButtonBoxController(
                mAccountManager, (NetworkConnectionManager) mDataConnection, mOfferUtils,
                mMarketplaceAwarePriceFormatter, mTitleUnavailableViewCreatorProvider,
                appContext, mDialogBuilderFactory, PurchaseDialogBuilderFactory.getInstance(), mClickListenerFactory,
                mPurchaseInitiator, mWatchOptionGenerator, mDownloadManager,
                mActivityLoadtimeTracker, mOnPurchaseComplete, mBuyButtonViewToggleGroup,
                mDPTimeToWatchNowLogger, mItemRemotePlaybackHelper, mDeviceListController, mPreferredRemoteDeviceResolver, watchlistButtonViewCreator);
        DetailPagePrimeLearnMoreBoxController primeLearnMoreBoxController =
                new DetailPagePrimeLearnMoreBoxController(mMarketplaceAwarePriceFormatter, this, mPrimeSignUpLauncher);
        AmazonStudiosFeedbackController amazonStudiosFeedbackController =
                new AmazonStudiosFeedbackController(appContext, mConfig);
        DetailPageVideoSynopsisController videoSynopsisController =
                new DetailPageVideoSynopsisController(this, R.id.atfVideoSynopsisStub, R.id.btfVideoSynopsisStub);
        VideoMetadataViewController videoMetadataController =
                new VideoMetadataViewController(this, new DateTimeUtils(appContext), mDeviceCapabilityConfig, mDialogBuilderFactory, R.id.atfVideoMetadataStub, R.id.btfVideoMetadataStub);
        // Uses mSeasonScrollerLauncher, so a season change passes through the time-to-watch reset
        // before the reload.
        final SeasonSelectorController seasonSelectorController = new SeasonSelectorController(mAsyncTaskExecutor, mActivityLoadtimeTracker, mClientDownloadManager, this, mBrowseServiceClient, mDataConnection, mSeasonScrollerLauncher);
        OwnershipBannerController ownershipBannerController = new OwnershipBannerController(this, mActivityLoadtimeTracker);
        WatchlistButtonController controller = (isCompactDevice) ? null : new WatchlistButtonController(mAccountManager, mWatchlistButtonViewCreator);

        // The hero image width comes from an integer resource and can therefore differ per device
        // configuration.
        int detailPageHeroImageWidth = getResources().getInteger(R.integer.avod_dp_hero_image_width);
        mHeroImageController = new HeroImageController(appContext, mActivityLoadtimeTracker, R.id.HeroView, detailPageHeroImageWidth);

        // Wraps the hero controller. The list scroll listener and the page-loaded observer drive
        // it, while data updates go to mHeroImageController directly.
        mFadableHeroImageController = new FadableHeroImageController(mHeroImageController, this);

        // Collects the above-the-fold controllers. The activity then talks to this one object for
        // models, ownership, network, download and orientation changes.
        mDetailPageATFController = new DetailPageATFController(titleController, coverartAndTrailerController, buttonBoxController, primeLearnMoreBoxController,
                amazonStudiosFeedbackController,
                videoSynopsisController, videoMetadataController, seasonSelectorController, ownershipBannerController, mFadableHeroImageController, controller, this);

        mCustomerReviewsController = new CustomerReviewsController(mActivityLoadtimeTracker, mConfig.getCustomerReviewsURL(),
                mCustomerReviewsServiceClient, this, titleController);

        // Built from the cached marketplace, read once at setup.
        mJapanLegalLinkController = new JapanLegalLinkController(mMarketplaceManager.getMarketplaceFromCache());
        mPurchaseAndRentalLicenseInfoController = new PurchaseAndRentalLicenseInfoController(this, mLicenseInfoDialogBuilderFactory);
        mDetailPageExternalLaunchMetricsReporter = new DetailPageExternalLaunchMetricsReporter(this);
    }

    private DeviceListController mDeviceListController;

    @Feature
    private DetailPageATFController mDetailPageATFController;

    private JapanLegalLinkController mJapanLegalLinkController;

    private PurchaseAndRentalLicenseInfoController mPurchaseAndRentalLicenseInfoController;

    private DetailPageExternalLaunchMetricsReporter mDetailPageExternalLaunchMetricsReporter;

    /**
     * The order matters here. The executor and load-time observers exist before handleIntent
     * starts a fetch, so no ATF or page-loaded event is missed. The controllers are initialized
     * before inflateContentView binds their views, and the views are bound before data arrives.
     */
    @Override
    public void onCreateAfterInject(final Bundle savedInstanceState) {
        super.onCreateAfterInject(savedInstanceState);
        // Holds the reactive cache tasks; the 30 seconds are converted to milliseconds for the
        // call.
        mSingleThreadExecutor = NamedExecutors.newCachedThreadPool(
            0, 1, TimeUnit.SECONDS.toMillis(30), "AIV:DetailPage", true, Profiler.TRACE_LV_2);

        setHeaderTitle(R.string.short_app_name);

        mActivityLoadtimeTracker.addObserverToATF(mATFObserver);
        mActivityLoadtimeTracker.addObserverToPL(mPageLoadingCompletedObserver);
        mDownloadJobMonitor.setOnDownloadJobListener(mDownloadCallback);

        // Starts true if the user is already verified. The screen-off receiver and mLauncher set
        // it back to false.
        mIsVerifiedAdultForThisPage = isVerifiedAdult();

        initializeControllersOnCreation();
        inflateContentView();
        handleIntent(getIntent());
    }

    /**
     * Gives "dp" as the fallback suffix for incoming ref markers and as the prefix for the marker
     * sent on back press.
     */
    @Override
    protected void configureRefMarkerTracker(final ActivityRefMarkerTracker refMarkerTracker) {
        refMarkerTracker.configureIncomingFallbackSuffix("dp");
        refMarkerTracker.configureOutgoingBackPressPagePrefix("dp");
    }

    /**
     * Groups the load-time keys into three phases: CF, ATF and PL. Controllers trigger the keys as
     * their parts load, and this class triggers DETAILS itself in updateControllerModels. ATF
     * completion reaches mATFObserver and PL completion reaches mPageLoadingCompletedObserver,
     * both added in onCreateAfterInject.
     */
    @Override
    protected void bindLoadtimeElements() {
        Profiler.beginTrace(PAGE_PREFIX + "bindLoadtimeElements", 3);
        mActivityLoadtimeTracker.bindToCF("OFFERS", "OWNERSHIP", "WATCH_BUTTONS");
        mActivityLoadtimeTracker.bindToATF("DETAILS", "IMAGE", "SEASON_LIST", "SIMS");
        mActivityLoadtimeTracker.bindToPL("EPISODE_LIST", mCustomerReviewsController.getLoadtimeBindingKey(), mIMDbController.getLoadtimeBindingKey(), "HERO");
        Profiler.endTrace(PAGE_PREFIX + "bindLoadtimeElements", 3);
    }

     /**
      * Registered in onStartAfterInject and unregistered in onStopAfterInject, so the two calls
      * stay paired across each start and stop.
      */
     private void registerScreenOffReceiver() {
        final IntentFilter screenLockFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(mScreenLockReceiver, screenLockFilter);
     }

     private void unregisterScreenOffReceiver() {
         BroadcastReceiverUtils.unregisterReceiver(this, mScreenLockReceiver);
     }

     /**
      * After the screen turns off, the next adult data set shows the black curtain dialog again,
      * unless isVerifiedAdult() is true.
      */
     private final BroadcastReceiver mScreenLockReceiver = new BroadcastReceiver() {
         @Override
         public void onReceive(final Context context, final Intent intent) {
             // We have turned off the screen. The user is no longer verified to view potentially adult-rated content.
             mIsVerifiedAdultForThisPage = false;
         }
     };

    /**
     * Reached when mLauncher's SINGLE_TOP Intent is delivered to this instance; the page reloads
     * through the same path as a first launch.
     */
    @Override
    public void onNewIntentAfterInject(final Intent intent) {
        super.onNewIntentAfterInject(intent);

        handleIntent(intent);
    }

    /**
     * Makes the Intent current, parses it, sets the page context and list options, inflates the
     * layout again if the X-Ray choice changed, and then fetches data. An invalid Intent finishes
     * the activity instead.
     */
    private void handleIntent(final Intent intent) {
        // Later getIntent() calls, such as the scroll-to-episode lookup below and mLauncher's
        // capture of mLastIntent, must see this Intent rather than the one that created the
        // activity.
        setIntent(intent);

        mDetailPageExternalLaunchMetricsReporter.initializeLoadMetricsIfExternallyLaunched(intent);

        mLaunchRequest = DetailPageLaunchRequest.fromIntent(intent);

        if (mLaunchRequest == DetailPageLaunchRequest.INVALID_LAUNCH_DATA) {
            finishOnInvalidLaunch();
        } else {
            // The page context is keyed on the launch ASIN.
            final Optional<String> pageId = Optional.of(mLaunchRequest.getAsin());
            final PageContext pageContext = new PageContext(PageContext.Type.DETAIL, pageId);
            setPageContext(pageContext);

            if (mDetailPageConfig.shouldScrollToEpisode()) {
                // This extra may be absent, in which case null is passed as the ASIN to expand.
                final String episodeAsinToExpand = getIntent().getStringExtra("com.amazon.avod.EXTRA_STRING_SCROLL_TO_EPISODE");

                mListViewController.setExpandedAsin(episodeAsinToExpand);
            }

            // Our client has explicitly given us the content type.
            if (mLaunchRequest.getContentType() != null) {
                // Set only when the caller supplied a content type; otherwise the list controller
                // gets one later from the loaded item.
                mListViewController.setContentType(mLaunchRequest.getContentType());
            }

            // Record the launch event
            final int launchType = intent.getIntExtra("com.amazon.avod.EXTRA_INTEGER_ACTIVITY_LAUNCH_TYPE",
                                                      DEFAULT_LAUNCH_TYPE.getValue());
            // A missing extra gives DEFAULT_LAUNCH_TYPE, so a plain launch uses the normal layout.
            mSelectedLaunchType = ActivityLaunchType.getEnumValue(launchType);
            // Remembers the layout choice that the current views were inflated with. For example,
            // a launch from XRAY_LAUNCHER_TILE with the layout enabled moves the flag from false
            // to true and re-inflates; a later in-app launch moves it back to false and
            // re-inflates again.
            final boolean inflatedXRayPageLayout = mXRayPageLayout;
            mXRayPageLayout = mSelectedLaunchType == ActivityLaunchType.XRAY_LAUNCHER_TILE;
            if (!mXrayConfig.isXrayDetailPageLayoutEnabled()) {
                mXRayPageLayout = false;
            }
            // The content view was inflated before this launch was read: inflate it again for this launch's layout.
            if (mXRayPageLayout != inflatedXRayPageLayout) {
                inflateContentView();
            }

            // A data connection gives a network fetch; otherwise movies leave through the offline
            // transition and other types load from the database.
            fetchCoreDataToRefreshUi();
        }
    }

    /*
     * When we can't handle a launch, try launching with our previous Intent if we have one,
     * or show the no-wifi dialog and transition otherwise.
     */
    private void launchWithPreviousIntentOrFinish() {
        try {
            Profiler.beginTrace(PAGE_PREFIX + "launchWithPreviousIntentOrFinish", 3);
            if (mLastIntent == null) {
                showNoWifiDialogAndProcessYVLTransition();
            } else {
                // Cleared before handling, so a second database failure on this Intent reaches the
                // null branch instead of repeating without end.
                Intent launchLastIntent = mLastIntent;

                mLastIntent = null;
                handleIntent(launchLastIntent);
            }
        } finally {
            Profiler.endTrace(PAGE_PREFIX + "launchWithPreviousIntentOrFinish", 3);
        }
    }

    /*
     * Handles the case where a launch is invalid. This assumes we have no useful data,
     * so the activity is finished with a cancelled result.
     */
    private void finishOnInvalidLaunch() {
        // Gives a caller waiting for a result a cancelled result, then closes the page without
        // loading any data.
        DLog.error("Cannot launch detail page from received intent, missing critical launch information");
        setResult(RESULT_CANCELED);
        finish();
    }

    private void showNoWifiDialogAndProcessYVLTransition() {
        Profiler.beginTrace(PAGE_PREFIX + "showNoWifiDialogAndProcessYVLTransition", 3);

        // The received ref marker is passed along so the transition can be attributed to where
        // this page was opened from.
        mOfflineTransitionFeature.showNoWifiDialogAndProcessYVLTransition(getReceivedRefMarker());

        Profiler.endTrace(PAGE_PREFIX + "showNoWifiDialogAndProcessYVLTransition", 3);
    }

    /**
     * With full network access, the current ASIN is relaunched through mLauncher, which also
     * resets load tracking and adult verification. Without it, and only while ATF has not
     * completed, the data is fetched again; fetchCoreDataToRefreshUi picks its own path from
     * mDataConnection.
     */
    @Override
    protected void onNetworkConnectivityChanged(final DetailedNetworkInfo oldNetInfo,
            final DetailedNetworkInfo newNetInfo) {
        super.onNetworkConnectivityChanged(oldNetInfo, newNetInfo);

        final boolean hasNetwork = newNetInfo.getNetworkState().isFullNetworkAccessState();
        // The ATF controller is told about every change, before the reload decision below.
        mDetailPageATFController.onNetworkConnectivityChanged(newNetInfo);

        if (hasNetwork) {
            mLauncher.launchNewAsin(mLaunchRequest.getAsin(), getReceivedRefMarker());
        } else if (!mActivityLoadtimeTracker.hasATFCompleted()) {
            fetchCoreDataToRefreshUi();
        }
    }

    @Override
    protected void onStartAfterInject() {
        // mLaunchRequest was set by handleIntent in onCreateAfterInject, which runs before the
        // first start.
        DLog.enter("Showing detail page for ASIN " + mLaunchRequest.getAsin());
        super.onStartAfterInject();

        // Re-register this receiver each time the activity is started.
        registerScreenOffReceiver();

        if (!isFinishing()) {
            DLog.leave();
        }
    }

    /**
     * PlaybackResult.parse may return null, which gives a null played ASIN. If current is "A" and
     * playback reports "B", page B is launched with the result's ref marker. If playback reports
     * "A", or nothing, only a return from Prime sign-up triggers a refresh, so new entitlements
     * show up.
     */
    @Override
    protected void onActivityResultAfterInject(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResultAfterInject(requestCode, resultCode, data);

        final PlaybackResult playbackResult = PlaybackResult.parse(resultCode, data);
        final String playedAsin = (playbackResult == null) ? null : playbackResult.getPlayedAsin();

        DLog.logf("Received [%s]", playbackResult);

        /*
         * If the played ASIN is set and differs from the ASIN currently shown, launch the detail page for it.
         */
        if (!Strings.isNullOrEmpty(playedAsin) && !Objects.equal(playedAsin, mLaunchRequest.getAsin())) {
            mLauncher.launchNewAsin(playedAsin, playbackResult.getRefMarker());
        } else if (requestCode == Constants.ActivityRequestCode.PRIME_SIGN_UP.getRequestCode()) {
            fetchCoreDataToRefreshUi();
        }
    }

    /**
     * Sends a back ref marker chosen by content type: "dp_seas" for a season, "dp_mv" for a movie
     * and "dp" for anything else, each joined with "back". Before any data has loaded, no marker
     * is sent beyond what the base class does.
     */
    @Override
    public void onBackPressedAfterInject() {
        super.onBackPressedAfterInject();
        if (mCoreDetailPageData != null) {
            // Set the default
            String returnRefMarker = "dp";
            final ContentType contentType = mCoreDetailPageData.getLaunchContentType();

            if (ContentType.isSeason(contentType)) {
                returnRefMarker = "dp_seas";
            } else if (ContentType.isMovie(contentType)) {
                returnRefMarker = "dp_mv";
            }

            returnRefMarker = RefMarkerUtils.join(returnRefMarker, "back");
            getRefMarkerTracker().onBackPressed(returnRefMarker);
        }
    }

    /**
     * Coming back from another activity, load timing starts over and the data is fetched again, so
     * ownership changes made elsewhere appear.
     */
    @Override
    protected void onRestartAfterInject() {
        super.onRestartAfterInject();

        mActivityLoadtimeTracker.reset();
        fetchCoreDataToRefreshUi();
    }

    /**
     * Runs the teardown before super. It dismisses the dialog this activity owns, unregisters the
     * receiver paired with onStart, closes the time-to-watch session, cancels the license task and
     * queues the reactive cache teardown.
     */
    @Override
    public void onStopAfterInject() {
        dismissBlackCurtainDialog();
        unregisterScreenOffReceiver();
        mDPTimeToWatchNowLogger.onPageExit();
        // If Detail Page is being stopped, then any in-progress 'check license status' request should be cancelled
        if (mDetailPageLicenseStatusAsyncTask != null) {
            // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so a stopped
            // page gets no ownership update or download removal from that task.
            mDetailPageLicenseStatusAsyncTask.cancel(true);
        }

        // Tear down reactive cache in background.
        tryDestroyReactiveCacheInBackground();

        super.onStopAfterInject();
    }

    @Override
    protected void onDestroyAfterInject() {
        if (mSingleThreadExecutor != null) {
            // shutdown lets queued reactive cache tasks, including the teardown queued in
            // onStopAfterInject, still run, and accepts no new tasks.
            mSingleThreadExecutor.shutdown();
        }
        // Releases the remote playback helper and device list controller that this activity
        // created; their references stay set.
        mItemRemotePlaybackHelper.destroy();
        mDeviceListController.destroy();

        super.onDestroyAfterInject();
    }

    /*
     * Initialize controllers that do not require a view to operate properly.
     */
    private void initializeControllersOnCreation() {
        Profiler.beginTrace(PAGE_PREFIX + "initializeControllersOnCreation", 2);

        mSimilaritiesGalleryController.initialize(mCarouselCacheManager, mOfflineTransitionFeature, mActivityLoadtimeTracker, getSicsThreadingModel());
        mIMDbController.initialize(this, mPlaceholderImageCache, mActivityLoadtimeTracker);

        // The format for ref markers sent when an episode row is expanded or collapsed.
        final String expandListItemRefMarkerFormat = getString(R.string.ref_fmt_detail_season_toggle_episode);

        mListViewController.initialize(mActivityLoadtimeTracker, mActivity, (NetworkConnectionManager) mDataConnection,
        		mDialogBuilderFactory, mOnPurchaseComplete, mBuyButtonViewToggleGroup,
                mListViewEventListener, expandListItemRefMarkerFormat,
				R.layout.detail_page_list_footer, R.dimen.detail_page_friction, mDPTimeToWatchNowLogger,
                mMarketplaceManager.getMarketplaceFromCache().getAmazonDomainURL(),
                mItemRemotePlaybackHelper, mDeviceListController);
        Profiler.endTrace(PAGE_PREFIX + "initializeControllersOnCreation", 2);
    }

    /*
     * Updates each controller with the data it needs to provide an accurate view.
     */
    private void updateControllerModels(final DetailPageDataFetcher.CoreDetailPageData coreDetailPageData,
    		@Nonnull final Item item,
            @Nonnull final ImmutableList<Item> episodes, final OwnershipModel ownership,
            final boolean hasFreshOwnershipData, @Nullable final ContentOffer justPurchasedOffer) {
        Profiler.beginTrace(PAGE_PREFIX + "updateControllerModels", 2);

        mListViewController.updateModel(episodes, 
        								getCurrentEpisode(),
                                        hasFreshOwnershipData, 
                                        item.getContentType(),
                                        mDetailPageATFController);

        mDetailPageATFController.updateModel(coreDetailPageData, this, justPurchasedOffer, mDataConnection);
        // The null expiration lets the buttons show at once. For a rental,
        // refreshRentalExpirationInfo calls updateOwnershipModels again with real expiration info,
        // either directly or from the license task.
        mDetailPageATFController.updateOwnershipModels(ownership, null, item.getTitleOffers(), item.getContentType());
        if (ownership.isEntitledViaRental()) {
            refreshRentalExpirationInfo(item, ownership);
        }

        final ContentType contentType = item.getContentType();

        // Update the hero image controller with the image url to fetch.
        mHeroImageController.updateModel(contentType, item.getHeroImageUrl());

        // DETAILS counts toward the ATF phase; it fires after the list, ATF and hero models are
        // set.
        mActivityLoadtimeTracker.trigger("DETAILS");

        mCustomerReviewsController.updateModel(mLaunchRequest.getAsin(), item);

        mPurchaseAndRentalLicenseInfoController.updateModel(item, episodes);

        Profiler.endTrace(PAGE_PREFIX + "updateControllerModels", 2);
    }

    /**
     * A downloaded title asks the license manager in a background task, because its local license
     * may differ from the server's view. Otherwise the expiration is computed at once from the
     * rental TitleOffer and mLastRefreshTimeMillis, which processCoreDetailPageData set just
     * before this call.
     */
    private void refreshRentalExpirationInfo(@Nonnull final Item item, @Nonnull OwnershipModel ownershipModel) {
        Profiler.beginTrace(PAGE_PREFIX + "refreshRentalExpirationInfo", 3);
        final String downloadAsin = mAsinResolver.getDownloadAsinToUse(item);
        final ClientDownloadInfo dlInfo = mDownloadManager.getDownloadInfo(downloadAsin);
        if (dlInfo != null) {
            // Each call replaces the reference, so onStopAfterInject cancels only the latest task.
            mDetailPageLicenseStatusAsyncTask = new DetailPageLicenseStatusAsyncTask(ownershipModel, mQueryExpiredContentHelper, item, mLastRefreshTimeMillis);
            mAsyncTaskExecutor.execute(mDetailPageLicenseStatusAsyncTask);
        } else {
            // If not download to query with license manager for license state info, get rental info using most recent ownership model
            final TitleOffer rentalInfo = ownershipModel.getRentalInfo();
            final LicenseExpirationInfo licenseExpirationInfo = new LicenseExpirationInfo(
                    RentalUtils.getRentalIsPlaybackStarted(rentalInfo),
                    RentalUtils.getRentalExpirationFromTitleOffer(rentalInfo, mLastRefreshTimeMillis),
                    rentalInfo.getExpiryFromStart());
            mDetailPageATFController.updateOwnershipModels(ownershipModel, licenseExpirationInfo, item.getTitleOffers(), item.getContentType());
        }

        Profiler.endTrace(PAGE_PREFIX + "refreshRentalExpirationInfo", 3);
    }

    /**
     * Null until a rental with a download has been processed; onStopAfterInject checks for null
     * before cancelling.
     */
    private DetailPageLicenseStatusAsyncTask mDetailPageLicenseStatusAsyncTask = null;

    /**
     * Runs DetailPageLicenseStatusAsyncTask; the season selector uses it too.
     */
    AsyncTaskExecutor mAsyncTaskExecutor = new AsyncTaskExecutor();

    /*
     * Updates the views for each controller. This should be done any time the views are changed or
     * re-inflated.
     */
    private void updateControllerViewsAfterInflation() {
        Profiler.beginTrace(PAGE_PREFIX + "updateControllerViewsAfterInflation", 3);

        final ListView listView = ViewUtils.findViewById(this, R.id.DetailPageListView, ListView.class);

        // Header auto-scroll is turned off and the list is registered as the scrollable body, so
        // the navigation header follows this list.
        getOrCreateNavigationController().getHeaderController().setAutoScrollEnabled(false);
        onScrollableBodyChanged(listView);

        mListViewController.setView(listView,
                                    mDetailPageATFController);

        mIMDbController.inflateView(mXRayPageLayout);
        mCustomerReviewsController.setView((CustomerReviewsView) findViewById(R.id.CustomerReviewsView));

        mHeroImageController.setViewsFrom(this);
        mPurchaseAndRentalLicenseInfoController.setViewsFrom(this);

        mSimilaritiesGalleryController.setViewsFrom(this);

        final TextView japanLegalLink = (TextView) findViewById(R.id.JapanLegalLink);
        mJapanLegalLinkController.setView(japanLegalLink);

        Profiler.endTrace(PAGE_PREFIX + "updateControllerViewsAfterInflation", 3);
    }

    /**
     * The value depends on timing: only the page type before fresh ownership data arrives, and the
     * full sub page type and ASIN afterwards.
     */
    @Override
    public PageInfo getPageInfo() {
        return mPageHitReporter.getPageInfo();
    }

    public ActivityLaunchType getSelectedLaunchType() {
        return mSelectedLaunchType;
    }

    /**
     * The primary item's selected child ASIN, which the list controller uses as the current
     * episode; null before any data has loaded.
     */
    private String getCurrentEpisode() {
        try {
            Profiler.beginTrace(PAGE_PREFIX + "getCurrentEpisode", 3);
            return (mCoreDetailPageData != null)
                       ? mCoreDetailPageData.getPrimaryItem().getSelectedChildAsin()
                       : null;
        } finally {
            Profiler.endTrace(PAGE_PREFIX + "getCurrentEpisode", 3);
        }
    }

    /**
     * Example: an adult movie gives ADULT_MOVIE, a non-adult season gives SEASON, and any other
     * type leaves the sub page type null. In every case the page ID is the primary item's ASIN,
     * with ASIN as its source.
     */
    @Nonnull
    private static PageInfo determinePageInfo(@Nonnull final DetailPageDataFetcher.CoreDetailPageData coreDetailPageData) {
        final ContentType displayContentType = coreDetailPageData.getLaunchContentType();
        final boolean isAdultContent = coreDetailPageData.getPrimaryItem().isAdultContent();
        final SubPageType subPageType;
        if (ContentType.isMovie(displayContentType)) {
           subPageType = isAdultContent ? SubPageTypeDetail.ADULT_MOVIE : SubPageTypeDetail.MOVIE;
        } else if (ContentType.isSeason(displayContentType)) {
            subPageType = isAdultContent ? SubPageTypeDetail.ADULT_SEASON : SubPageTypeDetail.SEASON;
        } else {
            subPageType = null;
        }
        return PageInfoBuilder.newBuilder(PAGE_TYPE)
                   .withSubPageType(subPageType)
                   .withPageTypeIDSource(PageTypeIDSource.ASIN)
                   .withPageTypeID(coreDetailPageData.getPrimaryItem().getAsin())
                   .build();
    }

    /**
     * Always inflates the same layout; the X-Ray difference is applied by the IMDb controller
     * during the rebinding that follows.
     */
    private void inflateContentView() {
        Profiler.beginTrace(PAGE_PREFIX + "inflateContentView", 2);
        setContentView(R.layout.activity_detail_page);
        updateControllerViewsAfterInflation();
        Profiler.endTrace(PAGE_PREFIX + "inflateContentView", 2);
    }

    private void showDetailPage() {
        Profiler.beginTrace(PAGE_PREFIX + "showDetailPage", 2);

        // Shows the list, which also holds the ATF area passed to setView.
        mListViewController.showListView();

        Profiler.endTrace(PAGE_PREFIX + "showDetailPage", 2);
    }

    /**
     * Picks the data source. Example: online gives a network fetch with no purchased offer;
     * offline with a movie request hands off to the offline transition and finishes; offline with
     * any other type reads the local database.
     */
    private void fetchCoreDataToRefreshUi() {
        Profiler.beginTrace(PAGE_PREFIX + "fetchCoreDataToRefreshUi", 3);

        if (mDataConnection.hasDataConnection()) {
            fetchCoreDataFromNetwork(mLaunchRequest, NO_OFFER_PURCHASED);
        } else if (ContentType.isMovie(mLaunchRequest.getContentType())){
            mOfflineTransitionFeature.processYVLTransitionAndFinish(getReceivedRefMarker());
        } else {
            fetchCoreDataFromLocalDatabase(mLaunchRequest);
        }

        Profiler.endTrace(PAGE_PREFIX + "fetchCoreDataToRefreshUi", 3);
    }

    /**
     * Reloads the purchased title. The new request takes the offer's ASIN and type and keeps the
     * current image URL when a request exists. This path always uses the network, and it passes
     * the offer on so the ownership callback can prepare the reactive cache for it.
     */
    private void fetchCoreDataToRefreshUiAfterPurchase(@Nonnull final ContentOffer contentOffer) {
        checkNotNull(contentOffer);
        final String asin = contentOffer.getAsin();
        final ContentType contentType = contentOffer.getContentType();

        final String imageUrl = mLaunchRequest == null
                                    ? null
                                    : mLaunchRequest.getImageUrl();

        final DetailPageLaunchRequest requestInfoFromPurchase =
                new DetailPageLaunchRequest(asin, contentType, imageUrl);

        /*
         * A purchase makes the cached data stale.
         */
        mDetailPageContentFetcher.invalidateCache(requestInfoFromPurchase);

        fetchCoreDataFromNetwork(requestInfoFromPurchase, contentOffer);
    }

    /**
     * Starts three server requests for one request: catalog, ownership and similarities. Both core
     * callbacks call processCoreDetailPageDataAndFreshness, catalog as not fresh and ownership as
     * fresh, so the page can be drawn twice. A failure of either core request goes to
     * onCoreDetailPageFailure.
     */
    private void fetchCoreDataFromNetwork(
            @Nonnull final DetailPageLaunchRequest request,
            @Nullable final ContentOffer justPurchasedOffer) {
        checkNotNull(request);
        Profiler.beginTrace(PAGE_PREFIX + "fetchCoreDataFromNetwork", 3);
        getLoadingSpinner().show();
        // Clearing the data makes download callbacks and the ATF observer skip until new data
        // arrives.
        mCoreDetailPageData = null;
        mLaunchRequest = request;
        // Requests for earlier launches are cancelled, so their callbacks cannot draw a page that
        // is no longer current.
        mDetailPageContentFetcher.cancelAllRequestsExcept(request);

        final DetailPageCatalogDataCallback catalogCallback = new DetailPageCatalogDataCallback(this, request);
        final DetailPageOwnershipDataCallback ownershipCallback = new DetailPageOwnershipDataCallback(this, request, justPurchasedOffer);
        final DetailPageSimilaritiesDataCallback similaritiesCallback = new DetailPageSimilaritiesDataCallback(this, request);

        mDetailPageContentFetcher.fetchCatalogDataFromServer(request, catalogCallback);
        mDetailPageContentFetcher.fetchOwnershipDataFromServer(request, ownershipCallback);
        mDetailPageContentFetcher.fetchSimilaritiesFromServer(request, similaritiesCallback);

        Profiler.endTrace(PAGE_PREFIX + "fetchCoreDataFromNetwork", 3);
    }

    /**
     * Loads the core data from the database. Similarities are not loaded offline, so the gallery
     * is cleared with a null response right away.
     */
    private void fetchCoreDataFromLocalDatabase(@Nonnull final DetailPageLaunchRequest request) {
        checkNotNull(request);
        Profiler.beginTrace(PAGE_PREFIX + "fetchCoreDataFromLocalDatabase", 3);
        getLoadingSpinner().show();
        mCoreDetailPageData = null;
        mLaunchRequest = request;

        final DetailPageDatabaseDataCallback databaseDataLoaded = new DetailPageDatabaseDataCallback(this, request);
        mDetailPageContentFetcher.fetchDataFromLocalDatabase(request, databaseDataLoaded);
        processSimilaritiesData(null);

        Profiler.endTrace(PAGE_PREFIX + "fetchCoreDataFromLocalDatabase", 3);
    }

    /**
     * The only network callback that carries the purchased offer, and the only one that marks its
     * data as fresh; a failure starts the database fallback.
     */
    private static class DetailPageOwnershipDataCallback extends ActivityFutureCallback<DetailPageActivity, DetailPageOwnershipData> {
        private final DetailPageLaunchRequest mRequest;
        private final ContentOffer mPurchasedOffer;

        public DetailPageOwnershipDataCallback(
                @Nonnull final DetailPageActivity activity,
                @Nonnull final DetailPageLaunchRequest request,
                @Nullable final ContentOffer purchasedOffer) {
            super(activity);
            mRequest = checkNotNull(request);
            mPurchasedOffer = purchasedOffer;
        }

        @Override
        public void onSuccess(@Nonnull final DetailPageActivity activity, final DetailPageOwnershipData detailPageOwnershipData) {
            final DetailPageDataFetcher.CoreDetailPageData coreDetailPageData = detailPageOwnershipData.getCoreDetailPageData();
            activity.processCoreDetailPageDataAndFreshness(coreDetailPageData, HAS_FRESH_OWNERSHIP_DATA, mPurchasedOffer);
        }

        @Override
        public void onFailure(
                @Nonnull final DetailPageActivity activity,
                @Nullable final Throwable t) {
            activity.onCoreDetailPageFailure(mRequest, IS_FAILURE_FROM_NETWORK);
        }
    };

    /**
     * A failure clears the gallery rather than failing the page; the request is kept only for that
     * failure call.
     */
    private static class DetailPageSimilaritiesDataCallback
            extends ActivityFutureCallback<DetailPageActivity, GetSimilaritiesResponse> {
        private final DetailPageLaunchRequest mRequest;

        public DetailPageSimilaritiesDataCallback(
                @Nonnull final DetailPageActivity activity,
                @Nonnull final DetailPageLaunchRequest request) {
            super(activity);
            mRequest = checkNotNull(request);
        }

        @Override
        public void onSuccess(@Nonnull final DetailPageActivity activity, final GetSimilaritiesResponse response) {
            activity.processSimilaritiesData(response);
        }

        @Override
        public void onFailure(
                @Nonnull final DetailPageActivity activity,
                @Nullable final Throwable t) {
            activity.processSimilaritiesFailure(mRequest);
        }
    };

    /**
     * Movies never show from the database: success with a movie hands off to the offline
     * transition and finishes. Other data is passed on as fresh. A failure is marked as not from
     * the network, which ends the fallback chain.
     */
    private static class DetailPageDatabaseDataCallback
            extends ActivityFutureCallback<DetailPageActivity, CoreDetailPageData> {
        private final DetailPageLaunchRequest mRequest;

        DetailPageDatabaseDataCallback(@Nonnull final DetailPageActivity activity, @Nonnull final DetailPageLaunchRequest request) {
            super(activity);
            mRequest = checkNotNull(request);
        }

        @Override
        public void onSuccess(@Nonnull final DetailPageActivity activity, final CoreDetailPageData coreDetailPageData) {
            if (ContentType.isMovie(coreDetailPageData.getLaunchContentType())) {
                activity.mOfflineTransitionFeature.processYVLTransitionAndFinish(activity.getReceivedRefMarker());
            } else {
                activity.processCoreDetailPageDataAndFreshness(coreDetailPageData, HAS_FRESH_OWNERSHIP_DATA, NO_OFFER_PURCHASED);
            }
        }

        @Override
        public void onFailure(@Nonnull final DetailPageActivity activity, @Nullable final Throwable t) {
            activity.onCoreDetailPageFailure(mRequest, !IS_FAILURE_FROM_NETWORK);
        }
    };

    /**
     * Catalog data is passed on as not fresh, so it draws the page and loads IMDb but does not
     * announce the title or report a page hit.
     */
    private static class DetailPageCatalogDataCallback extends ActivityFutureCallback<DetailPageActivity, DetailPageCatalogData> {
        private final DetailPageLaunchRequest mRequest;

        DetailPageCatalogDataCallback(@Nonnull final DetailPageActivity activity, @Nonnull final DetailPageLaunchRequest request) {
            super(activity);
            mRequest = checkNotNull(request);
        }

        @Override
        public void onSuccess(@Nonnull final DetailPageActivity activity, final DetailPageCatalogData detailPageCatalogData) {
            final CoreDetailPageData coreDetailPageData = detailPageCatalogData.getCoreDetailPageData();
            activity.processCoreDetailPageDataAndFreshness(coreDetailPageData, !HAS_FRESH_OWNERSHIP_DATA, NO_OFFER_PURCHASED);
        }

        @Override
        public void onFailure(@Nonnull final DetailPageActivity activity, @Nullable final Throwable t) {
            activity.onCoreDetailPageFailure(mRequest, IS_FAILURE_FROM_NETWORK);
        }
    };

    /**
     * Called when loading the core detail page data failed. If the launch ASIN is a downloaded movie that is
     * ready to watch, transition to playback. Otherwise a network failure falls back to the local database,
     * and a database failure relaunches the previous Intent or finishes.
     */
    public void onCoreDetailPageFailure(
            @Nonnull final DetailPageLaunchRequest request,
            final boolean isFailureFromNetwork) {
        // A downloaded movie that is ready to watch goes straight to playback, whether the failure
        // came from the network or the database. Example: a network failure for a season with no
        // such download moves to the database; a failure there relaunches mLastIntent or shows the
        // no-wifi dialog.
        final String launchAsin = request.getAsin();
        final ClientDownloadInfo clientDownloadInfo = mDownloadManager.getDownloadInfo(launchAsin);
        if (clientDownloadInfo != null)  {
            if (clientDownloadInfo.getDownloadInfo().isReadyToWatch()) {
                final LibraryItem libraryItem = clientDownloadInfo.getLibraryItem();
                if (null != libraryItem && ContentType.isMovie(libraryItem.getContentType())) {
                    mOfflineTransitionFeature.processPlaybackTransitionAndFinish(getReceivedRefMarker(), launchAsin);
                    return;
                }
            }
        }

        if (!isFailureFromNetwork) {
            // There was a failure where we were trying to look in DB for data.
            // At this point, there is nothing more we can do
            DLog.error("No data or ASIN found for previous detail page.");
            launchWithPreviousIntentOrFinish();
        } else {
            fetchCoreDataFromLocalDatabase(request);
        }
    }

    /**
     * Entry point when a new detail page data set is retrieved, from the catalog, ownership or
     * local database request. Adult content is held behind the black curtain dialog until the user confirms.
     */
    public void processCoreDetailPageDataAndFreshness(
            @Nonnull final CoreDetailPageData coreDetailPageData,
            final boolean hasFreshOwnershipData,
            @Nullable final ContentOffer justPurchasedOffer) {
        try {
            // Example: an adult item with neither global nor page verification shows the dialog
            // and halts; either verification lets it through. The spinner is hidden in the finally
            // block on every path, the dialog path included.
            if (coreDetailPageData.getPrimaryItem().isAdultContent() && !isVerifiedAdult() && !mIsVerifiedAdultForThisPage) {
                showBlackCurtainDialog(coreDetailPageData, hasFreshOwnershipData);             // halt until the user accepts or backs out
            } else {
                // Purchase caching is queued before drawing; it does nothing unless an offer was
                // just purchased.
                tryReactiveCache(coreDetailPageData, justPurchasedOffer);
                processCoreDetailPageData(coreDetailPageData, justPurchasedOffer, hasFreshOwnershipData);
            }
        } finally {
            getLoadingSpinner().hide();
        }
    }

    /**
     * NO_OFFER_PURCHASED is null, so this is a null check; only the post-purchase ownership
     * callback passes an offer.
     */
    private void tryReactiveCache(@Nonnull final CoreDetailPageData coreDetailPageData, @Nullable final ContentOffer justPurchasedOffer) {
        if (justPurchasedOffer != NO_OFFER_PURCHASED) {
            executeRunnableOnExecutor(new ReactiveCacheForPurchaseTask(mReactiveCache, coreDetailPageData, justPurchasedOffer));
        }
    }

    /**
     * Shows a dialog since adult content is on this detail page.
     */
    private void showBlackCurtainDialog(
            @Nonnull final CoreDetailPageData coreDetailPageData,
            final boolean hasFreshOwnershipData) {
        // Skipped while finishing or stopped, since there is no visible page to show a dialog on;
        // in that case the data is not drawn. Any earlier dialog is dismissed, so
        // mBlackCurtainDialog holds only the latest one.
        if (!mActivity.isFinishing() && !mActivity.isStopped()) {
            dismissBlackCurtainDialog();

            // On confirm, mark the user as verified and continue processing the data.
            final DialogClickAction onConfirmAction = new DialogClickAction() {
                @Override
                public void executeAction(final DialogInterface dialog) {
                    reportUsersAgeVerified();
                    // Setting the flag lets a later callback for the same page, such as ownership
                    // after catalog, skip the dialog. The confirmed data is then drawn directly
                    // through processCoreDetailPageData.
                    mIsVerifiedAdultForThisPage = true;
                    processCoreDetailPageData(coreDetailPageData, NO_OFFER_PURCHASED, hasFreshOwnershipData);
                }
            };

            // On cancel, leave the page
            final DialogClickAction onCancelAction = new DialogClickAction() {
                @Override
                public void executeAction(final DialogInterface dialog) {
                    finish();
                }
            };

            mBlackCurtainDialog = mDialogsFactoryProvider.get().createBlackCurtainDialog(this, onConfirmAction, onCancelAction);
            mBlackCurtainDialog.show();
        }
    }

    /**
     * Null-safe; the reference is always cleared, so a second call does nothing.
     */
    private void dismissBlackCurtainDialog() {
        if (mBlackCurtainDialog != null) {
            mBlackCurtainDialog.dismiss();
        }
        mBlackCurtainDialog = null;
    }

    @Override
    protected Extra getActivityExtra() {
        return ActivityExtras.DETAIL;
    }

    /**
     * Call back for similarities data
     */
    public void processSimilaritiesData(final GetSimilaritiesResponse similaritiesResponse) {
        // Stored so onOrientationChanged can apply it again after re-inflation; null clears the
        // gallery.
        mSimilarityResponse = similaritiesResponse;
        mSimilaritiesGalleryController.updateModel(mSimilarityResponse);
    }

    /**
     * Failure for similarities data
     */
    public void processSimilaritiesFailure(@Nonnull final DetailPageLaunchRequest request) {
        // A failure is treated the same as having no similarities.
        processSimilaritiesData(null);
    }

    /**
     * Takes the core detail page data result, processes it and pushes it to the view.
     * <p/>
     * Side effects are:
     * <ul>
     *     <li> Draws the UI</li>
     *     <li> Announces the title and reports the page hit when ownership data is fresh</li>
     * </ul>
     */
    private void processCoreDetailPageData(
            @Nonnull final DetailPageDataFetcher.CoreDetailPageData coreDetailPageData,
            @Nullable final ContentOffer justPurchasedOffer,
            final boolean hasFreshOwnershipData) {
        Profiler.beginTrace(PAGE_PREFIX + "processCoreDetailPageData", 2);
        final Item primaryItem = coreDetailPageData.getPrimaryItem().getItem();

        // The data and timestamp must be stored before refreshDetailPageUi, because
        // refreshRentalExpirationInfo, reached from it, counts rental time from
        // mLastRefreshTimeMillis.
        mCoreDetailPageData = coreDetailPageData;
        mLastRefreshTimeMillis = SystemClock.elapsedRealtime();

        Profiler.trigger(ContentType.isMovie(primaryItem.getContentType())
                             ? ActivityMarkers.DETAILPAGE_MOVIE
                             : ActivityMarkers.DETAILPAGE_SEASON);

        refreshDetailPageUi(coreDetailPageData, justPurchasedOffer, hasFreshOwnershipData);

        String refMarker = null;
        final ContentType contentType = primaryItem.getContentType();
        if (ContentType.isMovie(contentType)) {
            refMarker = getResources().getString(R.string.ref_movie_detail_page_imdb_see_more);
        } else if (ContentType.isSeason(contentType)) {
            refMarker = getResources().getString(R.string.ref_season_detail_page_imdb_see_more);
        }
        // IMDb loads only on the not-fresh pass, which is the catalog callback, so it loads once
        // per network fetch; the ownership and database passes, both fresh, do not load it.
        if (!hasFreshOwnershipData) {
            mIMDbController.loadAndDraw(primaryItem, refMarker);
        }
        // Announcing the title and reporting the page hit wait for fresh ownership, so each
        // happens once per network fetch and not on the earlier catalog pass.
        if (hasFreshOwnershipData) {
            announceTitle();

            final PageInfo pageInfo = determinePageInfo(coreDetailPageData);
            mPageHitReporter.transition(getRefMarkerTracker().getRefMarkerOrFallback(), pageInfo);
        }

        Profiler.endTrace(PAGE_PREFIX + "processCoreDetailPageData", 2);
    }

    /**
     * Used by the ATF observer for any primary item that is not a season.
     */
    private void tryReactiveCacheInBackground(Item item) {
        executeRunnableOnExecutor(new ReactiveCacheForMovieTask(mReactiveCache, item));
    }

    /**
     * Used by the ATF observer for seasons; the reactive cache is prepared from the season's raw
     * child items.
     */
    private void tryReactiveCacheInBackground(ImmutableList<Item> episodes) {
        executeRunnableOnExecutor(new ReactiveCacheForSeasonTask(mReactiveCache, episodes));
    }

    /**
     * Queued from onStopAfterInject, before the executor is shut down in onDestroyAfterInject.
     */
    private void tryDestroyReactiveCacheInBackground() {
        executeRunnableOnExecutor(new DestroyReactiveCache(mReactiveCache));
    }

    /**
     * After shutdown the task is dropped without error, for example an ATF event that arrives
     * after onDestroyAfterInject.
     */
    private void executeRunnableOnExecutor(@Nonnull final Runnable runnable) {
        checkNotNull(runnable);
        if (!mSingleThreadExecutor.isShutdown()) {
            mSingleThreadExecutor.execute(runnable);
        }
    }

    /**
     * Prepares the reactive cache for what was just bought, chosen by the offer's type. For an
     * episode, it scans every child item's offers and prepares each child whose offer ASIN
     * matches. A season prepares the best episode among the raw children, and a movie prepares the
     * primary item. Any other type does nothing.
     */
    private static class ReactiveCacheForPurchaseTask implements Runnable {

        private final ReactiveCache mReactiveCache;
        private final DetailPageDataFetcher.CoreDetailPageData mDetailPageData;
        private final ContentOffer mPurchasedOffer;

        ReactiveCacheForPurchaseTask(
                @Nonnull final ReactiveCache reactiveCache,
                @Nonnull final DetailPageDataFetcher.CoreDetailPageData detailPageData,
                @Nonnull final ContentOffer purchasedOffer) {
            mReactiveCache = checkNotNull(reactiveCache);
            mDetailPageData = checkNotNull(detailPageData);
            mPurchasedOffer = checkNotNull(purchasedOffer);
        }

        @Override
        public void run() {
            final ContentType purchasedContentType = mPurchasedOffer.getContentType();
            final String purchasedAsin = mPurchasedOffer.getAsin();
            if (ContentType.isEpisode(purchasedContentType)) {
                for (final DetailPageEpisodeListFetcher.DetailPageChildItem dpChildItem : mDetailPageData.getChildItems()) {
                    final Item childItem = dpChildItem.getItem();
                    for (final TitleOffer childOffer : childItem.getTitleOffers()) {
                        if (childOffer.getAsin().equals(purchasedAsin)) {
                            mReactiveCache.prepare(ReactiveCacheEntryPoint.DetailPage, childItem);
                        }
                    }
                }
            } else if (ContentType.isSeason(purchasedContentType)) {
                final ImmutableList<Item> episodes = mDetailPageData.getRawChildItems();
                mReactiveCache.prepareBestEpisode(ReactiveCacheEntryPoint.DetailPage, episodes);
            } else if (ContentType.isMovie(purchasedContentType)) {
                mReactiveCache.prepare(ReactiveCacheEntryPoint.DetailPage, mDetailPageData.getPrimaryItem().getItem());
            }
        }
    }

    /**
     * Prepares the best episode of a season, chosen by the reactive cache from the given list.
     */
    private static class ReactiveCacheForSeasonTask implements Runnable {
        private final ReactiveCache mReactiveCache;
        private final ImmutableList<Item> mEpisodes;

        ReactiveCacheForSeasonTask(@Nonnull final ReactiveCache reactiveCache, @Nonnull final ImmutableList<Item> episodes) {
            mReactiveCache = checkNotNull(reactiveCache);
            mEpisodes = checkNotNull(episodes);
        }

        @Override
        public void run() {
            mReactiveCache.prepareBestEpisode(ReactiveCacheEntryPoint.DetailPage, mEpisodes);
        }
    }

    /**
     * Prepares the cache for a single item.
     */
    private static class ReactiveCacheForMovieTask implements Runnable {
        private final ReactiveCache mReactiveCache;
        private final Item mItem;

        ReactiveCacheForMovieTask(@Nonnull final ReactiveCache reactiveCache, @Nonnull final Item item) {
            mReactiveCache = checkNotNull(reactiveCache);
            mItem = checkNotNull(item);
        }

        @Override
        public void run() {
            mReactiveCache.prepare(ReactiveCacheEntryPoint.DetailPage, mItem);
        }
    }

    /**
     * Removes what this page prepared in the reactive cache.
     */
    private static class DestroyReactiveCache implements Runnable {
        private final ReactiveCache mReactiveCache;

        DestroyReactiveCache(@Nonnull final ReactiveCache reactiveCache) {
            mReactiveCache = checkNotNull(reactiveCache);
        }

        @Override
        public void run() {
            mReactiveCache.destroy(ReactiveCacheEntryPoint.DetailPage);
        }
    }

    /**
     * Refreshes all the UI bits from the core detail page data: updates the controller models
     * with the primary item, its child and featurette items and ownership, then shows the page.
     */
    private void refreshDetailPageUi(
            @Nonnull final DetailPageDataFetcher.CoreDetailPageData coreDetailPageData,
            @Nullable final ContentOffer justPurchasedOffer,
            final boolean hasFreshOwnershipData) {
        Profiler.beginTrace(PAGE_PREFIX + "refreshDetailPageUi", 2);

        final Item primaryItem = coreDetailPageData.getPrimaryItem().getItem();
        // Children come first, then featurettes; for example 10 episodes and 2 featurettes give a
        // 12-item list with the episodes at positions 0 to 9.
        final ImmutableList<Item> episodeItems = new ImmutableList.Builder<Item>()
                .addAll(coreDetailPageData.getRawChildItems())
                .addAll(coreDetailPageData.getRawFeaturettesItems())
                .build();

        final OwnershipModel ownership = coreDetailPageData.getOwnershipInformation();

        updateControllerModels(coreDetailPageData, 
        					   primaryItem, 
							   episodeItems,
							   ownership,
							   hasFreshOwnershipData, 
							   justPurchasedOffer);
        showDetailPage();

        Profiler.endTrace("DetailPageActivity:refreshDetailPageUi");
    }

    /**
     * Lets {@link BuyButtonViewToggleGroup} observe each touch event before and after it is dispatched.
     */
    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        Profiler.beginTrace(PAGE_PREFIX + "dispatchTouchEvent", 4);
        mBuyButtonViewToggleGroup.onPreDispatchTouchEvent(ev);

        // The super result is returned unchanged; the toggle group only observes the event before
        // and after dispatch.
        final boolean retVal = super.dispatchTouchEvent(ev);

        mBuyButtonViewToggleGroup.onPostDispatchTouchEvent(ev);
        Profiler.endTrace(PAGE_PREFIX + "dispatchTouchEvent", 4);
        return retVal;
    }

    /**
     * Both controllers get every status change, because a download can belong to the primary title
     * or to a list row.
     */
    private void onDownloadStatusChanged(@Nonnull final String strASIN, @Nonnull final DownloadStatus downloadStatus) {
        mDetailPageATFController.onDownloadStatusChanged(strASIN, downloadStatus);
        mListViewController.onDownloadStatusChanged(strASIN, downloadStatus);
    }

    /**
     * The ATF controller gets only the ASIN, while the list controller also gets the percentage
     * for its row.
     */
    private void onDownloadProgressChanged(@Nonnull final String strASIN, final float percentageComplete) {
        mDetailPageATFController.onDownloadProgressChanged(strASIN);
        mListViewController.onDownloadProgressChanged(strASIN, percentageComplete);
    }

    // Download notifications may arrive before the core data has loaded.
    private boolean isCoreDataAvailable() {
        return mCoreDetailPageData != null;
    }

    /**
     * Handles list scrolling: it fades the hero, informs the IMDb section, and allows cover art
     * zoom only when section 0's top is known and at or below the list's top edge. Example: top 0
     * enables zoom; top -40, or null once the section has scrolled away, disables it.
     */
    private final ListViewController.ListViewEventListener mListViewEventListener = new ListViewController.ListViewEventListener() {

        @Override
        public void onScroll(@Nonnull final ListViewController.ListViewScrollState scrollState) {
            mFadableHeroImageController.onScroll();
            mIMDbController.onScroll(scrollState);
            final Integer top = scrollState.getSectionTop(0);
            mCoverArtImageZoomer.setZoomEnabled(top != null && top >= 0);
        }
    };

    /**
     * Shared by the button box and the list controller. A completed purchase reloads the purchased
     * title from the network, and an error shows the error dialog; both are ignored once the page
     * is finishing or stopped.
     */
    private final PurchaseInitiator.OnPurchaseComplete mOnPurchaseComplete = new PurchaseInitiator.OnPurchaseComplete() {
        @Override
        public void onPurchaseComplete(@Nonnull final ContentOffer contentOffer, String trackId) {
            // Don't refresh the activity state if it is closed or stopped.
            if (mActivity.isFinishing() || mActivity.isStopped()) {
                return;
            }

            fetchCoreDataToRefreshUiAfterPurchase(contentOffer);
        }

        @Override
        public void onPurchaseError(@Nonnull PurchaseErrorTypes.PurchaseErrorCode purchaseErrorCode) {
            // Don't refresh the activity state if it is closed or stopped.
            if (mActivity.isFinishing() || mActivity.isStopped()) {
                return;
            }

            showErrorDialog(purchaseErrorCode);
        }
    };

    /*
     * Once ATF completes, prepares the reactive cache for the primary item, or for the episodes of a season.
     */
    private final Event.EventObserver mATFObserver = new Event.EventObserver() {

        @Override
        public void onEvent() {
            // The tag uses the class name of this anonymous observer, not of the activity.
            final String tag = String.format(OBSERVER_FORMAT, getClass().getName());

            try {
                Profiler.beginTrace(tag, 3);
                // Nothing to cache without data or once the activity has stopped.
                if (mCoreDetailPageData == null || isStopped()) {
                    return;
                }
                // Runs only once core data exists and the page is not stopped.
                final Item item = mCoreDetailPageData.getPrimaryItem().getItem();
                // we cache all the episodes for seasons
                if (ContentType.SEASON.equals(item.getContentType())) {
                    final ImmutableList<Item> episodes = mCoreDetailPageData.getRawChildItems();
                    tryReactiveCacheInBackground(episodes);
                } else {
                    tryReactiveCacheInBackground(item);
                }
                // The time-to-watch logger marks the start right after the task is queued, not
                // when it runs.
                mDPTimeToWatchNowLogger.onReactiveCacheBegin();
            } finally {
                Profiler.endTrace(tag, 3);
            }
        }
    };

    /**
     * Notifies the hero image controller once the page has loaded.
     */
    private final Event.EventObserver mPageLoadingCompletedObserver = new Event.EventObserver() {
        @Override
        public void onEvent() {
            final String oText = String.format(OBSERVER_FORMAT, getClass().getName());
            Profiler.beginTrace(oText, 3);
            // The page-loaded phase lets the fadable hero controller complete its work.
            mFadableHeroImageController.onPageLoadComplete();
            Profiler.endTrace(oText, 3);
        }
    };

    @Override
    public void onOrientationChanged() {
        super.onOrientationChanged();
        /*
         * Re-inflate the content view for the new orientation, then notify our controllers.
         */
        inflateContentView();
        // Only after the views are rebound do the list and ATF controllers learn of the new
        // orientation.
        mListViewController.onOrientationChanged();
        mDetailPageATFController.onOrientationChanged();
        if (null != mCoreDetailPageData) {
            // Redraws from stored data without a purchased offer, passing fresh ownership, and
            // skips the adult check and page-hit reporting, which ran for this data before. The
            // spinner is hidden in case a fetch left it showing.
            refreshDetailPageUi(mCoreDetailPageData, NO_OFFER_PURCHASED, true);
            getLoadingSpinner().hide();
        }
        mIMDbController.onOrientationChange();
        // The stored response may be null, which leaves the gallery empty.
        mSimilaritiesGalleryController.updateModel(mSimilarityResponse);
    }

    /*
     * Holds the expiration info and license of a rental asset.
     */
    @Immutable
    private static class LicensePlusExpirationInfo {

        @Nonnull
        public final LicenseExpirationInfo mLicenseExpirationInfo;

        @Nonnull
        public final String mAsin;

        /*
         * Null when the asset has no license.
         */
        @Nullable
        public final DRMAssetLicense mLicense;

        LicensePlusExpirationInfo(
                @Nonnull final String asin,
                @Nullable final DRMAssetLicense license,
                @Nonnull final LicenseExpirationInfo expirationInfo) {
            mLicenseExpirationInfo = checkNotNull(expirationInfo);
            mAsin = checkNotNull(asin);
            mLicense = license;
        }
    }

    /**
     * Reads a downloaded rental's local license off the UI thread and then updates the page. It is
     * an inner class, so it uses the activity's ASIN resolver, download manager, license manager
     * and ATF controller. A null result, when no asset was found or the title is not a rental,
     * leaves the page unchanged.
     */
    private class DetailPageLicenseStatusAsyncTask extends AsyncTask<Void, Void, LicensePlusExpirationInfo> {
        /**
         * One second: a remaining time below it, that is 0 or less, counts as no time left.
         */
        private static final int MIN_VALID_LICENSE_TIME = 1;

        private final OwnershipModel mCallbackOwnershipModel;
        private final QueryExpiredContentHelper mCallbackQueryExpiredContentHelper;
        private final Item mCallbackItem;
        /**
         * The refresh time at creation, used when the rental state has to come from the ownership
         * model.
         */
        private final long mCallbackLastRefreshTimeMillis;

        public DetailPageLicenseStatusAsyncTask(
                final OwnershipModel ownershipModel,
                final QueryExpiredContentHelper queryExpiredContentHelper,
                final Item item,
                final long lastRefreshTimeMillis) {
            this.mCallbackOwnershipModel = ownershipModel;
            this.mCallbackQueryExpiredContentHelper = queryExpiredContentHelper;
            this.mCallbackItem = item;
            this.mCallbackLastRefreshTimeMillis = lastRefreshTimeMillis;
        }

        @Override
        protected LicensePlusExpirationInfo doInBackground(final Void... params) {
            // Resolves the download ASIN again here; refreshRentalExpirationInfo starts this task
            // only when download info for it existed.
            final String downloadAsin = mAsinResolver.getDownloadAsinToUse(mCallbackItem);
            final ClientDownloadInfo dlInfo = mDownloadManager.getDownloadInfo(downloadAsin);

            // get the expected license period from the ownership model we got
            final long serverExpirationTime = DRMUtils.getServerLicenseDuration(mCallbackOwnershipModel);
            // The server license duration is passed with the query; the manager returns the asset
            // for the download, or null.
            final DRMAsset asset = mLicenseQueryManager.getAndUpdateLicenseState(dlInfo.getAsin(), serverExpirationTime);

            if (asset != null && mCallbackOwnershipModel.isEntitledViaRental()) {
                final DRMAssetLicense drmAssetLicense = asset.getLicense();
                final boolean isRegistered = (drmAssetLicense != null && drmAssetLicense.isRegistered());

                final boolean playbackStarted;
                final long licenseRemainingSeconds;
                final long licensePeriodMillis;
                // A missing or unregistered license takes its values from the rental offer,
                // exactly as the no-download path in refreshRentalExpirationInfo does; a
                // registered license takes them from the license itself.
                if (!isRegistered) {
                    // Without a registered license, take the rental state from the ownership model's rental offer.
                    final TitleOffer rentalOffer = mCallbackOwnershipModel.getRentalInfo();

                    playbackStarted = RentalUtils.getRentalIsPlaybackStarted(rentalOffer);
                    licenseRemainingSeconds = RentalUtils.getRentalExpirationFromTitleOffer(rentalOffer, mCallbackLastRefreshTimeMillis);
                    licensePeriodMillis = rentalOffer.getExpiryFromStart();
                } else {

                    playbackStarted = drmAssetLicense.isPlaybackStarted();
                    licenseRemainingSeconds = drmAssetLicense.getLicenseRemainingSeconds();
                    // The viewing period is given in seconds; for example 172800 seconds becomes
                    // 172800000 milliseconds.
                    licensePeriodMillis = TimeUnit.SECONDS.toMillis(drmAssetLicense.getLicenseViewingPeriodSeconds());
                }

                DLog.logf("Got DP asset %s, registered = %s, license remaining: %d",
                        asset.getAssetId(), isRegistered, licenseRemainingSeconds);

                final LicenseExpirationInfo licenseExpirationInfo = new LicenseExpirationInfo(
                        playbackStarted,
                        licenseRemainingSeconds,
                        licensePeriodMillis);
                return new LicensePlusExpirationInfo(downloadAsin, drmAssetLicense, licenseExpirationInfo);
            }

            return null;
        }

        @Override
        protected void onPostExecute(final LicensePlusExpirationInfo licensePlusExpirationInfo) {
            if (licensePlusExpirationInfo != null) {
                final LicenseExpirationInfo licenseExpirationInfo = licensePlusExpirationInfo.mLicenseExpirationInfo;
                final DRMAssetLicense license = licensePlusExpirationInfo.mLicense;

                mDetailPageATFController.updateOwnershipModels(mCallbackOwnershipModel, licenseExpirationInfo, mCallbackItem.getTitleOffers(), mCallbackItem.getContentType());
                // Example: 0 seconds left triggers a full data refresh, so the page drops the
                // lapsed rental state.
                if (licenseExpirationInfo.getLicenseRemainingSeconds() < MIN_VALID_LICENSE_TIME) {
                    fetchCoreDataToRefreshUi();
                }
                // An expired license removes the download by its download ASIN and warns the user,
                // using the item's title.
                if (license != null && license.isExpired()) {
                    mDownloadManager.removeDownload(licensePlusExpirationInfo.mAsin);
    
                    // Notify user and update download management activity.
                    mCallbackQueryExpiredContentHelper.warnAboutExpiredAssets(mActivity, Lists.newArrayList(mCallbackItem.getTitle()),
                            R.string.ref_detail_page_item_license_expired_dlg_cancel);
                }
            }
        }
    }

    /**
     * Builds an Intent for the context's runtime class, with the ASIN, ref marker and launch type
     * in the extras and FLAG_ACTIVITY_SINGLE_TOP set. Until setLaunchType is called, the launch
     * type is DEFAULT_LAUNCH_TYPE's value.
     */
    private static class DetailPageIntentBuilder {
        private int mLaunchType = DEFAULT_LAUNCH_TYPE.getValue();
        private final Context mContext;

        private DetailPageIntentBuilder(final Context context) {
            mContext = context;
        }

        public static DetailPageIntentBuilder start(final Context context) {
            return new DetailPageIntentBuilder(context);
        }

        public DetailPageIntentBuilder setLaunchType(final int launchType) {
            mLaunchType = launchType;
            return this;
        }

        public Intent build(final String asin, final String refMarker) {
            final Bundle extras = new Bundle();
            extras.putString("asin", asin);
            extras.putString("refMarker", refMarker);
            extras.putInt("com.amazon.avod.EXTRA_INTEGER_ACTIVITY_LAUNCH_TYPE", mLaunchType);
            final Intent intent = new Intent();
            // The target is whatever class the context is at runtime, so from this activity the
            // Intent reopens this activity.
            intent.setClass(mContext, mContext.getClass());
            intent.putExtras(extras);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            return intent;
        }
    }

    /**
     * Forwards download events from mDownloadJobMonitor and ignores them while no core data is
     * loaded, since the controllers have no model to update then.
     */
    private static class DetailPageDownloadCallback extends ActivityDownloadCallback<DetailPageActivity> {
        public DetailPageDownloadCallback(final DetailPageActivity activity) {
            super(activity);
        }

        @Override
        public void onDownloadStatusChangedOnUI(final DetailPageActivity activity, final String strASIN, final DownloadStatus status) {
            if (activity.isCoreDataAvailable()) {
                activity.onDownloadStatusChanged(strASIN, status);
            }
        }

        @Override
        public void onDownloadProgressChangedOnUI(final DetailPageActivity activity, final String strASIN, final float percentage,
                final long readyToWatch) {
            if (activity.isCoreDataAvailable()) {
                // readyToWatch is not passed on; only the ASIN and percentage reach the
                // controllers.
                activity.onDownloadProgressChanged(strASIN, percentage);
            }
        }
    }
}
