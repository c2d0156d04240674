package com.amazon.avod.provider.thumbnails;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger Injector for com.amazon.avod.provider.thumbnails.PreferredLoadOperation
 */
public final class PreferredLoadOperation$$InjectAdapter extends Binding<PreferredLoadOperation> implements Provider<PreferredLoadOperation> {
  private Binding<ThumbnailLoader> thumbnailLoader;

  public PreferredLoadOperation$$InjectAdapter() {
    // The third argument false means not a singleton: each get builds a new
    // PreferredLoadOperation.
    super("com.amazon.avod.provider.thumbnails.PreferredLoadOperation", "members/com.amazon.avod.provider.thumbnails.PreferredLoadOperation", false, PreferredLoadOperation.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    // Resolves the ThumbnailLoader binding by key. This must run before get reads the field.
    thumbnailLoader = (Binding<ThumbnailLoader>)linker.requestBinding("com.amazon.avod.provider.thumbnails.ThumbnailLoader", PreferredLoadOperation.class, getClass().getClassLoader());
  }

  /**
   * Used internally to retrieve bindings for objects this binding depends on.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // A constructor dependency, so it goes in getBindings rather than injectMembersBindings.
    getBindings.add(thumbnailLoader);
  }

  /**
   * Returns a fully-injected instance of this binding.
   */
  @Override
  public PreferredLoadOperation get() {
    PreferredLoadOperation result = new PreferredLoadOperation(thumbnailLoader.get());
    return result;
  }

}
