/*
 * Registers SoftwareDrmModule_Dagger's single binding: one LoadableNativeLibrary added to the
 * shared Set<LoadableNativeLibrary>. Because the module lists SoftwareDrmOverride_Dagger in its
 * includes, adding it to a graph also brings in that override module and its DrmFramework binding.
 * The binding needs no other graph objects. The adapter therefore skips attach and
 * getDependencies, and its get() calls the no-argument module method directly.
 */
package com.amazon.avod.drm;

import com.amazon.avod.media.framework.libraries.LoadableNativeLibrary;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;
import dagger.internal.SetBinding;

import javax.inject.Provider;

public final class SoftwareDrmModule_Dagger$$ModuleAdapter extends ModuleAdapter<SoftwareDrmModule_Dagger> {
  private static final String[] INJECTS = {  };
  private static final Class<?>[] STATIC_INJECTIONS = {  };
  /**
   * Including the override module here is what swaps the DrmFramework implementation whenever this
   * module is installed.
   */
  private static final Class<?>[] INCLUDES = { SoftwareDrmModule_Dagger.SoftwareDrmOverride_Dagger.class, };

  public SoftwareDrmModule_Dagger$$ModuleAdapter() {
    super(SoftwareDrmModule_Dagger.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  @Override public SoftwareDrmModule_Dagger newModule() {
    return new SoftwareDrmModule_Dagger();
  }

  @Override public void getBindings(BindingsGroup map, SoftwareDrmModule_Dagger module) {
    SetBinding.add(map, "java.util.Set<com.amazon.avod.media.framework.libraries.LoadableNativeLibrary>", new ProvidesSoftwarePlayReadyNativeLibraryProvidesAdapter(module));
  }

  /**
   * A {@code Provides} method for {@link SoftwareDrmModule_Dagger#providesSoftwarePlayReadyNativeLibrary()}.
   */
  public static final class ProvidesSoftwarePlayReadyNativeLibraryProvidesAdapter extends ProvidesBinding<LoadableNativeLibrary> implements Provider<LoadableNativeLibrary> {
    private final SoftwareDrmModule_Dagger module;

    public ProvidesSoftwarePlayReadyNativeLibraryProvidesAdapter(SoftwareDrmModule_Dagger module) {
      // false means the binding is not a singleton, so each get() calls
      // providesSoftwarePlayReadyNativeLibrary again.
      super("com.amazon.avod.media.framework.libraries.LoadableNativeLibrary", false, "com.amazon.avod.drm.SoftwareDrmModule_Dagger", "providesSoftwarePlayReadyNativeLibrary");
      this.module = module;
      setLibrary(true);
    }

    @Override public LoadableNativeLibrary get() {
      return module.providesSoftwarePlayReadyNativeLibrary();
    }
  }
}
