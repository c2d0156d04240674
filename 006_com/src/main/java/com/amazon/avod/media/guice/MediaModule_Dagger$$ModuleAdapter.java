/*
 * Registers the media module's provider methods with a Dagger 1 object graph. Each binding key
 * string is mapped to a small adapter class that calls the matching method on a MediaModule_Dagger
 * instance. getBindings adds fourteen adapters: eleven as direct bindings and three as elements of
 * set bindings. Each adapter follows the same cycle: the linker calls attach to resolve the
 * bindings it depends on, getDependencies reports them for validation, and get later fetches their
 * values and passes them to the module method. attach has to run before get, because the
 * dependency fields stay null until then.
 */
package com.amazon.avod.media.guice;

import android.content.Context;

import com.amazon.avod.identity.DeviceProperties;
import com.amazon.avod.media.ads.internal.AdEnabledVideoModule_Dagger;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.downloadservice.internal.PrioritizingDownloadService;
import com.amazon.avod.media.framework.MediaComponent;
import com.amazon.avod.media.framework.MediaSystemSharedContext;
import com.amazon.avod.media.framework.libraries.PlaybackNativeLibrariesLoader;
import com.amazon.avod.media.framework.platform.AndroidPlatform;
import com.amazon.avod.media.framework.platform.ExternalDevices;
import com.amazon.avod.media.framework.platform.FileSystem;
import com.amazon.avod.media.framework.platform.power.AndroidLockFactory;
import com.amazon.avod.media.framework.platform.power.PowerManagementLockFactory;
import com.amazon.avod.media.framework.profiling.LoggingMediaProfiler;
import com.amazon.avod.media.framework.profiling.MediaProfiler;
import com.amazon.avod.media.playback.MultiformatVideoPresentationFactory;
import com.amazon.avod.media.playback.VideoPresentationFactory;
import com.amazon.avod.media.playback.android.AndroidVideoPresentationFactory;
import com.amazon.avod.media.playback.image.ImageVideoPresentationFactory;
import com.amazon.avod.media.playback.support.DefaultPlaybackSupportEvaluator;
import com.amazon.avod.media.playback.support.PlaybackSupportEvaluator;
import com.amazon.avod.network.DataConnection;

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
 * Runtime adapter for MediaModule_Dagger. It tells the Dagger 1 runtime about the module's entry
 * points and includes, builds the module object on demand, and hands out its bindings.
 */
public final class MediaModule_Dagger$$ModuleAdapter extends ModuleAdapter<MediaModule_Dagger> {
  /**
   * Modules whose bindings are merged into any graph built with this module, so the ad-enabled
   * video bindings sit alongside the adapters below without being declared here.
   */
  private static final Class<?>[] INCLUDES = {
      AdEnabledVideoModule_Dagger.class,
  };

  /**
   * Entry-point keys the graph treats as roots for validation. Keys with the members/ prefix ask
   * for field and method injection into an existing MediaSystem or MediaSystemSharedContext
   * instance. Plain type names ask for a provided instance.
   */
  private static final String[] INJECTS = {
      "members/com.amazon.avod.media.MediaSystem",
      "members/com.amazon.avod.media.framework.MediaSystemSharedContext",
      "com.amazon.avod.media.playback.VideoPresentationFactory",
      "com.amazon.avod.media.downloadservice.DownloadService",
      "com.amazon.avod.media.playback.support.PlaybackSupportEvaluator",
  };

  /**
   * Empty, so the graph's static injection step injects no static fields on behalf of this module.
   */
  private static final Class<?>[] STATIC_INJECTIONS = {
  };

  public MediaModule_Dagger$$ModuleAdapter() {
    // The flags after STATIC_INJECTIONS declare that the module overrides no other bindings and is
    // not complete on its own, since it requests keys such as AndroidPlatform that no adapter here
    // provides. The last flag marks it as a library, so provided bindings that nothing uses are
    // not reported as errors.
    super(MediaModule_Dagger.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  /**
   * Used when a graph is created from the module class instead of a supplied module instance, so
   * MediaModule_Dagger needs an accessible no-argument constructor.
   */
  @Override public MediaModule_Dagger newModule() {
    return new MediaModule_Dagger();
  }

  /**
   * Every adapter captures the given module, so each later get call reaches this exact module
   * instance. Direct keys must be unique across the graph. The set keys accept several
   * contributions, each add appending another element provider.
   */
  @Override public void getBindings(BindingsGroup map, MediaModule_Dagger module) {
    map.contributeProvidesBinding("com.amazon.avod.media.framework.platform.FileSystem", new ProvideFileSystemProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.media.framework.platform.ExternalDevices", new ProvideExternalDevicesProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.media.framework.platform.power.PowerManagementLockFactory", new ProvidePowerManagementLockFactoryProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.media.framework.profiling.MediaProfiler", new ProvideMediaProfilerProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.media.playback.VideoPresentationFactory", new ProvideVideoPresentationFactoryProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.media.downloadservice.DownloadService", new ProvideDownloadServiceProvidesAdapter(module));
    // Contributes to the Set<MediaComponent> multibinding rather than binding MediaComponent
    // itself, so other modules can add their own components to the same set.
    SetBinding.add(map, "java.util.Set<com.amazon.avod.media.framework.MediaComponent>", new ProvidePlaybackNativeLibrariesLoaderProvidesAdapter(module));
    // The image and Android presentation factories both go into Set<VideoPresentationFactory>,
    // which is separate from the single VideoPresentationFactory binding above. Requesting the set
    // yields both elements; requesting the plain type yields only the multiformat result.
    SetBinding.add(map, "java.util.Set<com.amazon.avod.media.playback.VideoPresentationFactory>", new ProvideImageVideoPresentationFactoryProvidesAdapter(module));
    SetBinding.add(map, "java.util.Set<com.amazon.avod.media.playback.VideoPresentationFactory>", new ProvideAndroidVideoPresentationFactoryProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.media.playback.support.PlaybackSupportEvaluator", new ProvideDefaultPlaybackSupportEvaluatorProvidesAdapter(module));
    // ExecutorService and Context both derive from the MediaSystemSharedContext binding, so they
    // draw on whatever state that shared object holds.
    map.contributeProvidesBinding("java.util.concurrent.ExecutorService", new ProvideExecutorServiceProvidesAdapter(module));
    map.contributeProvidesBinding("android.content.Context", new ProvideAppContextProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.network.DataConnection", new ProvideDataConnectionProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.identity.DeviceProperties", new ProvideDevicePropertiesProvidesAdapter(module));
  }

  /**
   * Provides FileSystem by passing the AndroidPlatform dependency to provideFileSystem. It is not
   * a singleton, so each get calls the module method again.
   */
  public static final class ProvideFileSystemProvidesAdapter extends ProvidesBinding<FileSystem>
      implements Provider<FileSystem> {
    private final MediaModule_Dagger module;

    /**
     * Null until attach runs. It then holds the linker's binding for AndroidPlatform, which may
     * not be fully linked yet at that moment.
     */
    private Binding<AndroidPlatform> platform;

    public ProvideFileSystemProvidesAdapter(MediaModule_Dagger module) {
      // The arguments are the provided key, the singleton flag, the module class name and the
      // provider method name; the last two identify the source of the binding in graph errors and
      // descriptions.
      super("com.amazon.avod.media.framework.platform.FileSystem", false, "com.amazon.avod.media.guice.MediaModule_Dagger", "provideFileSystem");
      this.module = module;
      // Marked as a library binding so that a graph which never requests FileSystem does not flag
      // it as unused.
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // Requests the AndroidPlatform key, naming the module class as the requirer for error
      // reports and using this class's loader to locate the binding. The cast is unchecked and
      // relies on the key matching the type.
      platform = (Binding<AndroidPlatform>) linker.requestBinding("com.amazon.avod.media.framework.platform.AndroidPlatform", MediaModule_Dagger.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings,
        Set<Binding<?>> injectMembersBindings) {
      // Reporting the dependency lets the linker validate AndroidPlatform and make sure it is
      // linked before this binding is used.
      getBindings.add(platform);
    }

    @Override
    public FileSystem get() {
      // Reads AndroidPlatform from its binding at call time and then delegates to the module, so
      // the platform instance comes from whatever scoping that binding has.
      return module.provideFileSystem(platform.get());
    }
  }

  /**
   * Same pattern as the FileSystem adapter, calling provideExternalDevices with AndroidPlatform.
   * Both adapters request the same key, so the linker gives them the same AndroidPlatform binding.
   */
  public static final class ProvideExternalDevicesProvidesAdapter extends ProvidesBinding<ExternalDevices>
      implements Provider<ExternalDevices> {
    private final MediaModule_Dagger module;

    private Binding<AndroidPlatform> platform;

    public ProvideExternalDevicesProvidesAdapter(MediaModule_Dagger module) {
      super("com.amazon.avod.media.framework.platform.ExternalDevices", false, "com.amazon.avod.media.guice.MediaModule_Dagger", "provideExternalDevices");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      platform = (Binding<AndroidPlatform>) linker.requestBinding("com.amazon.avod.media.framework.platform.AndroidPlatform", MediaModule_Dagger.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings,
        Set<Binding<?>> injectMembersBindings) {
      getBindings.add(platform);
    }

    @Override
    public ExternalDevices get() {
      return module.provideExternalDevices(platform.get());
    }
  }

  /**
   * Binds the PowerManagementLockFactory interface to whatever providePowerManagementLockFactory
   * returns when given an AndroidLockFactory, so consumers depend only on the interface.
   */
  public static final class ProvidePowerManagementLockFactoryProvidesAdapter extends ProvidesBinding<PowerManagementLockFactory>
      implements Provider<PowerManagementLockFactory> {
    private final MediaModule_Dagger module;

    private Binding<AndroidLockFactory> factory;

    public ProvidePowerManagementLockFactoryProvidesAdapter(MediaModule_Dagger module) {
      super("com.amazon.avod.media.framework.platform.power.PowerManagementLockFactory", false, "com.amazon.avod.media.guice.MediaModule_Dagger", "providePowerManagementLockFactory");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // No adapter in this module provides the AndroidLockFactory key, so the linker has to
      // resolve it from elsewhere in the graph.
      factory = (Binding<AndroidLockFactory>) linker.requestBinding("com.amazon.avod.media.framework.platform.power.AndroidLockFactory", MediaModule_Dagger.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings,
        Set<Binding<?>> injectMembersBindings) {
      getBindings.add(factory);
    }

    @Override
    public PowerManagementLockFactory get() {
      return module.providePowerManagementLockFactory(factory.get());
    }
  }

  /**
   * Provides MediaProfiler by passing a LoggingMediaProfiler to provideMediaProfiler.
   */
  public static final class ProvideMediaProfilerProvidesAdapter extends ProvidesBinding<MediaProfiler>
      implements Provider<MediaProfiler> {
    private final MediaModule_Dagger module;

    private Binding<LoggingMediaProfiler> profiler;

    public ProvideMediaProfilerProvidesAdapter(MediaModule_Dagger module) {
      // The singleton flag is true here, so the linker wraps this binding and provideMediaProfiler
      // runs once per graph, with every injection sharing that profiler.
      super("com.amazon.avod.media.framework.profiling.MediaProfiler", true, "com.amazon.avod.media.guice.MediaModule_Dagger", "provideMediaProfiler");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      profiler = (Binding<LoggingMediaProfiler>) linker.requestBinding("com.amazon.avod.media.framework.profiling.LoggingMediaProfiler", MediaModule_Dagger.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings,
        Set<Binding<?>> injectMembersBindings) {
      getBindings.add(profiler);
    }

    @Override
    public MediaProfiler get() {
      return module.provideMediaProfiler(profiler.get());
    }
  }

  /**
   * Binds the plain VideoPresentationFactory key, which is also listed in INJECTS, to the result
   * of provideVideoPresentationFactory applied to a MultiformatVideoPresentationFactory.
   */
  public static final class ProvideVideoPresentationFactoryProvidesAdapter extends ProvidesBinding<VideoPresentationFactory>
      implements Provider<VideoPresentationFactory> {
    private final MediaModule_Dagger module;

    private Binding<MultiformatVideoPresentationFactory> factory;

    public ProvideVideoPresentationFactoryProvidesAdapter(MediaModule_Dagger module) {
      super("com.amazon.avod.media.playback.VideoPresentationFactory", false, "com.amazon.avod.media.guice.MediaModule_Dagger", "provideVideoPresentationFactory");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      factory = (Binding<MultiformatVideoPresentationFactory>) linker.requestBinding("com.amazon.avod.media.playback.MultiformatVideoPresentationFactory", MediaModule_Dagger.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings,
        Set<Binding<?>> injectMembersBindings) {
      getBindings.add(factory);
    }

    @Override
    public VideoPresentationFactory get() {
      return module.provideVideoPresentationFactory(factory.get());
    }
  }

  /**
   * Provides DownloadService from a PrioritizingDownloadService, and this key is also an entry
   * point in INJECTS.
   */
  public static final class ProvideDownloadServiceProvidesAdapter extends ProvidesBinding<DownloadService>
      implements Provider<DownloadService> {
    private final MediaModule_Dagger module;

    private Binding<PrioritizingDownloadService> service;

    public ProvideDownloadServiceProvidesAdapter(MediaModule_Dagger module) {
      // Singleton, so all consumers of DownloadService within one graph share one instance and its
      // state, and provideDownloadService runs only once.
      super("com.amazon.avod.media.downloadservice.DownloadService", true, "com.amazon.avod.media.guice.MediaModule_Dagger", "provideDownloadService");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      service = (Binding<PrioritizingDownloadService>) linker.requestBinding("com.amazon.avod.media.downloadservice.internal.PrioritizingDownloadService", MediaModule_Dagger.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings,
        Set<Binding<?>> injectMembersBindings) {
      getBindings.add(service);
    }

    @Override
    public DownloadService get() {
      return module.provideDownloadService(service.get());
    }
  }

  /**
   * Supplies one element of Set<MediaComponent>. Its own key is MediaComponent, but it is
   * registered only through SetBinding.add, so a bare MediaComponent request is not served by it.
   */
  public static final class ProvidePlaybackNativeLibrariesLoaderProvidesAdapter extends ProvidesBinding<MediaComponent>
      implements Provider<MediaComponent> {
    private final MediaModule_Dagger module;

    private Binding<PlaybackNativeLibrariesLoader> loader;

    public ProvidePlaybackNativeLibrariesLoaderProvidesAdapter(MediaModule_Dagger module) {
      super("com.amazon.avod.media.framework.MediaComponent", false, "com.amazon.avod.media.guice.MediaModule_Dagger", "providePlaybackNativeLibrariesLoader");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      loader = (Binding<PlaybackNativeLibrariesLoader>) linker.requestBinding("com.amazon.avod.media.framework.libraries.PlaybackNativeLibrariesLoader", MediaModule_Dagger.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings,
        Set<Binding<?>> injectMembersBindings) {
      getBindings.add(loader);
    }

    @Override
    public MediaComponent get() {
      // The set binding calls this each time it builds the set; without the singleton flag, each
      // build gets a fresh call to providePlaybackNativeLibrariesLoader.
      return module.providePlaybackNativeLibrariesLoader(loader.get());
    }
  }

  /**
   * One of the two contributors to Set<VideoPresentationFactory>, wrapping an
   * ImageVideoPresentationFactory.
   */
  public static final class ProvideImageVideoPresentationFactoryProvidesAdapter extends ProvidesBinding<VideoPresentationFactory>
      implements Provider<VideoPresentationFactory> {
    private final MediaModule_Dagger module;

    private Binding<ImageVideoPresentationFactory> factory;

    public ProvideImageVideoPresentationFactoryProvidesAdapter(MediaModule_Dagger module) {
      // Carries the element type as its key even though it is added under the set key, so its get
      // is reached only through the set binding.
      super("com.amazon.avod.media.playback.VideoPresentationFactory", false, "com.amazon.avod.media.guice.MediaModule_Dagger", "provideImageVideoPresentationFactory");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      factory = (Binding<ImageVideoPresentationFactory>) linker.requestBinding("com.amazon.avod.media.playback.image.ImageVideoPresentationFactory", MediaModule_Dagger.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings,
        Set<Binding<?>> injectMembersBindings) {
      getBindings.add(factory);
    }

    @Override
    public VideoPresentationFactory get() {
      return module.provideImageVideoPresentationFactory(factory.get());
    }
  }

  /**
   * The second contributor to Set<VideoPresentationFactory>, wrapping an
   * AndroidVideoPresentationFactory, so the set holds this result and the image factory's result.
   */
  public static final class ProvideAndroidVideoPresentationFactoryProvidesAdapter extends ProvidesBinding<VideoPresentationFactory>
      implements Provider<VideoPresentationFactory> {
    private final MediaModule_Dagger module;

    private Binding<AndroidVideoPresentationFactory> factory;

    public ProvideAndroidVideoPresentationFactoryProvidesAdapter(MediaModule_Dagger module) {
      super("com.amazon.avod.media.playback.VideoPresentationFactory", false, "com.amazon.avod.media.guice.MediaModule_Dagger", "provideAndroidVideoPresentationFactory");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      factory = (Binding<AndroidVideoPresentationFactory>) linker.requestBinding("com.amazon.avod.media.playback.android.AndroidVideoPresentationFactory", MediaModule_Dagger.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings,
        Set<Binding<?>> injectMembersBindings) {
      getBindings.add(factory);
    }

    @Override
    public VideoPresentationFactory get() {
      return module.provideAndroidVideoPresentationFactory(factory.get());
    }
  }

  /**
   * Binds the PlaybackSupportEvaluator entry point to the result of
   * provideDefaultPlaybackSupportEvaluator applied to a DefaultPlaybackSupportEvaluator.
   */
  public static final class ProvideDefaultPlaybackSupportEvaluatorProvidesAdapter extends ProvidesBinding<PlaybackSupportEvaluator>
      implements Provider<PlaybackSupportEvaluator> {
    private final MediaModule_Dagger module;

    private Binding<DefaultPlaybackSupportEvaluator> evaluator;

    public ProvideDefaultPlaybackSupportEvaluatorProvidesAdapter(MediaModule_Dagger module) {
      super("com.amazon.avod.media.playback.support.PlaybackSupportEvaluator", false, "com.amazon.avod.media.guice.MediaModule_Dagger", "provideDefaultPlaybackSupportEvaluator");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      evaluator = (Binding<DefaultPlaybackSupportEvaluator>) linker.requestBinding("com.amazon.avod.media.playback.support.DefaultPlaybackSupportEvaluator", MediaModule_Dagger.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings,
        Set<Binding<?>> injectMembersBindings) {
      getBindings.add(evaluator);
    }

    @Override
    public PlaybackSupportEvaluator get() {
      return module.provideDefaultPlaybackSupportEvaluator(evaluator.get());
    }
  }

  /**
   * Derives the ExecutorService from MediaSystemSharedContext through provideExecutorService. The
   * binding is not a singleton, so whether callers share one executor depends on what that method
   * returns for the shared context.
   */
  public static final class ProvideExecutorServiceProvidesAdapter extends ProvidesBinding<ExecutorService>
      implements Provider<ExecutorService> {
    private final MediaModule_Dagger module;

    private Binding<MediaSystemSharedContext> context;

    public ProvideExecutorServiceProvidesAdapter(MediaModule_Dagger module) {
      super("java.util.concurrent.ExecutorService", false, "com.amazon.avod.media.guice.MediaModule_Dagger", "provideExecutorService");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      context = (Binding<MediaSystemSharedContext>) linker.requestBinding("com.amazon.avod.media.framework.MediaSystemSharedContext", MediaModule_Dagger.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings,
        Set<Binding<?>> injectMembersBindings) {
      getBindings.add(context);
    }

    @Override
    public ExecutorService get() {
      return module.provideExecutorService(context.get());
    }
  }

  /**
   * Provides android.content.Context from the same MediaSystemSharedContext key the executor
   * adapter requests; the linker hands both adapters the binding registered for that key.
   */
  public static final class ProvideAppContextProvidesAdapter extends ProvidesBinding<Context>
      implements Provider<Context> {
    private final MediaModule_Dagger module;

    /**
     * Null until attach runs, like the dependency fields of the other adapters, so get must not be
     * called before linking.
     */
    private Binding<MediaSystemSharedContext> context;

    public ProvideAppContextProvidesAdapter(MediaModule_Dagger module) {
      super("android.content.Context", false, "com.amazon.avod.media.guice.MediaModule_Dagger", "provideAppContext");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      context = (Binding<MediaSystemSharedContext>) linker.requestBinding("com.amazon.avod.media.framework.MediaSystemSharedContext", MediaModule_Dagger.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings,
        Set<Binding<?>> injectMembersBindings) {
      getBindings.add(context);
    }

    @Override
    public Context get() {
      return module.provideAppContext(context.get());
    }
  }

  /**
   * Has no dependencies, so it keeps the base attach and getDependencies and never waits on other
   * bindings to link.
   */
  public static final class ProvideDataConnectionProvidesAdapter extends ProvidesBinding<DataConnection>
      implements Provider<DataConnection> {
    private final MediaModule_Dagger module;

    public ProvideDataConnectionProvidesAdapter(MediaModule_Dagger module) {
      super("com.amazon.avod.network.DataConnection", false, "com.amazon.avod.media.guice.MediaModule_Dagger", "provideDataConnection");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public DataConnection get() {
      // Each request calls provideDataConnection again, since this binding is not a singleton.
      return module.provideDataConnection();
    }
  }

  /**
   * Free of dependencies like the DataConnection adapter: provideDeviceProperties takes no
   * arguments, so nothing is requested from the linker.
   */
  public static final class ProvideDevicePropertiesProvidesAdapter extends ProvidesBinding<DeviceProperties>
      implements Provider<DeviceProperties> {
    private final MediaModule_Dagger module;

    public ProvideDevicePropertiesProvidesAdapter(MediaModule_Dagger module) {
      super("com.amazon.avod.identity.DeviceProperties", false, "com.amazon.avod.media.guice.MediaModule_Dagger", "provideDeviceProperties");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public DeviceProperties get() {
      return module.provideDeviceProperties();
    }
  }
}
