/*
 * Supplies CollectionSectionViewControllerFactory instances to the Dagger 1 object graph. The
 * linker first calls attach, which looks up one Binding for each constructor dependency by its
 * fully qualified type key and stores it in a field. getDependencies then reports those seven
 * bindings so the graph can link and check them. Finally, get pulls a value from each binding and
 * passes them to the factory's injectable constructor in parameter order. get depends on attach
 * having run first, because the fields stay null until then.
 */
package com.amazon.avod.sections.viewcontrollers.gclfallback;

import com.amazon.avod.client.activity.offline.OfflineTransitionFeature;
import com.amazon.avod.client.clicklistener.ClickListenerFactory;
import com.amazon.avod.graphics.supplier.DrawableSupplierFactory;
import com.amazon.avod.provider.module.impl.HomeBrowseSectionModule;
import com.amazon.avod.provider.module.impl.HomeWatchlistSectionModule;
import com.amazon.avod.provider.module.impl.PermanentDataModuleFactory;
import com.amazon.avod.util.AVODServiceClient;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class CollectionSectionViewControllerFactory$$InjectAdapter extends Binding<CollectionSectionViewControllerFactory>implements Provider<CollectionSectionViewControllerFactory> {
  private Binding<PermanentDataModuleFactory> dataModuleFactory;
  private Binding<HomeBrowseSectionModule> browseSectionModule;
  private Binding<HomeWatchlistSectionModule> watchlistSectionModule;
  private Binding<ClickListenerFactory> clickListenerFactory;
  private Binding<AVODServiceClient> avodServiceClient;
  private Binding<DrawableSupplierFactory> drawableSupplierFactory;
  private Binding<OfflineTransitionFeature> offlineTransitionFeature;

  public CollectionSectionViewControllerFactory$$InjectAdapter() {
    // The first key is the provide key and the second is the members-injection key. The false flag
    // marks the binding as not singleton, so each get call builds a new factory. The class
    // argument records which type required the binding.
    super("com.amazon.avod.sections.viewcontrollers.gclfallback.CollectionSectionViewControllerFactory", "members/com.amazon.avod.sections.viewcontrollers.gclfallback.CollectionSectionViewControllerFactory", false, CollectionSectionViewControllerFactory.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each request names the dependency by its key string and passes the factory class as the
    // requester, so a missing binding can be reported against it. The class loader lets the linker
    // load the adapter for the requested type.
    dataModuleFactory = (Binding<PermanentDataModuleFactory>)linker.requestBinding("com.amazon.avod.provider.module.impl.PermanentDataModuleFactory", CollectionSectionViewControllerFactory.class, (getClass().getClassLoader()));
    browseSectionModule = (Binding<HomeBrowseSectionModule>)linker.requestBinding("com.amazon.avod.provider.module.impl.HomeBrowseSectionModule", CollectionSectionViewControllerFactory.class, (getClass().getClassLoader()));
    watchlistSectionModule = (Binding<HomeWatchlistSectionModule>)linker.requestBinding("com.amazon.avod.provider.module.impl.HomeWatchlistSectionModule", CollectionSectionViewControllerFactory.class, (getClass().getClassLoader()));
    clickListenerFactory = (Binding<ClickListenerFactory>)linker.requestBinding("com.amazon.avod.client.clicklistener.ClickListenerFactory", CollectionSectionViewControllerFactory.class, (getClass().getClassLoader()));
    avodServiceClient = (Binding<AVODServiceClient>)linker.requestBinding("com.amazon.avod.util.AVODServiceClient", CollectionSectionViewControllerFactory.class, (getClass().getClassLoader()));
    drawableSupplierFactory = (Binding<DrawableSupplierFactory>)linker.requestBinding("com.amazon.avod.graphics.supplier.DrawableSupplierFactory", CollectionSectionViewControllerFactory.class, (getClass().getClassLoader()));
    offlineTransitionFeature = (Binding<OfflineTransitionFeature>)linker.requestBinding("com.amazon.avod.client.activity.offline.OfflineTransitionFeature", CollectionSectionViewControllerFactory.class, (getClass().getClassLoader()));
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All seven go into getBindings because they are constructor arguments. Nothing goes into
    // injectMembersBindings, since the factory has no injected fields.
    getBindings.add(dataModuleFactory);
    getBindings.add(browseSectionModule);
    getBindings.add(watchlistSectionModule);
    getBindings.add(clickListenerFactory);
    getBindings.add(avodServiceClient);
    getBindings.add(drawableSupplierFactory);
    getBindings.add(offlineTransitionFeature);
  }

  @Override
  public CollectionSectionViewControllerFactory get() {
    // Argument order must match the @Inject constructor's parameter list. The LinkActionResolver
    // and SmartlistChangeManager are not supplied here because that constructor obtains them
    // itself.
    CollectionSectionViewControllerFactory result = new CollectionSectionViewControllerFactory(dataModuleFactory.get(), browseSectionModule.get(), watchlistSectionModule.get(), clickListenerFactory.get(), avodServiceClient.get(), drawableSupplierFactory.get(), offlineTransitionFeature.get());
    return result;
  }
}
