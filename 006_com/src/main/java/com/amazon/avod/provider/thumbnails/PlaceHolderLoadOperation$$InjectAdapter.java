package com.amazon.avod.provider.thumbnails;

import com.amazon.avod.graphics.cache.PlaceholderImageCache;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger Injector for com.amazon.avod.provider.thumbnails.PlaceHolderLoadOperation
 */
public final class PlaceHolderLoadOperation$$InjectAdapter extends Binding<PlaceHolderLoadOperation> implements Provider<PlaceHolderLoadOperation> {
  private Binding<ThumbnailLoader> thumbnailLoader;
  private Binding<PlaceholderImageCache> placeholderImageCache;

  public PlaceHolderLoadOperation$$InjectAdapter() {
    // The third argument false means not a singleton: each get builds a new
    // PlaceHolderLoadOperation.
    super("com.amazon.avod.provider.thumbnails.PlaceHolderLoadOperation", "members/com.amazon.avod.provider.thumbnails.PlaceHolderLoadOperation", false, PlaceHolderLoadOperation.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    // Both bindings are resolved by key here and must be attached before get runs.
    thumbnailLoader = (Binding<ThumbnailLoader>)linker.requestBinding("com.amazon.avod.provider.thumbnails.ThumbnailLoader", PlaceHolderLoadOperation.class, getClass().getClassLoader());
    placeholderImageCache = (Binding<PlaceholderImageCache>)linker.requestBinding("com.amazon.avod.graphics.cache.PlaceholderImageCache", PlaceHolderLoadOperation.class, getClass().getClassLoader());
  }

  /**
   * Used internally to retrieve bindings for objects this binding depends on.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are constructor dependencies, so they go in getBindings, not injectMembersBindings.
    getBindings.add(thumbnailLoader);
    getBindings.add(placeholderImageCache);
  }

  /**
   * Returns a fully-injected instance of this binding.
   */
  @Override
  public PlaceHolderLoadOperation get() {
    // Argument order must match the constructor: loader first, image cache second.
    PlaceHolderLoadOperation result = new PlaceHolderLoadOperation(thumbnailLoader.get(), placeholderImageCache.get());
    return result;
  }

}
