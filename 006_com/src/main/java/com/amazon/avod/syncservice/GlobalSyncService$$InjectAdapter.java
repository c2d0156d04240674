/*
 * Supplies GlobalSyncService instances to the Dagger 1 graph. attach resolves the
 * YVLSyncServiceManager binding and the superclass member injector. get builds the service with
 * its no-argument constructor, and injectMembers sets mYVLSyncServiceManager before letting the
 * superclass binding fill its own fields.
 */
package com.amazon.avod.syncservice;

import amazon.android.di.AsyncDependencyInjectingService;

import com.amazon.avod.util.yvl.YVLSyncServiceManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A Dagger adapter for the com.amazon.avod.syncservice.GlobalSyncService class.
 */
public final class GlobalSyncService$$InjectAdapter extends Binding<GlobalSyncService>
    implements Provider<GlobalSyncService>, MembersInjector<GlobalSyncService> {
  private Binding<YVLSyncServiceManager> mYVLSyncServiceManager;
  private Binding<AsyncDependencyInjectingService> supertype;

  public GlobalSyncService$$InjectAdapter() {
    // Not a singleton, so every get returns a new service.
    super("com.amazon.avod.syncservice.GlobalSyncService", "members/com.amazon.avod.syncservice.GlobalSyncService", false, GlobalSyncService.class);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    mYVLSyncServiceManager = (Binding<YVLSyncServiceManager>) linker.requestBinding("com.amazon.avod.util.yvl.YVLSyncServiceManager", GlobalSyncService.class, getClass().getClassLoader());
    // Requested by members key only: just the superclass's injectable fields are wired, not its
    // construction.
    supertype = (Binding<AsyncDependencyInjectingService>) linker.requestBinding("members/amazon.android.di.AsyncDependencyInjectingService", GlobalSyncService.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mYVLSyncServiceManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public GlobalSyncService get() {
    GlobalSyncService result = new GlobalSyncService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(GlobalSyncService object) {
    object.mYVLSyncServiceManager = mYVLSyncServiceManager.get();
    // Runs after the subclass field is set. attach must have run first, or the bindings here are
    // still null.
    supertype.injectMembers(object);
  }

}
