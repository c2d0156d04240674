/*
 * Lets the injection graph build a CMSStoreItemTitleSupplierImpl from one Context. attach must run
 * first to resolve the Context binding by its type key. getDependencies reports that binding for
 * linking. get passes the binding's value to the constructor, creating a new supplier on each call
 * because the binding is not marked singleton.
 */
package com.amazon.avod.cms;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@link CMSStoreItemTitleSupplierImpl}'s constructor and fields.
 */
public final class CMSStoreItemTitleSupplierImpl$$InjectAdapter extends Binding<CMSStoreItemTitleSupplierImpl>
    implements Provider<CMSStoreItemTitleSupplierImpl> {

  public CMSStoreItemTitleSupplierImpl$$InjectAdapter() {
    super("com.amazon.avod.cms.CMSStoreItemTitleSupplierImpl", "members/com.amazon.avod.cms.CMSStoreItemTitleSupplierImpl", false, CMSStoreItemTitleSupplierImpl.class);
  }
  private Binding<Context> appContext;
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    appContext = (Binding<Context>) linker.requestBinding("android.content.Context", CMSStoreItemTitleSupplierImpl.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(appContext);
  }

  @Override
  public CMSStoreItemTitleSupplierImpl get() {
    // If attach has not run, appContext is null here.
    CMSStoreItemTitleSupplierImpl result = new CMSStoreItemTitleSupplierImpl(appContext.get());
    return result;
  }

}
