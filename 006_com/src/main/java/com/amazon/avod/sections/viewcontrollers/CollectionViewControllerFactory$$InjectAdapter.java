/*
 * Dagger binding that supplies CollectionViewControllerFactory instances. The linker must call
 * attach first, which looks up the bindings of the three constructor dependencies by key.
 * getDependencies then reports those bindings so the graph can be validated. get resolves each
 * dependency and calls the constructor.
 */
package com.amazon.avod.sections.viewcontrollers;

import com.amazon.avod.client.activity.offline.OfflineTransitionFeature;
import com.amazon.avod.client.clicklistener.ClickListenerFactory;
import com.amazon.avod.graphics.supplier.DrawableSupplierFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * This code is generated using dagger-compiler.  Do not modify by hand.
 */
public final class CollectionViewControllerFactory$$InjectAdapter extends Binding<CollectionViewControllerFactory> implements Provider<CollectionViewControllerFactory> {
  private Binding<ClickListenerFactory> clickListenerFactory;
  private Binding<DrawableSupplierFactory> drawableSupplierFactory;
  private Binding<OfflineTransitionFeature> offlineTransitionFeature;

  public CollectionViewControllerFactory$$InjectAdapter() {
    // Passes the provide key, the members key, false so the binding is not treated as a singleton,
    // and the class that requires it.
    super("com.amazon.avod.sections.viewcontrollers.CollectionViewControllerFactory", "members/com.amazon.avod.sections.viewcontrollers.CollectionViewControllerFactory", false, CollectionViewControllerFactory.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each key is the fully qualified name of a dependency class; this adapter's class loader is
    // used to resolve it.
    clickListenerFactory = (Binding<ClickListenerFactory>) linker.requestBinding("com.amazon.avod.client.clicklistener.ClickListenerFactory", CollectionViewControllerFactory.class, getClass().getClassLoader());
    drawableSupplierFactory = (Binding<DrawableSupplierFactory>) linker.requestBinding("com.amazon.avod.graphics.supplier.DrawableSupplierFactory", CollectionViewControllerFactory.class, getClass().getClassLoader());
    offlineTransitionFeature = (Binding<OfflineTransitionFeature>) linker.requestBinding("com.amazon.avod.client.activity.offline.OfflineTransitionFeature", CollectionViewControllerFactory.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All three dependencies are constructor arguments, so they go into getBindings and nothing is
    // added to injectMembersBindings.
    getBindings.add(clickListenerFactory);
    getBindings.add(drawableSupplierFactory);
    getBindings.add(offlineTransitionFeature);
  }

  @Override
  public CollectionViewControllerFactory get() {
    // The argument order must match the constructor: click listener factory, drawable supplier
    // factory, offline transition feature.
    CollectionViewControllerFactory result = new CollectionViewControllerFactory(clickListenerFactory.get(), drawableSupplierFactory.get(), offlineTransitionFeature.get());
    return result;
  }
}
