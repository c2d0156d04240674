/*
 * Supplies ClientDownloadLicenseCache instances to the dependency-injection graph. attach looks up
 * the bindings for the download manager and the license query manager, getDependencies reports
 * both, and get builds a new cache from their current values on every call. attach must run before
 * get, or the two binding fields are still null.
 */
package com.amazon.avod.licensing;

import com.amazon.avod.download.ClientDownloadManager;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binder} of {@code com.amazon.avod.licensing.ClientDownloadLicenseCache}.
 * This Binder is non-singleton.
 */
public final class ClientDownloadLicenseCache$$InjectAdapter extends Binding<ClientDownloadLicenseCache> implements Provider<ClientDownloadLicenseCache> {
  private Binding<ClientDownloadManager> downloadManager;
  private Binding<LicenseQueryManager> licenseQueryManager;

  public ClientDownloadLicenseCache$$InjectAdapter() {
    // The false argument marks the binding as non-singleton, which matches get building a separate
    // cache, with its own map, on each call.
    super("com.amazon.avod.licensing.ClientDownloadLicenseCache", "members/com.amazon.avod.licensing.ClientDownloadLicenseCache", false, ClientDownloadLicenseCache.class);
  }

  /**
   * Used internally to link bindings/providers together at runtime.
   */
  @Override
  public void attach(Linker linker) {
    downloadManager = (Binding<ClientDownloadManager>) linker.requestBinding("com.amazon.avod.download.ClientDownloadManager", ClientDownloadLicenseCache.class, getClass().getClassLoader());
    licenseQueryManager = (Binding<LicenseQueryManager>) linker.requestBinding("com.amazon.avod.licensing.LicenseQueryManager", ClientDownloadLicenseCache.class, getClass().getClassLoader());
  }

  /**
   * Used internally to obtain dependencies for an object graph.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are listed as get bindings and none as member bindings, because they reach the cache
    // only through its constructor.
    getBindings.add(downloadManager);
    getBindings.add(licenseQueryManager);
  }

  @Override
  public ClientDownloadLicenseCache get() {
    ClientDownloadLicenseCache result = new ClientDownloadLicenseCache(downloadManager.get(), licenseQueryManager.get());
    return result;
  }
}
