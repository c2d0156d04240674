package com.amazon.avod;

import amazon.android.dexload.SupplementalDexLoader;
import amazon.android.di.AsyncDependencyInjectingApplication;
import amazon.android.di.DependencyInjectorFactory;
import amazon.android.di.SimpleInjection;
import amazon.android.di.dagger.DaggerDependencyInjectorSupplier;
import amazon.android.di.events.OnResume;
import amazon.android.di.events.OnStart;
import amazon.android.di.events.OnStop;
import amazon.widget.BadgeableCoverView;

import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.CookieSyncManager;

import com.amazon.avod.acos.PlatformStorage;
import com.amazon.avod.acos.StorageHelper;
import com.amazon.avod.app.ActivityLifecycleEventCallback;
import com.amazon.avod.app.ActivityLifecycleEventDispatcher;
import com.amazon.avod.app.OnAppInitialization;
import com.amazon.avod.clickstream.ui.ClickstreamUILogger;
import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.client.data.HomeScreenResponseDiskCache;
import com.amazon.avod.client.dialog.ClickstreamDialogBuilderFactory;
import com.amazon.avod.client.dialog.DialogResourceProvider;
import com.amazon.avod.client.dialog.DismissibleDialogBuilderFactory;
import com.amazon.avod.client.dialog.PurchaseDialogBuilderFactory;
import com.amazon.avod.client.dialog.PurchaseDialogResourceProvider;
import com.amazon.avod.client.dialog.builder.DefaultDialogResourceProvider;
import com.amazon.avod.client.dialog.builder.DefaultPurchaseDialogResourceProvider;
import com.amazon.avod.client.receiver.ProfilerReceiver;
import com.amazon.avod.client.util.AppCleanUpManager;
import com.amazon.avod.client.views.badges.PlaceholderTextBadgeFactory;
import com.amazon.avod.client.views.badges.PlayProgressBarBadgeFactory;
import com.amazon.avod.client.views.badges.RatingsBadgeFactory;
import com.amazon.avod.client.views.badges.TemporaryNotificationTextBadgeFactory;
import com.amazon.avod.client.views.badges.TextOverlayBadgeFactory;
import com.amazon.avod.client.views.badges.download.DownloadProgressBarBadgeFactory;
import com.amazon.avod.cms.CMSCallback;
import com.amazon.avod.cms.CMSDispatcherActivity;
import com.amazon.avod.cms.CMSManager;
import com.amazon.avod.config.ImageMemoryConfig;
import com.amazon.avod.config.SicsCacheServerConfig;
import com.amazon.avod.core.ApplicationComponents;
import com.amazon.avod.debugtoggler.DebugToggler;
import com.amazon.avod.detailpage.DetailPageContentFetcher;
import com.amazon.avod.device.ISoftkeysBuilder;
import com.amazon.avod.device.impl.OtterSoftkeysBuilder;
import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.events.EventManager;
import com.amazon.avod.graphics.cache.PlaceholderImageCache;
import com.amazon.avod.graphics.download.ImageDownloadManager;
import com.amazon.avod.graphics.util.CompressedTextureSupport;
import com.amazon.avod.guice.DependencyInjector;
import com.amazon.avod.householdsharing.Household;
import com.amazon.avod.householdsharing.HouseholdSharing;
import com.amazon.avod.identity.Identity;
import com.amazon.avod.identity.IdentityChangeListener;
import com.amazon.avod.marketplace.MarketplaceConfig;
import com.amazon.avod.media.MediaSystem;
import com.amazon.avod.media.download.DownloadsLoadedListener;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.playback.reporting.EventReporterFactory;
import com.amazon.avod.messaging.metrics.perf.SecondScreenMetrics;
import com.amazon.avod.notification.EventNotificationNotifier;
import com.amazon.avod.perf.AdsPlaybackMetrics;
import com.amazon.avod.perf.BrowseGridMetrics;
import com.amazon.avod.perf.CMSMetrics;
import com.amazon.avod.perf.DetailPageExternalLaunchMetrics;
import com.amazon.avod.perf.DetailPageMetrics;
import com.amazon.avod.perf.HomeScreenMetrics;
import com.amazon.avod.perf.LibraryGridMetrics;
import com.amazon.avod.perf.Marker;
import com.amazon.avod.perf.PlaybackMetrics;
import com.amazon.avod.perf.PlaybackNextUpMetrics;
import com.amazon.avod.perf.PlaybackSubtitleMetrics;
import com.amazon.avod.perf.PlaybackXrayMetrics;
import com.amazon.avod.perf.PrimeSignUpMetrics;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.PurchaseMetrics;
import com.amazon.avod.perf.SearchMetrics;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.perf.WatchlistGridMetrics;
import com.amazon.avod.predictivecache.PredictiveCacheManager;
import com.amazon.avod.secondscreen.SecondScreenSystem;
import com.amazon.avod.syncservice.BaseNetworkInfoIntentService;
import com.amazon.avod.syncservice.DownloadedLicenseSyncService;
import com.amazon.avod.syncservice.ExpiredRentalDownloadsSyncService;
import com.amazon.avod.syncservice.NetworkInfoIntentService;
import com.amazon.avod.syncservice.SyncComponent;
import com.amazon.avod.syncservice.SyncDispatcher;
import com.amazon.avod.syncservice.SyncService;
import com.amazon.avod.syncservice.SyncServiceBroadcastReceiver;
import com.amazon.avod.threading.LooperTracer;
import com.amazon.avod.threading.ProfiledRunnable;
import com.amazon.avod.util.ApplicationVisibilityTracker;
import com.amazon.avod.util.CategoryConfigProvider;
import com.amazon.avod.util.ClientUpdateManager;
import com.amazon.avod.util.ConfigManager;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.DownloadAwareItemFactory;
import com.amazon.avod.util.DownloadThrottleManager;
import com.amazon.avod.util.FeatureUsageTracker;
import com.amazon.avod.util.GeneralUtils;
import com.amazon.avod.util.TitleUtils;
import com.amazon.avod.util.yvl.YVLSyncServiceManager;

import java.util.Set;

import javax.inject.Inject;

/**
 * The base AVOD application.
 *
 */
public abstract class AVODApplication extends AsyncDependencyInjectingApplication {

    /**
     * Reference to <code>SupplementalDexLoader</code>
     */
    private final SupplementalDexLoader mSupplementalDexLoader;

    /**
     * Reference to <code>ApplicationComponents</code>
     */
    private final ApplicationComponents mApplicationComponents;

    /**
     * Reference to the {@link StorageHelper}.
     */
    private final StorageHelper mStorageHelper;

    /**
     * Reference to <code>UILooperTracer</code>
     */
    private final LooperTracer mUILooperTracer;

    /**
     * Reference to <code>ImageDownloadManager</code>
     */
    private final ImageDownloadManager mImageDownloadManager;

    /**
     * Reference to <code>ClientUpdateManager</code>
     */
    private final ClientUpdateManager mClientUpdateManager;

    /**
     * Reference to <code>ImageMemoryConfig</code>
     */
    private final ImageMemoryConfig mImageMemoryConfig;

    /**
     * Reference to {@link IdentityChangeListener}
     */
    private final IdentityChangeListener mIdentityChangeListener;

    /**
     * Reference to {@link Identity}
     */
    private final Identity mIdentity;

    /**
     * Reference to {@link ClickstreamUILogger}
     */
    private final ClickstreamUILogger mClickstreamUILogger;

    /**
     * Reference to {@link ClickstreamDialogBuilderFactory}
     */
    private final ClickstreamDialogBuilderFactory mClickstreamDialogBuilderFactory;

    /**
     * Reference to {@link DismissibleDialogBuilderFactory}
     */
    private final DismissibleDialogBuilderFactory mDismissibleDialogBuilderFactory;

    /**
     * Reference to {@link PurchaseDialogBuilderFactory}
     */
    private final PurchaseDialogBuilderFactory mPurchaseDialogBuilderFactory;

    /**
     * Reference to {@link PlaceholderImageCache}
     */
    private final PlaceholderImageCache mPlaceholderImageCache;

    /**
     * Reference to <code>CategoryConfigProvider</code>
     */
    private final CategoryConfigProvider mCategoryConfigProvider;

    /**
     * Reference to <code>SicsCacheServerConfig</code>
     */
    private final SicsCacheServerConfig mSicsCacheServerConfig;

    /**
     * Reference to {@link DetailPageContentFetcher}
     */
    private final DetailPageContentFetcher mDetailPageContentFetcher;

    /**
     * Reference to <code>DebugToggler</code>
     */
    private final DebugToggler mDebugToggler;

    /**
     * Reference to <code>CompressedTextureSupport</code>
     */
    private final CompressedTextureSupport mCompressedTextureSupport;

    /**
     * Reference to <code>ApplicationVisibilityTracker</code>
     */
    private final ApplicationVisibilityTracker mApplicationVisibilityTracker;

    /**
     * Reference to <code>DownloadThrottleManager</code>
     */
    private final DownloadThrottleManager mDownloadThrottleManager;

    /**
     * Reference to <code>ActivityLifecycleEventDispatcher</code>.
     */
    private final ActivityLifecycleEventDispatcher mActivityLifecycleEventDispatcher;

    /**
     * Reference to <code>LocalBroadcastManager</code>.
     */
    private LocalBroadcastManager mLocalBroadcastManager;

    /**
     * Reference to <code>SyncServiceBroadcastReceiver</code>.
     */
    private SyncServiceBroadcastReceiver mSyncServiceBroadcastReceiver;

    /**
     * Reference to <code>EventManager</code>
     */
    private final EventManager mEventManager;

    /**
     * Reference to <code>MediaSystem</code>
     */
    private final MediaSystem mMediaSystem;

    /**
     * Reference to <code>DownloadAwareItemFactory</code>
     */
    private final DownloadAwareItemFactory mDownloadAwareItemFactory;

    /**
     * Reference to the <code>ConfigManager</code>
     */
    private final ConfigManager mConfigManager;

    /**
     * Reference to <code>HouseholdSharing</code>.
     */
    private final HouseholdSharing mHouseholdSharing;

    /**
     * Reference to <code>ClientDownloadManager</code>.
     */
    @Inject
    ClientDownloadManager mClientDownloadManager;

    /**
     * Reference to <code>PredictiveCacheManager</code>.
     */
    @Inject
    PredictiveCacheManager mPredictiveCacheManager;

    /**
     * Reference to <code>EventNotificationNotifier</code>.
     */
    @Inject
    EventNotificationNotifier mEventNotificationNotifier;

    /**
     * Reference to <code>MarketplaceConfig</code>.
     */
    @Inject
    MarketplaceConfig mMarketplaceConfig;

    /**
     * Reference to <code>EventReporterFactory</code>.
     */
    @Inject
    EventReporterFactory mEventReporterFactory;

    /**
     * Reference to the {@link YVLSyncServiceManager}.
     */
    @Inject
    YVLSyncServiceManager mYVLSyncServiceManager;

    /**
     * Reference to the {@link AppCleanUpManager}.
     */
    @Inject
    AppCleanUpManager mAppCleanUpManager;

    /**
     * Reference to the {@link HomeScreenResponseDiskCache}.
     */
    @Inject
    HomeScreenResponseDiskCache mHomeScreenResponseDiskCache;

    /**
     * Reference to the {@link CMSManager}.
     */
    @Inject
    CMSManager mCMSManager;

    /**
     * The launcher's (CMS) callback, registered in onBeforeInject and initialized once injected.
     */
    private CMSCallback mCMSCallback;

    /**
     * Reference to the {@link OnAppInitialization}s
     */
    @Inject
    Set<OnAppInitialization> mOnAppInitializationsSet;

    /**
     * Reference to the {@link FeatureUsageTracker}s
     */
    @Inject
    Set<FeatureUsageTracker> mFeatureUsageTrackers;

    /**
     * Starts listening to download events once the downloads have been loaded.
     */
    private final DownloadsLoadedListener mDownloadsLoadedListener = new DownloadsLoadedListener() {
        // Only registered from postInjectionInitializeInBackground, after members injection, so
        // mClientDownloadManager and mEventNotificationNotifier are set whenever this fires.
        // Progress notifications start only once the loaded downloads are known to be consistent,
        // not at registration time.
        @Override
        public void onDownloadsLoaded() {
            /** Ensure that once the downloads have been verified to be in a consistent state
             *  upon loading the client download manager, then we can listen to download events
             *  for progress notifications
             */
            mClientDownloadManager.listenToDownloadEvent(mEventNotificationNotifier);
        }
    };

    /**
     * Creates the application with the default singleton dependencies.
     */
    public AVODApplication() {
        // Android creates the application through this no-argument constructor. Each argument is
        // the process-wide singleton, in the same order as the injecting constructor's parameters.
        // A dependency added there must also be added here, as the warning below says.
        this(SupplementalDexLoader.getInstance(),
                ApplicationComponents.getInstance(),
                Identity.getInstance(),
                ImageMemoryConfig.getInstance(),
                ClientUpdateManager.getInstance(),
                ImageDownloadManager.getInstance(),
                ClickstreamUILogger.getInstance(),
                ClickstreamDialogBuilderFactory.getInstance(),
                DismissibleDialogBuilderFactory.getInstance(),
                PurchaseDialogBuilderFactory.getInstance(),
                PlaceholderImageCache.getInstance(),
                CategoryConfigProvider.getInstance(),
                SicsCacheServerConfig.getInstance(),
                DetailPageContentFetcher.getInstance(),
                DebugToggler.getInstance(),
                CompressedTextureSupport.getInstance(),
                ApplicationVisibilityTracker.getInstance(),
                DownloadThrottleManager.getInstance(),
                ActivityLifecycleEventDispatcher.getInstance(),
                EventManager.getInstance(),
                MediaSystem.getInstance(),
                DownloadAwareItemFactory.getInstance(),
                ConfigManager.getInstance(),
                HouseholdSharing.getInstance(),
                StorageHelper.getInstance());
    }

    /**
     * Constructor, used for dependency injection.
     *
     * @param supplementalDexLoader
     *            The loader to load supplemental dex files.
     * @param applicationComponents
     *            The components on which this app depends.
     * @param identity
     *            The user's identity.
     * @param imageMemoryConfig
     *            A configuration class for image memory usage.
     * @param clientUpdateManager
     *            The client update manager.
     * @param imageDownloadManager
     *            The imageDownloadManager manages images downloaded through the app.
     * @param clickstreamUILogger
     *            Allows logging clickstream data based on UI events.
     * @param clickstreamDialogBuilderFactory
     *            The DialogBuilderFactory that creates clickstreamable dialogs.
     * @param dismissibleDialogBuilderFactory
     *            The DialogBuilderFactory that creates dismissible dialogs.
     * @param purchaseDialogBuilderFactory
     *            The DialogBuilderFactory that creates purchase dialogs.
     * @param placeholderImageCache
     *            The PlaceholderImageCache that handles placeholder images used for content.
     * @param categoryConfigProvider
     *            The category config provider that will provide and refresh categories.
     * @param sicsCacheServerConfig
     *            The SICS cache server config.
     * @param detailPageContentFetcher
     *            A singleton to fetch and hold data used by the detail page
     * @param debugToggler
     *            The debug menu item toggler
     * @param compressedTextureSupport
     *            The wrapper class to check for and apply texture compression.
     * @param applicationStateTracker
     *            Utility class to track the current state of the application.
     * @param downloadThrottleManager
     *            The {@link DownloadThrottleManager} managing download related actions.
     * @param activityLifecycleEventDispatcher
     *            Dispatcher for activity lifecycle events.
     * @param eventManager
     *            The {@link EventManager} instance.
     * @param mediaSystem
     *            The {@link MediaSystem} instance used for playback.
     * @param downloadAwareItemFactory
     *            Factory to create DownloadAwareItems
     * @param configManager
     *            The {@link ConfigManager} instance.
     * @param householdSharing
     *            {@link HouseholdSharing} instance.
     * @param storageHelper {@link StorageHelper} instance.
     */
    public AVODApplication(
            final SupplementalDexLoader supplementalDexLoader,
            final ApplicationComponents applicationComponents,
            final Identity identity,
            final ImageMemoryConfig imageMemoryConfig,
            final ClientUpdateManager clientUpdateManager,
            final ImageDownloadManager imageDownloadManager,
            final ClickstreamUILogger clickstreamUILogger,
            final ClickstreamDialogBuilderFactory clickstreamDialogBuilderFactory,
            final DismissibleDialogBuilderFactory dismissibleDialogBuilderFactory,
            final PurchaseDialogBuilderFactory purchaseDialogBuilderFactory,
            final PlaceholderImageCache placeholderImageCache,
            final CategoryConfigProvider categoryConfigProvider,
            final SicsCacheServerConfig sicsCacheServerConfig,
            final DetailPageContentFetcher detailPageContentFetcher,
            final DebugToggler debugToggler,
            final CompressedTextureSupport compressedTextureSupport,
            final ApplicationVisibilityTracker applicationStateTracker,
            final DownloadThrottleManager downloadThrottleManager,
            final ActivityLifecycleEventDispatcher activityLifecycleEventDispatcher,
            final EventManager eventManager,
            final MediaSystem mediaSystem,
            final DownloadAwareItemFactory downloadAwareItemFactory,
            final ConfigManager configManager,
            final HouseholdSharing householdSharing,
            final StorageHelper storageHelper) {

        // WARNING: All dependencies must also be passed to the no-args constructor!

        mSupplementalDexLoader = supplementalDexLoader;

        // Initialize dependency injection
        DependencyInjectorFactory.initialize(DaggerDependencyInjectorSupplier.class);

        // The injector factory is chosen above, before any other collaborator is stored. The
        // @Inject fields stay null throughout this constructor and until injectMembers runs, so
        // nothing started from here may read them directly.
        mApplicationComponents = applicationComponents;
        mIdentity = identity;
        // The registerMetrics call below is overridable and runs from this constructor. An
        // override therefore executes before any subclass field initializers or constructor body,
        // and must not depend on subclass state.
        mStorageHelper = storageHelper;

        // Register all application metrics with the Profiler
        registerMetrics();

        // Main looper tracing is enabled at DEBUG level during construction, after metrics
        // registration. onBeforeInject later needs this tracer to be non-null so it can track the
        // service dispatcher.
        mUILooperTracer = LooperTracer.enableTracing(Profiler.TraceLevel.DEBUG, Looper.getMainLooper());

        // Mark the point of application creation for collected metrics
        Profiler.trigger(Marker.APPLICATION_CREATION);

        // BEGIN Pre-Blocking Initialization
        RefMarkerUtils.initialize(R.id.refMarker, R.id.pageAction);
        mImageDownloadManager = imageDownloadManager;
        mClientUpdateManager = clientUpdateManager;
        mImageMemoryConfig = imageMemoryConfig;
        // This listener is added to the identity broadcaster in
        // preInjectionInitializeInBackground, before injection has finished. Each callback
        // therefore waits for injection before touching injected fields or subclass hooks.
        mIdentityChangeListener = new IdentityChangeListener() {
            @Override
            public void onUserInvalidated() {
                DLog.log("Cleaning up account data");
                // mAppCleanUpManager is an @Inject field, so reading it before injection completes
                // would hit null.
                waitUntilAfterInjection();

                // Block until the app data has been cleaned up.
                mAppCleanUpManager.blockAndCleanUpAppData();
            }

            @Override
            public void onNewUserAcquired() {
                DLog.log("User's identity changed: process new information");
                // processAuthChange is a subclass hook that may use injected state, so it also
                // runs only after injection.
                waitUntilAfterInjection();
                processAuthChange();
            }
        };
        mClickstreamUILogger = clickstreamUILogger;
        mClickstreamDialogBuilderFactory = clickstreamDialogBuilderFactory;
        mDismissibleDialogBuilderFactory = dismissibleDialogBuilderFactory;
        mPurchaseDialogBuilderFactory = purchaseDialogBuilderFactory;
        mPlaceholderImageCache = placeholderImageCache;
        mCategoryConfigProvider = categoryConfigProvider;
        mSicsCacheServerConfig = sicsCacheServerConfig;
        mDetailPageContentFetcher = detailPageContentFetcher;
        mDebugToggler = debugToggler;
        mCompressedTextureSupport = compressedTextureSupport;
        mApplicationVisibilityTracker = applicationStateTracker;
        mDownloadThrottleManager = downloadThrottleManager;
        mActivityLifecycleEventDispatcher = activityLifecycleEventDispatcher;
        mEventManager = eventManager;
        mMediaSystem = mediaSystem;
        mDownloadAwareItemFactory = downloadAwareItemFactory;
        mConfigManager = configManager;
        mHouseholdSharing = householdSharing;

        // Register our activity lifecyle listeners
        mActivityLifecycleEventDispatcher.registerCallback(OnStart.class, mOnActivityStart);
        mActivityLifecycleEventDispatcher.registerCallback(OnResume.class, mOnActivityResume);
        mActivityLifecycleEventDispatcher.registerCallback(OnStop.class, mOnActivityStop);
    }

    /**
     * These callback fields are declared after the constructor, but instance initializers run
     * right after the superclass constructor and before the constructor body. The registerCallback
     * calls above therefore never pass null.
     */
    private final ActivityLifecycleEventCallback<OnStart> mOnActivityStart =
            new ActivityLifecycleEventCallback<OnStart>() {

        @Override
        public void onLifecycleEvent(final OnStart event) {
            // Paired with onActivityStop in the stop callback below, so the tracker sees one start
            // and one stop per activity.
            mApplicationVisibilityTracker.onActivityStart();
            // SyncService is started on every activity start, with that activity as its context.
            SyncService.startService(event.getTargetActivity());
        }
    };

    private final ActivityLifecycleEventCallback<OnResume> mOnActivityResume =
            new ActivityLifecycleEventCallback<OnResume>() {

        @Override
        public void onLifecycleEvent(final OnResume event) {
            // Runs on every resume, so the update check repeats each time an activity returns to
            // the foreground.
            mClientUpdateManager.showUpdateDialogIfNecessary(event.getTargetActivity());
            // The resumed activity's current intent is passed as is. An activity that resumes
            // again keeps the same intent, so the notifier may see it more than once.
            mEventNotificationNotifier.handleIntentIfEventNotification(
                    event.getTargetActivity().getIntent());
        }
    };

    private final ActivityLifecycleEventCallback<OnStop> mOnActivityStop =
            new ActivityLifecycleEventCallback<OnStop>() {

        @Override
        public void onLifecycleEvent(final OnStop event) {
            mApplicationVisibilityTracker.onActivityStop();
        }
    };

    /**
     * @return <code>true</code> if the secondary dex requires loading.
     */
    protected boolean requiresSecondaryDexLoading() {
        // The default is no supplemental dex. Subclasses that return true get the class loader
        // update started in attachBaseContext and a wait for it at the start of
        // preInjectionInitializeInBackground. Both calls must see the same value.
        return false;
    }

    /**
     * Hook called from onNewUserAcquired after injection has completed; empty by default.
     */
    protected void processAuthChange() { }

    // Register all application metrics with the Profiler
    // WARNING: If adding metrics, they MUST be registered for the Profiler to track them
    protected void registerMetrics() {
        // Browse Grid Metrics
        Profiler.registerMetrics(BrowseGridMetrics.METRICS);

        // Detail Page Metrics
        Profiler.registerMetrics(DetailPageMetrics.METRICS);

        // Home Screen Metrics
        Profiler.registerMetrics(HomeScreenMetrics.METRICS);

        // Library Grid Metrics
        Profiler.registerMetrics(LibraryGridMetrics.METRICS);

        // Playback Metrics
        Profiler.registerMetrics(PlaybackMetrics.METRICS);

        // Search Metrics
        Profiler.registerMetrics(SearchMetrics.METRICS);

        // Watchlist Grid Metrics
        Profiler.registerMetrics(WatchlistGridMetrics.METRICS);

        // Ads Playback Metrics
        Profiler.registerMetrics(AdsPlaybackMetrics.METRICS);

        // Playback X-Ray Metrics
        Profiler.registerMetrics(PlaybackXrayMetrics.LOADTIME_METRICS);

        // Prime Signup Metrics
        Profiler.registerMetrics(PrimeSignUpMetrics.METRICS);

        // Playback Subtitle Metrics
        Profiler.registerMetrics(PlaybackSubtitleMetrics.METRICS);

        // Up Next Metrics
        Profiler.registerMetrics(PlaybackNextUpMetrics.LOADTIME_METRICS);

        // SecondScreen Metrics
        Profiler.registerMetrics(SecondScreenMetrics.METRICS);

        // DetailPageExternalLaunch Metrics
        Profiler.registerMetrics(DetailPageExternalLaunchMetrics.METRICS);

        // CMS Metrics
        Profiler.registerMetrics(CMSMetrics.METRICS);

        // Purchase Flow Metrics
        Profiler.registerMetrics(PurchaseMetrics.METRICS);
    }

    @Override
    public void preInjectionInitializeInBackground() {
        if (requiresSecondaryDexLoading()) {
            // The wait is traced so its time shows in profiles. The finally ends the trace even if
            // waitForLoad throws.
            final TraceKey dexTrace = Profiler.beginTrace(Profiler.TraceLevel.INFO, "Application:SupplementalDexLoader:WaitForLoad");
            try {
                mSupplementalDexLoader.waitForLoad();
            } finally {
                Profiler.endTrace(dexTrace);
            }
        }
        // The superclass step runs only after the supplemental dex is loaded, so classes it
        // reaches for can come from that dex.
        super.preInjectionInitializeInBackground();

        // Registered before injection has finished, which is why both identity callbacks wait for
        // injection first.
        mIdentity.getIdentityChangeBroadcaster().addListener(mIdentityChangeListener);

        // BEGIN Pre-Blocking Initialization
        final Context context = getApplicationContext();

        // Clear all existing notifications
        final NotificationManager notificationManager =
                (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // Every notification of this app is cancelled each time the process starts, including ones
        // left by an earlier run.
        notificationManager.cancelAll();

        mApplicationComponents.addBackgroundInitializationCall(new Runnable() {
            @Override
            public void run() {
                mDebugToggler.initialize(context);
            }
        });

        // BEGIN Blocking Initialization Calls
        mApplicationComponents.addBlockingInitializationCall(new Runnable() {
            @Override
            public void run() {
                // Blocking group. postInjectionInitializeInBackground waits for these through
                // waitForFullInitialization before it relies on storage and image state.
                mClientUpdateManager.initialize(context);

                // Initialize the category config provider
                mCategoryConfigProvider.initialize(context,
                        mIdentity.getMarketplaceManager());

                // One PlatformStorage instance is created here and handed to both StorageHelper
                // and ImageDownloadManager, so they share the same storage. Call
                // newPlatformStorage only once.
                PlatformStorage newPlatformStorage = newPlatformStorage();

                // Initialize StorageHelper.
                mStorageHelper.initialize(context, newPlatformStorage);

                // Initialize the image memory config
                mImageMemoryConfig.initialize(context);

                // Initialize the SICS cache server config
                mSicsCacheServerConfig.initialize(context);

                // Initialize the image download manager
                mImageDownloadManager.initialize(context, newPlatformStorage);

                // Initialize the placeholder image cache
                mPlaceholderImageCache.initialize(context);

                // Initialize texture compression support
                mCompressedTextureSupport.initialize(context,
                        getResources().getBoolean(R.bool.useCompressedTextures));

                // Logged last in the blocking group, so it shows that every step above returned
                // without throwing.
                DLog.log("AVODApplication fully initialized");
            }
        });

        // Start the asynchronous full initialization
        final boolean shouldUseOAuth = getResources().getBoolean(R.bool.shouldUseOAuth);
        // The OAuth flag and the household are set before startFullInitializationAsync below, so
        // they are in place when that initialization begins.
        mApplicationComponents.setShouldUseOAuth(shouldUseOAuth);
        mApplicationComponents.setHousehold(newHousehold());
        // The code after this line runs without waiting for the queued calls.
        mApplicationComponents.startFullInitializationAsync(context);

        // Get the application context
        final Context appContext = getApplicationContext();

        // Initialize the EventManager
        mEventManager.initialize(appContext);

        // Initialize MediaSystem
        final TraceKey keyMS = Profiler.beginTrace(Profiler.TraceLevel.INFO, "MediaSystem:initialize");
        mMediaSystem.initialize(context);
        Profiler.endTrace(keyMS);
    }

    @Override
    protected void attachBaseContext(final Context baseContext) {
        // The base context must be attached first, because the class loader update below uses it.
        super.attachBaseContext(baseContext);

        // The class loader update runs on its own named thread, so attaching the context does not
        // wait for it. preInjectionInitializeInBackground later blocks on waitForLoad until the
        // update is done.
        if (requiresSecondaryDexLoading()) {
            // Update the class loader on a background thread
            final Runnable dexRunnable = new Runnable() {
                private static final boolean MULTITHREADED = true;

                @Override
                public void run() {
                    mSupplementalDexLoader.updateClassLoader(baseContext, MULTITHREADED);
                }
            };
            final Thread thread = new Thread(
                    new ProfiledRunnable(dexRunnable, Profiler.TraceLevel.INFO,
                            "Application:SupplementalDexLoader:UpdateClassLoader"),
                    "SupplementalClassLoader_update");
            // The thread reference is not kept; waitForLoad on the loader is the only way to wait
            // for completion.
            thread.start();
        }
    }

    /**
     * Runs after the constructor and before members injection. Everything here uses
     * constructor-supplied state or static setup.
     */
    @Override
    protected void onBeforeInject() {
        mUILooperTracer.trackServiceDispatcher(this);

        // Bind ISoftkeysBuilder to OtterSoftkeysBuilder
        SimpleInjection.bind(ISoftkeysBuilder.class).to(OtterSoftkeysBuilder.class);

        // Initialize application visibility tracking
        mApplicationVisibilityTracker.initializeOnAppCreate(this);

        mApplicationComponents.preInitializeWithValidContext(this);

        final Context appContext = this.getApplicationContext();

        // Set up cookie syncing
        CookieSyncManager.createInstance(appContext);
        // Register network configuration service for connectivity
        BaseNetworkInfoIntentService.registerConnectionListener(appContext, NetworkInfoIntentService.class);

        // Register the profiler receiver
        ProfilerReceiver.registerReceiver(this);

        // Register the launcher's (CMS) callback; a verb that starts the process waits in it until
        // postInjectionInitializeInBackground initializes it.
        mCMSCallback = CMSCallback.createAndRegister(appContext, CMSDispatcherActivity.createLauncher(appContext));
    }

    /**
     * Intentionally empty. Setup that needs injected state lives in
     * postInjectionInitializeInBackground.
     */
    @Override
    protected void onCreateAfterInject() {
    }

    @Override
    public void onLowMemory() {
        // Treated the same way as trim levels from TRIM_MEMORY_MODERATE upward.
        super.onLowMemory();
        handleLowMemory();
    }

    @Override
    public void postInjectionInitializeInBackground() {
        // Everything after the wait below may rely on the blocking group from
        // preInjectionInitializeInBackground having completed, including StorageHelper and
        // ImageDownloadManager.
        super.postInjectionInitializeInBackground();

        // Wait for the blocking initialization calls to finish
        mApplicationComponents.waitForFullInitialization();

        final Context appContext = this.getApplicationContext();

        mCMSCallback.initialize(mCMSManager, mIdentity.getAccountManager());

        // Register to receive (local) broadcasts
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(appContext);

        // Kept in a field so onTerminate can unregister this same instance.
        mSyncServiceBroadcastReceiver = new SyncServiceBroadcastReceiver();

        // Only local broadcasts with exactly this action reach the sync receiver, so senders must
        // use the same string.
        mLocalBroadcastManager.registerReceiver(
                mSyncServiceBroadcastReceiver,
                new IntentFilter("com.amazon.avod.UPDATE_SYNC"));

        // Listen for downloads loaded, and then set the DownloadEventListener
        mClientDownloadManager.registerDownloadsLoadedListener(mDownloadsLoadedListener);

        // Notify the set of OnAppInitialization implementations
        for (final OnAppInitialization onAppInitialization : mOnAppInitializationsSet) {
            // Set iteration order is not defined, so implementations must not depend on running
            // before or after one another.
            onAppInitialization.onAppInitialization();
        }

        // Register the set of FeatureUsageTrackers with the lifecycle dispatcher
        for (final FeatureUsageTracker metricTracker : mFeatureUsageTrackers) {
            // Each tracker registers with the same dispatcher that received the app's own
            // lifecycle callbacks in the constructor.
            metricTracker.register(mActivityLifecycleEventDispatcher);
        }

        // Initialize the ClickstreamUILogger
        mClickstreamUILogger.initialize(appContext);

        // DownloadService is looked up from the injector rather than held in a field, and only
        // after injection and full initialization.
        final DownloadService downloadService =
                DependencyInjector.getInstance(appContext, DownloadService.class);
        mDownloadThrottleManager.initializePostInjection(downloadService);

        // The item factory and the detail page fetcher both receive the injected download manager,
        // so these calls must stay after injection.
        mDownloadAwareItemFactory.initialize(mClientDownloadManager);

        // Initialize the detail page content fetcher
        mDetailPageContentFetcher.initialize(getApplicationContext(), mClientDownloadManager);

        initializeDialogFactories();
        registerBadgeFactories();
        // A fresh initializer is used each time. Subclasses override registerSyncComponents to
        // change what gets registered.
        registerSyncComponents(new SyncDispatcher.Initializer());

        // Second screen starts off the UI thread, once config, identity and the event reporters are in place.
        new SecondScreenSystem(mConfigManager, mApplicationVisibilityTracker, appContext, mEventReporterFactory,
                mIdentity).initialize();
    }

    /**
     * Prepares SyncService to eventually sync these components at appropriate times.
     * Sub-apps may override this method if they require special sync behavior different than Core App.
     */
    protected void registerSyncComponents(final SyncDispatcher.Initializer syncServiceInitializer) {
        // initialize ends the chain with the application context, after all eight components are
        // registered.
        syncServiceInitializer
                .registerComponent(mCategoryConfigSyncAdapter)
                .registerComponent(mConfigManagerSyncAdapter)
                .registerComponent(mYVLSyncServiceManagerSyncAdapter)
                .registerComponent(mDownloadedLicenseSyncAdapter)
                .registerComponent(mPredictiveCacheSyncAdapter)
                .registerComponent(mExpiredRentalDownloadsSyncAdapter)
                .registerComponent(mHomeScreenResponseSyncAdapter)
                .registerComponent(mEventManagerSyncAdapter)
                .initialize(getApplicationContext());
    }

    /**
     * Registers a set of known Views.BadgeFactory that AVOD has defined with View.BadgeableCoverView.
     * Sub-apps may override this method if they require special badges different than Core.
     */
    protected void registerBadgeFactories() {
        // Factories are registered through a static method on BadgeableCoverView, not on
        // individual views.
        BadgeableCoverView.registerBadgeFactory(new PlaceholderTextBadgeFactory());
        BadgeableCoverView.registerBadgeFactory(new TemporaryNotificationTextBadgeFactory());
        BadgeableCoverView.registerBadgeFactory(new RatingsBadgeFactory());
        BadgeableCoverView.registerBadgeFactory(new TextOverlayBadgeFactory());
        BadgeableCoverView.registerBadgeFactory(new DownloadProgressBarBadgeFactory());
        BadgeableCoverView.registerBadgeFactory(new PlayProgressBarBadgeFactory());
    }

    /**
     * Shared by onLowMemory and onTrimMemory. It logs a warning, then asks for garbage collection
     * through GeneralUtils.
     */
    private void handleLowMemory() {
        DLog.warn("Your device is running low on memory");
        GeneralUtils.invokeGC();
    }

    @Override
    public void onTrimMemory(final int level) {
        super.onTrimMemory(level);

        // TRIM_MEMORY_MODERATE is 60, so MODERATE and COMPLETE (80) trigger cleanup. UI_HIDDEN
        // (20), BACKGROUND (40) and the RUNNING_* levels (5, 10, 15) only reach the superclass.
        if (level >= TRIM_MEMORY_MODERATE) {
            handleLowMemory();
        }
    }

    @Override
    public void onTerminate() {
        // Unregister our application to stop receiving all local broadcast events from other parts
        // of the system
        if (mLocalBroadcastManager != null) {
            // mLocalBroadcastManager is set only in postInjectionInitializeInBackground. If that
            // never ran, there is no receiver to unregister.
            mLocalBroadcastManager.unregisterReceiver(mSyncServiceBroadcastReceiver);
        }
    }

    /**
     * Creates the household on which the AVOD application works.
     *
     * @return The household on which the AVOD application works.
     */
    protected abstract Household newHousehold();

    /**
     * Creates a new {@code PlatformStorage} specific to the application.
     *
     * @return a new {@code PlatformStorage} specific to the application.
     */
    protected abstract PlatformStorage newPlatformStorage();

    /**
     * A single DefaultDialogResourceProvider is shared by the clickstream and dismissible
     * factories.
     */
    private void initializeDialogFactories() {
        final DialogResourceProvider dialogResourceProvider = new DefaultDialogResourceProvider();
        final PurchaseDialogResourceProvider purchaseDialogResourceProvider =
                createPurchaseDialogResourceProvider();

        mClickstreamDialogBuilderFactory.initialize(dialogResourceProvider);
        mDismissibleDialogBuilderFactory.initialize(dialogResourceProvider);
        mPurchaseDialogBuilderFactory.initialize(purchaseDialogResourceProvider);

        // TitleUtils receives the same purchase provider instance as the purchase dialog factory,
        // so an override of createPurchaseDialogResourceProvider reaches both.
        TitleUtils.getInstance().initialize(getApplicationContext(), purchaseDialogResourceProvider);
    }

    /**
     * Override point for purchase dialog resources; called once per initializeDialogFactories.
     */
    protected PurchaseDialogResourceProvider createPurchaseDialogResourceProvider() {
        return new DefaultPurchaseDialogResourceProvider();
    }

    /**
     * Uses the single-argument SyncComponent constructor, unlike the components below that name
     * ALWAYS or ACTIVE_APPLICATION_INSTANCE_ONLY.
     */
    private final SyncComponent mCategoryConfigSyncAdapter = new SyncComponent("CategoryConfigProvider") {

        @Override
        public void performSync() {
            // This might cause network connection to refresh categories
            mCategoryConfigProvider.refreshFromServerIfNecessary();
        }
    };

    /**
     * Protected so subclasses that override registerSyncComponents can register this same
     * component.
     */
    protected final SyncComponent mConfigManagerSyncAdapter = new SyncComponent("ConfigManager", SyncComponent.SyncPolicy.ALWAYS) {

        @Override
        public void performSync() {
            // This might cause network connection to update the config
            mConfigManager.updateFromServerIfNecessary();
        }
    };

    private final SyncComponent mYVLSyncServiceManagerSyncAdapter = new SyncComponent("YVLSyncServiceManager") {

        @Override
        public void performSync() {
            mYVLSyncServiceManager.passiveSync();
        }
    };

    private final SyncComponent mDownloadedLicenseSyncAdapter = new SyncComponent("DownloadedLicenseSyncService", SyncComponent.SyncPolicy.ALWAYS) {

        @Override
        public void performSync() {
            DownloadedLicenseSyncService.startService(getApplicationContext(),
                    false);
        }
    };

    private final SyncComponent mExpiredRentalDownloadsSyncAdapter = new SyncComponent("ExpiredRentalDownloadsSyncService", SyncComponent.SyncPolicy.ALWAYS) {
        @Override
        public void performSync() {
            ExpiredRentalDownloadsSyncService.startService(getApplicationContext());
        }
    };

    protected final SyncComponent mPredictiveCacheSyncAdapter = new SyncComponent("PredictiveCacheManager", SyncComponent.SyncPolicy.ACTIVE_APPLICATION_INSTANCE_ONLY) {

        @Override
        public void performSync() {
            mPredictiveCacheManager.syncCache();
        }
    };

    private final SyncComponent mHomeScreenResponseSyncAdapter = new SyncComponent("HomeScreenResponseDiskCache") {

        @Override
        public void performSync() {
            mHomeScreenResponseDiskCache.clearStaleCachedData();
        }
    };

    /**
     * Protected so an overriding registerSyncComponents can reuse it.
     */
    protected final SyncComponent mEventManagerSyncAdapter = new SyncComponent("EventManager") {

        @Override
        public void performSync() {
            mEventManager.run();
        }
    };

}
