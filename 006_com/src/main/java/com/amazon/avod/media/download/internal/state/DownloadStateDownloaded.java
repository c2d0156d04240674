package com.amazon.avod.media.download.internal.state;

import com.amazon.avod.content.ContentStore;
import com.amazon.avod.drm.BaseDrmSystem;
import com.amazon.avod.drm.service.LicenseManager;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.download.DownloadStatus;
import com.amazon.avod.media.download.internal.DownloadContentFetcherPluginExecutorFactory;
import com.amazon.avod.media.download.internal.DownloadEventListener;
import com.amazon.avod.media.download.internal.DownloadQueueConfig;
import com.amazon.avod.media.download.internal.db.DBDownloadInfoPersistence;

/**
 * A finished download. It is final: the state machine moves it to its completed list and it
 * leaves that list only when it is destroyed.
 */
public class DownloadStateDownloaded extends DownloadStateBase {

    public DownloadStateDownloaded(final DownloadStateFactory stateFactory,
                                   final DownloadEventListener downloadEventObservable,
                                   final DBDownloadInfoPersistence persistenceLayer,
                                   final DownloadQueueConfig config,
                                   final DownloadContentFetcherPluginExecutorFactory contentFetcherPluginFactory,
                                   final ContentStore contentStore,
                                   final BaseDrmSystem drmSystem,
                                   final LicenseManager licenseManager) {
        super(stateFactory, downloadEventObservable, persistenceLayer, config,
                contentFetcherPluginFactory, contentStore, drmSystem, licenseManager);
    }

    @Override
    public void transitionIn() {
        // A finished download is whole and can be watched; both are saved with the new status.
        mDownloadInfo.setPercentage(100);
        mDownloadInfo.setReadyToWatch(TimeSpan.ZERO);
        updateStatus(DownloadStatus.DOWNLOADED);
    }

    @Override
    public void transitionOut() {
    }
}
