/*
 * Dagger binding that builds the singleton DrmLicenseCleaner through constructor injection. attach
 * looks up four bindings by type-name key: the DRM system, the licensing service, an executor and
 * the file system. getDependencies reports them for graph validation. get() passes their values to
 * the constructor. The Identity instance and owner checker are not bindings here because that
 * constructor obtains them itself.
 */
package com.amazon.avod.drm;

import com.amazon.avod.drm.playready.PlayReadyLicensingService;
import com.amazon.avod.media.framework.platform.FileSystem;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;
import java.util.concurrent.ExecutorService;

import javax.inject.Provider;

/**
 * A {@code dagger.internal.Binding<DrmLicenseCleaner>} implementation which
 * satisfies Dagger's injection requirements.
 */
public final class DrmLicenseCleaner$$InjectAdapter extends Binding<DrmLicenseCleaner>
                                                    implements Provider<DrmLicenseCleaner> {
  /**
   * Bound directly rather than through a Provider, so the cleaner holds one BaseDrmSystem for its
   * whole life.
   */
  private Binding<BaseDrmSystem> drmSystem;
  private Binding<PlayReadyLicensingService> licensingService;
  /**
   * Whatever ExecutorService the graph provides is used for the cleaner's background license
   * deletion and DRM reset tasks.
   */
  private Binding<ExecutorService> executor;
  private Binding<FileSystem> fileSystem;

  /**
   * Creates a new {@code dagger.internal.Binding<DrmLicenseCleaner>} which can inject
   * {@link DrmLicenseCleaner} members.
   */
  public DrmLicenseCleaner$$InjectAdapter() {
    // True marks this binding as a singleton, in line with the @Singleton annotation on
    // DrmLicenseCleaner.
    super("com.amazon.avod.drm.DrmLicenseCleaner", "members/com.amazon.avod.drm.DrmLicenseCleaner", true, DrmLicenseCleaner.class);
  }

  /**
   * Links this binding with its dependencies.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(final Linker linker) {
    // Keys are full type names. The executor key is the plain java.util.concurrent.ExecutorService
    // name with no qualifier, so it takes whatever unqualified executor the graph supplies.
    drmSystem = (Binding<BaseDrmSystem>) linker.requestBinding("com.amazon.avod.drm.BaseDrmSystem", DrmLicenseCleaner.class, getClass().getClassLoader());
    licensingService = (Binding<PlayReadyLicensingService>) linker.requestBinding("com.amazon.avod.drm.playready.PlayReadyLicensingService", DrmLicenseCleaner.class, getClass().getClassLoader());
    executor = (Binding<ExecutorService>) linker.requestBinding("java.util.concurrent.ExecutorService", DrmLicenseCleaner.class, getClass().getClassLoader());
    fileSystem = (Binding<FileSystem>) linker.requestBinding("com.amazon.avod.media.framework.platform.FileSystem", DrmLicenseCleaner.class, getClass().getClassLoader());
  }

  /**
   * Add this binding's dependencies to the given set.
   */
  @Override
  public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings) {
    // injectMembersBindings is left empty because all four dependencies arrive through the
    // constructor.
    getBindings.add(drmSystem);
    getBindings.add(licensingService);
    getBindings.add(executor);
    getBindings.add(fileSystem);
  }

  /**
   * Returns the fully injected instance.
   */
  @Override
  public DrmLicenseCleaner get() {
    // Argument order must match the four-parameter @Inject constructor. That constructor then
    // forwards to the six-parameter one, filling in Identity.getInstance() and a new
    // AndroidOwnerChecker.
    final DrmLicenseCleaner result = new DrmLicenseCleaner(drmSystem.get(), licensingService.get(), executor.get(), fileSystem.get());
    return result;
  }
}
