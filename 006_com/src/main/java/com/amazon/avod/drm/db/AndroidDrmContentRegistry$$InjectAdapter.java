/*
 * Dagger binding that builds AndroidDrmContentRegistry through its Context constructor. attach
 * obtains the Context binding from the linker, getDependencies reports it to the graph, and get
 * resolves it and returns a new registry on every call, so attach must run before get.
 */
package com.amazon.avod.drm.db;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AndroidDrmContentRegistry$$InjectAdapter extends Binding<AndroidDrmContentRegistry> implements Provider<AndroidDrmContentRegistry> {
  private Binding<Context> context;

  public AndroidDrmContentRegistry$$InjectAdapter() {
    super("com.amazon.avod.drm.db.AndroidDrmContentRegistry", "members/com.amazon.avod.drm.db.AndroidDrmContentRegistry", false, AndroidDrmContentRegistry.class);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void attach(Linker linker) {
    // Requests the binding by its Context key, with the registry class recorded as the requester.
    context = (Binding<Context>) linker.requestBinding("android.content.Context", AndroidDrmContentRegistry.class, getClass().getClassLoader());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public AndroidDrmContentRegistry get() {
    AndroidDrmContentRegistry result = new AndroidDrmContentRegistry(context.get());
    return result;
  }
}
