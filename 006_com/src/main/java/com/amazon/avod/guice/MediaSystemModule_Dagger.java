/*
 * Supplies media components to a Dagger object graph. provideMediaSystem returns
 * MediaSystem.getInstance(), and each other provider takes a MediaSystem argument, which Dagger
 * fills from that binding, and returns the component that MediaSystem's getComponent yields for
 * the requested class.
 */
package com.amazon.avod.guice;

import com.amazon.avod.licensing.LicenseQueryManager;
import com.amazon.avod.media.MediaSystem;
import com.amazon.avod.media.ads.AdEnabledVideoPresentationFactory;
import com.amazon.avod.media.contentcache.VideoCacheManager;
import com.amazon.avod.media.download.DownloadLoader;
import com.amazon.avod.media.download.DownloadManager;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.playback.VideoPresentationFactory;
import com.amazon.avod.media.playback.reporting.EventReporterFactory;

import dagger.Module;
import dagger.Provides;

/**
 * complete = false lets this module bind types whose dependencies may come from other modules.
 * library = true keeps providers that no injection point uses from being reported as errors.
 * DownloadService is listed as an entry point that the graph can be asked to build.
 */
@Module(complete = false,
        library = true,
        injects = {DownloadService.class})
public class MediaSystemModule_Dagger {
    @Provides
    public MediaSystem provideMediaSystem() {
        return MediaSystem.getInstance();
    }

    // Package-private, unlike most providers here, yet still reachable from the generated adapter
    // in this package.
    @Provides
    DownloadLoader provideDownloadLoader(final MediaSystem mediaSystem) {
        return mediaSystem.getComponent(DownloadLoader.class);
    }

    @Provides
    public DownloadManager provideDownloadManager(final MediaSystem mediaSystem) {
        return mediaSystem.getComponent(DownloadManager.class);
    }

    @Provides
    public LicenseQueryManager provideLicenseManager(final MediaSystem mediaSystem) {
        return mediaSystem.getComponent(LicenseQueryManager.class);
    }

    @Provides
    public AdEnabledVideoPresentationFactory provideAdEnabledVPFactory(final MediaSystem mediaSystem) {
        return mediaSystem.getComponent(AdEnabledVideoPresentationFactory.class);
    }

    @Provides
    public VideoPresentationFactory provideDefaultVPFactory(final MediaSystem mediaSystem) {
        return mediaSystem.getComponent(VideoPresentationFactory.class);
    }

    @Provides
    public DownloadService provideDownloadService(final MediaSystem mediaSystem) {
        return mediaSystem.getComponent(DownloadService.class);
    }

    @Provides
    public VideoCacheManager provideVideoCacheManager(final MediaSystem mediaSystem) {
        return mediaSystem.getComponent(VideoCacheManager.class);
    }

    // Also package-private; its generated adapter calls it from the same package.
    @Provides
    EventReporterFactory provideDefaultEventReporterFactory(final MediaSystem mediaSystem) {
        return mediaSystem.getComponent(EventReporterFactory.class); 
    }
}
