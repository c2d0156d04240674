/*
 * Dagger binding that builds DefaultPrimeSignUpLauncher. attach looks up the binding for a
 * Provider of PrimeDialogBuilderFactory, getDependencies reports it to the graph, and get passes
 * that provider's value to the constructor. attach has to run before get, or the field is still
 * null.
 */
package com.amazon.avod.prime;

import com.amazon.avod.client.dialog.PrimeDialogBuilderFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DefaultPrimeSignUpLauncher$$InjectAdapter extends Binding<DefaultPrimeSignUpLauncher> implements Provider<DefaultPrimeSignUpLauncher> {
  private Binding<Provider<PrimeDialogBuilderFactory>> primeDialogBuilderFactoryProvider;

  public DefaultPrimeSignUpLauncher$$InjectAdapter() {
    // The false argument marks the binding as not singleton, so every get call builds a new
    // launcher.
    super("com.amazon.avod.prime.DefaultPrimeSignUpLauncher", "members/com.amazon.avod.prime.DefaultPrimeSignUpLauncher", false, DefaultPrimeSignUpLauncher.class);
  }

  @Override
  public void attach(Linker linker) {
    primeDialogBuilderFactoryProvider = (Binding<Provider<PrimeDialogBuilderFactory>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.client.dialog.PrimeDialogBuilderFactory>", DefaultPrimeSignUpLauncher.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(primeDialogBuilderFactoryProvider);
  }

  @Override
  public DefaultPrimeSignUpLauncher get() {
    // The bound value is itself a Provider, so the dialog factory is only resolved when the
    // launcher asks for it.
    DefaultPrimeSignUpLauncher result = new DefaultPrimeSignUpLauncher(primeDialogBuilderFactoryProvider.get());
    return result;
  }

}
