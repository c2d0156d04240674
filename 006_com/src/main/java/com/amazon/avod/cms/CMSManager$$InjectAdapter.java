/*
 * Lets Dagger build the CMSManager singleton without reflection. attach looks up one binding per
 * constructor parameter, getDependencies reports them to the graph for validation, and get
 * resolves each binding and calls CMSManager's @Inject constructor. attach must run before get, or
 * every binding field is still null.
 */
package com.amazon.avod.cms;

import android.content.Context;

import com.amazon.avod.db.DBOpenHelperFactory;
import com.amazon.avod.media.download.DownloadManager;
import com.amazon.avod.service.GetAsinDetailsServiceClient;
import com.amazon.avod.util.yvl.YVLSyncServiceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Adapts [com/amazon/avod/cms/CMSManager] to provide instances through Dagger without reflection.
 */
public final class CMSManager$$InjectAdapter extends Binding<CMSManager> implements Provider<CMSManager> {
  /**
   * Each field holds the linker's binding for one constructor parameter. They are null until
   * attach runs.
   */
  private Binding<Context> context;
  private Binding<Provider<CMSThumbnailSupplier>> thumbnailSupplier;
  private Binding<Provider<YVLSyncServiceManager>> yvlManagerProvider;
  private Binding<Provider<GetAsinDetailsServiceClient>> getAsinDetailsServiceClientProvider;
  private Binding<com.amazon.avod.cms.CMSStoreItem.CMSStoreItemTitleSupplier> storeItemTitleSupplier;
  private Binding<DBOpenHelperFactory> dbOpenHelperFactory;
  private Binding<DownloadManager> downloadManager;

  public CMSManager$$InjectAdapter() {
    super("com.amazon.avod.cms.CMSManager", "members/com.amazon.avod.cms.CMSManager", true, CMSManager.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each key must match the declared parameter type exactly. Provider keys such as
    // "javax.inject.Provider<...>" yield Provider objects, so CMSManager resolves those
    // dependencies lazily. CMSManager.class is passed as the requester so lookup errors name it.
    context = (Binding<Context>) linker.requestBinding("android.content.Context", CMSManager.class, getClass().getClassLoader());
    thumbnailSupplier = (Binding<Provider<CMSThumbnailSupplier>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.cms.CMSThumbnailSupplier>", CMSManager.class, getClass().getClassLoader());
    yvlManagerProvider = (Binding<Provider<YVLSyncServiceManager>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.util.yvl.YVLSyncServiceManager>", CMSManager.class, getClass().getClassLoader());
    getAsinDetailsServiceClientProvider = (Binding<Provider<GetAsinDetailsServiceClient>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.service.GetAsinDetailsServiceClient>", CMSManager.class, getClass().getClassLoader());
    storeItemTitleSupplier = (Binding<com.amazon.avod.cms.CMSStoreItem.CMSStoreItemTitleSupplier>) linker.requestBinding("com.amazon.avod.cms.CMSStoreItem$CMSStoreItemTitleSupplier", CMSManager.class, getClass().getClassLoader());
    dbOpenHelperFactory = (Binding<DBOpenHelperFactory>) linker.requestBinding("com.amazon.avod.db.DBOpenHelperFactory", CMSManager.class, getClass().getClassLoader());
    downloadManager = (Binding<DownloadManager>) linker.requestBinding("com.amazon.avod.media.download.DownloadManager", CMSManager.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every binding requested in attach is listed here so the graph can check that it is
    // satisfiable. A binding left out would escape that check.
    getBindings.add(context);
    getBindings.add(thumbnailSupplier);
    getBindings.add(yvlManagerProvider);
    getBindings.add(getAsinDetailsServiceClientProvider);
    getBindings.add(storeItemTitleSupplier);
    getBindings.add(dbOpenHelperFactory);
    getBindings.add(downloadManager);
  }

  @Override
  public CMSManager get() {
    // The arguments follow the order of the @Inject constructor's parameters. Changing either side
    // means changing the other.
    CMSManager result = new CMSManager(context.get(), thumbnailSupplier.get(), yvlManagerProvider.get(), getAsinDetailsServiceClientProvider.get(), storeItemTitleSupplier.get(), dbOpenHelperFactory.get(), downloadManager.get());
    return result;
  }
}
