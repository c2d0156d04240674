/*
 * Shared base for download queue states: it holds the collaborators every state needs plus the
 * download info the state acts on, and it supplies default behaviour. Subclasses fill the
 * transitionable set in their constructors, and canTransitionTo accepts a target that is an
 * instance of any listed class. Status changes go through updateStatus, which sets, announces and
 * saves the status while holding the download info's monitor. destroy tears down everything for
 * the title: its DRM license, any vended license, the persisted record, fetcher plugin data and
 * the downloaded content.
 */
package com.amazon.avod.media.download.internal.state;

import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.ContentStore;
import com.amazon.avod.content.PlayableContent;
import com.amazon.avod.drm.BaseDrmSystem;
import com.amazon.avod.drm.service.LicenseManager;
import com.amazon.avod.media.download.DownloadStatus;
import com.amazon.avod.media.download.internal.DownloadContentFetcherPluginExecutorFactory;
import com.amazon.avod.media.download.internal.DownloadEventListener;
import com.amazon.avod.media.download.internal.DownloadQueueConfig;
import com.amazon.avod.media.download.internal.QueueableDownloadInfo;
import com.amazon.avod.media.download.internal.db.DBDownloadInfoPersistence;
import com.amazon.avod.media.download.plugin.ContentFetcherPluginExecutor;
import com.amazon.avod.util.DLog;
import com.google.common.collect.Sets;

import java.util.HashSet;

/**
 * A handy base class for download queue states.
 */
public abstract class DownloadStateBase implements DownloadState {

    /**
     * Empty here; each subclass adds the state classes it may move to. Matching uses isInstance,
     * so subclasses of a listed class are accepted too.
     */
    protected final HashSet<Class<? extends DownloadState>> mTransitionableStates
            = Sets.newHashSet();

    protected final DownloadStateFactory mStateFactory;
    protected final DownloadEventListener mDownloadEventObservable;
    protected final DBDownloadInfoPersistence mPersistence;
    protected final DownloadQueueConfig mConfig;
    protected final DownloadContentFetcherPluginExecutorFactory mContentFetcherPluginFactory;
    protected final ContentStore mContentStore;

    private final BaseDrmSystem mDrmSystem;
    private final LicenseManager mLicenseManager;
    /**
     * The constructor does not set this; setDownloadInfo must run before updateStatus, destroy or
     * toString, since all of them dereference it.
     */
    protected QueueableDownloadInfo mDownloadInfo;

    protected DownloadStateBase(final DownloadStateFactory stateFactory,
                                final DownloadEventListener downloadEventObservable,
                                final DBDownloadInfoPersistence persistenceLayer,
                                final DownloadQueueConfig config,
                                final DownloadContentFetcherPluginExecutorFactory contentFetcherPluginFactory,
                                final ContentStore contentStore,
                                final BaseDrmSystem drmSystem,
                                final LicenseManager licenseManager) {
        this.mStateFactory = stateFactory;
        this.mDownloadEventObservable = downloadEventObservable;
        this.mPersistence = persistenceLayer;
        this.mConfig = config;
        this.mContentFetcherPluginFactory = contentFetcherPluginFactory;
        this.mContentStore = contentStore;
        this.mDrmSystem = drmSystem;
        this.mLicenseManager = licenseManager;
    }

    /**
     * Allows a download info's state to be updated safely and persisted.
     */
    protected void updateStatus(final DownloadStatus status) {
        // Locks the download info itself, the same monitor the event handler uses for progress, so
        // status and progress writes do not interleave. The listener is told before the record is
        // saved.
        synchronized (mDownloadInfo) {
            DLog.logf("Status changed for %s to %s", mDownloadInfo.getAsin(), status);
            this.mDownloadInfo.setStatus(status);
            this.mDownloadEventObservable.onDownloadStatusChanged(
                    this.mDownloadInfo.getAsin(),
                    this.mDownloadInfo.getStatus());
            this.mPersistence.saveDownloadInfo(mDownloadInfo);
        }
    }

    @Override
    public void setDownloadInfo(final QueueableDownloadInfo downloadInfo) {
        this.mDownloadInfo = downloadInfo;
    }

    @Override
    public QueueableDownloadInfo getDownloadInfo() {
        return mDownloadInfo;
    }

    /**
     * Does nothing by default; states that have work to start override it.
     */
    @Override
    public void execute() {
    }

    /**
     * Fully destroy all information about this state including its download info.
     */
    @Override
    public void destroy() {
        String asin = mDownloadInfo.getAsin();
        DLog.logf("Status changed from %s to destroyed", asin);

        // The local DRM license is always deleted. The license manager release only happens when a
        // content URL was cached, which the downloading state stores after its session begins.
        mDrmSystem.deleteLicense(asin);

        if (mDownloadInfo.getUrl() != null) {
            mLicenseManager.releaseLicense(asin);
        }
        // The record is marked DELETED, announced and removed before plugin data and content files
        // are released.
        removeDownloadInfo();
        removePlugins();
        removeFiles();

    }

    private void removeFiles() {
        // Releases the title's content held for download sessions from the content store.
        mContentStore.releaseContent(ContentSessionType.DOWNLOAD,
                new PlayableContent(mDownloadInfo.getAsin(), false));
    }

    private void removeDownloadInfo() {
        mDownloadInfo.setStatus(DownloadStatus.DELETED);
        mDownloadEventObservable.onDownloadStatusChanged(
                mDownloadInfo.getAsin(),
                DownloadStatus.DELETED);
        mPersistence.removeDownloadInfo(mDownloadInfo);
    }

    private void removePlugins() {
        // A fresh executor with a null event reporter is built here only to clear the stored
        // plugin data for this title.
        final ContentFetcherPluginExecutor pluginExecutor =
                mContentFetcherPluginFactory.newDownloadContentFetcherPluginExecutor(
                        mDownloadInfo.getAsin(),
                        null);
        pluginExecutor.clear();
    }

    @Override
    public boolean canTransitionTo(final DownloadState state) {
        // Scans every registered class; with an empty set, no transition is allowed.
        boolean isNewStateAllowed = false;
        for (final Class<? extends DownloadState> clazz : this.mTransitionableStates) {
            if (clazz.isInstance(state)) {
                isNewStateAllowed = true;
            }
        }

        return isNewStateAllowed;
    }

    @Override
    public String toString() {
        return String.format("%s (%s:%s)",
                getClass().getSimpleName(),
                mDownloadInfo.getAsin(),
                mDownloadInfo.getStatus());
    }
}
