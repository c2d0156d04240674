/*
 * Dagger binding that constructs DefaultVideoPlayStateFactory from the object graph. The linker
 * first calls attach to resolve one binding per constructor argument, and getDependencies then
 * reports those bindings so the graph can validate and link them. get builds a new factory from
 * their current values. attach has to run before get, because the binding fields stay null until
 * then.
 */
package com.amazon.avod.playbackclient.activity.dispatch.playback.tryplay;

import android.content.Context;

import com.amazon.avod.client.dialog.UnifiedDialogsFactory;
import com.amazon.avod.db.DBOpenHelperFactory;
import com.amazon.avod.playbackclient.PlaybackManager;
import com.amazon.avod.playbackclient.stage.PlaybackStageChainFactory;
import com.amazon.avod.purchase.PurchaseInitiator;
import com.amazon.avod.service.GetAsinDetailsServiceClient;
import com.amazon.avod.util.MarketplaceAwarePriceFormatter;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class DefaultVideoPlayStateFactory$$InjectAdapter extends Binding<DefaultVideoPlayStateFactory>
  implements Provider<DefaultVideoPlayStateFactory> {
  /**
   * Six dependencies are bound as Provider types, so the factory receives providers and resolves
   * those services only when a state needs them.
   */
  private Binding<Provider<PlaybackManager>> playbackManagerProvider;
  private Binding<Provider<PlaybackStageChainFactory>> stageChainFactoryProvider;
  private Binding<Provider<PurchaseInitiator>> purchaseInitiatorProvider;
  private Binding<Provider<GetAsinDetailsServiceClient>> getAsinDetailsServiceClientProvider;
  private Binding<Provider<UnifiedDialogsFactory>> unifiedDialogsFactoryProvider;
  private Binding<Provider<DBOpenHelperFactory>> dbOpenHelperFactoryProvider;
  /**
   * Context and the price formatter are bound directly, so their instances are fetched on each get
   * call.
   */
  private Binding<Context> context;
  private Binding<MarketplaceAwarePriceFormatter> marketplaceAwarePriceFormatter;

  public DefaultVideoPlayStateFactory$$InjectAdapter() {
    // The class name serves as the provide key and the prefixed members key, and the false flag
    // leaves the binding unscoped, so each get call creates a new factory.
    super("com.amazon.avod.playbackclient.activity.dispatch.playback.tryplay.DefaultVideoPlayStateFactory", "members/com.amazon.avod.playbackclient.activity.dispatch.playback.tryplay.DefaultVideoPlayStateFactory", false, DefaultVideoPlayStateFactory.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Each request names the dependency by its key string and the factory class as requester,
    // loading classes through this adapter's class loader.
    playbackManagerProvider = (Binding<Provider<PlaybackManager>>)linker.requestBinding("javax.inject.Provider<com.amazon.avod.playbackclient.PlaybackManager>", DefaultVideoPlayStateFactory.class, getClass().getClassLoader());
    stageChainFactoryProvider = (Binding<Provider<PlaybackStageChainFactory>>)linker.requestBinding("javax.inject.Provider<com.amazon.avod.playbackclient.stage.PlaybackStageChainFactory>", DefaultVideoPlayStateFactory.class, getClass().getClassLoader());
    purchaseInitiatorProvider = (Binding<Provider<PurchaseInitiator>>)linker.requestBinding("javax.inject.Provider<com.amazon.avod.purchase.PurchaseInitiator>", DefaultVideoPlayStateFactory.class, getClass().getClassLoader());
    getAsinDetailsServiceClientProvider = (Binding<Provider<GetAsinDetailsServiceClient>>)linker.requestBinding("javax.inject.Provider<com.amazon.avod.service.GetAsinDetailsServiceClient>", DefaultVideoPlayStateFactory.class, getClass().getClassLoader());
    unifiedDialogsFactoryProvider = (Binding<Provider<UnifiedDialogsFactory>>)linker.requestBinding("javax.inject.Provider<com.amazon.avod.client.dialog.UnifiedDialogsFactory>", DefaultVideoPlayStateFactory.class, getClass().getClassLoader());
    dbOpenHelperFactoryProvider = (Binding<Provider<DBOpenHelperFactory>>)linker.requestBinding("javax.inject.Provider<com.amazon.avod.db.DBOpenHelperFactory>", DefaultVideoPlayStateFactory.class, getClass().getClassLoader());
    context = (Binding<Context>)linker.requestBinding("android.content.Context", DefaultVideoPlayStateFactory.class, getClass().getClassLoader());
    marketplaceAwarePriceFormatter = (Binding<MarketplaceAwarePriceFormatter>)linker.requestBinding("com.amazon.avod.util.MarketplaceAwarePriceFormatter", DefaultVideoPlayStateFactory.class, getClass().getClassLoader());
  }

  /**
   * All eight bindings are plain get dependencies, and none is added for member injection because
   * this adapter injects only through the constructor.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(playbackManagerProvider);
    getBindings.add(stageChainFactoryProvider);
    getBindings.add(purchaseInitiatorProvider);
    getBindings.add(getAsinDetailsServiceClientProvider);
    getBindings.add(unifiedDialogsFactoryProvider);
    getBindings.add(dbOpenHelperFactoryProvider);
    getBindings.add(context);
    getBindings.add(marketplaceAwarePriceFormatter);
  }

  @Override
  public DefaultVideoPlayStateFactory get() {
    // Arguments go in the injected constructor's parameter order, and the provider bindings yield
    // Provider objects rather than service instances.
    DefaultVideoPlayStateFactory result = new DefaultVideoPlayStateFactory(playbackManagerProvider.get(), stageChainFactoryProvider.get(), purchaseInitiatorProvider.get(), getAsinDetailsServiceClientProvider.get(), unifiedDialogsFactoryProvider.get(), dbOpenHelperFactoryProvider.get(), context.get(), marketplaceAwarePriceFormatter.get());
    return result;
  }

}
