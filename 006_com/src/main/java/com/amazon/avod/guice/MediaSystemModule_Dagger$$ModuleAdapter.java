package com.amazon.avod.guice;

import com.amazon.avod.licensing.LicenseQueryManager;
import com.amazon.avod.media.MediaSystem;
import com.amazon.avod.media.ads.AdEnabledVideoPresentationFactory;
import com.amazon.avod.media.contentcache.VideoCacheManager;
import com.amazon.avod.media.download.DownloadLoader;
import com.amazon.avod.media.download.DownloadManager;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.playback.VideoPresentationFactory;
import com.amazon.avod.media.playback.reporting.EventReporterFactory;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

/**
 * A manifest of {@code @Provides} methods for {@link MediaSystemModule_Dagger}.
 *
 * @generated
 */
public final class MediaSystemModule_Dagger$$ModuleAdapter extends ModuleAdapter<MediaSystemModule_Dagger> {
  private static final String[] INJECTS = { "com.amazon.avod.media.downloadservice.DownloadService" };

  private static final Class<?>[] STATIC_INJECTIONS = {  };

  private static final Class<?>[] INCLUDES = {  };

  public MediaSystemModule_Dagger$$ModuleAdapter() {
    super(MediaSystemModule_Dagger.class, INJECTS, STATIC_INJECTIONS, false /* overrides */, INCLUDES, false /*complete*/, true /*library*/);
  }

  @Override
  public MediaSystemModule_Dagger newModule() {
    return new MediaSystemModule_Dagger();
  }

  @Override
  public void getBindings(BindingsGroup map, MediaSystemModule_Dagger module) {
    map.contributeProvidesBinding("com.amazon.avod.media.MediaSystem", new ProvideMediaSystemProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.media.download.DownloadLoader", new ProvideDownloadLoaderProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.media.download.DownloadManager", new ProvideDownloadManagerProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.licensing.LicenseQueryManager", new ProvideLicenseManagerProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.media.ads.AdEnabledVideoPresentationFactory", new ProvideAdEnabledVPFactoryProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.media.playback.VideoPresentationFactory", new ProvideDefaultVPFactoryProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.media.downloadservice.DownloadService", new ProvideDownloadServiceProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.media.contentcache.VideoCacheManager", new ProvideVideoCacheManagerProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.media.playback.reporting.EventReporterFactory", new ProvideDefaultEventReporterFactoryProvidesAdapter(module));
  }

  /**
   * A factory for the dependencies necessary to {@link MediaSystemModule_Dagger#provideDefaultEventReporterFactory}.
   */
  public static final class ProvideDefaultEventReporterFactoryProvidesAdapter extends ProvidesBinding<EventReporterFactory> implements Provider<EventReporterFactory> {
    private final MediaSystemModule_Dagger module;

    private Binding<MediaSystem> mediaSystem;

    public ProvideDefaultEventReporterFactoryProvidesAdapter(MediaSystemModule_Dagger module) {
      super("com.amazon.avod.media.playback.reporting.EventReporterFactory", false, "com.amazon.avod.guice.MediaSystemModule_Dagger", "provideDefaultEventReporterFactory");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      mediaSystem = (Binding<MediaSystem>) linker.requestBinding("com.amazon.avod.media.MediaSystem", MediaSystemModule_Dagger.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(mediaSystem);
    }

    @Override
    public EventReporterFactory get() {
      return module.provideDefaultEventReporterFactory(mediaSystem.get());
    }
  }

  /**
   * A factory for the dependencies necessary to {@link MediaSystemModule_Dagger#provideVideoCacheManager}.
   */
  public static final class ProvideVideoCacheManagerProvidesAdapter extends ProvidesBinding<VideoCacheManager> implements Provider<VideoCacheManager> {
    private final MediaSystemModule_Dagger module;

    private Binding<MediaSystem> mediaSystem;

    public ProvideVideoCacheManagerProvidesAdapter(MediaSystemModule_Dagger module) {
      super("com.amazon.avod.media.contentcache.VideoCacheManager", false, "com.amazon.avod.guice.MediaSystemModule_Dagger", "provideVideoCacheManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      mediaSystem = (Binding<MediaSystem>) linker.requestBinding("com.amazon.avod.media.MediaSystem", MediaSystemModule_Dagger.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(mediaSystem);
    }

    @Override
    public VideoCacheManager get() {
      return module.provideVideoCacheManager(mediaSystem.get());
    }
  }

  /**
   * A factory for the dependencies necessary to {@link MediaSystemModule_Dagger#provideDownloadService}.
   */
  public static final class ProvideDownloadServiceProvidesAdapter extends ProvidesBinding<DownloadService> implements Provider<DownloadService> {
    private final MediaSystemModule_Dagger module;

    private Binding<MediaSystem> mediaSystem;

    public ProvideDownloadServiceProvidesAdapter(MediaSystemModule_Dagger module) {
      super("com.amazon.avod.media.downloadservice.DownloadService", false, "com.amazon.avod.guice.MediaSystemModule_Dagger", "provideDownloadService");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      mediaSystem = (Binding<MediaSystem>) linker.requestBinding("com.amazon.avod.media.MediaSystem", MediaSystemModule_Dagger.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(mediaSystem);
    }

    @Override
    public DownloadService get() {
      return module.provideDownloadService(mediaSystem.get());
    }
  }

  /**
   * A factory for the dependencies necessary to {@link MediaSystemModule_Dagger#provideDefaultVPFactory}.
   */
  public static final class ProvideDefaultVPFactoryProvidesAdapter extends ProvidesBinding<VideoPresentationFactory> implements Provider<VideoPresentationFactory> {
    private final MediaSystemModule_Dagger module;

    private Binding<MediaSystem> mediaSystem;

    public ProvideDefaultVPFactoryProvidesAdapter(MediaSystemModule_Dagger module) {
      super("com.amazon.avod.media.playback.VideoPresentationFactory", false, "com.amazon.avod.guice.MediaSystemModule_Dagger", "provideDefaultVPFactory");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      mediaSystem = (Binding<MediaSystem>) linker.requestBinding("com.amazon.avod.media.MediaSystem", MediaSystemModule_Dagger.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(mediaSystem);
    }

    @Override
    public VideoPresentationFactory get() {
      return module.provideDefaultVPFactory(mediaSystem.get());
    }
  }

  /**
   * A factory for the dependencies necessary to {@link MediaSystemModule_Dagger#provideAdEnabledVPFactory}.
   */
  public static final class ProvideAdEnabledVPFactoryProvidesAdapter extends ProvidesBinding<AdEnabledVideoPresentationFactory> implements Provider<AdEnabledVideoPresentationFactory> {
    private final MediaSystemModule_Dagger module;

    private Binding<MediaSystem> mediaSystem;

    public ProvideAdEnabledVPFactoryProvidesAdapter(MediaSystemModule_Dagger module) {
      super("com.amazon.avod.media.ads.AdEnabledVideoPresentationFactory", false, "com.amazon.avod.guice.MediaSystemModule_Dagger", "provideAdEnabledVPFactory");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      mediaSystem = (Binding<MediaSystem>) linker.requestBinding("com.amazon.avod.media.MediaSystem", MediaSystemModule_Dagger.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(mediaSystem);
    }

    @Override
    public AdEnabledVideoPresentationFactory get() {
      return module.provideAdEnabledVPFactory(mediaSystem.get());
    }
  }

  /**
   * A factory for the dependencies necessary to {@link MediaSystemModule_Dagger#provideLicenseManager}.
   */
  public static final class ProvideLicenseManagerProvidesAdapter extends ProvidesBinding<LicenseQueryManager> implements Provider<LicenseQueryManager> {
    private final MediaSystemModule_Dagger module;

    private Binding<MediaSystem> mediaSystem;

    public ProvideLicenseManagerProvidesAdapter(MediaSystemModule_Dagger module) {
      super("com.amazon.avod.licensing.LicenseQueryManager", false, "com.amazon.avod.guice.MediaSystemModule_Dagger", "provideLicenseManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      mediaSystem = (Binding<MediaSystem>) linker.requestBinding("com.amazon.avod.media.MediaSystem", MediaSystemModule_Dagger.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(mediaSystem);
    }

    @Override
    public LicenseQueryManager get() {
      return module.provideLicenseManager(mediaSystem.get());
    }
  }

  /**
   * A factory for the dependencies necessary to {@link MediaSystemModule_Dagger#provideDownloadManager}.
   */
  public static final class ProvideDownloadManagerProvidesAdapter extends ProvidesBinding<DownloadManager> implements Provider<DownloadManager> {
    private final MediaSystemModule_Dagger module;

    private Binding<MediaSystem> mediaSystem;

    public ProvideDownloadManagerProvidesAdapter(MediaSystemModule_Dagger module) {
      super("com.amazon.avod.media.download.DownloadManager", false, "com.amazon.avod.guice.MediaSystemModule_Dagger", "provideDownloadManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      mediaSystem = (Binding<MediaSystem>) linker.requestBinding("com.amazon.avod.media.MediaSystem", MediaSystemModule_Dagger.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(mediaSystem);
    }

    @Override
    public DownloadManager get() {
      return module.provideDownloadManager(mediaSystem.get());
    }
  }

  /**
   * A factory for the dependencies necessary to {@link MediaSystemModule_Dagger#provideDownloadLoader}.
   */
  public static final class ProvideDownloadLoaderProvidesAdapter extends ProvidesBinding<DownloadLoader> implements Provider<DownloadLoader> {
    private final MediaSystemModule_Dagger module;

    private Binding<MediaSystem> mediaSystem;

    public ProvideDownloadLoaderProvidesAdapter(MediaSystemModule_Dagger module) {
      super("com.amazon.avod.media.download.DownloadLoader", false, "com.amazon.avod.guice.MediaSystemModule_Dagger", "provideDownloadLoader");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      mediaSystem = (Binding<MediaSystem>) linker.requestBinding("com.amazon.avod.media.MediaSystem", MediaSystemModule_Dagger.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(mediaSystem);
    }

    @Override
    public DownloadLoader get() {
      return module.provideDownloadLoader(mediaSystem.get());
    }
  }

  /**
   * A factory for the dependencies necessary to {@link MediaSystemModule_Dagger#provideMediaSystem}.
   */
  public static final class ProvideMediaSystemProvidesAdapter extends ProvidesBinding<MediaSystem> implements Provider<MediaSystem> {
    private final MediaSystemModule_Dagger module;

    public ProvideMediaSystemProvidesAdapter(MediaSystemModule_Dagger module) {
      super("com.amazon.avod.media.MediaSystem", false, "com.amazon.avod.guice.MediaSystemModule_Dagger", "provideMediaSystem");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public MediaSystem get() {
      return module.provideMediaSystem();
    }
  }
}
