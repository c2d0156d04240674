package com.amazon.avod.media.guice;

import android.content.Context;

import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.identity.DeviceProperties;
import com.amazon.avod.identity.Identity;
import com.amazon.avod.media.MediaSystem;
import com.amazon.avod.media.ads.internal.AdEnabledVideoModule_Dagger;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.downloadservice.internal.PrioritizingDownloadService;
import com.amazon.avod.media.framework.MediaComponent;
import com.amazon.avod.media.framework.MediaSystemSharedContext;
import com.amazon.avod.media.framework.libraries.PlaybackNativeLibrariesLoader;
import com.amazon.avod.media.framework.platform.AndroidPlatform;
import com.amazon.avod.media.framework.platform.ExternalDevices;
import com.amazon.avod.media.framework.platform.FileSystem;
import com.amazon.avod.media.framework.platform.power.AndroidLockFactory;
import com.amazon.avod.media.framework.platform.power.PowerManagementLockFactory;
import com.amazon.avod.media.framework.profiling.LoggingMediaProfiler;
import com.amazon.avod.media.framework.profiling.MediaProfiler;
import com.amazon.avod.media.playback.MultiformatVideoPresentationFactory;
import com.amazon.avod.media.playback.VideoPresentationFactory;
import com.amazon.avod.media.playback.android.AndroidVideoPresentationFactory;
import com.amazon.avod.media.playback.image.ImageVideoPresentationFactory;
import com.amazon.avod.media.playback.support.DefaultPlaybackSupportEvaluator;
import com.amazon.avod.media.playback.support.PlaybackSupportEvaluator;
import com.amazon.avod.network.DataConnection;

import dagger.Module;
import dagger.Provides;

import java.util.concurrent.ExecutorService;

import javax.inject.Singleton;

/**
 * The media system's base bindings: platform services, profiling, presentation factories, the
 * download service and the default playback support evaluator. Rendering modules override the
 * evaluator with their own.
 */
@Module(
        includes = AdEnabledVideoModule_Dagger.class,
        injects = {
                MediaSystem.class,
                MediaSystemSharedContext.class,
                VideoPresentationFactory.class,
                DownloadService.class,
                PlaybackSupportEvaluator.class,
        },
        complete = false,
        library = true)
public class MediaModule_Dagger {
    @Provides
    FileSystem provideFileSystem(final AndroidPlatform platform) {
        return platform;
    }

    @Provides
    ExternalDevices provideExternalDevices(final AndroidPlatform platform) {
        return platform;
    }

    @Provides
    PowerManagementLockFactory providePowerManagementLockFactory(final AndroidLockFactory factory) {
        return factory;
    }

    @Provides
    @Singleton
    MediaProfiler provideMediaProfiler(final LoggingMediaProfiler profiler) {
        return profiler;
    }

    /**
     * Presents a video with whichever registered factory supports its format.
     */
    @Provides
    VideoPresentationFactory provideVideoPresentationFactory(final MultiformatVideoPresentationFactory factory) {
        return factory;
    }

    @Provides
    @Singleton
    DownloadService provideDownloadService(final PrioritizingDownloadService service) {
        return service;
    }

    @Provides(type = Provides.Type.SET)
    MediaComponent providePlaybackNativeLibrariesLoader(final PlaybackNativeLibrariesLoader loader) {
        return loader;
    }

    @Provides(type = Provides.Type.SET)
    VideoPresentationFactory provideImageVideoPresentationFactory(final ImageVideoPresentationFactory factory) {
        return factory;
    }

    @Provides(type = Provides.Type.SET)
    VideoPresentationFactory provideAndroidVideoPresentationFactory(final AndroidVideoPresentationFactory factory) {
        return factory;
    }

    @Provides
    PlaybackSupportEvaluator provideDefaultPlaybackSupportEvaluator(final DefaultPlaybackSupportEvaluator evaluator) {
        return evaluator;
    }

    @Provides
    ExecutorService provideExecutorService(final MediaSystemSharedContext context) {
        return context.getExecutorService();
    }

    @Provides
    Context provideAppContext(final MediaSystemSharedContext context) {
        return context.getAppContext();
    }

    @Provides
    DataConnection provideDataConnection() {
        return NetworkConnectionManager.getInstance();
    }

    @Provides
    DeviceProperties provideDeviceProperties() {
        return Identity.getInstance().getDeviceProperties();
    }
}
