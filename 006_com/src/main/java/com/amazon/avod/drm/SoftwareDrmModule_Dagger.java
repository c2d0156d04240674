package com.amazon.avod.drm;

import com.amazon.avod.media.framework.libraries.LoadableNativeLibrary;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * DRM on the software PlayReady engine: contributes the engine's native library and, through the
 * included override module, replaces the DrmFramework of {@link DrmModule_Dagger}.
 */
@Module(includes = SoftwareDrmModule_Dagger.SoftwareDrmOverride_Dagger.class,
        complete = false,
        library = true)
public class SoftwareDrmModule_Dagger {
    @Provides(type = Provides.Type.SET)
    LoadableNativeLibrary providesSoftwarePlayReadyNativeLibrary() {
        return new LoadableNativeLibrary(SoftwarePlayReadyDrmFramework.NATIVE_LIBRARY_NAME);
    }

    /**
     * Binds the software PlayReady engine as the DrmFramework, overriding the Android one.
     */
    @Module(overrides = true,
            complete = false,
            library = true)
    public static class SoftwareDrmOverride_Dagger {
        @Provides @Singleton
        DrmFramework providesDrmFramework(final SoftwarePlayReadyDrmFramework framework) {
            return framework;
        }
    }
}
