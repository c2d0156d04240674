package com.amazon.avod.guice;

import com.amazon.avod.ServiceClientSharedComponents;
import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.identity.DeviceProperties;
import com.amazon.avod.identity.Identity;
import com.amazon.avod.identity.MarketplaceManager;
import com.amazon.avod.network.DataConnection;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

/**
 * Module adapter for {@link ApplicationComponentsModule_Dagger}, written by hand in the form of
 * the other checked-in adapters: Dagger 1 loads a module only through its adapter.
 */
public final class ApplicationComponentsModule_Dagger$$ModuleAdapter extends ModuleAdapter<ApplicationComponentsModule_Dagger> {
  private static final String[] INJECTS = {  };
  private static final Class<?>[] STATIC_INJECTIONS = {  };
  private static final Class<?>[] INCLUDES = {  };

  public ApplicationComponentsModule_Dagger$$ModuleAdapter() {
    // Not an override module, incomplete and a library, as on the module annotation.
    super(ApplicationComponentsModule_Dagger.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  @Override public ApplicationComponentsModule_Dagger newModule() {
    return new ApplicationComponentsModule_Dagger();
  }

  @Override public void getBindings(BindingsGroup map, ApplicationComponentsModule_Dagger module) {
    map.contributeProvidesBinding("com.amazon.avod.connectivity.NetworkConnectionManager", new ProvideNetworkConnectionManagerProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.network.DataConnection", new ProvideDataConnectionProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.identity.Identity", new ProvideIdentityProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.identity.AccountManager", new ProvideAccountManagerProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.identity.MarketplaceManager", new ProvideMarketplaceManagerProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.identity.DeviceProperties", new ProvideDevicePropertiesProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.ServiceClientSharedComponents", new ProvideServiceClientSharedComponentsProvidesAdapter(module));
  }

  public static final class ProvideNetworkConnectionManagerProvidesAdapter extends ProvidesBinding<NetworkConnectionManager> implements Provider<NetworkConnectionManager> {
    private final ApplicationComponentsModule_Dagger module;

    public ProvideNetworkConnectionManagerProvidesAdapter(ApplicationComponentsModule_Dagger module) {
      super("com.amazon.avod.connectivity.NetworkConnectionManager", true, "com.amazon.avod.guice.ApplicationComponentsModule_Dagger", "provideNetworkConnectionManager");
      this.module = module;
      setLibrary(true);
    }

    @Override public NetworkConnectionManager get() {
      return module.provideNetworkConnectionManager();
    }
  }

  public static final class ProvideDataConnectionProvidesAdapter extends ProvidesBinding<DataConnection> implements Provider<DataConnection> {
    private final ApplicationComponentsModule_Dagger module;
    private Binding<NetworkConnectionManager> networkConnectionManager;

    public ProvideDataConnectionProvidesAdapter(ApplicationComponentsModule_Dagger module) {
      super("com.amazon.avod.network.DataConnection", true, "com.amazon.avod.guice.ApplicationComponentsModule_Dagger", "provideDataConnection");
      this.module = module;
      setLibrary(true);
    }

    @SuppressWarnings("unchecked")
    @Override public void attach(Linker linker) {
      networkConnectionManager = (Binding<NetworkConnectionManager>) linker.requestBinding("com.amazon.avod.connectivity.NetworkConnectionManager", ApplicationComponentsModule_Dagger.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(networkConnectionManager);
    }

    @Override public DataConnection get() {
      return module.provideDataConnection(networkConnectionManager.get());
    }
  }

  public static final class ProvideIdentityProvidesAdapter extends ProvidesBinding<Identity> implements Provider<Identity> {
    private final ApplicationComponentsModule_Dagger module;

    public ProvideIdentityProvidesAdapter(ApplicationComponentsModule_Dagger module) {
      super("com.amazon.avod.identity.Identity", true, "com.amazon.avod.guice.ApplicationComponentsModule_Dagger", "provideIdentity");
      this.module = module;
      setLibrary(true);
    }

    @Override public Identity get() {
      return module.provideIdentity();
    }
  }

  public static final class ProvideAccountManagerProvidesAdapter extends ProvidesBinding<AccountManager> implements Provider<AccountManager> {
    private final ApplicationComponentsModule_Dagger module;
    private Binding<Identity> identity;

    public ProvideAccountManagerProvidesAdapter(ApplicationComponentsModule_Dagger module) {
      super("com.amazon.avod.identity.AccountManager", true, "com.amazon.avod.guice.ApplicationComponentsModule_Dagger", "provideAccountManager");
      this.module = module;
      setLibrary(true);
    }

    @SuppressWarnings("unchecked")
    @Override public void attach(Linker linker) {
      identity = (Binding<Identity>) linker.requestBinding("com.amazon.avod.identity.Identity", ApplicationComponentsModule_Dagger.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(identity);
    }

    @Override public AccountManager get() {
      return module.provideAccountManager(identity.get());
    }
  }

  public static final class ProvideMarketplaceManagerProvidesAdapter extends ProvidesBinding<MarketplaceManager> implements Provider<MarketplaceManager> {
    private final ApplicationComponentsModule_Dagger module;
    private Binding<Identity> identity;

    public ProvideMarketplaceManagerProvidesAdapter(ApplicationComponentsModule_Dagger module) {
      super("com.amazon.avod.identity.MarketplaceManager", true, "com.amazon.avod.guice.ApplicationComponentsModule_Dagger", "provideMarketplaceManager");
      this.module = module;
      setLibrary(true);
    }

    @SuppressWarnings("unchecked")
    @Override public void attach(Linker linker) {
      identity = (Binding<Identity>) linker.requestBinding("com.amazon.avod.identity.Identity", ApplicationComponentsModule_Dagger.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(identity);
    }

    @Override public MarketplaceManager get() {
      return module.provideMarketplaceManager(identity.get());
    }
  }

  public static final class ProvideDevicePropertiesProvidesAdapter extends ProvidesBinding<DeviceProperties> implements Provider<DeviceProperties> {
    private final ApplicationComponentsModule_Dagger module;
    private Binding<Identity> identity;

    public ProvideDevicePropertiesProvidesAdapter(ApplicationComponentsModule_Dagger module) {
      super("com.amazon.avod.identity.DeviceProperties", true, "com.amazon.avod.guice.ApplicationComponentsModule_Dagger", "provideDeviceProperties");
      this.module = module;
      setLibrary(true);
    }

    @SuppressWarnings("unchecked")
    @Override public void attach(Linker linker) {
      identity = (Binding<Identity>) linker.requestBinding("com.amazon.avod.identity.Identity", ApplicationComponentsModule_Dagger.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(identity);
    }

    @Override public DeviceProperties get() {
      return module.provideDeviceProperties(identity.get());
    }
  }

  public static final class ProvideServiceClientSharedComponentsProvidesAdapter extends ProvidesBinding<ServiceClientSharedComponents> implements Provider<ServiceClientSharedComponents> {
    private final ApplicationComponentsModule_Dagger module;

    public ProvideServiceClientSharedComponentsProvidesAdapter(ApplicationComponentsModule_Dagger module) {
      super("com.amazon.avod.ServiceClientSharedComponents", true, "com.amazon.avod.guice.ApplicationComponentsModule_Dagger", "provideServiceClientSharedComponents");
      this.module = module;
      setLibrary(true);
    }

    @Override public ServiceClientSharedComponents get() {
      return module.provideServiceClientSharedComponents();
    }
  }
}
