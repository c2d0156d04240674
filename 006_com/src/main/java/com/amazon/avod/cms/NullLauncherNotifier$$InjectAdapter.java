/*
 * Dagger binding for NullLauncherNotifier; the super call passes the provide key, the
 * members-injection key and a singleton flag, and get builds the notifier with its no-argument
 * constructor.
 */
package com.amazon.avod.cms;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class NullLauncherNotifier$$InjectAdapter extends Binding<NullLauncherNotifier> implements Provider<NullLauncherNotifier> {

  public NullLauncherNotifier$$InjectAdapter() {
    super("com.amazon.avod.cms.NullLauncherNotifier", "members/com.amazon.avod.cms.NullLauncherNotifier", true, NullLauncherNotifier.class);
  }

  @Override
  public NullLauncherNotifier get() {
    NullLauncherNotifier result = new NullLauncherNotifier();
    
    return result;
  }

}
