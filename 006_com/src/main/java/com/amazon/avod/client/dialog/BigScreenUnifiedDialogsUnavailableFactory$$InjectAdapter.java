/*
 * Dagger binding that builds BigScreenUnifiedDialogsUnavailableFactory through its constructor.
 * The linker first calls attach to look up the DialogBuilderFactory binding by its key.
 * getDependencies then reports that binding as a get-dependency, and get asks it for an instance
 * and passes it to the constructor. attach has to run before get, since the field stays null until
 * then.
 */
package com.amazon.avod.client.dialog;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A Dependency Injection binding to provide an instance of {@code BigScreenUnifiedDialogsUnavailableFactory}.
 */
public final class BigScreenUnifiedDialogsUnavailableFactory$$InjectAdapter extends Binding<BigScreenUnifiedDialogsUnavailableFactory> implements Provider<BigScreenUnifiedDialogsUnavailableFactory> {
  private Binding<DialogBuilderFactory> dialogBuilderFactory;

  public BigScreenUnifiedDialogsUnavailableFactory$$InjectAdapter() {
    // The false argument marks the binding as not a singleton, so each get() call builds a new
    // factory.
    super("com.amazon.avod.client.dialog.BigScreenUnifiedDialogsUnavailableFactory", "members/com.amazon.avod.client.dialog.BigScreenUnifiedDialogsUnavailableFactory", false, BigScreenUnifiedDialogsUnavailableFactory.class);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    dialogBuilderFactory = (Binding<DialogBuilderFactory>) linker.requestBinding("com.amazon.avod.client.dialog.DialogBuilderFactory", BigScreenUnifiedDialogsUnavailableFactory.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(dialogBuilderFactory);
  }

  @Override
  public BigScreenUnifiedDialogsUnavailableFactory get() {
    BigScreenUnifiedDialogsUnavailableFactory result = new BigScreenUnifiedDialogsUnavailableFactory(dialogBuilderFactory.get());
    return result;
  }

}
