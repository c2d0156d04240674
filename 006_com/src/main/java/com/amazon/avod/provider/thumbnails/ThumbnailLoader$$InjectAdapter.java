package com.amazon.avod.provider.thumbnails;

import com.amazon.avod.graphics.cache.config.ImageDiskCacheConfig;
import com.amazon.avod.graphics.disk.BitmapFileWriter;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding<com.amazon.avod.provider.thumbnails.ThumbnailLoader>} that injects the
 * {@code @Inject}-annotated members in {@code com.amazon.avod.provider.thumbnails.ThumbnailLoader}.
 */
public final class ThumbnailLoader$$InjectAdapter extends Binding<ThumbnailLoader> implements Provider<ThumbnailLoader> {
  private Binding<Provider<BitmapFileWriter>> bitmapFileWriterProvider;
  private Binding<ImageDiskCacheConfig> imageDiskCacheConfig;

  /** Constructs a new {@code ThumbnailLoader$$InjectAdapter}. */
  public ThumbnailLoader$$InjectAdapter() {
    // The first two arguments are the provision key and the members key. false means the binding
    // is not a singleton, so every get() builds a new ThumbnailLoader.
    super("com.amazon.avod.provider.thumbnails.ThumbnailLoader", "members/com.amazon.avod.provider.thumbnails.ThumbnailLoader", false, ThumbnailLoader.class);
  }

  /**
   * Links this adapter.
   *
   * @param linker used to request required bindings.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each key string must exactly match a constructor parameter type. Both bindings are resolved
    // here before get() uses them.
    bitmapFileWriterProvider = (Binding<Provider<BitmapFileWriter>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.graphics.disk.BitmapFileWriter>", ThumbnailLoader.class, getClass().getClassLoader());
    imageDiskCacheConfig = (Binding<ImageDiskCacheConfig>) linker.requestBinding("com.amazon.avod.graphics.cache.config.ImageDiskCacheConfig", ThumbnailLoader.class, getClass().getClassLoader());
  }

  /**
   * Adds bindings to injectable types ({@code @Inject}-annotated
   * constructors).
   *
   * @param getBindings construct {@code @Inject}-annotated objects with
   * these bindings.
   * @param injectMembersBindings inject fields on existing objects with
   * these bindings.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings go into getBindings because they feed the constructor. No fields are injected,
    // so injectMembersBindings stays empty.
    getBindings.add(bitmapFileWriterProvider);
    getBindings.add(imageDiskCacheConfig);
  }

  /**
   * Returns the fully injected instance of this type.
   */
  @Override
  public ThumbnailLoader get() {
    // Arguments follow the constructor order: the writer provider, then the cache config.
    ThumbnailLoader result = new ThumbnailLoader(bitmapFileWriterProvider.get(), imageDiskCacheConfig.get());
    return result;
  }
}
