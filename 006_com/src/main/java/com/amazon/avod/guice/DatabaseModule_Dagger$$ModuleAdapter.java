/*
 * Wires DatabaseModule_Dagger into Dagger's object graph. Three adapters each contribute an
 * UpgradePair to one shared Set<UpgradePair> binding, and a fourth, singleton adapter turns that
 * set into an UpgradeManagerTypeSelector. The pair adapters request a Provider of their upgrade
 * manager rather than the manager itself, so no manager is built until the selector is asked for
 * one. Each adapter keeps the same call order: attach resolves its dependency through the Linker,
 * getDependencies reports it for graph validation, and get reads it. Calling get before attach
 * would dereference a null field.
 */
package com.amazon.avod.guice;

import com.amazon.avod.db.DBOpenHelperFactory.UpgradeManagerTypeSelector;
import com.amazon.avod.db.upgrade.DBEventUpgradeManager;
import com.amazon.avod.db.upgrade.DBPrimaryUpgradeManager;
import com.amazon.avod.db.upgrade.DBUserActivityHistoryUpgradeManager;
import com.amazon.avod.guice.DatabaseModule_Dagger.UpgradePair;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;
import dagger.internal.SetBinding;

import java.util.Set;

import javax.inject.Provider;

public final class DatabaseModule_Dagger$$ModuleAdapter extends ModuleAdapter<DatabaseModule_Dagger> {
  private static final String[] INJECTS = { };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public DatabaseModule_Dagger$$ModuleAdapter() {
    // complete is false because the upgrade manager types are not bound in this module and must be
    // supplied by others; library is true so unrequested bindings are not reported.
    super(DatabaseModule_Dagger.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  @Override
  public DatabaseModule_Dagger newModule() {
    return new DatabaseModule_Dagger();
  }

  @Override
  public void getBindings(BindingsGroup map, DatabaseModule_Dagger module) {
    map.contributeProvidesBinding("com.amazon.avod.db.DBOpenHelperFactory$UpgradeManagerTypeSelector", new ProvideUpgradeManagerTypeSelectorProvidesAdapter(module));
    // All three pair adapters add to the same set key, so the set binding gathers their results.
    // The selector reads the set through this key, so a further contribution under it would be
    // picked up without changing the selector.
    SetBinding.add(map, "java.util.Set<com.amazon.avod.guice.DatabaseModule_Dagger$UpgradePair>", new ProvideDBPrimaryUpgradeManagerProvidesAdapter(module));
    SetBinding.add(map, "java.util.Set<com.amazon.avod.guice.DatabaseModule_Dagger$UpgradePair>", new ProvideDBEventUpgradeManagerProvidesAdapter(module));
    SetBinding.add(map, "java.util.Set<com.amazon.avod.guice.DatabaseModule_Dagger$UpgradePair>", new ProvideDBUserActivityHistoryUpgradeManagerProvidesAdapter(module));
  }

  public static final class ProvideDBUserActivityHistoryUpgradeManagerProvidesAdapter extends ProvidesBinding<UpgradePair> implements Provider<UpgradePair> {
    private final DatabaseModule_Dagger module;
    /**
     * Set only in attach. The binding's value is itself a Provider, so upgradeManager.get() in get
     * hands back that Provider without creating the manager.
     */
    private Binding<Provider<DBUserActivityHistoryUpgradeManager>> upgradeManager;

    public ProvideDBUserActivityHistoryUpgradeManagerProvidesAdapter(DatabaseModule_Dagger module) {
      super("com.amazon.avod.guice.DatabaseModule_Dagger$UpgradePair", false, "com.amazon.avod.guice.DatabaseModule_Dagger", "provideDBUserActivityHistoryUpgradeManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      // Requesting the Provider<...> key instead of the manager type is what defers building
      // DBUserActivityHistoryUpgradeManager until the selector is asked for the
      // "dbplaybackhistory" database.
      upgradeManager = (Binding<Provider<DBUserActivityHistoryUpgradeManager>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.db.upgrade.DBUserActivityHistoryUpgradeManager>", DatabaseModule_Dagger.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(upgradeManager);
    }

    @Override
    public UpgradePair get() {
      return module.provideDBUserActivityHistoryUpgradeManager(upgradeManager.get());
    }
  }

  public static final class ProvideDBEventUpgradeManagerProvidesAdapter extends ProvidesBinding<UpgradePair> implements Provider<UpgradePair> {
    private final DatabaseModule_Dagger module;
    private Binding<Provider<DBEventUpgradeManager>> upgradeManager;

    public ProvideDBEventUpgradeManagerProvidesAdapter(DatabaseModule_Dagger module) {
      super("com.amazon.avod.guice.DatabaseModule_Dagger$UpgradePair", false, "com.amazon.avod.guice.DatabaseModule_Dagger", "provideDBEventUpgradeManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      // Same deferred lookup as the other pair adapters, here for the manager of the "event"
      // database.
      upgradeManager = (Binding<Provider<DBEventUpgradeManager>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.db.upgrade.DBEventUpgradeManager>", DatabaseModule_Dagger.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(upgradeManager);
    }

    @Override
    public UpgradePair get() {
      // The binding is unscoped (false in the constructor), so each get wraps the Provider in a
      // new UpgradePair named "event".
      return module.provideDBEventUpgradeManager(upgradeManager.get());
    }
  }

  public static final class ProvideDBPrimaryUpgradeManagerProvidesAdapter extends ProvidesBinding<UpgradePair> implements Provider<UpgradePair> {
    private final DatabaseModule_Dagger module;
    private Binding<Provider<DBPrimaryUpgradeManager>> upgradeManager;

    public ProvideDBPrimaryUpgradeManagerProvidesAdapter(DatabaseModule_Dagger module) {
      super("com.amazon.avod.guice.DatabaseModule_Dagger$UpgradePair", false, "com.amazon.avod.guice.DatabaseModule_Dagger", "provideDBPrimaryUpgradeManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      // Deferred lookup for the manager of the "avod" database.
      upgradeManager = (Binding<Provider<DBPrimaryUpgradeManager>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.db.upgrade.DBPrimaryUpgradeManager>", DatabaseModule_Dagger.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(upgradeManager);
    }

    @Override
    public UpgradePair get() {
      return module.provideDBPrimaryUpgradeManager(upgradeManager.get());
    }
  }

  public static final class ProvideUpgradeManagerTypeSelectorProvidesAdapter extends ProvidesBinding<UpgradeManagerTypeSelector> implements Provider<UpgradeManagerTypeSelector> {
    private final DatabaseModule_Dagger module;
    private Binding<Set<UpgradePair>> upgradePairs;

    public ProvideUpgradeManagerTypeSelectorProvidesAdapter(DatabaseModule_Dagger module) {
      // true makes this binding a singleton, matching @Singleton on the module method, so the
      // name-to-provider map is built once. If two pairs share a database name, the collision is
      // logged and one provider replaces the other in the map.
      super("com.amazon.avod.db.DBOpenHelperFactory$UpgradeManagerTypeSelector", true, "com.amazon.avod.guice.DatabaseModule_Dagger", "provideUpgradeManagerTypeSelector");
      this.module = module;
      setLibrary(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
      upgradePairs = (Binding<Set<UpgradePair>>) linker.requestBinding("java.util.Set<com.amazon.avod.guice.DatabaseModule_Dagger$UpgradePair>", DatabaseModule_Dagger.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Declaring the set as a dependency lets the graph check, before first use, that the set
      // binding and every contributed pair behind it can be resolved.
      getBindings.add(upgradePairs);
    }

    @Override
    public UpgradeManagerTypeSelector get() {
      // Example: getUpgradeManager("event") finds the Provider from provideDBEventUpgradeManager
      // and calls get on it, while an unknown name such as "foo" returns null.
      return module.provideUpgradeManagerTypeSelector(upgradePairs.get());
    }
  }
}
