/*
 * Dagger binding that builds a CarouselCacheManager. attach asks the linker for the DataConnection
 * and DrawableSupplierFactory bindings, getDependencies reports them to the graph, and get
 * constructs a new manager from their current values. attach must run before get, since get
 * dereferences the fields that attach sets.
 */
package com.amazon.avod.client.activity.feature;

import com.amazon.avod.graphics.supplier.DrawableSupplierFactory;
import com.amazon.avod.network.DataConnection;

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
public final class CarouselCacheManager$$InjectAdapter extends Binding<CarouselCacheManager> implements Provider<CarouselCacheManager> {
  private Binding<DataConnection> connection;
  private Binding<DrawableSupplierFactory> drawableSupplierFactory;

  public CarouselCacheManager$$InjectAdapter() {
    // The strings are the provide key and the members-injection key of the class. false marks the
    // binding as not a singleton, so each get call yields a new manager.
    super("com.amazon.avod.client.activity.feature.CarouselCacheManager", "members/com.amazon.avod.client.activity.feature.CarouselCacheManager", false, CarouselCacheManager.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    connection = (Binding<DataConnection>) linker.requestBinding("com.amazon.avod.network.DataConnection", CarouselCacheManager.class, getClass().getClassLoader());
    drawableSupplierFactory = (Binding<DrawableSupplierFactory>) linker.requestBinding("com.amazon.avod.graphics.supplier.DrawableSupplierFactory", CarouselCacheManager.class, getClass().getClassLoader());
  }

  /**
   * Returns the binding's dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(connection);
    getBindings.add(drawableSupplierFactory);
  }

  @Override
  public CarouselCacheManager get() {
    // Argument order must match the CarouselCacheManager constructor: connection first, then
    // drawable supplier factory.
    CarouselCacheManager result = new CarouselCacheManager(connection.get(), drawableSupplierFactory.get());
    return result;
  }

}
