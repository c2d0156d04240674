package com.amazon.avod.client.activity.feature;

import amazon.android.di.events.LifecycleEvent;
import amazon.android.di.events.ListensTo;
import amazon.android.di.events.OnDestroy;
import amazon.android.di.events.OnPause;
import amazon.android.di.events.OnResume;
import amazon.android.di.events.OnStop;

import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.media.download.IDownloadServiceCallback;

import javax.inject.Inject;

/**
 * Looks for download jobs state change for download activity.
 */
public class MonitorDownloadJob {

    private final ClientDownloadManager mDownloadManager;

    /**
     * Read at every register and unregister. Set it before OnResume, or the value passed is
     * whatever was last set, possibly null.
     */
    private IDownloadServiceCallback mDownloadUpdated;

    /**
     * Depedency injection's constructor.
     */
    @Inject
    public MonitorDownloadJob(final ClientDownloadManager downloadManager) {
        mDownloadManager = downloadManager;
    }

    /**
     * Only interested in the download job states events if the activity is on screen.
     */
    @ListensTo(OnResume.class)
    public void registerWithDownloadManager(final OnResume onResume) {
        // The same callback is passed to both calls, so changing it between resume and pause
        // passes a different object to unregister than was registered.
        if (mDownloadManager != null) {
            mDownloadManager.listenToDownloadEvent(mDownloadUpdated);
        }
    }

    /**
     * Unregister of download manager when activity is no longer on screen
     */
    @ListensTo({OnPause.class, OnStop.class, OnDestroy.class})
    public void unregisterWithDownloadManager(final LifecycleEvent onPause) {
        if (mDownloadManager != null) {
            mDownloadManager.stopListenToDownloadEvent(mDownloadUpdated);
        }
    }

    public void setOnDownloadJobListener(final IDownloadServiceCallback downloadJobUpdated) {
        mDownloadUpdated = downloadJobUpdated;
    }
}
