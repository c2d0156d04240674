/*
 * Registers this module's providers with a Dagger 1 object graph without reflection. The
 * constructor passes the module's settings to Dagger, and newModule creates the module instance.
 * getBindings hands that instance to three adapter objects, registering two of them under
 * type-name keys and adding the third to a Set binding. Each adapter keeps the module and, when
 * the graph asks for a value, calls the matching provide method on it, so the creation logic stays
 * in the module.
 */
package com.amazon.avod.content.smoothstream;

import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingManifestParser;
import com.amazon.avod.media.framework.libraries.LoadableNativeLibrary;
import com.amazon.avod.playback.sampling.mp4.FragmentParser;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;
import dagger.internal.SetBinding;

import javax.inject.Provider;

/**
 * A {@link dagger.internal.ModuleAdapter} for {@link SmoothStreamingAdroitModule_Dagger}.
 */
public final class SmoothStreamingAdroitModule_Dagger$$ModuleAdapter
      extends ModuleAdapter<SmoothStreamingAdroitModule_Dagger> {
  /**
   * The module declares no injectable entry points, static injections or included modules, so the
   * adapter contributes only the provides bindings below.
   */
  private static final String[] INJECTS = { };

  private static final Class<?>[] STATIC_INJECTIONS = { };

  private static final Class<?>[] INCLUDES = { };

  public SmoothStreamingAdroitModule_Dagger$$ModuleAdapter() {
    // In Dagger 1's argument order these are overrides false, complete false and library true. The
    // graph therefore accepts bindings this module needs but does not supply, and does not report
    // its bindings as unused.
    super(SmoothStreamingAdroitModule_Dagger.class, INJECTS, STATIC_INJECTIONS, 
        false, INCLUDES, false, true);
  }

  @Override
  public SmoothStreamingAdroitModule_Dagger newModule() {
    // getBindings receives the instance built here, and all three adapters share it.
    return new SmoothStreamingAdroitModule_Dagger();
  }

  @Override
  public void getBindings(BindingsGroup bindings, SmoothStreamingAdroitModule_Dagger module) {
    // Keys are fully qualified type names and must match the injection site's key string exactly,
    // or the dependency stays unresolved.
    bindings.contributeProvidesBinding("com.amazon.avod.content.smoothstream.manifest.SmoothStreamingManifestParser", new ProvideSmoothStreamingManifestParserProvidesAdapter(module));
    bindings.contributeProvidesBinding("com.amazon.avod.playback.sampling.mp4.FragmentParser", new ProvideFragmentParserProvidesAdapter(module));
    // This is added as one element of a Set binding, so other modules can contribute their own
    // native libraries under the same key and the injected Set collects them all.
    SetBinding.add(bindings, "java.util.Set<com.amazon.avod.media.framework.libraries.LoadableNativeLibrary>", new ProvideAdroitNativeLibraryProvidesAdapter(module));
  }

  /**
   * A {@link ProvidesBinding} for a {@link javax.inject.Provider Provider} used to inject the
   * {@link SmoothStreamingAdroitModule_Dagger#provideSmoothStreamingManifestParser()} method.
   *
   */
  public static final class ProvideSmoothStreamingManifestParserProvidesAdapter extends ProvidesBinding<SmoothStreamingManifestParser> implements Provider<SmoothStreamingManifestParser> {
    private final SmoothStreamingAdroitModule_Dagger module;

    public ProvideSmoothStreamingManifestParserProvidesAdapter(SmoothStreamingAdroitModule_Dagger module) {
      // The true argument marks the binding as a singleton, so the graph reuses the first parser
      // get() returns.
      super("com.amazon.avod.content.smoothstream.manifest.SmoothStreamingManifestParser", true, "com.amazon.avod.content.smoothstream.SmoothStreamingAdroitModule_Dagger", "provideSmoothStreamingManifestParser");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public SmoothStreamingManifestParser get() {
      return module.provideSmoothStreamingManifestParser();
    }
  }

  /**
   * A {@link ProvidesBinding} for a {@link javax.inject.Provider Provider} used to inject the
   * {@link SmoothStreamingAdroitModule_Dagger#provideFragmentParser()} method.
   *
   */
  public static final class ProvideFragmentParserProvidesAdapter extends ProvidesBinding<FragmentParser> implements Provider<FragmentParser> {
    private final SmoothStreamingAdroitModule_Dagger module;

    public ProvideFragmentParserProvidesAdapter(SmoothStreamingAdroitModule_Dagger module) {
      super("com.amazon.avod.playback.sampling.mp4.FragmentParser", true, "com.amazon.avod.content.smoothstream.SmoothStreamingAdroitModule_Dagger", "provideFragmentParser");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public FragmentParser get() {
      return module.provideFragmentParser();
    }
  }

  /**
   * A {@link ProvidesBinding} for a {@link javax.inject.Provider Provider} used to inject the
   * {@link SmoothStreamingAdroitModule_Dagger#provideAdroitNativeLibrary()} method.
   *
   */
  public static final class ProvideAdroitNativeLibraryProvidesAdapter extends ProvidesBinding<LoadableNativeLibrary> implements Provider<LoadableNativeLibrary> {
    private final SmoothStreamingAdroitModule_Dagger module;

    public ProvideAdroitNativeLibraryProvidesAdapter(SmoothStreamingAdroitModule_Dagger module) {
      // Singleton is false here, so the graph may ask the module for a library instance again each
      // time the set is built.
      super("com.amazon.avod.media.framework.libraries.LoadableNativeLibrary", false, "com.amazon.avod.content.smoothstream.SmoothStreamingAdroitModule_Dagger", "provideAdroitNativeLibrary");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public LoadableNativeLibrary get() {
      return module.provideAdroitNativeLibrary();
    }
  }
}
