/*
 * Defines, for a Dagger 1 object graph, how shared application services are built and which
 * interface maps to which implementation. The module annotation lists the entry-point classes that
 * the graph may inject and brings in five other modules. It also marks the module as incomplete
 * and as a library, so parameters such as Context are expected from the other modules. Most
 * methods return their injected argument typed as an interface, wrap a getInstance() result, or
 * construct a default implementation. Methods marked SET add elements to Set<OnAppInitialization>
 * or Set<FeatureUsageTracker> instead of binding a single value, and
 * ApplicationModule_Dagger$$ModuleAdapter calls these methods when values are requested.
 */
package com.amazon.avod.guice;

import android.content.Context;

import com.amazon.avod.AVODApplication;
import com.amazon.avod.app.OnAppInitialization;
import com.amazon.avod.authenticator.KindleSSORegistrationHelper;
import com.amazon.avod.authenticator.RegistrationHelper;
import com.amazon.avod.clickstream.logger.ClickstreamLogger;
import com.amazon.avod.clickstream.logger.event.ClickstreamBatchedEventFactory;
import com.amazon.avod.clickstream.logger.event.ClickstreamEventFactory;
import com.amazon.avod.clickstream.logger.event.ClickstreamEventLogger;
import com.amazon.avod.client.activity.BrowseGridActivity;
import com.amazon.avod.client.activity.CastDetailsActivity;
import com.amazon.avod.client.activity.ContinuousPlaybackTestActivity;
import com.amazon.avod.client.activity.DetailPageActivity;
import com.amazon.avod.client.activity.ExternalBrowseListLauncherActivity;
import com.amazon.avod.client.activity.HelpActivity;
import com.amazon.avod.client.activity.HomeScreenActivity;
import com.amazon.avod.client.activity.PrimeSignUpActivity;
import com.amazon.avod.client.activity.RegistrationPromptActivity;
import com.amazon.avod.client.activity.SearchListActivity;
import com.amazon.avod.client.activity.SwitchAccountActivity;
import com.amazon.avod.client.activity.WANLearnMoreActivity;
import com.amazon.avod.client.activity.WatchlistGridActivity;
import com.amazon.avod.client.activity.WebViewActivity;
import com.amazon.avod.client.activity.YVLGridActivity;
import com.amazon.avod.client.clicklistener.ClickListenerFactory;
import com.amazon.avod.client.controller.DefaultHeaderController;
import com.amazon.avod.client.controller.HeaderController;
import com.amazon.avod.client.dialog.ClickstreamDialogBuilderFactory;
import com.amazon.avod.client.dialog.DialogBuilderFactory;
import com.amazon.avod.client.dialog.DialogsFactory;
import com.amazon.avod.client.dialog.DownloadDialogFactory;
import com.amazon.avod.client.dialog.UnifiedDialogsFactory;
import com.amazon.avod.client.navigation.DefaultNavigationPaneFactory;
import com.amazon.avod.client.navigation.NavigationPaneFactory;
import com.amazon.avod.client.resource.MarketplaceResourceProvider;
import com.amazon.avod.client.util.imdb.PhotoDimensionCalculator;
import com.amazon.avod.client.util.imdb.ScreenBoundPhotoDimensionCalculator;
import com.amazon.avod.client.views.TitleUnavailableViewCreator;
import com.amazon.avod.client.views.TitleUnavailableViewCreatorProvider;
import com.amazon.avod.client.views.buttons.EpisodeDownloadButtonControllerFactory;
import com.amazon.avod.client.views.coverart.CoverArtImageZoomer;
import com.amazon.avod.client.views.coverart.DefaultCoverArtImageZoomer;
import com.amazon.avod.cms.CMSDispatcherActivity;
import com.amazon.avod.cms.CMSHandleLocaleChangedService;
import com.amazon.avod.cms.CMSStoreItem;
import com.amazon.avod.cms.CMSStoreItemTitleSupplierImpl;
import com.amazon.avod.cms.CMSThumbnailSupplier;
import com.amazon.avod.cms.CarouselFTUEService;
import com.amazon.avod.cms.ExternalLauncherNotifier;
import com.amazon.avod.cms.NullLauncherNotifier;
import com.amazon.avod.cms.thumbnails.CMSImageHelper;
import com.amazon.avod.config.UserConfig;
import com.amazon.avod.contentrestriction.FSKPinEntryActivity;
import com.amazon.avod.core.ItemCache;
import com.amazon.avod.core.ItemFactory;
import com.amazon.avod.core.ItemSupplier;
import com.amazon.avod.core.ServiceBackedItemSupplier;
import com.amazon.avod.detailpage.DetailPageInfoPreFetchingService;
import com.amazon.avod.device.IDeviceCapability;
import com.amazon.avod.device.impl.DefaultAmazonDeviceCapability;
import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.download.plugin.PluginRegistrationManager;
import com.amazon.avod.events.DBEventTransformer;
import com.amazon.avod.graphics.cache.PlaceholderImageCache;
import com.amazon.avod.graphics.cache.config.ImageDiskCacheConfig;
import com.amazon.avod.graphics.config.TateThreadingConfiguration;
import com.amazon.avod.graphics.disk.BitmapFileWriter;
import com.amazon.avod.graphics.download.ImageDownloadManager;
import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.identity.MarketplaceManager;
import com.amazon.avod.licensing.ClientDownloadLicenseCache;
import com.amazon.avod.marketplace.MarketplaceConfig;
import com.amazon.avod.media.MediaConsumptionEstimator;
import com.amazon.avod.media.download.DownloadManager;
import com.amazon.avod.metrics.DcmDcpCompatibleServiceMetricsCollector;
import com.amazon.avod.metrics.MetricsCollector;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.nitro.NitroController;
import com.amazon.avod.nitro.NoOpNitroController;
import com.amazon.avod.notification.DownloadNotificationActionService;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playbackclient.AmazonErrorResourceProvider;
import com.amazon.avod.playbackclient.BasicPlaybackActivity;
import com.amazon.avod.playbackclient.MShopPlaybackActivity;
import com.amazon.avod.playbackclient.PlaybackActivity;
import com.amazon.avod.playbackclient.PlaybackManager;
import com.amazon.avod.playbackclient.activity.MobileSettingsActivityProvider;
import com.amazon.avod.playbackclient.activity.MobileVideoInfoActivityProvider;
import com.amazon.avod.playbackclient.creators.impl.VisibleAreaUserControlsWindowFactory;
import com.amazon.avod.playbackclient.errorhandlers.types.ErrorResourceProvider;
import com.amazon.avod.playbackclient.resume.BookmarkCacheCleanerService;
import com.amazon.avod.playbackclient.resume.TimecodeResolver;
import com.amazon.avod.playbackclient.resume.internal.BookmarkEventModelFactory;
import com.amazon.avod.playbackclient.test.BasicTestPlaybackActivity;
import com.amazon.avod.playbackclient.test.TestPlaybackActivity;
import com.amazon.avod.playbackclient.whispercache.WhisperCacheListManager;
import com.amazon.avod.playbackclient.whispercache.WhisperCachingService;
import com.amazon.avod.predictivecache.PredictiveCacheManager;
import com.amazon.avod.provider.IntentProvider;
import com.amazon.avod.provider.NewTopItemsProvider;
import com.amazon.avod.provider.SearchProvider;
import com.amazon.avod.provider.thumbnails.ThumbnailLoader;
import com.amazon.avod.secondscreen.activity.CompanionModeActivity;
import com.amazon.avod.service.GetAsinDetailsServiceClient;
import com.amazon.avod.service.GetWatchlistDetailsServiceClient;
import com.amazon.avod.settings.page.AudioDownloadSettings;
import com.amazon.avod.settings.page.HDDownloadQualitySettings;
import com.amazon.avod.settings.page.MainSettings;
import com.amazon.avod.settings.page.MobileSettings;
import com.amazon.avod.settings.page.MobileStreamingQualitySettings;
import com.amazon.avod.settings.page.SDDownloadQualitySettings;
import com.amazon.avod.settings.page.SurroundSoundSettings;
import com.amazon.avod.syncservice.DownloadedLicenseSyncService;
import com.amazon.avod.syncservice.ExpiredRentalDownloadsSyncService;
import com.amazon.avod.syncservice.GlobalSyncService;
import com.amazon.avod.syncservice.NetworkInfoIntentService;
import com.amazon.avod.syncservice.SyncService;
import com.amazon.avod.syncservice.YVLSyncService;
import com.amazon.avod.threading.LoggedExecutorService;
import com.amazon.avod.threading.NamedExecutors;
import com.amazon.avod.util.BlackCurtainTimer;
import com.amazon.avod.util.Config;
import com.amazon.avod.util.CoreAccessibilityUsageTracker;
import com.amazon.avod.util.DBHelper;
import com.amazon.avod.util.DownloadAwareItemFactory;
import com.amazon.avod.util.FeatureUsageTracker;
import com.amazon.avod.util.PeekTiltManager;
import com.amazon.avod.util.WatchlistDataManager;
import com.amazon.avod.util.yvl.DefaultYVLSyncServiceManagerImpl;
import com.amazon.avod.util.yvl.YVLSyncServiceManager;

import dagger.Provides;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * This class defines a number of dependency providers that can be injected into classes.
 */
@dagger.Module(injects = { 
        AVODApplication.class,
        DBHelper.class,
        IntentProvider.class,
        NewTopItemsProvider.class,
        SearchProvider.class,
        HomeScreenActivity.class,
        BrowseGridActivity.class,
        WebViewActivity.class,
        WatchlistGridActivity.class,
        WANLearnMoreActivity.class,
        YVLGridActivity.class,
        DetailPageActivity.class,
        PrimeSignUpActivity.class,
        CastDetailsActivity.class,
        SearchListActivity.class,
        BasicPlaybackActivity.class,
        PlaybackActivity.class, 
        MShopPlaybackActivity.class,
        HelpActivity.class,
        ContinuousPlaybackTestActivity.class,
        RegistrationPromptActivity.class,
        TestPlaybackActivity.class, 
        BasicTestPlaybackActivity.class,
        CMSDispatcherActivity.class,
        CompanionModeActivity.class,
        SwitchAccountActivity.class,
        ExternalBrowseListLauncherActivity.class,
        FSKPinEntryActivity.class,
        
        MainSettings.class,
        MainSettings.Dispatcher.class,
        MobileSettings.class,
        MobileStreamingQualitySettings.class,
        HDDownloadQualitySettings.class,
        SDDownloadQualitySettings.class,
        SurroundSoundSettings.class,
        AudioDownloadSettings.class,
        
        WhisperCachingService.class,
        NetworkInfoIntentService.class,
        GlobalSyncService.class,
        SyncService.class,
        BookmarkCacheCleanerService.class,
        YVLSyncService.class, 
        DownloadedLicenseSyncService.class,
        ExpiredRentalDownloadsSyncService.class,
        DownloadNotificationActionService.class,
        DetailPageInfoPreFetchingService.class,
        CarouselFTUEService.class,
        CMSHandleLocaleChangedService.class,
        
        ClickListenerFactory.class,
        ClickstreamEventLogger.class,
        ClickstreamLogger.class,
        IDeviceCapability.class,
        UserConfig.class,
        ClientDownloadManager.class,
        DialogBuilderFactory.class,
        DownloadDialogFactory.class,
        DataConnection.class,
        UnifiedDialogsFactory.class,
        DialogsFactory.class,
        MarketplaceResourceProvider.class,
        MediaConsumptionEstimator.class,
        ClientDownloadLicenseCache.class,
        PeekTiltManager.class,
        ErrorResourceProvider.class},
        complete = false,
        library = true,
        includes = {
            ApplicationComponentsModule_Dagger.class,
            DatabaseModule_Dagger.class, 
            MarketplaceModule_Dagger.class,
            MediaSystemModule_Dagger.class, 
            ConfigModule_Dagger.class,
            ApplicationModule_Dagger.class
        })
public class ApplicationModule_Dagger {

    // Returning the injected PluginRegistrationManager as an OnAppInitialization adds it to that
    // set; the manager itself is built by its own binding.
    @Provides(type = Provides.Type.SET)
    OnAppInitialization providePluginRegistrationManager(final PluginRegistrationManager pluginRegistrationManager) {
        return pluginRegistrationManager;
    }

    // Adds BlackCurtainTimer to the same OnAppInitialization set as the other SET methods of that
    // type.
    @Provides(type = Provides.Type.SET)
    OnAppInitialization provideBlackCurtainTimer(final BlackCurtainTimer blackCurtainTimer) {
        return blackCurtainTimer;
    }

    // Creates a new tracker each time this element is produced, because the method has no
    // @Singleton.
    @Provides(type = Provides.Type.SET)
    FeatureUsageTracker provideCoreAccessibilityMetricTracker() {
        return new CoreAccessibilityUsageTracker();
    }

    @Provides
    @Singleton
    PlaceholderImageCache providePlaceholderImageCache() {
        // @Singleton makes the graph call getInstance() once and keep the result.
        return PlaceholderImageCache.getInstance();
    }

    @Provides
    DBEventTransformer provideDBEventTransformer() {
        // A new transformer is made for each request, since there is no scope annotation.
        return new DBEventTransformer();
    }

    @Provides
    ItemFactory provideItemFactory() {
        // Unscoped, so any sharing depends on DownloadAwareItemFactory.getInstance(); the result
        // is also injected into providePredictiveCacheManager.
        return DownloadAwareItemFactory.getInstance();
    }

    @Provides
    @Singleton
    ThumbnailLoader provideThumbnailLoader(final Provider<BitmapFileWriter> bitmapFileWriterProvider,
            final ImageDiskCacheConfig imageDiskCacheConfig) {
        // The Provider is passed through unchanged, so ThumbnailLoader can ask it for a
        // BitmapFileWriter whenever it needs one.
        return new ThumbnailLoader(bitmapFileWriterProvider, imageDiskCacheConfig);
    }

    @Provides
    @Singleton
    WatchlistDataManager provideWatchlistDataManager(final Context context,
            DataConnection dataConnection,
            Config config,
            GetWatchlistDetailsServiceClient getWatchlistDetailsServiceClient) {
        // Context comes from another module, since this one has no method for it. With @Singleton,
        // all four arguments are resolved only for the first request.
        return new WatchlistDataManager(context, dataConnection, config, getWatchlistDetailsServiceClient);
    }

    @Provides
    TitleUnavailableViewCreator provideTitleUnavailableViewCreator(TitleUnavailableViewCreatorProvider provider) {
        // Lets TitleUnavailableViewCreatorProvider pick the creator. Without a scope, every
        // injection asks it again.
        return provider.get();
    }

    @Provides
    @Singleton
    DialogBuilderFactory provideDialogBuilderFactory() {
        // One shared ClickstreamDialogBuilderFactory answers every DialogBuilderFactory request,
        // including requests to the unprefixed entry point.
        return ClickstreamDialogBuilderFactory.getInstance();
    }

    @Provides
    @Singleton
    MarketplaceConfig provideMarketplaceConfig() {
        // @Singleton keeps the first getInstance() result for the graph.
        return MarketplaceConfig.getInstance();
    }

    @Provides
    public YVLSyncServiceManager provideYVLSyncServiceManager(final DefaultYVLSyncServiceManagerImpl defaultSyncService) {
        // Binds the interface to the default implementation; swapping the parameter type is how
        // another implementation would be chosen.
        return defaultSyncService;
    }

    // The three Provider parameters delay creating UserConfig, PlaybackManager and
    // WhisperCacheListManager until the manager asks for them.
    @Provides
    @Singleton
    public PredictiveCacheManager providePredictiveCacheManager(
            final DataConnection dataConnection, final MarketplaceManager marketplaceManager,
            final AccountManager accountManager, final DownloadManager downloadManager,
            final TimecodeResolver timecodeResolver, final Provider<UserConfig> userConfigProvider,
            final Provider<PlaybackManager> playbackManagerProvider,
            final Provider<WhisperCacheListManager> cacheManagerProvider,
            final ItemFactory itemFactory, final ItemCache itemCache) {

        // The constructor takes the same values in a different order from this method's
        // parameters, starting with itemFactory; match each by name when editing either list.
        return new PredictiveCacheManager(
                itemFactory, dataConnection, downloadManager,
                timecodeResolver, marketplaceManager, userConfigProvider,
                accountManager, playbackManagerProvider, cacheManagerProvider, itemCache);
    }

    @Singleton
    @Provides
    ImageDownloadManager provideImageDownloadManager() {
        // @Singleton here means getInstance() runs once for this graph.
        return ImageDownloadManager.getInstance();
    }

    @Provides
    VisibleAreaUserControlsWindowFactory provideVisibleAreaUserControlsWindowFactory() {
        // A new factory is made for each request.
        return new VisibleAreaUserControlsWindowFactory();
    }

    @Provides
    HeaderController.Factory provideHeaderControllerFactory(final ClickListenerFactory clickListenerFactory) {
        // Wraps the injected ClickListenerFactory in a new DefaultHeaderController.DefaultFactory
        // for each request.
        return new DefaultHeaderController.DefaultFactory(clickListenerFactory);
    }

    @Provides(type = Provides.Type.SET)
    OnAppInitialization provideEventNotification(final BookmarkEventModelFactory bookmarkEventModelFactory) {
        // The three provideEventNotification overloads each add one element to
        // Set<OnAppInitialization>; Java tells them apart by parameter type.
        return bookmarkEventModelFactory;
    }

    @Provides(type = Provides.Type.SET)
    OnAppInitialization provideEventNotification(final ClickstreamEventFactory eventFactory) {
        // Adds the ClickstreamEventFactory to the set.
        return eventFactory;
    }

    @Provides(type = Provides.Type.SET)
    OnAppInitialization provideEventNotification(final ClickstreamBatchedEventFactory eventFactory) {
        // Adds the ClickstreamBatchedEventFactory to the set, next to the unbatched factory above.
        return eventFactory;
    }

    @Provides
    NavigationPaneFactory provideNavigationPaneFactory() {
        // A new DefaultNavigationPaneFactory is made for each request.
        return new DefaultNavigationPaneFactory();
    }

    @Provides
    @Singleton
    PeekTiltManager providePeekTiltManager() {
        // Binds the no-op variant nested in PeekTiltManager; @Singleton keeps a single instance
        // for the graph.
        return new PeekTiltManager.NoOpPeekTiltManager();
    }

    @Provides
    public EpisodeDownloadButtonControllerFactory provideEpisodeDownloadButtonControllerFactory() {
        // A new factory is made for each request.
        return new EpisodeDownloadButtonControllerFactory();
    }

    @Singleton
    @Provides
    public ItemCache provideItemCache(GetAsinDetailsServiceClient serviceClient) {
        // Wraps the service client in a ServiceBackedItemSupplier, which the cache then uses as
        // its supplier; @Singleton gives the graph a single cache.
        ItemSupplier supplier = new ServiceBackedItemSupplier(serviceClient);
        return new ItemCache(supplier);
    }

    @Provides
    public MetricsCollector provideMetricsCollector() {
        // Unscoped, so sharing rests on getInstance().
        return DcmDcpCompatibleServiceMetricsCollector.getInstance();
    }

    @Singleton
    @Provides
    ClickstreamLogger provideClickstreamLogger(final ClickstreamEventLogger eventLogger) {
        // Returns the event logger unchanged; @Singleton keeps the first one resolved as the
        // ClickstreamLogger for the graph.
        return eventLogger;
    }

    @Provides
    public RegistrationHelper provideRegistrationHelper(final KindleSSORegistrationHelper helper) {
        // Binds the interface to the Kindle SSO implementation, which is built by its own binding.
        return helper;
    }

    @Provides
    public IDeviceCapability provideIDeviceCapability() {
        // A new DefaultAmazonDeviceCapability is made for each request.
        return new DefaultAmazonDeviceCapability();
    }

    @Provides
    public ExternalLauncherNotifier provideExternalLauncherNotifier(final NullLauncherNotifier notifier) {
        // The notifier used for external launchers is NullLauncherNotifier.
        return notifier;
    }

    @Provides
    public PhotoDimensionCalculator providePhotoDimensionCalculator(final ScreenBoundPhotoDimensionCalculator calculator) {
        // The screen-bound calculator answers every PhotoDimensionCalculator request.
        return calculator;
    }

    @Provides
    public CMSThumbnailSupplier provideCMSThumbnailSupplier(final CMSImageHelper imageHelper) {
        // CMSImageHelper is returned as the CMSThumbnailSupplier itself.
        return imageHelper;
    }

    @Provides
    public MobileVideoInfoActivityProvider provideMobileVideoInfoActivityProvider() {
        // MobileSettingsActivityProvider is the implementation behind
        // MobileVideoInfoActivityProvider.
        return new MobileSettingsActivityProvider();
    }

    @Provides
    public CMSStoreItem.CMSStoreItemTitleSupplier provideCMSStoreItemTitleSupplier(final CMSStoreItemTitleSupplierImpl supplier) {
        // Returns the implementation unchanged as the nested interface type.
        return supplier;
    }

    @Provides
    @Singleton
    ExecutorService provideExecutorService() {
         // Pool size is read from TateThreadingConfiguration when this first runs; @Singleton
         // makes this the only pool the binding creates.
         final TateThreadingConfiguration config = TateThreadingConfiguration.getInstance();
         // The name pattern and trace level go to NamedExecutors. The result is cast to
         // ThreadPoolExecutor below, so newFixedThreadPool must return that class or a
         // ClassCastException is thrown here.
         final ExecutorService inner = NamedExecutors.newFixedThreadPool(config.getMaxThreadsInPool(), 
                 "AIV Global thread pool %d", Profiler.TRACE_LV_3);
         // Callers of the ExecutorService binding receive this LoggedExecutorService wrapper, not
         // the raw pool.
         return new LoggedExecutorService((ThreadPoolExecutor) inner);
    }

    @Provides
    public ErrorResourceProvider provideErrorResourceProvider() {
        // A new AmazonErrorResourceProvider is made for each request.
        return new AmazonErrorResourceProvider();
    }

    @Provides
    public CoverArtImageZoomer provideCoverArtImageZoomer() {
        // A new DefaultCoverArtImageZoomer is made for each request.
        return new DefaultCoverArtImageZoomer();
    }

    @Provides
    public NitroController provideNitroController() {
        // A new NoOpNitroController is returned for each NitroController request.
        return new NoOpNitroController();
    }
}
