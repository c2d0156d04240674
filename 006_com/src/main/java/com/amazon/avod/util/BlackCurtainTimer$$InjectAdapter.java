/*
 * Dagger binding that builds a BlackCurtainTimer. attach looks up bindings for the three
 * constructor dependencies, and getDependencies reports them to the linker. get reads each one and
 * calls the injected constructor. attach must run before get, because the binding fields stay null
 * until then.
 */
package com.amazon.avod.util;

import android.content.Context;

import com.amazon.avod.identity.MarketplaceManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Dagger binding that creates a {@link BlackCurtainTimer} from its injected dependencies.
 */
public final class BlackCurtainTimer$$InjectAdapter extends Binding<BlackCurtainTimer> implements Provider<BlackCurtainTimer> {
  private Binding<Context> context;
  private Binding<Config> config;
  private Binding<MarketplaceManager> marketplaceManager;

  public BlackCurtainTimer$$InjectAdapter() {
    // The fully qualified class name is the provide key and its members/ form the members key;
    // BlackCurtainTimer itself carries @Singleton.
    super("com.amazon.avod.util.BlackCurtainTimer", "members/com.amazon.avod.util.BlackCurtainTimer", true, BlackCurtainTimer.class);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    context = (Binding<Context>) linker.requestBinding("android.content.Context", BlackCurtainTimer.class, getClass().getClassLoader());
    config = (Binding<Config>) linker.requestBinding("com.amazon.avod.util.Config", BlackCurtainTimer.class, getClass().getClassLoader());
    marketplaceManager = (Binding<MarketplaceManager>) linker.requestBinding("com.amazon.avod.identity.MarketplaceManager", BlackCurtainTimer.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only getBindings is filled, because the timer has no injected fields, so
    // injectMembersBindings is left untouched.
    getBindings.add(context);
    getBindings.add(config);
    getBindings.add(marketplaceManager);
  }

  @Override
  public BlackCurtainTimer get() {
    // Arguments follow the injected constructor's order: context, config, then marketplaceManager.
    BlackCurtainTimer result = new BlackCurtainTimer(context.get(), config.get(), marketplaceManager.get());
    return result;
  }

}
