package com.amazon.avod.provider.thumbnails;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger Injector for com.amazon.avod.provider.thumbnails.DetailPageLoadOperation
 */
public final class DetailPageLoadOperation$$InjectAdapter extends Binding<DetailPageLoadOperation> implements Provider<DetailPageLoadOperation> {
  private Binding<ThumbnailLoader> thumbnailLoader;

  public DetailPageLoadOperation$$InjectAdapter() {
    // The third argument false means the binding is not a singleton. Each get returns a new
    // instance.
    super("com.amazon.avod.provider.thumbnails.DetailPageLoadOperation", "members/com.amazon.avod.provider.thumbnails.DetailPageLoadOperation", false, DetailPageLoadOperation.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    // Resolves the ThumbnailLoader binding by key. This must run before get, which reads the
    // field.
    thumbnailLoader = (Binding<ThumbnailLoader>)linker.requestBinding("com.amazon.avod.provider.thumbnails.ThumbnailLoader", DetailPageLoadOperation.class, getClass().getClassLoader());
  }

  /**
   * Used internally to retrieve bindings for objects this binding depends on.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Listed as a get binding because the loader is passed to the constructor, not injected into
    // fields.
    getBindings.add(thumbnailLoader);
  }

  /**
   * Returns a fully-injected instance of this binding.
   */
  @Override
  public DetailPageLoadOperation get() {
    DetailPageLoadOperation result = new DetailPageLoadOperation(thumbnailLoader.get());
    return result;
  }

}
