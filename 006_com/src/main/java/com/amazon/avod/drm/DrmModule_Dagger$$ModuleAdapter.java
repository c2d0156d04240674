/*
 * Registers the bindings of DrmModule_Dagger with a Dagger object graph through plain method
 * calls. getBindings hands ten provider adapters to the graph. Seven are keyed by a single
 * interface name, and each maps that interface to a concrete DRM or licensing class. The other
 * three each add one element to the shared Set<MediaComponent>. Every adapter follows the same
 * order: the graph constructs it with the module instance, calls attach to look up the binding of
 * the one concrete type it needs, calls getDependencies while validating the graph, and only then
 * calls get, which fetches that dependency and passes it to the matching module method.
 */
package com.amazon.avod.drm;

import com.amazon.avod.drm.db.AndroidDrmContentRegistry;
import com.amazon.avod.drm.db.DrmContentRegistry;
import com.amazon.avod.drm.playready.DefaultPlayReadyLicenseAcquirer;
import com.amazon.avod.drm.playready.PlayReadyAvodLicensingService;
import com.amazon.avod.drm.playready.PlayReadyDrmSystem;
import com.amazon.avod.drm.playready.PlayReadyLicenseAcquirer;
import com.amazon.avod.drm.playready.PlayReadyLicenseQueryManager;
import com.amazon.avod.drm.playready.PlayReadyLicensingService;
import com.amazon.avod.drm.service.LicenseLifecycleReporter;
import com.amazon.avod.drm.service.LicenseManager;
import com.amazon.avod.licensing.LicenseQueryManager;
import com.amazon.avod.media.framework.MediaComponent;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;
import dagger.internal.SetBinding;

import java.util.Set;

import javax.inject.Provider;

public final class DrmModule_Dagger$$ModuleAdapter extends ModuleAdapter<DrmModule_Dagger> {
  /**
   * Keys the graph may be asked to inject directly. This must mirror the injects list on the
   * DrmModule_Dagger annotation, which names only LicenseQueryManager.
   */
  private static final String[] INJECTS = { "com.amazon.avod.licensing.LicenseQueryManager" };
  /**
   * Both arrays are empty because the module asks for no static field injection and includes no
   * other modules.
   */
  private static final Class<?>[] STATIC_INJECTIONS = {  };
  private static final Class<?>[] INCLUDES = {  };

  public DrmModule_Dagger$$ModuleAdapter() {
    // The arguments follow ModuleAdapter's order: module class, entry points, static injections,
    // overrides = false (these bindings do not replace others with the same key), includes,
    // complete = false (parameters such as PlayReadyDrmSystem may be bound outside this module)
    // and library = true. The values match the module's @Module annotation.
    super(DrmModule_Dagger.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  /**
   * Lets the graph create the module itself when no instance is passed in. DrmModule_Dagger holds
   * no fields, so a new instance behaves like any other.
   */
  @Override public DrmModule_Dagger newModule() {
    return new DrmModule_Dagger();
  }

  /**
   * Each key is the fully qualified name of the bound type. It must match exactly the string a
   * consumer's binding requests, or the dependency stays unresolved. All ten adapters share this
   * one module instance.
   */
  @Override public void getBindings(BindingsGroup map, DrmModule_Dagger module) {
    map.contributeProvidesBinding("com.amazon.avod.drm.BaseDrmSystem", new ProvideBaseDrmSystemProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.drm.playready.PlayReadyLicensingService", new ProvidePlayReadyLicensingServiceProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.drm.playready.PlayReadyLicenseAcquirer", new ProvidePlayReadyLicenseAcquirerProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.licensing.LicenseQueryManager", new ProvideLicenseQueryManagerProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.drm.DrmFramework", new ProvideDrmFrameworkProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.drm.db.DrmContentRegistry", new ProvideDrmContentRegistryProvidesAdapter(module));
    map.contributeProvidesBinding("com.amazon.avod.drm.service.LicenseLifecycleReporter", new ProvideLicenseLifecycleReporterProvidesAdapter(module));
    // SetBinding.add, rather than contributeProvidesBinding, lets the three adapters below use one
    // key without clashing. Each adds one element to the Set<MediaComponent> that consumers of the
    // set receive.
    SetBinding.add(map, "java.util.Set<com.amazon.avod.media.framework.MediaComponent>", new ProvideLicenseCleanerProvidesAdapter(module));
    SetBinding.add(map, "java.util.Set<com.amazon.avod.media.framework.MediaComponent>", new ProvideAndroidDrmFrameworkProvidesAdapter(module));
    SetBinding.add(map, "java.util.Set<com.amazon.avod.media.framework.MediaComponent>", new ProvideLicenseManagerProvidesAdapter(module));
  }

  /**
   * A {@code Provides} method for {@link DrmModule_Dagger#provideBaseDrmSystem(PlayReadyDrmSystem)}.
   */
  public static final class ProvideBaseDrmSystemProvidesAdapter extends ProvidesBinding<BaseDrmSystem> implements Provider<BaseDrmSystem> {
    /**
     * Module whose provideBaseDrmSystem method get() delegates to.
     */
    private final DrmModule_Dagger module;
    /**
     * Binding for the concrete PlayReadyDrmSystem. It stays null until attach runs, so get() must
     * not be called before linking.
     */
    private Binding<PlayReadyDrmSystem> system;

    public ProvideBaseDrmSystemProvidesAdapter(DrmModule_Dagger module) {
      // The second argument, true, makes the binding a singleton, matching @Singleton on
      // provideBaseDrmSystem, so the graph reuses the first result. The last two strings name the
      // module class and the method this binding stands for.
      super("com.amazon.avod.drm.BaseDrmSystem", true, "com.amazon.avod.drm.DrmModule_Dagger", "provideBaseDrmSystem");
      this.module = module;
      // Marks the binding as a library binding, so the graph does not flag it when nothing injects
      // a BaseDrmSystem.
      setLibrary(true);
    }

    /**
     * Looks up the PlayReadyDrmSystem binding by key. It names DrmModule_Dagger as the requester
     * and uses this class's loader to find that type.
     */
    @Override public void attach(Linker linker) {
      system = (Binding<PlayReadyDrmSystem>) linker.requestBinding("com.amazon.avod.drm.playready.PlayReadyDrmSystem", DrmModule_Dagger.class, getClass().getClassLoader());
    }

    /**
     * Reporting the dependency lets the graph check that it is bound and detect cycles. The
     * adapter has no members-injection dependencies, so the second set is left untouched.
     */
    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(system);
    }

    /**
     * Fetches a PlayReadyDrmSystem from its binding. The module returns that same object, typed as
     * BaseDrmSystem.
     */
    @Override public BaseDrmSystem get() {
      return module.provideBaseDrmSystem(system.get());
    }
  }

  /**
   * A {@code Provides} method for {@link DrmModule_Dagger#providePlayReadyLicensingService(PlayReadyAvodLicensingService)}.
   */
  public static final class ProvidePlayReadyLicensingServiceProvidesAdapter extends ProvidesBinding<PlayReadyLicensingService> implements Provider<PlayReadyLicensingService> {
    private final DrmModule_Dagger module;
    /**
     * Binding of the concrete PlayReadyAvodLicensingService, set in attach. get() dereferences it,
     * so linking has to happen first.
     */
    private Binding<PlayReadyAvodLicensingService> service;

    public ProvidePlayReadyLicensingServiceProvidesAdapter(DrmModule_Dagger module) {
      // Singleton, like every keyed binding in this module. Only the three set contributions
      // further down pass false.
      super("com.amazon.avod.drm.playready.PlayReadyLicensingService", true, "com.amazon.avod.drm.DrmModule_Dagger", "providePlayReadyLicensingService");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      service = (Binding<PlayReadyAvodLicensingService>) linker.requestBinding("com.amazon.avod.drm.playready.PlayReadyAvodLicensingService", DrmModule_Dagger.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(service);
    }

    /**
     * Returns the PlayReadyAvodLicensingService instance itself, typed as
     * PlayReadyLicensingService.
     */
    @Override public PlayReadyLicensingService get() {
      return module.providePlayReadyLicensingService(service.get());
    }
  }

  /**
   * A {@code Provides} method for {@link DrmModule_Dagger#providePlayReadyLicenseAcquirer(DefaultPlayReadyLicenseAcquirer)}.
   */
  public static final class ProvidePlayReadyLicenseAcquirerProvidesAdapter extends ProvidesBinding<PlayReadyLicenseAcquirer> implements Provider<PlayReadyLicenseAcquirer> {
    private final DrmModule_Dagger module;
    /**
     * Dependency on the DefaultPlayReadyLicenseAcquirer binding, resolved during attach.
     */
    private Binding<DefaultPlayReadyLicenseAcquirer> acquirer;

    public ProvidePlayReadyLicenseAcquirerProvidesAdapter(DrmModule_Dagger module) {
      super("com.amazon.avod.drm.playready.PlayReadyLicenseAcquirer", true, "com.amazon.avod.drm.DrmModule_Dagger", "providePlayReadyLicenseAcquirer");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      acquirer = (Binding<DefaultPlayReadyLicenseAcquirer>) linker.requestBinding("com.amazon.avod.drm.playready.DefaultPlayReadyLicenseAcquirer", DrmModule_Dagger.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(acquirer);
    }

    /**
     * Requests for the PlayReadyLicenseAcquirer key resolve to whatever
     * DefaultPlayReadyLicenseAcquirer's own binding yields.
     */
    @Override public PlayReadyLicenseAcquirer get() {
      return module.providePlayReadyLicenseAcquirer(acquirer.get());
    }
  }

  /**
   * A {@code Provides} method for {@link DrmModule_Dagger#provideLicenseQueryManager(PlayReadyLicenseQueryManager)}.
   */
  public static final class ProvideLicenseQueryManagerProvidesAdapter extends ProvidesBinding<LicenseQueryManager> implements Provider<LicenseQueryManager> {
    private final DrmModule_Dagger module;
    private Binding<PlayReadyLicenseQueryManager> manager;

    public ProvideLicenseQueryManagerProvidesAdapter(DrmModule_Dagger module) {
      // This key is also the module's only injects entry. The graph can therefore serve
      // LicenseQueryManager as a direct entry point through this adapter.
      super("com.amazon.avod.licensing.LicenseQueryManager", true, "com.amazon.avod.drm.DrmModule_Dagger", "provideLicenseQueryManager");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      manager = (Binding<PlayReadyLicenseQueryManager>) linker.requestBinding("com.amazon.avod.drm.playready.PlayReadyLicenseQueryManager", DrmModule_Dagger.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(manager);
    }

    /**
     * Hands the PlayReadyLicenseQueryManager instance back unchanged, typed as the generic
     * LicenseQueryManager.
     */
    @Override public LicenseQueryManager get() {
      return module.provideLicenseQueryManager(manager.get());
    }
  }

  /**
   * A {@code Provides} method for {@link DrmModule_Dagger#provideDrmFramework(AndroidDrmFramework)}.
   */
  public static final class ProvideDrmFrameworkProvidesAdapter extends ProvidesBinding<DrmFramework> implements Provider<DrmFramework> {
    private final DrmModule_Dagger module;
    /**
     * Binding for AndroidDrmFramework. The set adapter for provideAndroidDrmFramework requests the
     * same key, so both routes reach that type's binding.
     */
    private Binding<AndroidDrmFramework> framework;

    public ProvideDrmFrameworkProvidesAdapter(DrmModule_Dagger module) {
      // When SoftwareDrmOverride_Dagger is in the same graph, its overriding binding for this key
      // takes the place of this one.
      super("com.amazon.avod.drm.DrmFramework", true, "com.amazon.avod.drm.DrmModule_Dagger", "provideDrmFramework");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      framework = (Binding<AndroidDrmFramework>) linker.requestBinding("com.amazon.avod.drm.AndroidDrmFramework", DrmModule_Dagger.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(framework);
    }

    @Override public DrmFramework get() {
      return module.provideDrmFramework(framework.get());
    }
  }

  /**
   * A {@code Provides} method for {@link DrmModule_Dagger#provideDrmContentRegistry(AndroidDrmContentRegistry)}.
   */
  public static final class ProvideDrmContentRegistryProvidesAdapter extends ProvidesBinding<DrmContentRegistry> implements Provider<DrmContentRegistry> {
    private final DrmModule_Dagger module;
    /**
     * Dependency on AndroidDrmContentRegistry, looked up in attach and read in get().
     */
    private Binding<AndroidDrmContentRegistry> registry;

    public ProvideDrmContentRegistryProvidesAdapter(DrmModule_Dagger module) {
      super("com.amazon.avod.drm.db.DrmContentRegistry", true, "com.amazon.avod.drm.DrmModule_Dagger", "provideDrmContentRegistry");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      registry = (Binding<AndroidDrmContentRegistry>) linker.requestBinding("com.amazon.avod.drm.db.AndroidDrmContentRegistry", DrmModule_Dagger.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(registry);
    }

    @Override public DrmContentRegistry get() {
      return module.provideDrmContentRegistry(registry.get());
    }
  }

  /**
   * A {@code Provides} method for {@link DrmModule_Dagger#provideLicenseLifecycleReporter(LicenseManager)}.
   */
  public static final class ProvideLicenseLifecycleReporterProvidesAdapter extends ProvidesBinding<LicenseLifecycleReporter> implements Provider<LicenseLifecycleReporter> {
    private final DrmModule_Dagger module;
    /**
     * LicenseManager is requested here and again by ProvideLicenseManagerProvidesAdapter. One type
     * therefore serves both as the LicenseLifecycleReporter and as a MediaComponent set element.
     */
    private Binding<LicenseManager> licenseManager;

    public ProvideLicenseLifecycleReporterProvidesAdapter(DrmModule_Dagger module) {
      super("com.amazon.avod.drm.service.LicenseLifecycleReporter", true, "com.amazon.avod.drm.DrmModule_Dagger", "provideLicenseLifecycleReporter");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      licenseManager = (Binding<LicenseManager>) linker.requestBinding("com.amazon.avod.drm.service.LicenseManager", DrmModule_Dagger.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(licenseManager);
    }

    /**
     * Returns the LicenseManager instance unchanged, typed as LicenseLifecycleReporter.
     */
    @Override public LicenseLifecycleReporter get() {
      return module.provideLicenseLifecycleReporter(licenseManager.get());
    }
  }

  /**
   * A {@code Provides} method for {@link DrmModule_Dagger#provideLicenseCleaner(DrmLicenseCleaner)}.
   */
  public static final class ProvideLicenseCleanerProvidesAdapter extends ProvidesBinding<MediaComponent> implements Provider<MediaComponent> {
    private final DrmModule_Dagger module;
    private Binding<DrmLicenseCleaner> cleaner;

    public ProvideLicenseCleanerProvidesAdapter(DrmModule_Dagger module) {
      // The key is the element type, MediaComponent, and singleton is false because
      // provideLicenseCleaner carries no @Singleton. Each time the set is built, get() runs the
      // module method again.
      super("com.amazon.avod.media.framework.MediaComponent", false, "com.amazon.avod.drm.DrmModule_Dagger", "provideLicenseCleaner");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      cleaner = (Binding<DrmLicenseCleaner>) linker.requestBinding("com.amazon.avod.drm.DrmLicenseCleaner", DrmModule_Dagger.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(cleaner);
    }

    /**
     * Adds the DrmLicenseCleaner instance to the MediaComponent set.
     */
    @Override public MediaComponent get() {
      return module.provideLicenseCleaner(cleaner.get());
    }
  }

  /**
   * A {@code Provides} method for {@link DrmModule_Dagger#provideAndroidDrmFramework(AndroidDrmFramework)}.
   */
  public static final class ProvideAndroidDrmFrameworkProvidesAdapter extends ProvidesBinding<MediaComponent> implements Provider<MediaComponent> {
    private final DrmModule_Dagger module;
    private Binding<AndroidDrmFramework> framework;

    public ProvideAndroidDrmFrameworkProvidesAdapter(DrmModule_Dagger module) {
      // Uses the same element key and non-singleton flag as the cleaner contribution, so both land
      // in the same set.
      super("com.amazon.avod.media.framework.MediaComponent", false, "com.amazon.avod.drm.DrmModule_Dagger", "provideAndroidDrmFramework");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      framework = (Binding<AndroidDrmFramework>) linker.requestBinding("com.amazon.avod.drm.AndroidDrmFramework", DrmModule_Dagger.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(framework);
    }

    @Override public MediaComponent get() {
      // Contributes the AndroidDrmFramework instance as a MediaComponent element, separately from
      // its keyed DrmFramework binding above.
      return module.provideAndroidDrmFramework(framework.get());
    }
  }

  /**
   * A {@code Provides} method for {@link DrmModule_Dagger#provideLicenseManager(LicenseManager)}.
   */
  public static final class ProvideLicenseManagerProvidesAdapter extends ProvidesBinding<MediaComponent> implements Provider<MediaComponent> {
    private final DrmModule_Dagger module;
    private Binding<LicenseManager> licenseManager;

    public ProvideLicenseManagerProvidesAdapter(DrmModule_Dagger module) {
      // Third contributor to the same Set<MediaComponent> key.
      super("com.amazon.avod.media.framework.MediaComponent", false, "com.amazon.avod.drm.DrmModule_Dagger", "provideLicenseManager");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      licenseManager = (Binding<LicenseManager>) linker.requestBinding("com.amazon.avod.drm.service.LicenseManager", DrmModule_Dagger.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(licenseManager);
    }

    /**
     * Adds the LicenseManager instance to the set. It is the same LicenseManager binding that
     * backs LicenseLifecycleReporter.
     */
    @Override public MediaComponent get() {
      return module.provideLicenseManager(licenseManager.get());
    }
  }
}
