/*
 * Dagger binding that builds an AndroidLockFactory. attach asks the linker for the Context
 * binding, getDependencies reports it, and get constructs the factory from it, so attach must run
 * before get.
 */
package com.amazon.avod.media.framework.platform.power;

import android.content.Context;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class AndroidLockFactory$$InjectAdapter extends Binding<AndroidLockFactory> implements Provider<AndroidLockFactory> {
  private Binding<Context> context;

  public AndroidLockFactory$$InjectAdapter() {
    super("com.amazon.avod.media.framework.platform.power.AndroidLockFactory", "members/com.amazon.avod.media.framework.platform.power.AndroidLockFactory", false, AndroidLockFactory.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    context = (Binding<Context>) linker.requestBinding("android.content.Context", AndroidLockFactory.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(context);
  }

  @Override
  public AndroidLockFactory get() {
    // Each call builds a new AndroidLockFactory from whatever Context the linked binding supplies.
    AndroidLockFactory result = new AndroidLockFactory(context.get());
    return result;
  }

}
