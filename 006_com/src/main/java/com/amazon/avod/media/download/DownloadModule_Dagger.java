package com.amazon.avod.media.download;

import com.amazon.avod.media.download.internal.DownloadQueueManager;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * Binds the download API of the media system: one {@link DownloadQueueManager} serves as both
 * {@link DownloadManager} and {@link DownloadLoader}. Both are entry points, so the media system can
 * hand them out; the download service is bound by the media module.
 * complete = false because the managers' own dependencies come from the other media modules.
 */
@Module(injects = {
            DownloadManager.class,
            DownloadLoader.class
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
}
