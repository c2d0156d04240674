package com.amazon.avod.contentrestriction;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A <code>dagger.internal.Binding&lt;T&gt;</code> implementation which satisfies
 * dependencies of type {@code PinCheckFeature} and provides instances via a
 * {@code PinCheckFeature(ParentalControls)} constructor.
 */
public final class PinCheckFeature$$InjectAdapter extends Binding<PinCheckFeature> implements Provider<PinCheckFeature> {
  private Binding<ParentalControls> parentalControls;

  public PinCheckFeature$$InjectAdapter() {
    // Binding keys must match the fully qualified class name. The false flag means the binding is
    // not a singleton, so each get() builds a new PinCheckFeature.
    super("com.amazon.avod.contentrestriction.PinCheckFeature", "members/com.amazon.avod.contentrestriction.PinCheckFeature", false, PinCheckFeature.class);
  }

  /**
   * Links this Binding to the Linker. This is an essential step in binding creation. Since dependencies
   * may create circular references, the linkage is performed in two stages. First {@link Linker} calls
   * this attach on all bindings requested by {@link dagger.ObjectGraph}. Then Linker invokes {@link #get} or
   * {@link #injectMembers} methods on each binding.
   *
   * @param linker container of all bindings used for this injection.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // The key must equal the name under which ParentalControls is bound. PinCheckFeature is passed
    // as the requiring class, and its class loader is used for the lookup.
    parentalControls = (Binding<ParentalControls>)linker.requestBinding("com.amazon.avod.contentrestriction.ParentalControls", PinCheckFeature.class, getClass().getClassLoader());
  }

  /**
   * This is where we could call linker.injectMembers(value) on each of the @Inject fields,
   * methods and constructor parameters. That would populate all their values
   * and depending objects.
   *
   * @param getBindings any bindings this binding needs. Don't add any bindings if the binding does not
   *    depend on other bindings, e.g. default constructor. This set is a subset of getAllBindings()
   * @param injectMembersBindings any injections of members this binding needs. Don't add any injections
   *    if the binding does not depend on other injections, e.g. default constructor. This set is a subset
   *    of getAllInjectMembersBindings()
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Declaring the dependency lets the linker make sure ParentalControls is linked before get()
    // is called.
    getBindings.add(parentalControls);
  }

  /**
   * Returns a fully injected instance of {@code com.amazon.avod.contentrestriction.PinCheckFeature}.
   * This method is invoked by Dagger.
   *
   * @return fully injected instance of {@code com.amazon.avod.contentrestriction.PinCheckFeature}.
   */
  @Override
  public PinCheckFeature get() {
    // Only the constructor is injected; PinCheckFeature has no @Inject fields or methods to fill
    // afterwards.
    PinCheckFeature result = new PinCheckFeature(parentalControls.get());
    return result;
  }

}
