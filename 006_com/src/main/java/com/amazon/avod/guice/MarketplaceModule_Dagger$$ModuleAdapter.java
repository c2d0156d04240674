/*
 * Registers the single Marketplace binding of MarketplaceModule_Dagger with a Dagger 1 graph and
 * creates the module through its no-arg constructor. The binding is unscoped, so each get calls
 * provideMarketplace again and can return a different marketplace if the cache has changed.
 */
package com.amazon.avod.guice;

import com.amazon.avod.identity.Marketplace;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

public final class MarketplaceModule_Dagger$$ModuleAdapter extends ModuleAdapter<MarketplaceModule_Dagger> {
  private static final String[] INJECTS = {  };
  private static final Class<?>[] STATIC_INJECTIONS = {  };
  private static final Class<?>[] INCLUDES = {  };

  public MarketplaceModule_Dagger$$ModuleAdapter() {
    // The flags are: no overrides, incomplete so dependencies may come from other modules, and
    // library so the binding may go unused.
    super(MarketplaceModule_Dagger.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  @Override public MarketplaceModule_Dagger newModule() {
    return new MarketplaceModule_Dagger();
  }

  @Override public void getBindings(BindingsGroup map, MarketplaceModule_Dagger module) {
    map.contributeProvidesBinding("com.amazon.avod.identity.Marketplace", new ProvideMarketplaceProvidesAdapter(module));
  }

  public static final class ProvideMarketplaceProvidesAdapter extends ProvidesBinding<Marketplace> implements Provider<Marketplace> {
    private final MarketplaceModule_Dagger module;

    public ProvideMarketplaceProvidesAdapter(MarketplaceModule_Dagger module) {
      super("com.amazon.avod.identity.Marketplace", false, "com.amazon.avod.guice.MarketplaceModule_Dagger", "provideMarketplace");
      this.module = module;
      setLibrary(true);
    }

    /**
     * There are no dependencies to link, so the value comes straight from the module.
     */
    @Override public Marketplace get() {
      return module.provideMarketplace();
    }
  }
}
