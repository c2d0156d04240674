package com.amazon.avod.media.download;

import com.amazon.avod.media.download.internal.DownloadQueueManager;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.downloadservice.internal.PrioritizingDownloadService;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * Binds the download API of the media system: one {@link DownloadQueueManager} serves as both
 * {@link DownloadManager} and {@link DownloadLoader}, and {@link PrioritizingDownloadService} is
 * the {@link DownloadService}. The three are entry points, so the media system can hand them out.
 * complete = false because the managers' own dependencies come from the other media modules.
 */
@Module(injects = {
            DownloadManager.class,
            DownloadLoader.class,
            DownloadService.class
        },
        library = true,
        complete = false)
public class DownloadModule_Dagger {

    @Provides @Singleton
    DownloadManager provideDownloadManager(final DownloadQueueManager downloadQueueManager) {
        return downloadQueueManager;
    }

    @Provides @Singleton
    DownloadLoader provideDownloadLoader(final DownloadQueueManager downloadQueueManager) {
        return downloadQueueManager;
    }

    @Provides @Singleton
    DownloadService provideDownloadService(final PrioritizingDownloadService downloadService) {
        return downloadService;
    }
}
