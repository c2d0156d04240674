/*
 * Supplies NextTitleModule instances to a Dagger object graph. The linker first calls attach,
 * which looks up a binding for each of the three constructor dependencies by its class-name key.
 * getDependencies then reports those bindings to the graph. get pulls one instance from each
 * binding and calls the constructor. attach must run before get, since until then the binding
 * fields are null and get would throw a NullPointerException.
 */
package com.amazon.avod.playbackclient.nextup;

import com.amazon.avod.core.ItemFactory;
import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.network.DataConnection;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class NextTitleModule$$InjectAdapter extends Binding<NextTitleModule> implements Provider<NextTitleModule> {
  private Binding<ItemFactory> itemFactory;
  private Binding<DataConnection> dataConnection;
  private Binding<ClientDownloadManager> clientDownloadManager;

  public NextTitleModule$$InjectAdapter() {
    // The boolean marks the binding as a singleton, matching the @Singleton annotation on
    // NextTitleModule.
    super("com.amazon.avod.playbackclient.nextup.NextTitleModule", "members/com.amazon.avod.playbackclient.nextup.NextTitleModule", true, com.amazon.avod.playbackclient.nextup.NextTitleModule.class);
  }

  @Override
  public void attach(Linker linker) {
    // NextTitleModule.class is passed as the class that requires each binding, and this adapter's
    // class loader is used to resolve the key.
    itemFactory = (Binding<ItemFactory>) linker.requestBinding("com.amazon.avod.core.ItemFactory", com.amazon.avod.playbackclient.nextup.NextTitleModule.class, getClass().getClassLoader());
    dataConnection = (Binding<DataConnection>) linker.requestBinding("com.amazon.avod.network.DataConnection", com.amazon.avod.playbackclient.nextup.NextTitleModule.class, getClass().getClassLoader());
    clientDownloadManager = (Binding<ClientDownloadManager>) linker.requestBinding("com.amazon.avod.download.ClientDownloadManager", com.amazon.avod.playbackclient.nextup.NextTitleModule.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings,
      Set<Binding<?>> injectMembersBindings) {
    // Only getBindings is filled and injectMembersBindings stays empty, because the module
    // receives everything through its constructor.
    getBindings.add(itemFactory);
    getBindings.add(dataConnection);
    getBindings.add(clientDownloadManager);
  }

  @Override
  public com.amazon.avod.playbackclient.nextup.NextTitleModule get() {
    // The argument order must match the constructor: item factory, then data connection, then
    // download manager.
    com.amazon.avod.playbackclient.nextup.NextTitleModule result = new com.amazon.avod.playbackclient.nextup.NextTitleModule(itemFactory.get(), dataConnection.get(), clientDownloadManager.get());
    return result;
  }
}
