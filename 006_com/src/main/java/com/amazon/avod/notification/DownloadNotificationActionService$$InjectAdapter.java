/*
 * Creates and fills DownloadNotificationActionService objects for Dagger. attach looks up the
 * ClientDownloadManager binding and the members binding of AsyncDependencyInjectingService through
 * the Linker, and getDependencies reports both as member-injection dependencies. get and
 * injectMembers then use them. attach must run before get or injectMembers, because both binding
 * fields stay null until it does.
 */
package com.amazon.avod.notification;

import amazon.android.di.AsyncDependencyInjectingService;

import com.amazon.avod.download.ClientDownloadManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * {@link Binding} for {@link DownloadNotificationActionService}.
 */
public final class DownloadNotificationActionService$$InjectAdapter extends Binding<DownloadNotificationActionService> implements Provider<DownloadNotificationActionService>, MembersInjector<DownloadNotificationActionService> {
  private Binding<ClientDownloadManager> clientDownloadManager;
  private Binding<AsyncDependencyInjectingService> supertype;

  public DownloadNotificationActionService$$InjectAdapter() {
    // The first string is the provider key and the second is the members key. false marks the
    // binding as not a singleton, so each get call returns a new service.
    super("com.amazon.avod.notification.DownloadNotificationActionService", "members/com.amazon.avod.notification.DownloadNotificationActionService", false, DownloadNotificationActionService.class);
  }

  @Override
  public void attach(Linker linker) {
    clientDownloadManager = (Binding<ClientDownloadManager>) linker.requestBinding("com.amazon.avod.download.ClientDownloadManager", DownloadNotificationActionService.class, getClass().getClassLoader());
    // Requests only the members binding of the superclass, so fields injected there are filled as
    // well.
    supertype = (Binding<AsyncDependencyInjectingService>) linker.requestBinding("members/amazon.android.di.AsyncDependencyInjectingService", DownloadNotificationActionService.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(clientDownloadManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public DownloadNotificationActionService get() {
    DownloadNotificationActionService result = new DownloadNotificationActionService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(DownloadNotificationActionService object) {
    // The service's own field is assigned before the superclass members are injected. The field is
    // package-visible, so this adapter can set it directly.
    object.clientDownloadManager = clientDownloadManager.get();
    supertype.injectMembers(object);
  }

}
