/*
 * Dagger binding that builds AVODServiceClient through its injectable constructor. attach resolves
 * the ItemFactory binding, getDependencies reports it, and get constructs a client from it, so
 * attach must run before get.
 */
package com.amazon.avod.util;

import com.amazon.avod.core.ItemFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AVODServiceClient$$InjectAdapter extends Binding<AVODServiceClient> implements Provider<AVODServiceClient> {
  private Binding<ItemFactory> itemFactory;

  public AVODServiceClient$$InjectAdapter() {
    // The third argument marks the binding as a singleton, matching the @Singleton annotation on
    // the class.
    super("com.amazon.avod.util.AVODServiceClient", "members/com.amazon.avod.util.AVODServiceClient", true, AVODServiceClient.class);
  }

  @Override
  public void attach(Linker linker) {
    itemFactory = (Binding<ItemFactory>) linker.requestBinding("com.amazon.avod.core.ItemFactory", AVODServiceClient.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(itemFactory);
  }

  @Override
  public AVODServiceClient get() {
    AVODServiceClient result = new AVODServiceClient(itemFactory.get());
    return result;
  }

}
