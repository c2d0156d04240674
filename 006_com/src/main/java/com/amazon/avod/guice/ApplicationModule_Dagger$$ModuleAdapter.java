/*
 * Registers the providers of ApplicationModule_Dagger with a Dagger 1 object graph without
 * reflection. The module adapter declares the module's entry-point keys, its included modules and
 * its flags. Its getBindings method hands the graph one nested ProvidesBinding per @Provides
 * method, either as a plain binding under the type's key or as an element of a Set binding. While
 * linking, the graph calls attach on each adapter so it can request the bindings for its method's
 * parameters, and getDependencies reports those same bindings. Later, get reads them and calls the
 * matching module method. Adapters whose module method takes no parameters skip attach and
 * getDependencies and call the module directly.
 */
package com.amazon.avod.guice;

import android.content.Context;

import com.amazon.avod.app.OnAppInitialization;
import com.amazon.avod.authenticator.KindleSSORegistrationHelper;
import com.amazon.avod.authenticator.RegistrationHelper;
import com.amazon.avod.clickstream.logger.ClickstreamLogger;
import com.amazon.avod.clickstream.logger.event.ClickstreamBatchedEventFactory;
import com.amazon.avod.clickstream.logger.event.ClickstreamEventFactory;
import com.amazon.avod.clickstream.logger.event.ClickstreamEventLogger;
import com.amazon.avod.client.clicklistener.ClickListenerFactory;
import com.amazon.avod.client.controller.HeaderController;
import com.amazon.avod.client.dialog.DialogBuilderFactory;
import com.amazon.avod.client.navigation.NavigationPaneFactory;
import com.amazon.avod.client.util.imdb.PhotoDimensionCalculator;
import com.amazon.avod.client.util.imdb.ScreenBoundPhotoDimensionCalculator;
import com.amazon.avod.client.views.TitleUnavailableViewCreator;
import com.amazon.avod.client.views.TitleUnavailableViewCreatorProvider;
import com.amazon.avod.client.views.buttons.EpisodeDownloadButtonControllerFactory;
import com.amazon.avod.client.views.coverart.CoverArtImageZoomer;
import com.amazon.avod.cms.CMSStoreItem;
import com.amazon.avod.cms.CMSStoreItemTitleSupplierImpl;
import com.amazon.avod.cms.CMSThumbnailSupplier;
import com.amazon.avod.cms.ExternalLauncherNotifier;
import com.amazon.avod.cms.NullLauncherNotifier;
import com.amazon.avod.cms.thumbnails.CMSImageHelper;
import com.amazon.avod.config.UserConfig;
import com.amazon.avod.core.ItemCache;
import com.amazon.avod.core.ItemFactory;
import com.amazon.avod.device.IDeviceCapability;
import com.amazon.avod.download.plugin.PluginRegistrationManager;
import com.amazon.avod.events.DBEventTransformer;
import com.amazon.avod.graphics.cache.PlaceholderImageCache;
import com.amazon.avod.graphics.cache.config.ImageDiskCacheConfig;
import com.amazon.avod.graphics.disk.BitmapFileWriter;
import com.amazon.avod.graphics.download.ImageDownloadManager;
import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.identity.MarketplaceManager;
import com.amazon.avod.marketplace.MarketplaceConfig;
import com.amazon.avod.media.download.DownloadManager;
import com.amazon.avod.metrics.MetricsCollector;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.nitro.NitroController;
import com.amazon.avod.playbackclient.PlaybackManager;
import com.amazon.avod.playbackclient.activity.MobileVideoInfoActivityProvider;
import com.amazon.avod.playbackclient.creators.impl.VisibleAreaUserControlsWindowFactory;
import com.amazon.avod.playbackclient.errorhandlers.types.ErrorResourceProvider;
import com.amazon.avod.playbackclient.resume.TimecodeResolver;
import com.amazon.avod.playbackclient.resume.internal.BookmarkEventModelFactory;
import com.amazon.avod.playbackclient.whispercache.WhisperCacheListManager;
import com.amazon.avod.predictivecache.PredictiveCacheManager;
import com.amazon.avod.provider.thumbnails.ThumbnailLoader;
import com.amazon.avod.service.GetAsinDetailsServiceClient;
import com.amazon.avod.service.GetWatchlistDetailsServiceClient;
import com.amazon.avod.util.BlackCurtainTimer;
import com.amazon.avod.util.Config;
import com.amazon.avod.util.FeatureUsageTracker;
import com.amazon.avod.util.PeekTiltManager;
import com.amazon.avod.util.WatchlistDataManager;
import com.amazon.avod.util.yvl.DefaultYVLSyncServiceManagerImpl;
import com.amazon.avod.util.yvl.YVLSyncServiceManager;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;
import dagger.internal.SetBinding;

import java.util.Set;
import java.util.concurrent.ExecutorService;

import javax.inject.Provider;

/**
 * A manager of modules and provides their method injections and static
 * injections.
 */
public final class ApplicationModule_Dagger$$ModuleAdapter extends ModuleAdapter<ApplicationModule_Dagger> {
  /**
   * Keys of the entry points in the module annotation's injects list, in the same order. A key
   * prefixed with members/ asks the graph to inject the fields of an existing instance of that
   * class. An unprefixed key, such as the one for ClickstreamLogger, names a type the graph must
   * be able to supply directly, and getBindings binds several of these below. The array has to
   * stay in step with the annotation on ApplicationModule_Dagger, or the graph will not know about
   * an entry point.
   */
  private static final String[] INJECTS = { "members/com.amazon.avod.AVODApplication", "members/com.amazon.avod.util.DBHelper", "members/com.amazon.avod.provider.IntentProvider", "members/com.amazon.avod.provider.NewTopItemsProvider", "members/com.amazon.avod.provider.SearchProvider", "members/com.amazon.avod.client.activity.HomeScreenActivity", "members/com.amazon.avod.client.activity.BrowseGridActivity", "members/com.amazon.avod.client.activity.WebViewActivity", "members/com.amazon.avod.client.activity.WatchlistGridActivity", "members/com.amazon.avod.client.activity.WANLearnMoreActivity", "members/com.amazon.avod.client.activity.YVLGridActivity", "members/com.amazon.avod.client.activity.DetailPageActivity", "members/com.amazon.avod.client.activity.PrimeSignUpActivity", "members/com.amazon.avod.client.activity.CastDetailsActivity", "members/com.amazon.avod.client.activity.SearchListActivity", "members/com.amazon.avod.playbackclient.BasicPlaybackActivity", "members/com.amazon.avod.playbackclient.PlaybackActivity", "members/com.amazon.avod.playbackclient.MShopPlaybackActivity", "members/com.amazon.avod.client.activity.HelpActivity", "members/com.amazon.avod.client.activity.ContinuousPlaybackTestActivity", "members/com.amazon.avod.client.activity.RegistrationPromptActivity", "members/com.amazon.avod.playbackclient.test.TestPlaybackActivity", "members/com.amazon.avod.playbackclient.test.BasicTestPlaybackActivity", "members/com.amazon.avod.cms.CMSDispatcherActivity", "members/com.amazon.avod.secondscreen.activity.CompanionModeActivity", "members/com.amazon.avod.client.activity.SwitchAccountActivity", "members/com.amazon.avod.client.activity.ExternalBrowseListLauncherActivity", "members/com.amazon.avod.contentrestriction.FSKPinEntryActivity", "members/com.amazon.avod.settings.page.MainSettings", "members/com.amazon.avod.settings.page.MainSettings$Dispatcher", "members/com.amazon.avod.settings.page.MobileSettings", "members/com.amazon.avod.settings.page.MobileStreamingQualitySettings", "members/com.amazon.avod.settings.page.HDDownloadQualitySettings", "members/com.amazon.avod.settings.page.SDDownloadQualitySettings", "members/com.amazon.avod.settings.page.SurroundSoundSettings", "members/com.amazon.avod.settings.page.AudioDownloadSettings", "members/com.amazon.avod.playbackclient.whispercache.WhisperCachingService", "members/com.amazon.avod.syncservice.NetworkInfoIntentService", "members/com.amazon.avod.syncservice.GlobalSyncService", "members/com.amazon.avod.syncservice.SyncService", "members/com.amazon.avod.playbackclient.resume.BookmarkCacheCleanerService", "members/com.amazon.avod.syncservice.YVLSyncService", "members/com.amazon.avod.syncservice.DownloadedLicenseSyncService", "members/com.amazon.avod.syncservice.ExpiredRentalDownloadsSyncService", "members/com.amazon.avod.notification.DownloadNotificationActionService", "members/com.amazon.avod.detailpage.DetailPageInfoPreFetchingService", "members/com.amazon.avod.cms.CarouselFTUEService", "members/com.amazon.avod.cms.CMSHandleLocaleChangedService", "members/com.amazon.avod.client.clicklistener.ClickListenerFactory", "members/com.amazon.avod.clickstream.logger.event.ClickstreamEventLogger", "com.amazon.avod.clickstream.logger.ClickstreamLogger", "com.amazon.avod.device.IDeviceCapability", "members/com.amazon.avod.config.UserConfig", "members/com.amazon.avod.download.ClientDownloadManager", "com.amazon.avod.client.dialog.DialogBuilderFactory", "members/com.amazon.avod.client.dialog.DownloadDialogFactory", "com.amazon.avod.network.DataConnection", "com.amazon.avod.client.dialog.UnifiedDialogsFactory", "members/com.amazon.avod.client.dialog.DialogsFactory", "members/com.amazon.avod.client.resource.MarketplaceResourceProvider", "members/com.amazon.avod.media.MediaConsumptionEstimator", "members/com.amazon.avod.licensing.ClientDownloadLicenseCache", "com.amazon.avod.util.PeekTiltManager", "com.amazon.avod.playbackclient.errorhandlers.types.ErrorResourceProvider" };
  /**
   * Empty because the module asks for no static field injection, so the graph has no classes to
   * process for static members.
   */
  private static final Class<?>[] STATIC_INJECTIONS = { };
  /**
   * Modules whose bindings are added to any graph built from this one; the list mirrors the
   * includes attribute of the module annotation.
   */
  private static final Class<?>[] INCLUDES = { ApplicationComponentsModule_Dagger.class, DatabaseModule_Dagger.class, MarketplaceModule_Dagger.class, MediaSystemModule_Dagger.class, ConfigModule_Dagger.class, ApplicationModule_Dagger.class, };

  public ApplicationModule_Dagger$$ModuleAdapter() {
    // The three flags are passed in this order. overrides false means these bindings do not
    // replace others with the same key. complete false tells the graph not to require every
    // parameter to be bound by this module and its includes. library true stops bindings that
    // nothing uses from being reported.
    super(ApplicationModule_Dagger.class, INJECTS, STATIC_INJECTIONS,
        false /* overrides */,
        INCLUDES,
        false /* complete */,
        true /* library */);
  }

  @Override
  public ApplicationModule_Dagger newModule() {
    // The graph calls this to get a module instance when it is given the module's class rather
    // than an instance, as happens through includes. The module has no fields, so a plain
    // constructor call is enough.
    return new ApplicationModule_Dagger();
  }

  @Override
  public void getBindings(BindingsGroup map, ApplicationModule_Dagger module) {
    // Every adapter holds the same module instance. SetBinding.add adds an element to the set
    // bound under the given key instead of replacing it, so the five adapters that use the
    // Set<OnAppInitialization> key all end up in one set. contributeProvidesBinding binds a single
    // provider to its key.
    SetBinding.add(map, "java.util.Set<com.amazon.avod.app.OnAppInitialization>", new ProvidePluginRegistrationManagerProvidesAdapter(module));
    SetBinding.add(map, "java.util.Set<com.amazon.avod.app.OnAppInitialization>", new ProvideBlackCurtainTimerProvidesAdapter(module));
    // FeatureUsageTracker has its own set key, so the accessibility tracker never joins the
    // OnAppInitialization set.
    SetBinding.add(map, "java.util.Set<com.amazon.avod.util.FeatureUsageTracker>", new ProvideCoreAccessibilityMetricTrackerProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.graphics.cache.PlaceholderImageCache", new ProvidePlaceholderImageCacheProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.events.DBEventTransformer", new ProvideDBEventTransformerProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.core.ItemFactory", new ProvideItemFactoryProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.provider.thumbnails.ThumbnailLoader", new ProvideThumbnailLoaderProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.util.WatchlistDataManager", new ProvideWatchlistDataManagerProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.client.views.TitleUnavailableViewCreator", new ProvideTitleUnavailableViewCreatorProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.client.dialog.DialogBuilderFactory", new ProvideDialogBuilderFactoryProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.marketplace.MarketplaceConfig", new ProvideMarketplaceConfigProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.util.yvl.YVLSyncServiceManager", new ProvideYVLSyncServiceManagerProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.predictivecache.PredictiveCacheManager", new ProvidePredictiveCacheManagerProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.graphics.download.ImageDownloadManager", new ProvideImageDownloadManagerProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.playbackclient.creators.impl.VisibleAreaUserControlsWindowFactory", new ProvideVisibleAreaUserControlsWindowFactoryProvidesAdapter(module));
    // The key uses the binary name, with a dollar sign, for the nested HeaderController.Factory
    // type, which is the form the graph uses for nested classes. A dot here would bind a key that
    // no request matches.
    map.contributeProvidesBinding("com.amazon.avod.client.controller.HeaderController$Factory", new ProvideHeaderControllerFactoryProvidesAdapter(module));
    // These three adapters wrap overloads of provideEventNotification that differ only in
    // parameter type. Each overload therefore gets its own adapter class, and each adds one more
    // element to the OnAppInitialization set.
    SetBinding.add(map, "java.util.Set<com.amazon.avod.app.OnAppInitialization>", new ProvideEventNotificationProvidesAdapter(module));
    SetBinding.add(map, "java.util.Set<com.amazon.avod.app.OnAppInitialization>", new ProvideEventNotificationProvidesAdapter2(module));
    SetBinding.add(map, "java.util.Set<com.amazon.avod.app.OnAppInitialization>", new ProvideEventNotificationProvidesAdapter3(module));
    map.contributeProvidesBinding("com.amazon.avod.client.navigation.NavigationPaneFactory", new ProvideNavigationPaneFactoryProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.util.PeekTiltManager", new ProvidePeekTiltManagerProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.client.views.buttons.EpisodeDownloadButtonControllerFactory", new ProvideEpisodeDownloadButtonControllerFactoryProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.core.ItemCache", new ProvideItemCacheProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.metrics.MetricsCollector", new ProvideMetricsCollectorProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.clickstream.logger.ClickstreamLogger", new ProvideClickstreamLoggerProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.authenticator.RegistrationHelper", new ProvideRegistrationHelperProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.device.IDeviceCapability", new ProvideIDeviceCapabilityProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.cms.ExternalLauncherNotifier", new ProvideExternalLauncherNotifierProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.client.util.imdb.PhotoDimensionCalculator", new ProvidePhotoDimensionCalculatorProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.cms.CMSThumbnailSupplier", new ProvideCMSThumbnailSupplierProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.playbackclient.activity.MobileVideoInfoActivityProvider", new ProvideMobileVideoInfoActivityProviderProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.cms.CMSStoreItem$CMSStoreItemTitleSupplier", new ProvideCMSStoreItemTitleSupplierProvidesAdapter(module));
    // The key is the plain JDK interface name, so any class in the graph that asks for an
    // ExecutorService receives the pool built by this module.
    map.contributeProvidesBinding("java.util.concurrent.ExecutorService", new ProvideExecutorServiceProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.playbackclient.errorhandlers.types.ErrorResourceProvider", new ProvideErrorResourceProviderProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.client.views.coverart.CoverArtImageZoomer", new ProvideCoverArtImageZoomerProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.nitro.NitroController", new ProvideNitroControllerProvidesAdapter(module));
  }

  /**
   * Binds NitroController to what provideNitroController returns, which is a new
   * NoOpNitroController.
   */
  public static final class ProvideNitroControllerProvidesAdapter extends ProvidesBinding<NitroController> implements Provider<NitroController> {
    private final ApplicationModule_Dagger module;

    public ProvideNitroControllerProvidesAdapter(ApplicationModule_Dagger module) {
      // The arguments are the key this binding serves, whether the graph keeps a single instance,
      // and the module class and method name used to describe the binding in error reports.
      super("com.amazon.avod.nitro.NitroController", false, "com.amazon.avod.guice.ApplicationModule_Dagger", "provideNitroController");
      this.module = module;
      // Marks the binding as one that may go unused without the graph complaining, which matches
      // the module's library flag.
      setLibrary(true);
    }

    @Override
    public NitroController get() {
      // Runs on every injection because the singleton flag is false. No dependencies are needed
      // because the module method takes no arguments.
      return module.provideNitroController();
    }
  }

  /**
   * Binds CoverArtImageZoomer to the DefaultCoverArtImageZoomer built by the module.
   */
  public static final class ProvideCoverArtImageZoomerProvidesAdapter extends ProvidesBinding<CoverArtImageZoomer> implements Provider<CoverArtImageZoomer> {
    private final ApplicationModule_Dagger module;

    public ProvideCoverArtImageZoomerProvidesAdapter(ApplicationModule_Dagger module) {
      super("com.amazon.avod.client.views.coverart.CoverArtImageZoomer", false, "com.amazon.avod.guice.ApplicationModule_Dagger", "provideCoverArtImageZoomer");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public CoverArtImageZoomer get() {
      // Each call builds a new zoomer through the module, because this binding's singleton flag is
      // false.
      return module.provideCoverArtImageZoomer();
    }
  }

  /**
   * ErrorResourceProvider is also an unprefixed entry point in INJECTS, so a direct graph lookup
   * of that type returns what this binding supplies.
   */
  public static final class ProvideErrorResourceProviderProvidesAdapter extends ProvidesBinding<ErrorResourceProvider> implements Provider<ErrorResourceProvider> {
    private final ApplicationModule_Dagger module;

    public ProvideErrorResourceProviderProvidesAdapter(ApplicationModule_Dagger module) {
      super("com.amazon.avod.playbackclient.errorhandlers.types.ErrorResourceProvider", false, "com.amazon.avod.guice.ApplicationModule_Dagger", "provideErrorResourceProvider");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public ErrorResourceProvider get() {
      // The module constructs a new AmazonErrorResourceProvider on each call.
      return module.provideErrorResourceProvider();
    }
  }

  /**
   * Supplies the shared background pool that the module builds from threading configuration.
   */
  public static final class ProvideExecutorServiceProvidesAdapter extends ProvidesBinding<ExecutorService> implements Provider<ExecutorService> {
    private final ApplicationModule_Dagger module;

    public ProvideExecutorServiceProvidesAdapter(ApplicationModule_Dagger module) {
      // The true flag makes the graph run provideExecutorService once and share the same
      // LoggedExecutorService. Without it, every injection point would start another fixed pool of
      // threads.
      super("java.util.concurrent.ExecutorService", true, "com.amazon.avod.guice.ApplicationModule_Dagger", "provideExecutorService");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public ExecutorService get() {
      // get itself does not cache; the single instance comes from the singleton flag passed to the
      // constructor.
      return module.provideExecutorService();
    }
  }

  /**
   * Binds the nested CMSStoreItemTitleSupplier interface to its implementation class by passing
   * the implementation through the module unchanged.
   */
  public static final class ProvideCMSStoreItemTitleSupplierProvidesAdapter extends ProvidesBinding<CMSStoreItem.CMSStoreItemTitleSupplier> implements Provider<CMSStoreItem.CMSStoreItemTitleSupplier> {
    private final ApplicationModule_Dagger module;
    /**
     * Assigned in attach and null until then, so get must not be called before the linker attaches
     * this binding.
     */
    private Binding<CMSStoreItemTitleSupplierImpl> supplier;

    public ProvideCMSStoreItemTitleSupplierProvidesAdapter(ApplicationModule_Dagger module) {
      super("com.amazon.avod.cms.CMSStoreItem$CMSStoreItemTitleSupplier", false, "com.amazon.avod.guice.ApplicationModule_Dagger", "provideCMSStoreItemTitleSupplier");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // Asks the linker for the binding of the concrete implementation class. The cast is
      // unchecked, so the key string must name exactly the type of this field. The module class
      // names who required the key in any error, and the class loader is used to load the
      // requested type.
      supplier = (Binding<CMSStoreItemTitleSupplierImpl>) linker.requestBinding("com.amazon.avod.cms.CMSStoreItemTitleSupplierImpl", ApplicationModule_Dagger.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Reports the one binding that get reads so the graph can check it. Only getBindings is
      // filled, because the module method receives its value as a parameter rather than by field
      // injection.
      getBindings.add(supplier);
    }

    @Override
    public CMSStoreItem.CMSStoreItemTitleSupplier get() {
      // Resolves the implementation through its own binding, then lets the module return it as the
      // interface type.
      return module.provideCMSStoreItemTitleSupplier(supplier.get());
    }
  }

  /**
   * Binds MobileVideoInfoActivityProvider to an implementation chosen by the module.
   */
  public static final class ProvideMobileVideoInfoActivityProviderProvidesAdapter extends ProvidesBinding<MobileVideoInfoActivityProvider> implements Provider<MobileVideoInfoActivityProvider> {
    private final ApplicationModule_Dagger module;

    public ProvideMobileVideoInfoActivityProviderProvidesAdapter(ApplicationModule_Dagger module) {
      super("com.amazon.avod.playbackclient.activity.MobileVideoInfoActivityProvider", false, "com.amazon.avod.guice.ApplicationModule_Dagger", "provideMobileVideoInfoActivityProvider");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public MobileVideoInfoActivityProvider get() {
      // The module answers with a new MobileSettingsActivityProvider, a class named differently
      // from the bound interface; callers only see the interface type.
      return module.provideMobileVideoInfoActivityProvider();
    }
  }

  /**
   * Binds CMSThumbnailSupplier to CMSImageHelper, so the helper is the object callers receive as
   * the supplier.
   */
  public static final class ProvideCMSThumbnailSupplierProvidesAdapter extends ProvidesBinding<CMSThumbnailSupplier> implements Provider<CMSThumbnailSupplier> {
    private final ApplicationModule_Dagger module;
    private Binding<CMSImageHelper> imageHelper;

    public ProvideCMSThumbnailSupplierProvidesAdapter(ApplicationModule_Dagger module) {
      super("com.amazon.avod.cms.CMSThumbnailSupplier", false, "com.amazon.avod.guice.ApplicationModule_Dagger", "provideCMSThumbnailSupplier");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // CMSImageHelper lives in the thumbnails subpackage, and its key has to carry that full
      // package name.
      imageHelper = (Binding<CMSImageHelper>) linker.requestBinding("com.amazon.avod.cms.thumbnails.CMSImageHelper", ApplicationModule_Dagger.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(imageHelper);
    }

    @Override
    public CMSThumbnailSupplier get() {
      // Whether repeated requests share one helper depends on how CMSImageHelper's own binding is
      // scoped, because this binding is not a singleton.
      return module.provideCMSThumbnailSupplier(imageHelper.get());
    }
  }

  /**
   * Binds the PhotoDimensionCalculator interface to ScreenBoundPhotoDimensionCalculator.
   */
  public static final class ProvidePhotoDimensionCalculatorProvidesAdapter extends ProvidesBinding<PhotoDimensionCalculator> implements Provider<PhotoDimensionCalculator> {
    private final ApplicationModule_Dagger module;
    private Binding<ScreenBoundPhotoDimensionCalculator> calculator;

    public ProvidePhotoDimensionCalculatorProvidesAdapter(ApplicationModule_Dagger module) {
      super("com.amazon.avod.client.util.imdb.PhotoDimensionCalculator", false, "com.amazon.avod.guice.ApplicationModule_Dagger", "providePhotoDimensionCalculator");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // Requests the concrete calculator by its own key; the graph must be able to construct or
      // find that class.
      calculator = (Binding<ScreenBoundPhotoDimensionCalculator>) linker.requestBinding("com.amazon.avod.client.util.imdb.ScreenBoundPhotoDimensionCalculator", ApplicationModule_Dagger.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(calculator);
    }

    @Override
    public PhotoDimensionCalculator get() {
      // Returns whatever the calculator binding yields. Any sharing between callers comes from
      // that binding, since this one does not cache.
      return module.providePhotoDimensionCalculator(calculator.get());
    }
  }

  /**
   * Binds ExternalLauncherNotifier to NullLauncherNotifier, so external launcher notifications go
   * to that class.
   */
  public static final class ProvideExternalLauncherNotifierProvidesAdapter extends ProvidesBinding<ExternalLauncherNotifier> implements Provider<ExternalLauncherNotifier> {
    private final ApplicationModule_Dagger module;
    private Binding<NullLauncherNotifier> notifier;

    public ProvideExternalLauncherNotifierProvidesAdapter(ApplicationModule_Dagger module) {
      super("com.amazon.avod.cms.ExternalLauncherNotifier", false, "com.amazon.avod.guice.ApplicationModule_Dagger", "provideExternalLauncherNotifier");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // Changing the notifier used by the app means changing this key, the field type and the
      // module parameter together.
      notifier = (Binding<NullLauncherNotifier>) linker.requestBinding("com.amazon.avod.cms.NullLauncherNotifier", ApplicationModule_Dagger.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(notifier);
    }

    @Override
    public ExternalLauncherNotifier get() {
      // Passes the resolved NullLauncherNotifier straight through the module as the interface
      // type.
      return module.provideExternalLauncherNotifier(notifier.get());
    }
  }

  /**
   * Binds IDeviceCapability, which INJECTS also lists as an unprefixed entry point.
   */
  public static final class ProvideIDeviceCapabilityProvidesAdapter extends ProvidesBinding<IDeviceCapability> implements Provider<IDeviceCapability> {
    private final ApplicationModule_Dagger module;

    public ProvideIDeviceCapabilityProvidesAdapter(ApplicationModule_Dagger module) {
      super("com.amazon.avod.device.IDeviceCapability", false, "com.amazon.avod.guice.ApplicationModule_Dagger", "provideIDeviceCapability");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public IDeviceCapability get() {
      // Produces a new DefaultAmazonDeviceCapability for each injection, since the singleton flag
      // is false.
      return module.provideIDeviceCapability();
    }
  }

  /**
   * Binds RegistrationHelper to KindleSSORegistrationHelper.
   */
  public static final class ProvideRegistrationHelperProvidesAdapter extends ProvidesBinding<RegistrationHelper> implements Provider<RegistrationHelper> {
    private final ApplicationModule_Dagger module;
    private Binding<KindleSSORegistrationHelper> helper;

    public ProvideRegistrationHelperProvidesAdapter(ApplicationModule_Dagger module) {
      super("com.amazon.avod.authenticator.RegistrationHelper", false, "com.amazon.avod.guice.ApplicationModule_Dagger", "provideRegistrationHelper");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // Requests the KindleSSORegistrationHelper implementation from the authenticator package.
      helper = (Binding<KindleSSORegistrationHelper>) linker.requestBinding("com.amazon.avod.authenticator.KindleSSORegistrationHelper", ApplicationModule_Dagger.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(helper);
    }

    @Override
    public RegistrationHelper get() {
      // The module returns the helper unchanged, so callers of RegistrationHelper get the object
      // built by the helper's own binding.
      return module.provideRegistrationHelper(helper.get());
    }
  }

  /**
   * Exposes ClickstreamEventLogger under the ClickstreamLogger key.
   */
  public static final class ProvideClickstreamLoggerProvidesAdapter extends ProvidesBinding<ClickstreamLogger> implements Provider<ClickstreamLogger> {
    private final ApplicationModule_Dagger module;
    private Binding<ClickstreamEventLogger> logger;

    public ProvideClickstreamLoggerProvidesAdapter(ApplicationModule_Dagger module) {
      // Singleton: the first ClickstreamEventLogger this binding resolves is kept for every later
      // ClickstreamLogger request. If ClickstreamEventLogger's own binding is unscoped, direct
      // requests for that type can receive a different object than requests for ClickstreamLogger.
      super("com.amazon.avod.clickstream.logger.ClickstreamLogger", true, "com.amazon.avod.guice.ApplicationModule_Dagger", "provideClickstreamLogger");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // ClickstreamEventLogger is also an entry point in INJECTS, under its members key.
      logger = (Binding<ClickstreamEventLogger>) linker.requestBinding("com.amazon.avod.clickstream.logger.event.ClickstreamEventLogger", ApplicationModule_Dagger.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(logger);
    }

    @Override
    public ClickstreamLogger get() {
      return module.provideClickstreamLogger(logger.get());
    }
  }

  /**
   * Binds MetricsCollector to the collector chosen by the module.
   */
  public static final class ProvideMetricsCollectorProvidesAdapter extends ProvidesBinding<MetricsCollector> implements Provider<MetricsCollector> {
    private final ApplicationModule_Dagger module;

    public ProvideMetricsCollectorProvidesAdapter(ApplicationModule_Dagger module) {
      super("com.amazon.avod.metrics.MetricsCollector", false, "com.amazon.avod.guice.ApplicationModule_Dagger", "provideMetricsCollector");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public MetricsCollector get() {
      // This binding does not cache. The module returns
      // DcmDcpCompatibleServiceMetricsCollector.getInstance(), so any sharing between callers
      // rests on that method.
      return module.provideMetricsCollector();
    }
  }

  /**
   * Supplies the graph-wide ItemCache, which PredictiveCacheManager also requests.
   */
  public static final class ProvideItemCacheProvidesAdapter extends ProvidesBinding<ItemCache> implements Provider<ItemCache> {
    private final ApplicationModule_Dagger module;
    private Binding<GetAsinDetailsServiceClient> serviceClient;

    public ProvideItemCacheProvidesAdapter(ApplicationModule_Dagger module) {
      // With the true flag, the module builds the cache and its ServiceBackedItemSupplier only on
      // the first request.
      super("com.amazon.avod.core.ItemCache", true, "com.amazon.avod.guice.ApplicationModule_Dagger", "provideItemCache");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // The service client must be bound by another module, because ApplicationModule_Dagger has
      // no method for it.
      serviceClient = (Binding<GetAsinDetailsServiceClient>) linker.requestBinding("com.amazon.avod.service.GetAsinDetailsServiceClient", ApplicationModule_Dagger.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(serviceClient);
    }

    @Override
    public ItemCache get() {
      // Each call delegates to the module; the singleton wrapping keeps this from running more
      // than once.
      return module.provideItemCache(serviceClient.get());
    }
  }

  /**
   * Binds EpisodeDownloadButtonControllerFactory to an instance the module constructs.
   */
  public static final class ProvideEpisodeDownloadButtonControllerFactoryProvidesAdapter extends ProvidesBinding<EpisodeDownloadButtonControllerFactory> implements Provider<EpisodeDownloadButtonControllerFactory> {
    private final ApplicationModule_Dagger module;

    public ProvideEpisodeDownloadButtonControllerFactoryProvidesAdapter(ApplicationModule_Dagger module) {
      super("com.amazon.avod.client.views.buttons.EpisodeDownloadButtonControllerFactory", false, "com.amazon.avod.guice.ApplicationModule_Dagger", "provideEpisodeDownloadButtonControllerFactory");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public EpisodeDownloadButtonControllerFactory get() {
      // A new factory is returned on every request.
      return module.provideEpisodeDownloadButtonControllerFactory();
    }
  }

  /**
   * Binds PeekTiltManager, which INJECTS also lists as an unprefixed entry point.
   */
  public static final class ProvidePeekTiltManagerProvidesAdapter extends ProvidesBinding<PeekTiltManager> implements Provider<PeekTiltManager> {
    private final ApplicationModule_Dagger module;

    public ProvidePeekTiltManagerProvidesAdapter(ApplicationModule_Dagger module) {
      // Singleton, so the one NoOpPeekTiltManager the module creates is shared by every caller.
      super("com.amazon.avod.util.PeekTiltManager", true, "com.amazon.avod.guice.ApplicationModule_Dagger", "providePeekTiltManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public PeekTiltManager get() {
      return module.providePeekTiltManager();
    }
  }

  /**
   * Binds NavigationPaneFactory to DefaultNavigationPaneFactory.
   */
  public static final class ProvideNavigationPaneFactoryProvidesAdapter extends ProvidesBinding<NavigationPaneFactory> implements Provider<NavigationPaneFactory> {
    private final ApplicationModule_Dagger module;

    public ProvideNavigationPaneFactoryProvidesAdapter(ApplicationModule_Dagger module) {
      super("com.amazon.avod.client.navigation.NavigationPaneFactory", false, "com.amazon.avod.guice.ApplicationModule_Dagger", "provideNavigationPaneFactory");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public NavigationPaneFactory get() {
      // A new DefaultNavigationPaneFactory is built on each request.
      return module.provideNavigationPaneFactory();
    }
  }

  /**
   * The third OnAppInitialization element adapter; it contributes the
   * ClickstreamBatchedEventFactory.
   */
  public static final class ProvideEventNotificationProvidesAdapter3 extends ProvidesBinding<OnAppInitialization> implements Provider<OnAppInitialization> {
    private final ApplicationModule_Dagger module;
    private Binding<ClickstreamBatchedEventFactory> factory;

    public ProvideEventNotificationProvidesAdapter3(ApplicationModule_Dagger module) {
      // All three overload adapters pass the same method name, so error reports from them name the
      // same method. The key given here is the element type, while getBindings places the element
      // under the Set key.
      super("com.amazon.avod.app.OnAppInitialization", false, "com.amazon.avod.guice.ApplicationModule_Dagger", "provideEventNotification");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // The parameter type, ClickstreamBatchedEventFactory, is what selects the overload called in
      // get.
      factory = (Binding<ClickstreamBatchedEventFactory>) linker.requestBinding("com.amazon.avod.clickstream.logger.event.ClickstreamBatchedEventFactory", ApplicationModule_Dagger.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(factory);
    }

    @Override
    public OnAppInitialization get() {
      // Java picks the overload from the static type of factory.get(), which here is
      // ClickstreamBatchedEventFactory.
      return module.provideEventNotification(factory.get());
    }
  }

  /**
   * The second OnAppInitialization element adapter; it contributes the ClickstreamEventFactory.
   */
  public static final class ProvideEventNotificationProvidesAdapter2 extends ProvidesBinding<OnAppInitialization> implements Provider<OnAppInitialization> {
    private final ApplicationModule_Dagger module;
    private Binding<ClickstreamEventFactory> factory;

    public ProvideEventNotificationProvidesAdapter2(ApplicationModule_Dagger module) {
      super("com.amazon.avod.app.OnAppInitialization", false, "com.amazon.avod.guice.ApplicationModule_Dagger", "provideEventNotification");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // ClickstreamEventFactory must be obtainable from the graph, because nothing in this module
      // provides it.
      factory = (Binding<ClickstreamEventFactory>) linker.requestBinding("com.amazon.avod.clickstream.logger.event.ClickstreamEventFactory", ApplicationModule_Dagger.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(factory);
    }

    @Override
    public OnAppInitialization get() {
      // The static type ClickstreamEventFactory selects the matching provideEventNotification
      // overload.
      return module.provideEventNotification(factory.get());
    }
  }

  /**
   * The first OnAppInitialization element adapter; it contributes the BookmarkEventModelFactory.
   */
  public static final class ProvideEventNotificationProvidesAdapter extends ProvidesBinding<OnAppInitialization> implements Provider<OnAppInitialization> {
    private final ApplicationModule_Dagger module;
    private Binding<BookmarkEventModelFactory> factory;

    public ProvideEventNotificationProvidesAdapter(ApplicationModule_Dagger module) {
      super("com.amazon.avod.app.OnAppInitialization", false, "com.amazon.avod.guice.ApplicationModule_Dagger", "provideEventNotification");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // Requests BookmarkEventModelFactory from the playbackclient resume internal package.
      factory = (Binding<BookmarkEventModelFactory>) linker.requestBinding("com.amazon.avod.playbackclient.resume.internal.BookmarkEventModelFactory", ApplicationModule_Dagger.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(factory);
    }

    @Override
    public OnAppInitialization get() {
      // Resolves the bookmark factory and hands it to the overload that takes
      // BookmarkEventModelFactory.
      return module.provideEventNotification(factory.get());
    }
  }

  /**
   * Binds the nested HeaderController.Factory interface.
   */
  public static final class ProvideHeaderControllerFactoryProvidesAdapter extends ProvidesBinding<HeaderController.Factory> implements Provider<HeaderController.Factory> {
    private final ApplicationModule_Dagger module;
    private Binding<ClickListenerFactory> clickListenerFactory;

    public ProvideHeaderControllerFactoryProvidesAdapter(ApplicationModule_Dagger module) {
      super("com.amazon.avod.client.controller.HeaderController$Factory", false, "com.amazon.avod.guice.ApplicationModule_Dagger", "provideHeaderControllerFactory");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // ClickListenerFactory is an entry point in INJECTS under its members key, and here it is
      // requested as a plain value.
      clickListenerFactory = (Binding<ClickListenerFactory>) linker.requestBinding("com.amazon.avod.client.clicklistener.ClickListenerFactory", ApplicationModule_Dagger.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(clickListenerFactory);
    }

    @Override
    public HeaderController.Factory get() {
      // A new DefaultHeaderController.DefaultFactory is built around the resolved
      // ClickListenerFactory on every request.
      return module.provideHeaderControllerFactory(clickListenerFactory.get());
    }
  }

  /**
   * Binds VisibleAreaUserControlsWindowFactory to a class of the same type.
   */
  public static final class ProvideVisibleAreaUserControlsWindowFactoryProvidesAdapter extends ProvidesBinding<VisibleAreaUserControlsWindowFactory> implements Provider<VisibleAreaUserControlsWindowFactory> {
    private final ApplicationModule_Dagger module;

    public ProvideVisibleAreaUserControlsWindowFactoryProvidesAdapter(ApplicationModule_Dagger module) {
      super("com.amazon.avod.playbackclient.creators.impl.VisibleAreaUserControlsWindowFactory", false, "com.amazon.avod.guice.ApplicationModule_Dagger", "provideVisibleAreaUserControlsWindowFactory");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public VisibleAreaUserControlsWindowFactory get() {
      // Not cached, so each injection receives a new factory.
      return module.provideVisibleAreaUserControlsWindowFactory();
    }
  }

  /**
   * Binds ImageDownloadManager to the instance returned by its static getInstance.
   */
  public static final class ProvideImageDownloadManagerProvidesAdapter extends ProvidesBinding<ImageDownloadManager> implements Provider<ImageDownloadManager> {
    private final ApplicationModule_Dagger module;

    public ProvideImageDownloadManagerProvidesAdapter(ApplicationModule_Dagger module) {
      // Singleton, so getInstance is called only once for this graph.
      super("com.amazon.avod.graphics.download.ImageDownloadManager", true, "com.amazon.avod.guice.ApplicationModule_Dagger", "provideImageDownloadManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public ImageDownloadManager get() {
      return module.provideImageDownloadManager();
    }
  }

  /**
   * Builds the singleton PredictiveCacheManager from ten bindings, the largest set of dependencies
   * in this adapter.
   */
  public static final class ProvidePredictiveCacheManagerProvidesAdapter extends ProvidesBinding<PredictiveCacheManager> implements Provider<PredictiveCacheManager> {
    private final ApplicationModule_Dagger module;
    private Binding<DataConnection> dataConnection;
    private Binding<MarketplaceManager> marketplaceManager;
    private Binding<AccountManager> accountManager;
    private Binding<DownloadManager> downloadManager;
    private Binding<TimecodeResolver> timecodeResolver;
    /**
     * This field and the next two are bound under javax.inject.Provider keys. The manager can
     * therefore ask for UserConfig, PlaybackManager and WhisperCacheListManager later, each time
     * it calls get on them, instead of having them built when the manager itself is built.
     */
    private Binding<Provider<UserConfig>> userConfigProvider;
    private Binding<Provider<PlaybackManager>> playbackManagerProvider;
    private Binding<Provider<WhisperCacheListManager>> cacheManagerProvider;
    private Binding<ItemFactory> itemFactory;
    private Binding<ItemCache> itemCache;

    public ProvidePredictiveCacheManagerProvidesAdapter(ApplicationModule_Dagger module) {
      super("com.amazon.avod.predictivecache.PredictiveCacheManager", true, "com.amazon.avod.guice.ApplicationModule_Dagger", "providePredictiveCacheManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // Each request names its dependency by fully qualified key. A Provider key, such as the one
      // for UserConfig below, is answered by the graph from the binding of the wrapped type.
      dataConnection = (Binding<DataConnection>) linker.requestBinding("com.amazon.avod.network.DataConnection", ApplicationModule_Dagger.class, getClass().getClassLoader());
      marketplaceManager = (Binding<MarketplaceManager>) linker.requestBinding("com.amazon.avod.identity.MarketplaceManager", ApplicationModule_Dagger.class, getClass().getClassLoader());
      accountManager = (Binding<AccountManager>) linker.requestBinding("com.amazon.avod.identity.AccountManager", ApplicationModule_Dagger.class, getClass().getClassLoader());
      downloadManager = (Binding<DownloadManager>) linker.requestBinding("com.amazon.avod.media.download.DownloadManager", ApplicationModule_Dagger.class, getClass().getClassLoader());
      timecodeResolver = (Binding<TimecodeResolver>) linker.requestBinding("com.amazon.avod.playbackclient.resume.TimecodeResolver", ApplicationModule_Dagger.class, getClass().getClassLoader());
      userConfigProvider = (Binding<Provider<UserConfig>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.config.UserConfig>", ApplicationModule_Dagger.class, getClass().getClassLoader());
      playbackManagerProvider = (Binding<Provider<PlaybackManager>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.playbackclient.PlaybackManager>", ApplicationModule_Dagger.class, getClass().getClassLoader());
      cacheManagerProvider = (Binding<Provider<WhisperCacheListManager>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.playbackclient.whispercache.WhisperCacheListManager>", ApplicationModule_Dagger.class, getClass().getClassLoader());
      itemFactory = (Binding<ItemFactory>) linker.requestBinding("com.amazon.avod.core.ItemFactory", ApplicationModule_Dagger.class, getClass().getClassLoader());
      // ItemCache resolves to the singleton binding registered in getBindings, so the cache
      // manager shares one cache with every other ItemCache user.
      itemCache = (Binding<ItemCache>) linker.requestBinding("com.amazon.avod.core.ItemCache", ApplicationModule_Dagger.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // All ten bindings requested in attach are reported here. Omitting one would hide it from
      // the graph's dependency analysis, even though get still reads it.
      getBindings.add(dataConnection);
      getBindings.add(marketplaceManager);
      getBindings.add(accountManager);
      getBindings.add(downloadManager);
      getBindings.add(timecodeResolver);
      getBindings.add(userConfigProvider);
      getBindings.add(playbackManagerProvider);
      getBindings.add(cacheManagerProvider);
      getBindings.add(itemFactory);
      getBindings.add(itemCache);
    }

    @Override
    public PredictiveCacheManager get() {
      // Arguments follow the module method's parameter order, which is different from
      // PredictiveCacheManager's constructor order; the module reorders them. A change to either
      // signature has to be matched here and in the module.
      return module.providePredictiveCacheManager(dataConnection.get(), marketplaceManager.get(), accountManager.get(), downloadManager.get(), timecodeResolver.get(), userConfigProvider.get(), playbackManagerProvider.get(), cacheManagerProvider.get(), itemFactory.get(), itemCache.get());
    }
  }

  /**
   * Binds YVLSyncServiceManager to DefaultYVLSyncServiceManagerImpl.
   */
  public static final class ProvideYVLSyncServiceManagerProvidesAdapter extends ProvidesBinding<YVLSyncServiceManager> implements Provider<YVLSyncServiceManager> {
    private final ApplicationModule_Dagger module;
    private Binding<DefaultYVLSyncServiceManagerImpl> defaultSyncService;

    public ProvideYVLSyncServiceManagerProvidesAdapter(ApplicationModule_Dagger module) {
      super("com.amazon.avod.util.yvl.YVLSyncServiceManager", false, "com.amazon.avod.guice.ApplicationModule_Dagger", "provideYVLSyncServiceManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // Requests the default implementation by its concrete class key.
      defaultSyncService = (Binding<DefaultYVLSyncServiceManagerImpl>) linker.requestBinding("com.amazon.avod.util.yvl.DefaultYVLSyncServiceManagerImpl", ApplicationModule_Dagger.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(defaultSyncService);
    }

    @Override
    public YVLSyncServiceManager get() {
      // Not cached here. Repeated requests share an instance only if
      // DefaultYVLSyncServiceManagerImpl's own binding does.
      return module.provideYVLSyncServiceManager(defaultSyncService.get());
    }
  }

  /**
   * Binds MarketplaceConfig to its static getInstance result.
   */
  public static final class ProvideMarketplaceConfigProvidesAdapter extends ProvidesBinding<MarketplaceConfig> implements Provider<MarketplaceConfig> {
    private final ApplicationModule_Dagger module;

    public ProvideMarketplaceConfigProvidesAdapter(ApplicationModule_Dagger module) {
      // Singleton, so the graph calls the module once and reuses the result.
      super("com.amazon.avod.marketplace.MarketplaceConfig", true, "com.amazon.avod.guice.ApplicationModule_Dagger", "provideMarketplaceConfig");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public MarketplaceConfig get() {
      return module.provideMarketplaceConfig();
    }
  }

  /**
   * Binds DialogBuilderFactory, which INJECTS also lists as an unprefixed entry point.
   */
  public static final class ProvideDialogBuilderFactoryProvidesAdapter extends ProvidesBinding<DialogBuilderFactory> implements Provider<DialogBuilderFactory> {
    private final ApplicationModule_Dagger module;

    public ProvideDialogBuilderFactoryProvidesAdapter(ApplicationModule_Dagger module) {
      // Singleton, so the graph keeps the ClickstreamDialogBuilderFactory.getInstance() result
      // from the first call.
      super("com.amazon.avod.client.dialog.DialogBuilderFactory", true, "com.amazon.avod.guice.ApplicationModule_Dagger", "provideDialogBuilderFactory");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public DialogBuilderFactory get() {
      return module.provideDialogBuilderFactory();
    }
  }

  /**
   * Binds TitleUnavailableViewCreator to whatever TitleUnavailableViewCreatorProvider supplies.
   */
  public static final class ProvideTitleUnavailableViewCreatorProvidesAdapter extends ProvidesBinding<TitleUnavailableViewCreator> implements Provider<TitleUnavailableViewCreator> {
    private final ApplicationModule_Dagger module;
    private Binding<TitleUnavailableViewCreatorProvider> provider;

    public ProvideTitleUnavailableViewCreatorProvidesAdapter(ApplicationModule_Dagger module) {
      super("com.amazon.avod.client.views.TitleUnavailableViewCreator", false, "com.amazon.avod.guice.ApplicationModule_Dagger", "provideTitleUnavailableViewCreator");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // The dependency is a project type called TitleUnavailableViewCreatorProvider, requested by
      // its own key and not through a javax.inject.Provider key.
      provider = (Binding<TitleUnavailableViewCreatorProvider>) linker.requestBinding("com.amazon.avod.client.views.TitleUnavailableViewCreatorProvider", ApplicationModule_Dagger.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(provider);
    }

    @Override
    public TitleUnavailableViewCreator get() {
      // Not cached, so every injection asks the provider again through the module and each request
      // may receive a different creator.
      return module.provideTitleUnavailableViewCreator(provider.get());
    }
  }

  /**
   * Supplies the singleton WatchlistDataManager from four dependencies.
   */
  public static final class ProvideWatchlistDataManagerProvidesAdapter extends ProvidesBinding<WatchlistDataManager> implements Provider<WatchlistDataManager> {
    private final ApplicationModule_Dagger module;
    private Binding<Context> context;
    private Binding<DataConnection> dataConnection;
    private Binding<Config> config;
    private Binding<GetWatchlistDetailsServiceClient> getWatchlistDetailsServiceClient;

    public ProvideWatchlistDataManagerProvidesAdapter(ApplicationModule_Dagger module) {
      // True, so the four dependencies are resolved and the manager is built only on the first
      // request.
      super("com.amazon.avod.util.WatchlistDataManager", true, "com.amazon.avod.guice.ApplicationModule_Dagger", "provideWatchlistDataManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // No method in ApplicationModule_Dagger provides Context, so it must come from another
      // module in the graph; the module's complete flag being false allows that.
      context = (Binding<Context>) linker.requestBinding("android.content.Context", ApplicationModule_Dagger.class, getClass().getClassLoader());
      dataConnection = (Binding<DataConnection>) linker.requestBinding("com.amazon.avod.network.DataConnection", ApplicationModule_Dagger.class, getClass().getClassLoader());
      config = (Binding<Config>) linker.requestBinding("com.amazon.avod.util.Config", ApplicationModule_Dagger.class, getClass().getClassLoader());
      getWatchlistDetailsServiceClient = (Binding<GetWatchlistDetailsServiceClient>) linker.requestBinding("com.amazon.avod.service.GetWatchlistDetailsServiceClient", ApplicationModule_Dagger.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(context);
      getBindings.add(dataConnection);
      getBindings.add(config);
      getBindings.add(getWatchlistDetailsServiceClient);
    }

    @Override
    public WatchlistDataManager get() {
      // Arguments are passed in the same order as the module method's parameters.
      return module.provideWatchlistDataManager(context.get(), dataConnection.get(), config.get(), getWatchlistDetailsServiceClient.get());
    }
  }

  /**
   * Supplies the singleton ThumbnailLoader.
   */
  public static final class ProvideThumbnailLoaderProvidesAdapter extends ProvidesBinding<ThumbnailLoader> implements Provider<ThumbnailLoader> {
    private final ApplicationModule_Dagger module;
    private Binding<Provider<BitmapFileWriter>> bitmapFileWriterProvider;
    private Binding<ImageDiskCacheConfig> imageDiskCacheConfig;

    public ProvideThumbnailLoaderProvidesAdapter(ApplicationModule_Dagger module) {
      super("com.amazon.avod.provider.thumbnails.ThumbnailLoader", true, "com.amazon.avod.guice.ApplicationModule_Dagger", "provideThumbnailLoader");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // A Provider of BitmapFileWriter lets ThumbnailLoader obtain a writer whenever it needs one,
      // rather than receiving a single writer at construction.
      bitmapFileWriterProvider = (Binding<Provider<BitmapFileWriter>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.graphics.disk.BitmapFileWriter>", ApplicationModule_Dagger.class, getClass().getClassLoader());
      imageDiskCacheConfig = (Binding<ImageDiskCacheConfig>) linker.requestBinding("com.amazon.avod.graphics.cache.config.ImageDiskCacheConfig", ApplicationModule_Dagger.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(bitmapFileWriterProvider);
      getBindings.add(imageDiskCacheConfig);
    }

    @Override
    public ThumbnailLoader get() {
      // Passes the Provider itself, not a BitmapFileWriter, along with the resolved disk cache
      // configuration.
      return module.provideThumbnailLoader(bitmapFileWriterProvider.get(), imageDiskCacheConfig.get());
    }
  }

  /**
   * Binds the ItemFactory key that ProvidePredictiveCacheManagerProvidesAdapter requests.
   */
  public static final class ProvideItemFactoryProvidesAdapter extends ProvidesBinding<ItemFactory> implements Provider<ItemFactory> {
    private final ApplicationModule_Dagger module;

    public ProvideItemFactoryProvidesAdapter(ApplicationModule_Dagger module) {
      super("com.amazon.avod.core.ItemFactory", false, "com.amazon.avod.guice.ApplicationModule_Dagger", "provideItemFactory");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public ItemFactory get() {
      // Not cached here; DownloadAwareItemFactory.getInstance() decides what each call returns.
      return module.provideItemFactory();
    }
  }

  /**
   * Binds DBEventTransformer to a module-built instance.
   */
  public static final class ProvideDBEventTransformerProvidesAdapter extends ProvidesBinding<DBEventTransformer> implements Provider<DBEventTransformer> {
    private final ApplicationModule_Dagger module;

    public ProvideDBEventTransformerProvidesAdapter(ApplicationModule_Dagger module) {
      super("com.amazon.avod.events.DBEventTransformer", false, "com.amazon.avod.guice.ApplicationModule_Dagger", "provideDBEventTransformer");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public DBEventTransformer get() {
      // A new DBEventTransformer is made for each request.
      return module.provideDBEventTransformer();
    }
  }

  /**
   * Binds PlaceholderImageCache to its static getInstance result.
   */
  public static final class ProvidePlaceholderImageCacheProvidesAdapter extends ProvidesBinding<PlaceholderImageCache> implements Provider<PlaceholderImageCache> {
    private final ApplicationModule_Dagger module;

    public ProvidePlaceholderImageCacheProvidesAdapter(ApplicationModule_Dagger module) {
      // Singleton, so the graph calls getInstance only for the first request.
      super("com.amazon.avod.graphics.cache.PlaceholderImageCache", true, "com.amazon.avod.guice.ApplicationModule_Dagger", "providePlaceholderImageCache");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public PlaceholderImageCache get() {
      return module.providePlaceholderImageCache();
    }
  }

  /**
   * Supplies the one element the module adds to Set<FeatureUsageTracker>.
   */
  public static final class ProvideCoreAccessibilityMetricTrackerProvidesAdapter extends ProvidesBinding<FeatureUsageTracker> implements Provider<FeatureUsageTracker> {
    private final ApplicationModule_Dagger module;

    public ProvideCoreAccessibilityMetricTrackerProvidesAdapter(ApplicationModule_Dagger module) {
      // The key is the element type, but getBindings registers this adapter with SetBinding.add
      // under the set key. The tracker is therefore reached only through that set and not as a
      // plain FeatureUsageTracker.
      super("com.amazon.avod.util.FeatureUsageTracker", false, "com.amazon.avod.guice.ApplicationModule_Dagger", "provideCoreAccessibilityMetricTracker");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public FeatureUsageTracker get() {
      // Not a singleton, so whenever the set's contents are produced, this creates a new
      // CoreAccessibilityUsageTracker.
      return module.provideCoreAccessibilityMetricTracker();
    }
  }

  /**
   * Adds BlackCurtainTimer to the OnAppInitialization set.
   */
  public static final class ProvideBlackCurtainTimerProvidesAdapter extends ProvidesBinding<OnAppInitialization> implements Provider<OnAppInitialization> {
    private final ApplicationModule_Dagger module;
    private Binding<BlackCurtainTimer> timer;

    public ProvideBlackCurtainTimerProvidesAdapter(ApplicationModule_Dagger module) {
      super("com.amazon.avod.app.OnAppInitialization", false, "com.amazon.avod.guice.ApplicationModule_Dagger", "provideBlackCurtainTimer");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // The timer comes from its own binding, not from this module.
      timer = (Binding<BlackCurtainTimer>) linker.requestBinding("com.amazon.avod.util.BlackCurtainTimer", ApplicationModule_Dagger.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(timer);
    }

    @Override
    public OnAppInitialization get() {
      // The module returns the resolved timer itself as the set element.
      return module.provideBlackCurtainTimer(timer.get());
    }
  }

  /**
   * Adds PluginRegistrationManager to the OnAppInitialization set.
   */
  public static final class ProvidePluginRegistrationManagerProvidesAdapter extends ProvidesBinding<OnAppInitialization> implements Provider<OnAppInitialization> {
    private final ApplicationModule_Dagger module;
    private Binding<PluginRegistrationManager> registrationManager;

    public ProvidePluginRegistrationManagerProvidesAdapter(ApplicationModule_Dagger module) {
      super("com.amazon.avod.app.OnAppInitialization", false, "com.amazon.avod.guice.ApplicationModule_Dagger", "providePluginRegistrationManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // Requests the manager from the download.plugin package by its concrete key.
      registrationManager = (Binding<PluginRegistrationManager>) linker.requestBinding("com.amazon.avod.download.plugin.PluginRegistrationManager", ApplicationModule_Dagger.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(registrationManager);
    }

    @Override
    public OnAppInitialization get() {
      // The set holds whatever instance the PluginRegistrationManager binding yields.
      return module.providePluginRegistrationManager(registrationManager.get());
    }
  }
}
