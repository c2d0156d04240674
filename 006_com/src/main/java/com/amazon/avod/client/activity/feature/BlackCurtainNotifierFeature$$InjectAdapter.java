package com.amazon.avod.client.activity.feature;

import com.amazon.avod.util.BlackCurtainTimer;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * ****************
 * DO NOT MODIFY!
 * ****************
 *
 * Modifications to this file may affect this package's integrity and cause
 * runtime failures!
 */
public final class BlackCurtainNotifierFeature$$InjectAdapter extends Binding<BlackCurtainNotifierFeature> implements Provider<BlackCurtainNotifierFeature> {
  private Binding<BlackCurtainTimer> blackCurtainTimer;

  public BlackCurtainNotifierFeature$$InjectAdapter() {
    // The first key is the provider key and the second the members-injection key. False marks the
    // binding as not a singleton, so every get builds a new feature.
    super("com.amazon.avod.client.activity.feature.BlackCurtainNotifierFeature", "members/com.amazon.avod.client.activity.feature.BlackCurtainNotifierFeature", false, BlackCurtainNotifierFeature.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // This must run before get, because blackCurtainTimer stays null until attach links it.
    blackCurtainTimer = (Binding<BlackCurtainTimer>) linker.requestBinding("com.amazon.avod.util.BlackCurtainTimer", BlackCurtainNotifierFeature.class, getClass().getClassLoader());
  }

  /**
   * Returns the binding's dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only the constructor dependency is listed, since the feature has no injected fields.
    getBindings.add(blackCurtainTimer);
  }

  @Override
  public BlackCurtainNotifierFeature get() {
    BlackCurtainNotifierFeature result = new BlackCurtainNotifierFeature(blackCurtainTimer.get());
    return result;
  }

}
