/*
 * Lets the injection graph build a CMSRequestHandler through its @Inject constructor. The linker
 * calls attach first, which looks up one binding for each constructor argument by its fully
 * qualified type key. getDependencies then reports those six bindings so the graph can link them.
 * get reads each binding and passes the values to the constructor. It can only work after attach
 * has filled the fields. Nothing is injected into fields, so the members-injection set is left
 * untouched.
 */
package com.amazon.avod.cms;

import android.content.Context;

import com.amazon.avod.client.dialog.UnifiedDialogsFactory;
import com.amazon.avod.db.DBOpenHelperFactory;
import com.amazon.avod.media.download.DownloadManager;
import com.amazon.avod.service.GetAsinDetailsServiceClient;
import com.amazon.avod.util.yvl.YVLSyncServiceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link CMSRequestHandler}'s constructor and fields.
 */
public final class CMSRequestHandler$$InjectAdapter extends Binding<CMSRequestHandler>
    implements Provider<CMSRequestHandler> {

  public CMSRequestHandler$$InjectAdapter() {
    // The first key is used to provide the type and the second for members injection. false marks
    // the binding as not a singleton, so each get builds a new handler.
    super("com.amazon.avod.cms.CMSRequestHandler", "members/com.amazon.avod.cms.CMSRequestHandler", false, CMSRequestHandler.class);
  }
  private Binding<Context> context;
  private Binding<DownloadManager> downloadManager;
  private Binding<DBOpenHelperFactory> dbHelperFactory;
  private Binding<GetAsinDetailsServiceClient> serviceClient;
  private Binding<YVLSyncServiceManager> yvlSyncManager;
  private Binding<UnifiedDialogsFactory> dialogFactory;
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each request names CMSRequestHandler as the type that needs the dependency and resolves
    // through this adapter's class loader.
    context = (Binding<Context>) linker.requestBinding("android.content.Context", CMSRequestHandler.class, getClass().getClassLoader());
    downloadManager = (Binding<DownloadManager>) linker.requestBinding("com.amazon.avod.media.download.DownloadManager", CMSRequestHandler.class, getClass().getClassLoader());
    dbHelperFactory = (Binding<DBOpenHelperFactory>) linker.requestBinding("com.amazon.avod.db.DBOpenHelperFactory", CMSRequestHandler.class, getClass().getClassLoader());
    serviceClient = (Binding<GetAsinDetailsServiceClient>) linker.requestBinding("com.amazon.avod.service.GetAsinDetailsServiceClient", CMSRequestHandler.class, getClass().getClassLoader());
    yvlSyncManager = (Binding<YVLSyncServiceManager>) linker.requestBinding("com.amazon.avod.util.yvl.YVLSyncServiceManager", CMSRequestHandler.class, getClass().getClassLoader());
    dialogFactory = (Binding<UnifiedDialogsFactory>) linker.requestBinding("com.amazon.avod.client.dialog.UnifiedDialogsFactory", CMSRequestHandler.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
    getBindings.add(downloadManager);
    getBindings.add(dbHelperFactory);
    getBindings.add(serviceClient);
    getBindings.add(yvlSyncManager);
    getBindings.add(dialogFactory);
  }

  @Override
  public CMSRequestHandler get() {
    // The argument order must match the constructor: Context, DownloadManager,
    // DBOpenHelperFactory, GetAsinDetailsServiceClient, YVLSyncServiceManager,
    // UnifiedDialogsFactory. Called before attach, these fields are null.
    CMSRequestHandler result = new CMSRequestHandler(context.get(), downloadManager.get(), dbHelperFactory.get(), serviceClient.get(), yvlSyncManager.get(), dialogFactory.get());
    return result;
  }

}
