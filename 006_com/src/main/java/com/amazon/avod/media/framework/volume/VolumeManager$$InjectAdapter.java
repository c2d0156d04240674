/*
 * Supplies VolumeManager instances through this dependency binding. attach resolves the Context
 * binding, getDependencies reports it, and get builds a manager from it, so attach must run before
 * get.
 */
package com.amazon.avod.media.framework.volume;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * This code is generated using dagger's tools.
 */
public final class VolumeManager$$InjectAdapter extends Binding<VolumeManager> implements Provider<VolumeManager> {
  private Binding<Context> context;

  public VolumeManager$$InjectAdapter() {
    super("com.amazon.avod.media.framework.volume.VolumeManager", "members/com.amazon.avod.media.framework.volume.VolumeManager", false, VolumeManager.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Until this runs, context is null and get() would throw a NullPointerException.
    context = (Binding<Context>) linker.requestBinding("android.content.Context", VolumeManager.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
  }

  @Override
  public VolumeManager get() {
    // Each call builds a new manager, and the one-argument constructor fetches the audio service
    // from this context.
    VolumeManager result = new VolumeManager(context.get());
    return result;
  }
}
