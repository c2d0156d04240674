/*
 * Wires a BrowseGridActivity for the Dagger injector. attach resolves two bindings through the
 * Linker: the BrowseDataManager binding and the BaseGridActivity members binding. get builds a new
 * activity and injects it. injectMembers sets mBrowseDataManager, then hands the object to the
 * supertype binding so inherited fields are filled too. attach must run before get or
 * injectMembers, because both read the bindings it stores.
 */
package com.amazon.avod.client.activity;

import com.amazon.avod.util.BrowseDataManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class BrowseGridActivity$$InjectAdapter extends Binding<BrowseGridActivity> implements Provider<BrowseGridActivity>, MembersInjector<BrowseGridActivity> {
  private Binding<BrowseDataManager> mBrowseDataManager;
  private Binding<BaseGridActivity> supertype;

  public BrowseGridActivity$$InjectAdapter() {
    super("com.amazon.avod.client.activity.BrowseGridActivity", "members/com.amazon.avod.client.activity.BrowseGridActivity", false, BrowseGridActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    mBrowseDataManager = (Binding<BrowseDataManager>) linker.requestBinding("com.amazon.avod.util.BrowseDataManager", BrowseGridActivity.class, getClass().getClassLoader());
    // The members/ key asks for field injection of the superclass, not for constructing one.
    supertype = (Binding<BaseGridActivity>) linker.requestBinding("members/com.amazon.avod.client.activity.BaseGridActivity", BrowseGridActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mBrowseDataManager);
    injectMembersBindings.add(supertype);
  }

  @Override
  public BrowseGridActivity get() {
    BrowseGridActivity result = new BrowseGridActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(BrowseGridActivity object) {
    object.mBrowseDataManager = mBrowseDataManager.get();
    supertype.injectMembers(object);
  }
}
