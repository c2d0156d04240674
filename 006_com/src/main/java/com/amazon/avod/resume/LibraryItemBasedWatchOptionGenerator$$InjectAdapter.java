package com.amazon.avod.resume;

import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.playbackclient.resume.TimecodeResolver;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding to inject {@code LibraryItemBasedWatchOptionGenerator} instances.
 */
public final class LibraryItemBasedWatchOptionGenerator$$InjectAdapter extends Binding<LibraryItemBasedWatchOptionGenerator> implements Provider<LibraryItemBasedWatchOptionGenerator> {
  private Binding<TimecodeResolver> timecodeResolver;
  private Binding<ClientDownloadManager> clientDownloadManager;

  public LibraryItemBasedWatchOptionGenerator$$InjectAdapter() {
    // The first key is used to provide instances and the second for members injection. With false,
    // the binding is not a singleton, so each get() builds a new generator.
    super("com.amazon.avod.resume.LibraryItemBasedWatchOptionGenerator", "members/com.amazon.avod.resume.LibraryItemBasedWatchOptionGenerator", false, LibraryItemBasedWatchOptionGenerator.class);
  }

  /**
   * Used internally by the Dagger framework to assign this adapter its dependencies.
   */
  @Override
  public void attach(Linker linker) {
    // Dependencies are looked up by fully-qualified class name. These strings must match the keys
    // under which the resolver and download manager are bound, or linking fails.
    timecodeResolver = (Binding<TimecodeResolver>) linker.requestBinding("com.amazon.avod.playbackclient.resume.TimecodeResolver", LibraryItemBasedWatchOptionGenerator.class, getClass().getClassLoader());
    clientDownloadManager = (Binding<ClientDownloadManager>) linker.requestBinding("com.amazon.avod.download.ClientDownloadManager", LibraryItemBasedWatchOptionGenerator.class, getClass().getClassLoader());
  }

  /**
   * Used internally by the Dagger framework to gather the internal dependencies of this binding.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both dependencies are reported so the graph can check them before get() is called.
    getBindings.add(timecodeResolver);
    getBindings.add(clientDownloadManager);
  }

  /**
   * Returns an instance based on the bindings' dependencies.
   */
  @Override
  public LibraryItemBasedWatchOptionGenerator get() {
    // The arguments must follow the constructor's parameter order: resolver first, then download
    // manager.
    LibraryItemBasedWatchOptionGenerator result = new LibraryItemBasedWatchOptionGenerator(timecodeResolver.get(), clientDownloadManager.get());
    return result;
  }

}
