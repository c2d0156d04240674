package com.amazon.avod.media.download;

import com.amazon.avod.media.download.internal.DownloadQueueManager;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

/**
 * Module adapter for {@link DownloadModule_Dagger}, written by hand in the form of the other
 * checked-in adapters: Dagger 1 loads a module only through its adapter.
 */
public final class DownloadModule_Dagger$$ModuleAdapter extends ModuleAdapter<DownloadModule_Dagger> {
  private static final String[] INJECTS = { "com.amazon.avod.media.download.DownloadManager", "com.amazon.avod.media.download.DownloadLoader" };
  private static final Class<?>[] STATIC_INJECTIONS = {  };
  private static final Class<?>[] INCLUDES = {  };

  public DownloadModule_Dagger$$ModuleAdapter() {
    // overrides = false, complete = false and library = true, as on the module annotation.
    super(DownloadModule_Dagger.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  @Override public DownloadModule_Dagger newModule() {
    return new DownloadModule_Dagger();
  }

  @Override public void getBindings(BindingsGroup map, DownloadModule_Dagger module) {
    map.contributeProvidesBinding("com.amazon.avod.media.download.DownloadManager", new ProvideDownloadManagerProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.media.download.DownloadLoader", new ProvideDownloadLoaderProvidesAdapter(module));
  }

  /**
   * A {@code Provides} method for {@link DownloadModule_Dagger#provideDownloadManager(DownloadQueueManager)}.
   */
  public static final class ProvideDownloadManagerProvidesAdapter extends ProvidesBinding<DownloadManager> implements Provider<DownloadManager> {
    private final DownloadModule_Dagger module;
    private Binding<DownloadQueueManager> downloadQueueManager;

    public ProvideDownloadManagerProvidesAdapter(DownloadModule_Dagger module) {
      super("com.amazon.avod.media.download.DownloadManager", true, "com.amazon.avod.media.download.DownloadModule_Dagger", "provideDownloadManager");
      this.module = module;
      setLibrary(true);
    }

    @SuppressWarnings("unchecked")
    @Override public void attach(Linker linker) {
      downloadQueueManager = (Binding<DownloadQueueManager>) linker.requestBinding("com.amazon.avod.media.download.internal.DownloadQueueManager", DownloadModule_Dagger.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(downloadQueueManager);
    }

    @Override public DownloadManager get() {
      return module.provideDownloadManager(downloadQueueManager.get());
    }
  }

  /**
   * A {@code Provides} method for {@link DownloadModule_Dagger#provideDownloadLoader(DownloadQueueManager)}.
   */
  public static final class ProvideDownloadLoaderProvidesAdapter extends ProvidesBinding<DownloadLoader> implements Provider<DownloadLoader> {
    private final DownloadModule_Dagger module;
    private Binding<DownloadQueueManager> downloadQueueManager;

    public ProvideDownloadLoaderProvidesAdapter(DownloadModule_Dagger module) {
      super("com.amazon.avod.media.download.DownloadLoader", true, "com.amazon.avod.media.download.DownloadModule_Dagger", "provideDownloadLoader");
      this.module = module;
      setLibrary(true);
    }

    @SuppressWarnings("unchecked")
    @Override public void attach(Linker linker) {
      downloadQueueManager = (Binding<DownloadQueueManager>) linker.requestBinding("com.amazon.avod.media.download.internal.DownloadQueueManager", DownloadModule_Dagger.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(downloadQueueManager);
    }

    @Override public DownloadLoader get() {
      return module.provideDownloadLoader(downloadQueueManager.get());
    }
  }
}
