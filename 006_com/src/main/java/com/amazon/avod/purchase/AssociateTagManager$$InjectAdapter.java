/*
 * Lets the dependency injector build AssociateTagManager: attach looks up the Config binding,
 * getDependencies reports it so the linker resolves it first, and get constructs the manager from
 * it. attach must run before get, because config stays null until then.
 */
package com.amazon.avod.purchase;

import com.amazon.avod.util.Config;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AssociateTagManager$$InjectAdapter extends Binding<AssociateTagManager> implements Provider<AssociateTagManager> {
  private Binding<Config> config;

  public AssociateTagManager$$InjectAdapter() {
    // Keys the binding by the class name and its members/ form, and the true flag asks for one
    // shared instance, matching the @Singleton class.
    super("com.amazon.avod.purchase.AssociateTagManager", "members/com.amazon.avod.purchase.AssociateTagManager", true, com.amazon.avod.purchase.AssociateTagManager.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    config = (Binding<Config>) linker.requestBinding("com.amazon.avod.util.Config", com.amazon.avod.purchase.AssociateTagManager.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(config);
  }

  @Override
  public com.amazon.avod.purchase.AssociateTagManager get() {
    // Builds a manager from whatever Config the linked binding supplies at the time of the call.
    return new com.amazon.avod.purchase.AssociateTagManager(
	      config.get());
  }
}
