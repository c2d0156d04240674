package com.amazon.avod.media.download.internal.state;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentStore;
import com.amazon.avod.drm.BaseDrmSystem;
import com.amazon.avod.drm.service.LicenseManager;
import com.amazon.avod.media.download.DownloadStatus;
import com.amazon.avod.media.download.internal.DownloadContentFetcherPluginExecutorFactory;
import com.amazon.avod.media.download.internal.DownloadEventListener;
import com.amazon.avod.media.download.internal.DownloadQueueConfig;
import com.amazon.avod.media.download.internal.db.DBDownloadInfoPersistence;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

/**
 * A download that failed. Its error code is saved with it. A download that failed only because
 * the data connection was lost starts again once a connection is back; any other error stays
 * until the download is retried, made active or removed.
 */
public class DownloadStateErrored extends DownloadStateBase {
    private final DownloadStateMachineTransitionManager mTransitionManager;
    private final DataConnection mDataConnection;
    private ContentException mException;

    public DownloadStateErrored(final DownloadStateFactory stateFactory,
                                final DownloadEventListener downloadEventObservable,
                                final DBDownloadInfoPersistence persistenceLayer,
                                final DownloadStateMachineTransitionManager transitionManager,
                                final DownloadContentFetcherPluginExecutorFactory contentFetcherPluginFactory,
                                final DownloadQueueConfig config,
                                final DataConnection dataConnection,
                                final ContentStore contentStore,
                                final BaseDrmSystem drmSystem,
                                final LicenseManager licenseManager) {
        super(stateFactory, downloadEventObservable, persistenceLayer, config,
                contentFetcherPluginFactory, contentStore, drmSystem, licenseManager);
        mTransitionManager = transitionManager;
        mDataConnection = dataConnection;

        mTransitionableStates.add(DownloadStateDownloading.class);
        mTransitionableStates.add(DownloadStateQueued.class);
        mTransitionableStates.add(DownloadStateErrored.class);
    }

    /**
     * Sets the exception that ended the download.
     */
    public void setException(final ContentException exception) {
        mException = Preconditions.checkNotNull(exception, "exception");
    }

    @Override
    public void transitionIn() {
        DLog.logf("Download errored for %s: %s", mDownloadInfo.getAsin(), mException);
        mDownloadInfo.setErrorCode(mException.getErrorCode());
        updateStatus(DownloadStatus.ERROR);
    }

    @Override
    public void execute() {
        if (mException.getErrorCode() == ContentException.ContentError.DATA_CONNECTION_UNAVAILABLE_ERROR
                && mDataConnection.hasDataConnection()) {
            DLog.logf("Data connection is back; restarting download for %s", mDownloadInfo.getAsin());
            mTransitionManager.transitionState(this, mStateFactory.newDownloadingState(mDownloadInfo));
        }
    }

    @Override
    public void transitionOut() {
    }
}
