/*
 * Declares the DRM wiring for a Dagger object graph. Each @Singleton method binds an interface to
 * a concrete PlayReady or Android implementation by returning its argument unchanged. The three
 * SET methods add DrmLicenseCleaner, AndroidDrmFramework and LicenseManager to the shared
 * Set<MediaComponent>. The concrete arguments come from bindings outside this class, which
 * complete = false allows.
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

import dagger.Provides;

import javax.inject.Singleton;

/**
 * library = true keeps the graph from reporting bindings here that no one injects. complete =
 * false lets parameters such as PlayReadyDrmSystem be bound by other modules or injectable
 * constructors.
 */
@dagger.Module(injects = {
        LicenseQueryManager.class
    },
    library = true,
    complete = false)
public class DrmModule_Dagger {

    @Provides @Singleton
    BaseDrmSystem provideBaseDrmSystem(final PlayReadyDrmSystem playReadyDrmSystem) {
        return playReadyDrmSystem;
    }

    @Provides @Singleton
    PlayReadyLicensingService providePlayReadyLicensingService(
            final PlayReadyAvodLicensingService avodLicensingService)
    {
        return avodLicensingService;
    }

    @Provides @Singleton
    PlayReadyLicenseAcquirer providePlayReadyLicenseAcquirer(
            final DefaultPlayReadyLicenseAcquirer defaultPlayReadyLicenseAcquirer)
    {
        return defaultPlayReadyLicenseAcquirer;
    }

    @Provides @Singleton
    LicenseQueryManager provideLicenseQueryManager(final PlayReadyLicenseQueryManager playReadyLicenseQueryManager)
    {
        return playReadyLicenseQueryManager;
    }

    @Provides @Singleton
    DrmFramework provideDrmFramework(final AndroidDrmFramework androidDrmFramework) {
        return androidDrmFramework;
    }

    @Provides @Singleton
    DrmContentRegistry provideDrmContentRegistry(final AndroidDrmContentRegistry androidDrmContentRegistry) {
        return androidDrmContentRegistry;
    }

    // LicenseManager appears twice: as this reporter and, below, as a set element. Both methods
    // take the same LicenseManager binding.
    @Provides @Singleton
    LicenseLifecycleReporter provideLicenseLifecycleReporter(final LicenseManager licenseManager) {
        return licenseManager;
    }

    // Provides.Type.SET adds the returned value as one element of Set<MediaComponent> instead of
    // binding MediaComponent itself. This is how three methods can return the same type without
    // conflict.
    @Provides(type = Provides.Type.SET)
    MediaComponent provideLicenseCleaner(final DrmLicenseCleaner drmLicenseCleaner) {
        return drmLicenseCleaner;
    }

    @Provides(type = Provides.Type.SET)
    MediaComponent provideAndroidDrmFramework(final AndroidDrmFramework drmFramework) {
        return drmFramework;
    }

    @Provides(type = Provides.Type.SET)
    MediaComponent provideLicenseManager(final LicenseManager licenseManager) {
        return licenseManager;
    }
}
