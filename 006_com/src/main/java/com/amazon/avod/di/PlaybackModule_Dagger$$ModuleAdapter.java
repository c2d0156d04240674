/*
 * Makes the four provide methods of PlaybackModule_Dagger available to the Dagger 1 object graph
 * without reflection. The graph first calls newModule to get a module instance, then calls
 * getBindings. getBindings registers one ProvidesBinding for each provided type, keyed by that
 * type's fully qualified name. Each binding keeps the module instance and forwards get() to the
 * matching provide method, so every lookup runs that method again instead of reusing a cached
 * value.
 */
package com.amazon.avod.di;

import com.amazon.avod.playbackclient.creators.PlaybackUserControlsWindowFactory;
import com.amazon.avod.playbackclient.sdk.SdkFeatureSupportProvider;
import com.amazon.avod.playbackclient.whispercache.L2CacheHelper;
import com.amazon.avod.playbackclient.windows.ScreenModeProvider;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

/**
 * A manifest of {@code @Provides} methods for {@link PlaybackModule_Dagger}.
 */
public final class PlaybackModule_Dagger$$ModuleAdapter extends ModuleAdapter<PlaybackModule_Dagger> {
  /**
   * Members-injection keys for the two classes in the module's injects list; the members/ prefix
   * keeps them apart from plain provides keys.
   */
  private static final String[] INJECTS = { "members/com.amazon.avod.playbackclient.whispercache.WhisperCachingService", "members/com.amazon.avod.playbackclient.sdk.PlaybackSdkService", };
  private static final Class<?>[] STATIC_INJECTIONS = {  };
  private static final Class<?>[] INCLUDES = {  };

  public PlaybackModule_Dagger$$ModuleAdapter() {
    // These flags mirror the @Module annotation: overrides is off, complete is false so unresolved
    // dependencies are allowed, and library is true so unused bindings are not reported.
    super(PlaybackModule_Dagger.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  @Override public PlaybackModule_Dagger newModule() {
    return new PlaybackModule_Dagger();
  }

  /**
   * Each key string must exactly equal the fully qualified name of the provided type, or injection
   * points that ask for that type will not find the binding.
   */
  @Override public void getBindings(BindingsGroup bindings, PlaybackModule_Dagger module) {
    bindings.contributeProvidesBinding("com.amazon.avod.playbackclient.windows.ScreenModeProvider", new ProvideScreenModeProviderProvidesAdapter(module));
    bindings.contributeProvidesBinding("com.amazon.avod.playbackclient.creators.PlaybackUserControlsWindowFactory", new ProvidePlaybackUserControlsWindowFactoryProvidesAdapter(module));
    bindings.contributeProvidesBinding("com.amazon.avod.playbackclient.whispercache.L2CacheHelper", new ProvideL2CacheHelperProvidesAdapter(module));
    bindings.contributeProvidesBinding("com.amazon.avod.playbackclient.sdk.SdkFeatureSupportProvider", new ProvideSdkFeatureSupportProviderProvidesAdapter(module));
  }

  /**
   * A {@code Binding<com.amazon.avod.playbackclient.windows.ScreenModeProvider>} used to return
   * a value from {@link PlaybackModule_Dagger#provideScreenModeProvider}.
   */
  public static final class ProvideScreenModeProviderProvidesAdapter extends ProvidesBinding<ScreenModeProvider>
      implements Provider<ScreenModeProvider> {
    private final PlaybackModule_Dagger module;

    public ProvideScreenModeProviderProvidesAdapter(PlaybackModule_Dagger module) {
      // The false argument marks the binding as not singleton, so each get() calls
      // provideScreenModeProvider again and returns a new AospScreenModeProvider per lookup.
      super("com.amazon.avod.playbackclient.windows.ScreenModeProvider", false, "com.amazon.avod.di.PlaybackModule_Dagger", "provideScreenModeProvider");
      this.module = module;
      // Marks the binding as library, so the graph does not flag it when nothing injects it.
      setLibrary(true);
    }

    @Override public ScreenModeProvider get() {
      return module.provideScreenModeProvider();
    }
  }

  /**
   * A {@code Binding<com.amazon.avod.playbackclient.creators.PlaybackUserControlsWindowFactory>} used to return
   * a value from {@link PlaybackModule_Dagger#providePlaybackUserControlsWindowFactory}.
   */
  public static final class ProvidePlaybackUserControlsWindowFactoryProvidesAdapter extends ProvidesBinding<PlaybackUserControlsWindowFactory>
      implements Provider<PlaybackUserControlsWindowFactory> {
    private final PlaybackModule_Dagger module;

    public ProvidePlaybackUserControlsWindowFactoryProvidesAdapter(PlaybackModule_Dagger module) {
      // Unscoped like the other adapters; each lookup builds a new NullUserControlsWindowFactory
      // through the module.
      super("com.amazon.avod.playbackclient.creators.PlaybackUserControlsWindowFactory", false, "com.amazon.avod.di.PlaybackModule_Dagger", "providePlaybackUserControlsWindowFactory");
      this.module = module;
      setLibrary(true);
    }

    @Override public PlaybackUserControlsWindowFactory get() {
      return module.providePlaybackUserControlsWindowFactory();
    }
  }

  /**
   * A {@code Binding<com.amazon.avod.playbackclient.whispercache.L2CacheHelper>} used to return
   * a value from {@link PlaybackModule_Dagger#provideL2CacheHelper}.
   */
  public static final class ProvideL2CacheHelperProvidesAdapter extends ProvidesBinding<L2CacheHelper>
      implements Provider<L2CacheHelper> {
    private final PlaybackModule_Dagger module;

    public ProvideL2CacheHelperProvidesAdapter(PlaybackModule_Dagger module) {
      // Each lookup builds a new NoopL2CacheHelper through the module.
      super("com.amazon.avod.playbackclient.whispercache.L2CacheHelper", false, "com.amazon.avod.di.PlaybackModule_Dagger", "provideL2CacheHelper");
      this.module = module;
      setLibrary(true);
    }

    @Override public L2CacheHelper get() {
      return module.provideL2CacheHelper();
    }
  }

  /**
   * A {@code Binding<com.amazon.avod.playbackclient.sdk.SdkFeatureSupportProvider>} used to return
   * a value from {@link PlaybackModule_Dagger#provideSdkFeatureSupportProvider}.
   */
  public static final class ProvideSdkFeatureSupportProviderProvidesAdapter extends ProvidesBinding<SdkFeatureSupportProvider>
      implements Provider<SdkFeatureSupportProvider> {
    private final PlaybackModule_Dagger module;

    public ProvideSdkFeatureSupportProviderProvidesAdapter(PlaybackModule_Dagger module) {
      // Also not singleton, but the module returns the shared PLAYBACK_ONLY_SUPPORT constant, so
      // every lookup yields the same value.
      super("com.amazon.avod.playbackclient.sdk.SdkFeatureSupportProvider", false, "com.amazon.avod.di.PlaybackModule_Dagger", "provideSdkFeatureSupportProvider");
      this.module = module;
      setLibrary(true);
    }

    @Override public SdkFeatureSupportProvider get() {
      return module.provideSdkFeatureSupportProvider();
    }
  }
}
