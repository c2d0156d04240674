/*
 * Lets a Dagger object graph build DialogsFactory: attach asks the Linker for the
 * BlackCurtainTimer binding, getDependencies reports that binding, and get builds a factory from
 * the timer it supplies. attach must run before get, since the field stays null until then.
 */
package com.amazon.avod.client.dialog;

import com.amazon.avod.util.BlackCurtainTimer;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DialogsFactory$$InjectAdapter extends Binding<DialogsFactory> implements Provider<DialogsFactory> {
  private Binding<BlackCurtainTimer> blackCurtainTimer;

  public DialogsFactory$$InjectAdapter() {
    // The true argument marks this binding as a singleton in the graph.
    super("com.amazon.avod.client.dialog.DialogsFactory", "members/com.amazon.avod.client.dialog.DialogsFactory", true, DialogsFactory.class);
  }

  @Override
  public void attach(Linker linker) {
    blackCurtainTimer = (Binding<BlackCurtainTimer>) linker.requestBinding("com.amazon.avod.util.BlackCurtainTimer", DialogsFactory.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(blackCurtainTimer);
  }

  @Override
  public DialogsFactory get() {
    DialogsFactory result = new DialogsFactory(blackCurtainTimer.get());
    return result;
  }

}
