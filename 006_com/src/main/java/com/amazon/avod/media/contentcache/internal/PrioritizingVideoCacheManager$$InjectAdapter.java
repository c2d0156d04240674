/*
 * Supplies Dagger with a provider that builds the single PrioritizingVideoCacheManager through its
 * injectable constructor. attach looks up one binding per constructor dependency, getDependencies
 * reports those bindings to the graph, and get reads each of them and passes the values to the
 * constructor. attach must have run before get, or the binding fields are still null.
 */
package com.amazon.avod.media.contentcache.internal;

import android.content.Context;

import com.amazon.avod.content.ContentSessionFactory;
import com.amazon.avod.content.ContentStore;
import com.amazon.avod.media.download.DownloadManager;
import com.amazon.avod.media.framework.platform.FileSystem;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.qos.listeners.QoSEventManagerFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class PrioritizingVideoCacheManager$$InjectAdapter extends Binding<PrioritizingVideoCacheManager> implements Provider<PrioritizingVideoCacheManager> {
  private Binding<Context> appContext;
  private Binding<ContentSessionFactory> contentManager;
  private Binding<FileSystem> fileSystem;
  private Binding<ContentStore> contentStore;
  private Binding<DataConnection> dataConnection;
  private Binding<DownloadManager> downloadManager;
  private Binding<QoSEventManagerFactory> qosEventManagerFactory;

  public PrioritizingVideoCacheManager$$InjectAdapter() {
    // The first key identifies the provided type and the second its members injection. The true
    // flag marks the binding as a singleton, matching the class's @Singleton annotation.
    super("com.amazon.avod.media.contentcache.internal.PrioritizingVideoCacheManager", "members/com.amazon.avod.media.contentcache.internal.PrioritizingVideoCacheManager", true, PrioritizingVideoCacheManager.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each dependency is requested by its fully qualified type name, with the managed class named
    // as the requiring class and this adapter's class loader used to resolve it.
    appContext = (Binding<Context>) linker.requestBinding("android.content.Context", PrioritizingVideoCacheManager.class, getClass().getClassLoader());
    contentManager = (Binding<ContentSessionFactory>) linker.requestBinding("com.amazon.avod.content.ContentSessionFactory", PrioritizingVideoCacheManager.class, getClass().getClassLoader());
    fileSystem = (Binding<FileSystem>) linker.requestBinding("com.amazon.avod.media.framework.platform.FileSystem", PrioritizingVideoCacheManager.class, getClass().getClassLoader());
    contentStore = (Binding<ContentStore>) linker.requestBinding("com.amazon.avod.content.ContentStore", PrioritizingVideoCacheManager.class, getClass().getClassLoader());
    dataConnection = (Binding<DataConnection>) linker.requestBinding("com.amazon.avod.network.DataConnection", PrioritizingVideoCacheManager.class, getClass().getClassLoader());
    downloadManager = (Binding<DownloadManager>) linker.requestBinding("com.amazon.avod.media.download.DownloadManager", PrioritizingVideoCacheManager.class, getClass().getClassLoader());
    qosEventManagerFactory = (Binding<QoSEventManagerFactory>) linker.requestBinding("com.amazon.avod.qos.listeners.QoSEventManagerFactory", PrioritizingVideoCacheManager.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only provision dependencies are added; injectMembersBindings stays untouched because the
    // managed class is built through its constructor and has no injected fields.
    getBindings.add(appContext);
    getBindings.add(contentManager);
    getBindings.add(fileSystem);
    getBindings.add(contentStore);
    getBindings.add(dataConnection);
    getBindings.add(downloadManager);
    getBindings.add(qosEventManagerFactory);
  }

  @Override
  public PrioritizingVideoCacheManager get() {
    // Arguments must keep the injectable constructor's parameter order: context, session factory,
    // file system, store, connection, download manager, QoS factory.
    PrioritizingVideoCacheManager result = new PrioritizingVideoCacheManager(appContext.get(), contentManager.get(), fileSystem.get(), contentStore.get(), dataConnection.get(), downloadManager.get(), qosEventManagerFactory.get());
    return result;
  }

}
