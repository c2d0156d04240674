/*
 * Dagger binding that builds DrmLicenseAcquirer through constructor injection. Dagger calls attach
 * to resolve the three dependency bindings by string key. It then reads getDependencies to check
 * the graph. get() pulls a value from each binding and passes them in the constructor's parameter
 * order. get() relies on attach having run first, or the fields are still null.
 */
package com.amazon.avod.drm;

import com.amazon.avod.drm.event.EventDispatchingLicenseAcquisitionEventReporter;
import com.amazon.avod.network.DataConnection;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding<DrmLicenseAcquirer>} implementation which
 * satisfies Dagger's injection requirements.
 */
public final class DrmLicenseAcquirer$$InjectAdapter extends Binding<DrmLicenseAcquirer>
                                                     implements Provider<DrmLicenseAcquirer> {
  /**
   * Binds a Provider rather than the system itself, so DrmLicenseAcquirer resolves a BaseDrmSystem
   * on each license request instead of once at construction.
   */
  private Binding<Provider<BaseDrmSystem>> drmSystem;
  private Binding<Provider<EventDispatchingLicenseAcquisitionEventReporter>> reporterProvider;
  private Binding<DataConnection> dataConnection;

  /**
   * Creates a new {@code dagger.internal.Binding<DrmLicenseAcquirer>} which can inject
   * {@link DrmLicenseAcquirer} members.
   */
  public DrmLicenseAcquirer$$InjectAdapter() {
    // The third argument is false here and true in the cleaner's adapter, matching that only
    // DrmLicenseCleaner is annotated @Singleton.
    super("com.amazon.avod.drm.DrmLicenseAcquirer", "members/com.amazon.avod.drm.DrmLicenseAcquirer", false, DrmLicenseAcquirer.class);
  }

  /**
   * Links this binding with its dependencies.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(final Linker linker) {
    // Each key string must match the injected type's full name exactly, generic arguments
    // included, or the linker cannot find the binding.
    drmSystem = (Binding<Provider<BaseDrmSystem>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.drm.BaseDrmSystem>", DrmLicenseAcquirer.class, getClass().getClassLoader());
    reporterProvider = (Binding<Provider<EventDispatchingLicenseAcquisitionEventReporter>>) linker.requestBinding("javax.inject.Provider<com.amazon.avod.drm.event.EventDispatchingLicenseAcquisitionEventReporter>", DrmLicenseAcquirer.class, getClass().getClassLoader());
    dataConnection = (Binding<DataConnection>) linker.requestBinding("com.amazon.avod.network.DataConnection", DrmLicenseAcquirer.class, getClass().getClassLoader());
  }

  /**
   * Add this binding's dependencies to the given set.
   */
  @Override
  public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings) {
    // Only getBindings is filled: the acquirer takes everything through its constructor and has no
    // injected fields for injectMembersBindings.
    getBindings.add(drmSystem);
    getBindings.add(reporterProvider);
    getBindings.add(dataConnection);
  }

  /**
   * Returns the fully injected instance.
   */
  @Override
  public DrmLicenseAcquirer get() {
    // Argument order must follow the DrmLicenseAcquirer constructor: system provider, reporter
    // provider, then data connection.
    final DrmLicenseAcquirer result = new DrmLicenseAcquirer(drmSystem.get(), reporterProvider.get(), dataConnection.get());
    return result;
  }
}
