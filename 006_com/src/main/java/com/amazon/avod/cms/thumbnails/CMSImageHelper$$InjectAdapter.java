/*
 * Dagger binding that builds CMSImageHelper instances. attach looks up a binding for each of the
 * six constructor dependencies, and getDependencies reports those same six for graph analysis. get
 * asks each of them for an instance and passes the instances to the constructor in parameter
 * order. attach must run before get or getDependencies, because both read the fields it fills.
 */
package com.amazon.avod.cms.thumbnails;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger} generated {@link Binding} for {@link CMSImageHelper}.
 */
public final class CMSImageHelper$$InjectAdapter extends Binding<CMSImageHelper> implements Provider<CMSImageHelper> {
  /**
   * One binding per constructor parameter; each stays null until attach assigns it.
   */
  private Binding<android.content.Context> appContext;
  private Binding<com.amazon.avod.provider.thumbnails.ThumbnailLoader> thumbnailLoader;
  private Binding<com.amazon.avod.graphics.cache.PlaceholderImageCache> placeholderImageCache;
  private Binding<com.amazon.avod.graphics.download.ImageDownloadManager> imageDownloadManager;
  private Binding<com.amazon.avod.cms.CMSManager> cmsManager;
  private Binding<com.amazon.avod.util.Config> config;

  public CMSImageHelper$$InjectAdapter() {
    super("com.amazon.avod.cms.thumbnails.CMSImageHelper", "members/com.amazon.avod.cms.thumbnails.CMSImageHelper", true, CMSImageHelper.class);
  }

  /**
   * Used internally to link bindings/providers together at run time according to 
   * {@link dagger.ObjectGraph#get(Class)}, or when the object graph is loaded for
   * the first time, whichever comes first.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Each key is the dependency's fully qualified class name, CMSImageHelper is passed as the
    // requesting type, and this adapter's class loader is used to resolve it.
    appContext = (Binding<android.content.Context>) linker.requestBinding("android.content.Context", CMSImageHelper.class, getClass().getClassLoader());
    thumbnailLoader = (Binding<com.amazon.avod.provider.thumbnails.ThumbnailLoader>) linker.requestBinding("com.amazon.avod.provider.thumbnails.ThumbnailLoader", CMSImageHelper.class, getClass().getClassLoader());
    placeholderImageCache = (Binding<com.amazon.avod.graphics.cache.PlaceholderImageCache>) linker.requestBinding("com.amazon.avod.graphics.cache.PlaceholderImageCache", CMSImageHelper.class, getClass().getClassLoader());
    imageDownloadManager = (Binding<com.amazon.avod.graphics.download.ImageDownloadManager>) linker.requestBinding("com.amazon.avod.graphics.download.ImageDownloadManager", CMSImageHelper.class, getClass().getClassLoader());
    cmsManager = (Binding<com.amazon.avod.cms.CMSManager>) linker.requestBinding("com.amazon.avod.cms.CMSManager", CMSImageHelper.class, getClass().getClassLoader());
    config = (Binding<com.amazon.avod.util.Config>) linker.requestBinding("com.amazon.avod.util.Config", CMSImageHelper.class, getClass().getClassLoader());
  }

  /**
   * Used internally obtain dependency information, such as for cyclical graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All six are constructor dependencies, so they go into getBindings; injectMembersBindings
    // stays empty because CMSImageHelper has no injected fields.
    getBindings.add(appContext);
    getBindings.add(thumbnailLoader);
    getBindings.add(placeholderImageCache);
    getBindings.add(imageDownloadManager);
    getBindings.add(cmsManager);
    getBindings.add(config);
  }

  @Override
  public CMSImageHelper get() {
    // Arguments follow the constructor order: context, thumbnail loader, placeholder cache,
    // download manager, CMS manager, config.
    CMSImageHelper result = new CMSImageHelper(appContext.get(), thumbnailLoader.get(), placeholderImageCache.get(), imageDownloadManager.get(), cmsManager.get(), config.get());
    return result;
  }

}
