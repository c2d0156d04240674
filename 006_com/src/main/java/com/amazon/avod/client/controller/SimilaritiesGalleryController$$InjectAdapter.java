package com.amazon.avod.client.controller;

import android.content.Context;

import com.amazon.avod.client.clicklistener.ClickListenerFactory;
import com.amazon.avod.client.resource.MarketplaceResourceProvider;
import com.amazon.avod.client.util.ItemsGalleryManager;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.nitro.NitroController;
import com.amazon.avod.util.Config;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code com.amazon.avod.client.controller.SimilaritiesGalleryController}
 **/
public final class SimilaritiesGalleryController$$InjectAdapter extends Binding<SimilaritiesGalleryController> implements Provider<SimilaritiesGalleryController>, MembersInjector<SimilaritiesGalleryController> {
  /**
   * Dagger binding that builds SimilaritiesGalleryController from its six constructor bindings,
   * then fills members inherited from ItemsGalleryManager.
   */
  private Binding<Context> context;
  private Binding<Config> config;
  private Binding<DataConnection> dataConnection;
  private Binding<MarketplaceResourceProvider> marketplaceResourceProvider;
  private Binding<ClickListenerFactory> clickListenerFactory;
  private Binding<NitroController> nitroController;
  private Binding<ItemsGalleryManager> supertype;

  public SimilaritiesGalleryController$$InjectAdapter() {
    // The false marks the binding as not a singleton, so each get() builds a new controller. The
    // members/ key identifies member injection for the same class.
    super("com.amazon.avod.client.controller.SimilaritiesGalleryController", "members/com.amazon.avod.client.controller.SimilaritiesGalleryController", false, SimilaritiesGalleryController.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    context = (Binding<Context>) linker.requestBinding("android.content.Context", SimilaritiesGalleryController.class, getClass().getClassLoader());
    config = (Binding<Config>) linker.requestBinding("com.amazon.avod.util.Config", SimilaritiesGalleryController.class, getClass().getClassLoader());
    dataConnection = (Binding<DataConnection>) linker.requestBinding("com.amazon.avod.network.DataConnection", SimilaritiesGalleryController.class, getClass().getClassLoader());
    marketplaceResourceProvider = (Binding<MarketplaceResourceProvider>) linker.requestBinding("com.amazon.avod.client.resource.MarketplaceResourceProvider", SimilaritiesGalleryController.class, getClass().getClassLoader());
    clickListenerFactory = (Binding<ClickListenerFactory>) linker.requestBinding("com.amazon.avod.client.clicklistener.ClickListenerFactory", SimilaritiesGalleryController.class, getClass().getClassLoader());
    nitroController = (Binding<NitroController>) linker.requestBinding("com.amazon.avod.nitro.NitroController", SimilaritiesGalleryController.class, getClass().getClassLoader());
    // The members/ key asks for member injection into ItemsGalleryManager rather than for an
    // instance of it.
    supertype = (Binding<ItemsGalleryManager>) linker.requestBinding("members/com.amazon.avod.client.util.ItemsGalleryManager", SimilaritiesGalleryController.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Collects all the bindings provided by this injector {@link dagger.Module} into the {@code dagger.internal.Binding} collection
   * and all of the needed bindings into the {@code dagger.internal.Binding} collection.
   *
   * @param getBindings A mutable set of this injectors provided bindings
   * @param injectMembersBindings A mutable set of this injectors needed bindings
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Constructor arguments go in the provided set. The superclass member binding goes in the
    // member-injection set.
    getBindings.add(context);
    getBindings.add(config);
    getBindings.add(dataConnection);
    getBindings.add(marketplaceResourceProvider);
    getBindings.add(clickListenerFactory);
    getBindings.add(nitroController);
    injectMembersBindings.add(supertype);
  }

  /**
   * Provides access to an injected and annotated instance of {@code com.amazon.avod.client.controller.SimilaritiesGalleryController} from the object graph
   * for optimum performance (as opposed to {@code dagger.ObjectGraph#get}).
   * plus {@inheritDoc}
   *
   * @return An injected and annotated instance of {@code com.amazon.avod.client.controller.SimilaritiesGalleryController}
   */
  @Override
  public SimilaritiesGalleryController get() {
    // Arguments must follow the constructor's parameter order.
    SimilaritiesGalleryController result = new SimilaritiesGalleryController(context.get(), config.get(), dataConnection.get(), marketplaceResourceProvider.get(), clickListenerFactory.get(), nitroController.get());
    // Inherited injected members are filled only after the constructor returns, so the constructor
    // cannot rely on them.
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code javax.inject.Inject} annotated fields in the given instance.
   *
   * @param object An instance of {@code com.amazon.avod.client.controller.SimilaritiesGalleryController}
   */
  @Override
  public void injectMembers(SimilaritiesGalleryController object) {
    // Delegates entirely to the superclass binding; SimilaritiesGalleryController declares no
    // injected fields of its own.
    supertype.injectMembers(object);
  }
}
