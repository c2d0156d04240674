/*
 * Registers DownloadQueueManager with a Dagger 1 object graph. attach asks the Linker for one
 * binding for each of the nine constructor arguments, looked up by key string. getDependencies
 * reports those same bindings so the graph can link and check them. get reads a value from each
 * binding and calls the @Inject constructor. attach must run before getDependencies or get,
 * because the fields stay null until it does.
 */
package com.amazon.avod.media.download.internal;

import android.content.Context;

import com.amazon.avod.content.ContentSessionFactory;
import com.amazon.avod.content.ContentStore;
import com.amazon.avod.drm.BaseDrmSystem;
import com.amazon.avod.drm.service.LicenseManager;
import com.amazon.avod.media.framework.platform.power.PowerManagementLockFactory;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.qos.listeners.QoSEventManagerFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;
import java.util.concurrent.ExecutorService;

import javax.inject.Provider;

public final class DownloadQueueManager$$InjectAdapter extends Binding<DownloadQueueManager> implements Provider<DownloadQueueManager> {
  private Binding<Context> context;
  private Binding<ContentSessionFactory> contentManager;
  private Binding<DataConnection> dataConnection;
  private Binding<ExecutorService> executorService;
  private Binding<ContentStore> contentStorage;
  private Binding<PowerManagementLockFactory> lockFactory;
  private Binding<Provider<BaseDrmSystem>> drmSystemProvider;
  private Binding<Provider<LicenseManager>> licenseManagerProvider;
  private Binding<QoSEventManagerFactory> qosEventManagerFactory;

  public DownloadQueueManager$$InjectAdapter() {
    super("com.amazon.avod.media.download.internal.DownloadQueueManager", "members/com.amazon.avod.media.download.internal.DownloadQueueManager", true, DownloadQueueManager.class);
  }

  /* @see dagger.internal.Binding#attach(Linker) */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each key string must match the key the providing module binds. The two Provider<...> keys
    // below give the manager providers rather than finished objects, so DRM and license objects
    // are fetched only when the manager's constructors call get().
    context = (Binding<Context>) linker.requestBinding("android.content.Context", DownloadQueueManager.class, getClass().getClassLoader());
    contentManager = (Binding<ContentSessionFactory>) linker.requestBinding("com.amazon.avod.content.ContentSessionFactory", DownloadQueueManager.class, getClass().getClassLoader());
    dataConnection = (Binding<DataConnection>) linker.requestBinding("com.amazon.avod.network.DataConnection", DownloadQueueManager.class, getClass().getClassLoader());
    executorService = (Binding<ExecutorService>) linker.requestBinding("java.util.concurrent.ExecutorService", DownloadQueueManager.class, getClass().getClassLoader());
    contentStorage = (Binding<ContentStore>) linker.requestBinding("com.amazon.avod.content.ContentStore", DownloadQueueManager.class, getClass().getClassLoader());
    lockFactory = (Binding<PowerManagementLockFactory>) linker.requestBinding("com.amazon.avod.media.framework.platform.power.PowerManagementLockFactory", DownloadQueueManager.class, getClass().getClassLoader());
    drmSystemProvider = (Binding<Provider<BaseDrmSystem>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.drm.BaseDrmSystem>", DownloadQueueManager.class, getClass().getClassLoader());
    licenseManagerProvider = (Binding<Provider<LicenseManager>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.drm.service.LicenseManager>", DownloadQueueManager.class, getClass().getClassLoader());
    qosEventManagerFactory = (Binding<QoSEventManagerFactory>) linker.requestBinding("com.amazon.avod.qos.listeners.QoSEventManagerFactory", DownloadQueueManager.class, getClass().getClassLoader());
  }

  /* @see dagger.internal.Binding#getDependencies(Set,Set) */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Keep this list in step with attach; a binding left out here is not reported to the graph as
    // a dependency of the manager.
    getBindings.add(context);
    getBindings.add(contentManager);
    getBindings.add(dataConnection);
    getBindings.add(executorService);
    getBindings.add(contentStorage);
    getBindings.add(lockFactory);
    getBindings.add(drmSystemProvider);
    getBindings.add(licenseManagerProvider);
    getBindings.add(qosEventManagerFactory);
  }

  /* @see javax.inject.Provider#get() */
  @Override
  public DownloadQueueManager get() {
    // Argument order must match the @Inject constructor's parameter order. get itself builds a new
    // manager on every call.
    DownloadQueueManager result = new DownloadQueueManager(context.get(), contentManager.get(), dataConnection.get(), executorService.get(), contentStorage.get(), lockFactory.get(), drmSystemProvider.get(), licenseManagerProvider.get(), qosEventManagerFactory.get());
    return result;
  }

}
