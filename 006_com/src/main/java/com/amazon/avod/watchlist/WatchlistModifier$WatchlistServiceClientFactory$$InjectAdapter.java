/*
 * Lets Dagger supply WatchlistModifier.WatchlistServiceClientFactory instances: the binding is
 * keyed by the class name, and get() builds each instance with the no-argument constructor, since
 * the factory has no injected members.
 */
package com.amazon.avod.watchlist;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class WatchlistModifier$WatchlistServiceClientFactory$$InjectAdapter extends Binding<WatchlistModifier.WatchlistServiceClientFactory> implements Provider<WatchlistModifier.WatchlistServiceClientFactory> {
  public WatchlistModifier$WatchlistServiceClientFactory$$InjectAdapter() {
    // The false flag marks the binding as not a singleton, so every get() call returns a new
    // factory.
    super("com.amazon.avod.watchlist.WatchlistModifier$WatchlistServiceClientFactory", "members/com.amazon.avod.watchlist.WatchlistModifier$WatchlistServiceClientFactory", false, WatchlistModifier.WatchlistServiceClientFactory.class);
  }

  @Override
  public WatchlistModifier.WatchlistServiceClientFactory get() {
    WatchlistModifier.WatchlistServiceClientFactory result = new WatchlistModifier.WatchlistServiceClientFactory();
    return result;
  }
}
