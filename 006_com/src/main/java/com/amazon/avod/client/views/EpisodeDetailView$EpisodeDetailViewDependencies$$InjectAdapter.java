/*
 * Provides EpisodeDetailViewDependencies objects to Dagger's object graph by building them from
 * five other bindings. The linker calls attach first, which looks up a Binding for each
 * constructor parameter by its fully qualified type key. getDependencies then reports those five
 * bindings so the graph can link and check them. get() asks each binding for an instance and
 * passes them to the dependencies constructor, so attach must run before get(); otherwise the
 * fields are null.
 */
package com.amazon.avod.client.views;

import com.amazon.avod.client.clicklistener.ClickListenerFactory;
import com.amazon.avod.client.dialog.DialogBuilderFactory;
import com.amazon.avod.client.views.EpisodeDetailView.EpisodeDetailViewDependencies;
import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.purchase.PurchaseInitiator;
import com.amazon.avod.util.MarketplaceAwarePriceFormatter;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class EpisodeDetailView$EpisodeDetailViewDependencies$$InjectAdapter extends Binding<EpisodeDetailViewDependencies> implements Provider<EpisodeDetailViewDependencies> {
  /**
   * Each field holds the binding for one constructor parameter, and is null until attach runs.
   */
  private Binding<PurchaseInitiator> purchaseInitiator;
  private Binding<ClientDownloadManager> downloadManager;
  private Binding<DialogBuilderFactory> dialogBuilderFactory;
  private Binding<ClickListenerFactory> clickListenerFactory;
  private Binding<MarketplaceAwarePriceFormatter> marketplaceAwarePriceFormatter;

  /**
   * The first key is the provide key and the second is the members-injection key. The false flag
   * marks the binding as not a singleton, and the class is recorded as the requester.
   */
  public EpisodeDetailView$EpisodeDetailViewDependencies$$InjectAdapter() {
    super("com.amazon.avod.client.views.EpisodeDetailView$EpisodeDetailViewDependencies", "members/com.amazon.avod.client.views.EpisodeDetailView$EpisodeDetailViewDependencies", false, EpisodeDetailViewDependencies.class);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // The binding is requested by the type's string key and this class's loader, with the
    // dependencies class named as the requester for error reporting.
    purchaseInitiator = (Binding<PurchaseInitiator>) linker.requestBinding("com.amazon.avod.purchase.PurchaseInitiator", EpisodeDetailViewDependencies.class, getClass().getClassLoader());
    downloadManager = (Binding<ClientDownloadManager>) linker.requestBinding("com.amazon.avod.download.ClientDownloadManager", EpisodeDetailViewDependencies.class, getClass().getClassLoader());
    dialogBuilderFactory = (Binding<DialogBuilderFactory>) linker.requestBinding("com.amazon.avod.client.dialog.DialogBuilderFactory", EpisodeDetailViewDependencies.class, getClass().getClassLoader());
    clickListenerFactory = (Binding<ClickListenerFactory>) linker.requestBinding("com.amazon.avod.client.clicklistener.ClickListenerFactory", EpisodeDetailViewDependencies.class, getClass().getClassLoader());
    marketplaceAwarePriceFormatter = (Binding<MarketplaceAwarePriceFormatter>) linker.requestBinding("com.amazon.avod.util.MarketplaceAwarePriceFormatter", EpisodeDetailViewDependencies.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All five bindings go into getBindings and none into injectMembersBindings, because the type
    // is built through its constructor and has no injected fields.
    getBindings.add(purchaseInitiator);
    getBindings.add(downloadManager);
    getBindings.add(dialogBuilderFactory);
    getBindings.add(clickListenerFactory);
    getBindings.add(marketplaceAwarePriceFormatter);
  }

  @Override
  public EpisodeDetailViewDependencies get() {
    // The argument order matches the @Inject constructor: purchase initiator, download manager,
    // dialog builder factory, click listener factory, price formatter.
    EpisodeDetailViewDependencies result = new EpisodeDetailViewDependencies(purchaseInitiator.get(), downloadManager.get(), dialogBuilderFactory.get(), clickListenerFactory.get(), marketplaceAwarePriceFormatter.get());
    return result;
  }
}
