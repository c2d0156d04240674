/*
 * Registers the providers of ContentModule_Dagger with a Dagger 1 object graph. getBindings adds
 * one binding per provider, keyed by the fully qualified type name, and adds one element to the
 * MediaComponent set. Each nested adapter follows the same cycle: attach asks the Linker for the
 * bindings it depends on, getDependencies reports them for graph checks, and get resolves them and
 * passes the results to the matching module method. attach must run before get, because get
 * dereferences the fields that attach fills. Most adapters expose an implementation under an
 * interface key; only the FileBackedContentStore adapter builds a new object.
 */
package com.amazon.avod.content.guice;

import android.content.Context;

import com.amazon.avod.content.ContentSessionFactory;
import com.amazon.avod.content.ContentStore;
import com.amazon.avod.content.SmoothStreamingContentSessionFactory;
import com.amazon.avod.content.smoothstream.SmoothStreamingAdroitModule_Dagger;
import com.amazon.avod.content.smoothstream.storage.CompositeSmoothStreamingContentStore;
import com.amazon.avod.content.smoothstream.storage.FileBackedContentStore;
import com.amazon.avod.content.smoothstream.storage.SmoothStreamingContentStore;
import com.amazon.avod.content.urlvending.ContentUrlFetcher;
import com.amazon.avod.content.urlvending.NoopContentUrlFetcher;
import com.amazon.avod.media.framework.MediaComponent;
import com.amazon.avod.media.framework.network.MultiNetworkHistoryManager;
import com.amazon.avod.media.framework.network.NetworkHistoryManager;
import com.amazon.avod.media.framework.platform.FileSystem;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;
import dagger.internal.SetBinding;

import java.util.Set;
import java.util.concurrent.ExecutorService;

import javax.inject.Provider;

public final class ContentModule_Dagger$$ModuleAdapter extends ModuleAdapter<ContentModule_Dagger> {
  /**
   * Modules listed here join the graph together with this one, so bindings declared in
   * SmoothStreamingAdroitModule_Dagger are available alongside these.
   */
  private static final Class<?>[] INCLUDES = new Class<?>[] {
      SmoothStreamingAdroitModule_Dagger.class,
  };
  /**
   * Empty because the module declares no entry-point types; STATIC_INJECTIONS below is empty for
   * the same kind of reason.
   */
  private static final String[] INJECTS = new String[] {
  };
  private static final Class<?>[] STATIC_INJECTIONS = new Class<?>[] {
  };

  public ContentModule_Dagger$$ModuleAdapter() {
    // The arguments in order are: module class, entry points, static injections, overrides=false,
    // includes, complete=false and library=true. The last two match the @Module annotation, so
    // unresolved dependencies are allowed at module level and unused bindings are not reported.
    super(ContentModule_Dagger.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  @Override
  public ContentModule_Dagger newModule() {
    // Used when the graph is built without a module instance from the caller; the module has no
    // fields, so a fresh instance is enough.
    return new ContentModule_Dagger();
  }

  @Override
  public void getBindings(BindingsGroup map, ContentModule_Dagger module) {
    // Each key must match, character for character, the key a consumer requests; a mismatch leaves
    // that dependency unresolved when the graph links.
    map.contributeProvidesBinding("com.amazon.avod.content.ContentSessionFactory", new ProvideContentSessionFactoryProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.content.smoothstream.storage.FileBackedContentStore", new ProvideFileBackedContentStoreProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.media.framework.network.NetworkHistoryManager", new ProvideNetworkHistoryManagerProvidesAdapter(module));
    // This adds a set element rather than a plain binding: the FileBackedContentStore becomes one
    // member of the MediaComponent set, next to whatever other modules contribute under the same
    // key.
    SetBinding.add(map, "java.util.Set<com.amazon.avod.media.framework.MediaComponent>", new ProvideFileBackedContentStoreProvidesAdapter2(module));
    map.contributeProvidesBinding("com.amazon.avod.content.smoothstream.storage.SmoothStreamingContentStore", new ProvideSmoothStreamingContentStoreProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.content.ContentStore", new ProvideContentStoreProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.content.urlvending.ContentUrlFetcher", new ProvideContentUrlFetcherProvidesAdapter(module));
  }

  public static final class ProvideContentSessionFactoryProvidesAdapter extends ProvidesBinding<ContentSessionFactory> implements Provider<ContentSessionFactory> {
    private final ContentModule_Dagger module;
    private Binding<SmoothStreamingContentSessionFactory> factory;

    public ProvideContentSessionFactoryProvidesAdapter(ContentModule_Dagger module) {
      // The true flag marks the binding as singleton, matching @Singleton on
      // provideContentSessionFactory, so every consumer receives one shared factory.
      super("com.amazon.avod.content.ContentSessionFactory", true, "com.amazon.avod.content.guice.ContentModule_Dagger", "provideContentSessionFactory");
      this.module = module;
      // Marks the binding as library, in line with the module flag, so it is not reported if
      // nothing in the graph uses it.
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // The module class is passed as the requirer of this binding. The cast is unchecked because
      // requestBinding returns a binding of unknown type.
      factory = (Binding<SmoothStreamingContentSessionFactory>) linker.requestBinding("com.amazon.avod.content.SmoothStreamingContentSessionFactory", ContentModule_Dagger.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Reporting the dependency lets graph validation see that ContentSessionFactory depends on
      // SmoothStreamingContentSessionFactory.
      getBindings.add(factory);
    }

    @Override
    public ContentSessionFactory get() {
      // The factory is returned as is; the module method only widens it to the interface type.
      return module.provideContentSessionFactory(factory.get());
    }
  }

  public static final class ProvideFileBackedContentStoreProvidesAdapter extends ProvidesBinding<FileBackedContentStore> implements Provider<FileBackedContentStore> {
    private final ContentModule_Dagger module;
    private Binding<Context> context;
    private Binding<FileSystem> fileSystem;
    private Binding<ExecutorService> executor;

    /**
     * This is the only adapter with three dependencies, and singleton=true keeps the graph to one
     * store built from them.
     */
    public ProvideFileBackedContentStoreProvidesAdapter(ContentModule_Dagger module) {
      super("com.amazon.avod.content.smoothstream.storage.FileBackedContentStore", true, "com.amazon.avod.content.guice.ContentModule_Dagger", "provideFileBackedContentStore");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      context = (Binding<Context>) linker.requestBinding("android.content.Context", ContentModule_Dagger.class, getClass().getClassLoader());
      fileSystem = (Binding<FileSystem>) linker.requestBinding("com.amazon.avod.media.framework.platform.FileSystem", ContentModule_Dagger.class, getClass().getClassLoader());
      executor = (Binding<ExecutorService>) linker.requestBinding("java.util.concurrent.ExecutorService", ContentModule_Dagger.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(context);
      getBindings.add(fileSystem);
      getBindings.add(executor);
    }

    @Override
    public FileBackedContentStore get() {
      // The argument order must match provideFileBackedContentStore(Context, FileSystem,
      // ExecutorService); the three arguments select that overload rather than the one-argument
      // overload that returns MediaComponent.
      return module.provideFileBackedContentStore(context.get(), fileSystem.get(), executor.get());
    }
  }

  public static final class ProvideNetworkHistoryManagerProvidesAdapter extends ProvidesBinding<NetworkHistoryManager> implements Provider<NetworkHistoryManager> {
    private final ContentModule_Dagger module;
    private Binding<MultiNetworkHistoryManager> manager;

    public ProvideNetworkHistoryManagerProvidesAdapter(ContentModule_Dagger module) {
      // Singleton, matching @Singleton on provideNetworkHistoryManager, so a plain
      // NetworkHistoryManager injection gets the one shared MultiNetworkHistoryManager.
      super("com.amazon.avod.media.framework.network.NetworkHistoryManager", true, "com.amazon.avod.content.guice.ContentModule_Dagger", "provideNetworkHistoryManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      manager = (Binding<MultiNetworkHistoryManager>) linker.requestBinding("com.amazon.avod.media.framework.network.MultiNetworkHistoryManager", ContentModule_Dagger.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(manager);
    }

    @Override
    public NetworkHistoryManager get() {
      return module.provideNetworkHistoryManager(manager.get());
    }
  }

  /**
   * The module overloads provideFileBackedContentStore, so this adapter and the
   * FileBackedContentStore adapter name the same method. This one calls the one-argument overload
   * that returns MediaComponent.
   */
  public static final class ProvideFileBackedContentStoreProvidesAdapter2 extends ProvidesBinding<MediaComponent> implements Provider<MediaComponent> {
    private final ContentModule_Dagger module;
    private Binding<FileBackedContentStore> store;

    public ProvideFileBackedContentStoreProvidesAdapter2(ContentModule_Dagger module) {
      // Not singleton, and keyed by the element type MediaComponent. Its only dependency is the
      // singleton FileBackedContentStore binding, so the set element it yields is that same shared
      // store.
      super("com.amazon.avod.media.framework.MediaComponent", false, "com.amazon.avod.content.guice.ContentModule_Dagger", "provideFileBackedContentStore");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // Depends on the FileBackedContentStore key registered in getBindings, so the set element
      // and direct injections of the store resolve through one binding.
      store = (Binding<FileBackedContentStore>) linker.requestBinding("com.amazon.avod.content.smoothstream.storage.FileBackedContentStore", ContentModule_Dagger.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(store);
    }

    @Override
    public MediaComponent get() {
      return module.provideFileBackedContentStore(store.get());
    }
  }

  /**
   * SmoothStreamingContentStore here and ContentStore below both resolve to the
   * CompositeSmoothStreamingContentStore binding, so both interfaces are served by that one
   * implementation.
   */
  public static final class ProvideSmoothStreamingContentStoreProvidesAdapter extends ProvidesBinding<SmoothStreamingContentStore> implements Provider<SmoothStreamingContentStore> {
    private final ContentModule_Dagger module;
    private Binding<CompositeSmoothStreamingContentStore> store;

    public ProvideSmoothStreamingContentStoreProvidesAdapter(ContentModule_Dagger module) {
      // Not singleton. Whether both keys share one instance depends on how the
      // CompositeSmoothStreamingContentStore binding is scoped, not on this adapter.
      super("com.amazon.avod.content.smoothstream.storage.SmoothStreamingContentStore", false, "com.amazon.avod.content.guice.ContentModule_Dagger", "provideSmoothStreamingContentStore");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      store = (Binding<CompositeSmoothStreamingContentStore>) linker.requestBinding("com.amazon.avod.content.smoothstream.storage.CompositeSmoothStreamingContentStore", ContentModule_Dagger.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(store);
    }

    @Override
    public SmoothStreamingContentStore get() {
      return module.provideSmoothStreamingContentStore(store.get());
    }
  }

  public static final class ProvideContentStoreProvidesAdapter extends ProvidesBinding<ContentStore> implements Provider<ContentStore> {
    private final ContentModule_Dagger module;
    private Binding<CompositeSmoothStreamingContentStore> store;

    public ProvideContentStoreProvidesAdapter(ContentModule_Dagger module) {
      // Not singleton either, and it requests the same composite key as the
      // SmoothStreamingContentStore adapter.
      super("com.amazon.avod.content.ContentStore", false, "com.amazon.avod.content.guice.ContentModule_Dagger", "provideContentStore");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      store = (Binding<CompositeSmoothStreamingContentStore>) linker.requestBinding("com.amazon.avod.content.smoothstream.storage.CompositeSmoothStreamingContentStore", ContentModule_Dagger.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(store);
    }

    @Override
    public ContentStore get() {
      return module.provideContentStore(store.get());
    }
  }

  public static final class ProvideContentUrlFetcherProvidesAdapter extends ProvidesBinding<ContentUrlFetcher> implements Provider<ContentUrlFetcher> {
    private final ContentModule_Dagger module;
    private Binding<NoopContentUrlFetcher> fetcher;

    public ProvideContentUrlFetcherProvidesAdapter(ContentModule_Dagger module) {
      // Not singleton, matching the unannotated provideContentUrlFetcher, so each get call asks
      // the NoopContentUrlFetcher binding again.
      super("com.amazon.avod.content.urlvending.ContentUrlFetcher", false, "com.amazon.avod.content.guice.ContentModule_Dagger", "provideContentUrlFetcher");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // To swap the implementation, change this key and the module method's parameter type
      // together, or linking will look up the wrong binding.
      fetcher = (Binding<NoopContentUrlFetcher>) linker.requestBinding("com.amazon.avod.content.urlvending.NoopContentUrlFetcher", ContentModule_Dagger.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(fetcher);
    }

    @Override
    public ContentUrlFetcher get() {
      return module.provideContentUrlFetcher(fetcher.get());
    }
  }
}
