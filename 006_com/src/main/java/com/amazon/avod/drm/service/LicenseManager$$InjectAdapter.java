/*
 * Dagger binding that supplies LicenseManager. attach resolves the LicenseEventModelFactory
 * binding and getDependencies reports it to the graph. get builds the manager from that factory,
 * so attach must run before get, or eventFactory is still null.
 */
package com.amazon.avod.drm.service;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class LicenseManager$$InjectAdapter extends Binding<LicenseManager> implements Provider<LicenseManager> {
  private Binding<LicenseEventModelFactory> eventFactory;

  public LicenseManager$$InjectAdapter() {
    super("com.amazon.avod.drm.service.LicenseManager", "members/com.amazon.avod.drm.service.LicenseManager", true, LicenseManager.class);
  }

  @Override
  public void attach(Linker linker) {
    eventFactory = (Binding<LicenseEventModelFactory>) linker.requestBinding("com.amazon.avod.drm.service.LicenseEventModelFactory", LicenseManager.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(eventFactory);
  }

  @Override
  public LicenseManager get() {
    // This method creates a new LicenseManager each time it is called.
    LicenseManager result = new LicenseManager(eventFactory.get());
    return result;
  }

}
