/*
 * Builds and fills ExpiredRentalDownloadsSyncService instances for the Dagger 1 object graph.
 * attach must run first: it resolves the download manager, the ASIN details client and the
 * superclass's member injector through the Linker. get then constructs the service with its
 * no-argument constructor. injectMembers sets the two injected fields and then hands the object to
 * the superclass binding.
 */
package com.amazon.avod.syncservice;

import amazon.android.di.AsyncDependencyInjectingService;

import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.service.GetAsinDetailsServiceClient;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A Dagger adapter for the com.amazon.avod.syncservice.ExpiredRentalDownloadsSyncService class.
 */
public final class ExpiredRentalDownloadsSyncService$$InjectAdapter extends Binding<ExpiredRentalDownloadsSyncService>
    implements Provider<ExpiredRentalDownloadsSyncService>, MembersInjector<ExpiredRentalDownloadsSyncService> {
  private Binding<ClientDownloadManager> mDownloadManager;
  private Binding<GetAsinDetailsServiceClient> mGetAsinDetailsServiceClient;
  private Binding<AsyncDependencyInjectingService> supertype;

  /**
   * Registers the class name as the provide key and the same name with a "members/" prefix as the
   * members key. false marks the binding as not a singleton, so each get call builds a new
   * service.
   */
  public ExpiredRentalDownloadsSyncService$$InjectAdapter() {
    super("com.amazon.avod.syncservice.ExpiredRentalDownloadsSyncService", "members/com.amazon.avod.syncservice.ExpiredRentalDownloadsSyncService", false, ExpiredRentalDownloadsSyncService.class);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    mDownloadManager = (Binding<ClientDownloadManager>) linker.requestBinding("com.amazon.avod.download.ClientDownloadManager", ExpiredRentalDownloadsSyncService.class, getClass().getClassLoader());
    mGetAsinDetailsServiceClient = (Binding<GetAsinDetailsServiceClient>) linker.requestBinding("com.amazon.avod.service.GetAsinDetailsServiceClient", ExpiredRentalDownloadsSyncService.class, getClass().getClassLoader());
    // The superclass is requested by its members key only, so just its injectable fields get
    // wired; without this binding, AsyncDependencyInjectingService's own fields would stay unset.
    supertype = (Binding<AsyncDependencyInjectingService>) linker.requestBinding("members/amazon.android.di.AsyncDependencyInjectingService", ExpiredRentalDownloadsSyncService.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three are members-injection dependencies and nothing goes into getBindings, because the
    // service is built through a plain constructor with no injected arguments.
    injectMembersBindings.add(mDownloadManager);
    injectMembersBindings.add(mGetAsinDetailsServiceClient);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ExpiredRentalDownloadsSyncService get() {
    ExpiredRentalDownloadsSyncService result = new ExpiredRentalDownloadsSyncService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ExpiredRentalDownloadsSyncService object) {
    object.mDownloadManager = mDownloadManager.get();
    object.mGetAsinDetailsServiceClient = mGetAsinDetailsServiceClient.get();
    // Superclass fields are injected after this class's two fields. Both field bindings must
    // already have been attached, or the get calls above fail on null.
    supertype.injectMembers(object);
  }

}
