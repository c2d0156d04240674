/*
 * Dagger 1.x binding that builds and fills a CMSHandleLocaleChangedService. attach asks the linker
 * for bindings to CMSManager, AccountManager and the members injector of
 * AsyncDependencyInjectingService, and getDependencies reports those same three bindings. get
 * constructs a new service and passes it to injectMembers, which sets the two fields and then runs
 * superclass injection. attach must run before get or injectMembers, since the binding fields stay
 * null until it assigns them.
 */
package com.amazon.avod.cms;

import amazon.android.di.AsyncDependencyInjectingService;

import com.amazon.avod.identity.AccountManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Auto generated Dagger adapter for {@link CMSHandleLocaleChangedService} to be provided by
 * Dagger 1.x module.
 */
public final class CMSHandleLocaleChangedService$$InjectAdapter extends Binding<CMSHandleLocaleChangedService>
    implements Provider<CMSHandleLocaleChangedService>, MembersInjector<CMSHandleLocaleChangedService> {
  private Binding<CMSManager> mCMSManager;
  private Binding<AccountManager> mAccountManager;
  private Binding<AsyncDependencyInjectingService> supertype;

  public CMSHandleLocaleChangedService$$InjectAdapter() {
    // The first key serves provision and the "members/" key serves field injection; false marks
    // the binding as non-singleton, so each get() returns a fresh instance.
    super("com.amazon.avod.cms.CMSHandleLocaleChangedService", "members/com.amazon.avod.cms.CMSHandleLocaleChangedService", false, CMSHandleLocaleChangedService.class);
  }

  @Override
  public void attach(Linker linker) {
    mCMSManager = (Binding<CMSManager>) linker.requestBinding("com.amazon.avod.cms.CMSManager", CMSHandleLocaleChangedService.class, getClass().getClassLoader());
    mAccountManager = (Binding<AccountManager>) linker.requestBinding("com.amazon.avod.identity.AccountManager", CMSHandleLocaleChangedService.class, getClass().getClassLoader());
    // The "members/" key requests the superclass's field injector, not a provider of a new
    // instance.
    supertype = (Binding<AsyncDependencyInjectingService>) linker.requestBinding("members/amazon.android.di.AsyncDependencyInjectingService", CMSHandleLocaleChangedService.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mCMSManager);
    injectMembersBindings.add(mAccountManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public CMSHandleLocaleChangedService get() {
    CMSHandleLocaleChangedService result = new CMSHandleLocaleChangedService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(CMSHandleLocaleChangedService object) {
    object.mCMSManager = mCMSManager.get();
    object.mAccountManager = mAccountManager.get();
    // Superclass fields are injected after this class's own fields.
    supertype.injectMembers(object);
  }

}
