package com.amazon.avod.media.download.internal.state;

import com.amazon.avod.content.ContentStore;
import com.amazon.avod.drm.BaseDrmSystem;
import com.amazon.avod.drm.service.LicenseManager;
import com.amazon.avod.media.download.DownloadStatus;
import com.amazon.avod.media.download.internal.DownloadContentFetcherPluginExecutorFactory;
import com.amazon.avod.media.download.internal.DownloadEventListener;
import com.amazon.avod.media.download.internal.DownloadQueueConfig;
import com.amazon.avod.media.download.internal.db.DBDownloadInfoPersistence;

/**
 * A download waiting in the queue. It keeps the progress made so far and does nothing until the
 * state machine makes it the downloading state.
 */
public class DownloadStateQueued extends DownloadStateBase {

    public DownloadStateQueued(final DownloadStateFactory stateFactory,
                               final DownloadEventListener downloadEventObservable,
                               final DBDownloadInfoPersistence persistenceLayer,
                               final DownloadQueueConfig config,
                               final DownloadContentFetcherPluginExecutorFactory contentFetcherPluginFactory,
                               final ContentStore contentStore,
                               final BaseDrmSystem drmSystem,
                               final LicenseManager licenseManager) {
        super(stateFactory, downloadEventObservable, persistenceLayer, config,
                contentFetcherPluginFactory, contentStore, drmSystem, licenseManager);

        mTransitionableStates.add(DownloadStateDownloading.class);
        mTransitionableStates.add(DownloadStateQueued.class);
        mTransitionableStates.add(DownloadStateErrored.class);
    }

    @Override
    public void transitionIn() {
        updateStatus(DownloadStatus.QUEUED);
    }

    @Override
    public void transitionOut() {
    }
}
