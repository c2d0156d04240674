/*
 * Dagger binding that supplies MarketplaceResourceProvider by calling its no-argument constructor
 * directly, with no other bindings to attach before get() is used.
 */
package com.amazon.avod.client.resource;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * Binding that provides {@link MarketplaceResourceProvider} instances.
 */
public final class MarketplaceResourceProvider$$InjectAdapter extends Binding<MarketplaceResourceProvider>
                                                              implements Provider<MarketplaceResourceProvider> {
  
  public MarketplaceResourceProvider$$InjectAdapter() {
    // The false argument marks the binding as not a singleton, so each get() call produces a
    // separate instance.
    super("com.amazon.avod.client.resource.MarketplaceResourceProvider", "members/com.amazon.avod.client.resource.MarketplaceResourceProvider", false, MarketplaceResourceProvider.class);
  }
  
  @Override
  public MarketplaceResourceProvider get() {
    MarketplaceResourceProvider result = new MarketplaceResourceProvider();
    return result;
  }
}
