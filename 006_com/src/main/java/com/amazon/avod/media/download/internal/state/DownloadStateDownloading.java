/*
 * Download state that builds and runs a content session for one title. transitionIn takes the
 * power lock and sets the status to DOWNLOADING. execute builds a video specification, QoS manager
 * and plugin executor and begins an asynchronous content session. Once the session begins, the
 * download event handler is opened on it so that progress, completion and errors flow back through
 * the transition manager. transitionOut and destroy end the session, close the handler and release
 * the power lock; a session lock guards the specification, session and QoS manager against the
 * asynchronous begin callback.
 */
package com.amazon.avod.media.download.internal.state;

import com.amazon.avod.content.AsyncContentSession;
import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSession;
import com.amazon.avod.content.ContentSessionFactory;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.ContentStore;
import com.amazon.avod.content.readytowatch.ReadyToWatchResult;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.drm.BaseDrmSystem;
import com.amazon.avod.drm.service.LicenseManager;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.download.DownloadStatus;
import com.amazon.avod.media.download.internal.DownloadContentFetcherPluginExecutorFactory;
import com.amazon.avod.media.download.internal.DownloadEventListener;
import com.amazon.avod.media.download.internal.DownloadQueueConfig;
import com.amazon.avod.media.download.internal.QueueableDownloadInfo;
import com.amazon.avod.media.download.internal.db.DBDownloadInfoPersistence;
import com.amazon.avod.media.download.plugin.ContentFetcherPluginExecutor;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.framework.platform.power.PowerManagementLockFactory;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.qos.listeners.QoSEventManager;
import com.amazon.avod.qos.listeners.QoSEventManagerFactory;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Lists;

/**
 * Download state that runs a download content session for the title.
 *
 * <p>transitionIn() holds a power lock and marks the download as downloading,
 * execute() starts the content session, and transitionOut() ends the session
 * and releases the power lock.
 */
public class DownloadStateDownloading extends DownloadStateBase {

    /**
     * Guards the video specification, the current content session and the QoS event manager.
     * The video specification is non-null once a download has been started in this state.
     */
    private final Object mSessionLock = new Object();

    private final ContentSessionFactory mContentSessionFactory;
    private final DataConnection mDataConnection;
    private final DownloadStateMachineTransitionManager mTransitionManager;
    /**
     * Opened on the session once it begins; it drives the later transitions to the downloaded or
     * errored states.
     */
    private final DownloadEventHandler mEventHandler;
    /**
     * Acquired in transitionIn and released in transitionOut or destroy.
     */
    private final PowerManagementLockFactory.PowerManagementLock mPowerLock;
    private final QoSEventManagerFactory mQoSEventManagerFactory;

    /**
     * Assigned only in startDownload and never cleared, so once set it marks that this instance
     * has already started its one download.
     */
    private VideoSpecification mVideoSpecification;
    /**
     * Nulled by completeSessionIfExists; the begin callback checks it to skip work for a session
     * that has already been ended.
     */
    private AsyncContentSession mCurrentContentSession;
    private QoSEventManager mQoSEventManager;

    public DownloadStateDownloading(final ContentSessionFactory contentManager,
                                    final DataConnection dataConnection,
                                    final DBDownloadInfoPersistence persistenceLayer,
                                    final DownloadQueueConfig downloadConfig,
                                    final DownloadEventListener downloadEventObservable,
                                    final DownloadStateFactory stateFactory,
                                    final DownloadStateMachineTransitionManager transitionManager,
                                    final DownloadContentFetcherPluginExecutorFactory contentFetcherPluginFactory,
                                    final DownloadEventHandler eventHandler,
                                    final ContentStore contentStore,
                                    final PowerManagementLockFactory.PowerManagementLock powerLock,
                                    final BaseDrmSystem drmSystem,
                                    final LicenseManager licenseManager,
                                    final QoSEventManagerFactory qosEventManagerFactory) {
        super(stateFactory,
                downloadEventObservable,
                persistenceLayer,
                downloadConfig,
                contentFetcherPluginFactory,
                contentStore,
                drmSystem,
                licenseManager);

        this.mContentSessionFactory = contentManager;
        this.mDataConnection = dataConnection;
        this.mTransitionManager = transitionManager;
        this.mEventHandler = eventHandler;
        this.mPowerLock = powerLock;
        this.mQoSEventManagerFactory = qosEventManagerFactory;

        // Allows moving back to queued, on to errored or downloaded on terminal events, and to a
        // fresh downloading state.
        this.mTransitionableStates.add(DownloadStateQueued.class);
        this.mTransitionableStates.add(DownloadStateErrored.class);
        this.mTransitionableStates.add(DownloadStateDownloaded.class);
        this.mTransitionableStates.add(DownloadStateDownloading.class);
    }

    @Override
    public void transitionIn() {
        // Ensure download process doesn't sleep.
        this.mPowerLock.acquire();

        // Sets, announces and saves DOWNLOADING under the download info lock.
        updateStatus(DownloadStatus.DOWNLOADING);
    }

    @Override
    public void execute() {
        startDownload(mDownloadInfo);
    }

    @Override
    public void transitionOut() {
        // The session is ended and the handler closed before the power lock is released.
        completeSessionIfExists();
        this.mPowerLock.release();
    }

    @Override
    public void destroy() {
        // Holds the download info monitor, which progress updates and status changes also take, so
        // teardown does not interleave with them; the base teardown then removes licenses, record,
        // plugins and files.
        synchronized (this.mDownloadInfo) {
            completeSessionIfExists();
            this.mPowerLock.release();

            // Perform normal destroy operations.
            super.destroy();
        }
    }

    // *************************************************************************
    // * SUPPORTING LOGIC
    // *************************************************************************

    private void transitionToState(final DownloadState toState) {
        mTransitionManager.transitionState(this, toState);
    }

    private void transitionToErrorState(final ContentException e) {
        transitionToState(mStateFactory.newErroredState(mDownloadInfo, e));
    }

    private void startDownload(final QueueableDownloadInfo downloadInfo) {
        synchronized (this.mSessionLock) {
            // A second execute on the same instance returns here, because the specification is
            // never cleared.
            if (this.mVideoSpecification != null) {
                return;
            }

            DLog.log("Starting download for asin ", downloadInfo.getAsin());

            // Downloads always start from time zero and are never trailers; quality, audio format,
            // audio tracks and title come from the stored download info.
            this.mVideoSpecification = VideoSpecification.newBuilder()
                    .setIsTrailer(false)
                    .setMediaQuality(downloadInfo.getDownloadQuality())
                    .setMimeType("video/aiv-asin")
                    .setStartTime(TimeSpan.ZERO)
                    .setAudioFormat(downloadInfo.getAudioFormat())
                    .setTitleId(downloadInfo.getAsin())
                    .setAudioTrackIds(downloadInfo.getAudioTrackIds())
                    .build();

            // The QoS manager is built for this specification, and its playback event reporter is
            // handed to the plugin executor.
            mQoSEventManager = mQoSEventManagerFactory.newQoSEventManager(mVideoSpecification);

            final ContentFetcherPluginExecutor pluginExecutor =
                    mContentFetcherPluginFactory.newDownloadContentFetcherPluginExecutor(
                            downloadInfo.getAsin(),
                            mQoSEventManager.getPlaybackEventReporter());
            pluginExecutor.start();

            final ContentUrl existingContentUrl;
            // A cached URL is reused only when both the URL and the session id were saved, which
            // continueDownload does after an earlier session began.
            if ((downloadInfo.getUrl() != null) && (downloadInfo.getSessionId() != null)) {
                existingContentUrl = new ContentUrl(
                        downloadInfo.getUrl(),
                        downloadInfo.getSessionId());
            } else {
                existingContentUrl = null;
            }

            // With a cached manifest URL the session is created from that one-element list;
            // otherwise the factory creates the session without it.
            if ((existingContentUrl != null) && (existingContentUrl.getUrl() != null)) {
                DLog.logf("Using locally-cached manifest urls for %s", mVideoSpecification);
                mCurrentContentSession = mContentSessionFactory.newContentSession(
                        mVideoSpecification,
                        ContentSessionType.DOWNLOAD,
                        Lists.newArrayList(existingContentUrl));
            } else {
                mCurrentContentSession = mContentSessionFactory.newContentSession(
                        mVideoSpecification,
                        ContentSessionType.DOWNLOAD);
            }

            // Listeners are bound before beginAsync so that events from the session's start are
            // reported.
            mQoSEventManager.bindListeners(mCurrentContentSession);

            mCurrentContentSession.beginAsync(new AsyncContentSession.AsyncSessionCallback() {
                @Override
                public void onSuccess() {
                    // Takes the session lock and rechecks the session, because transitionOut or
                    // destroy may have ended and nulled it before begin finished.
                    synchronized (mSessionLock) {
                        if (mCurrentContentSession != null) {
                            continueDownload(mCurrentContentSession, mDownloadInfo);
                        }
                    }
                }

                @Override
                public void onFailure(MediaException exception) {
                    // Failures that are not content errors are wrapped as UNKNOWN_ERROR so the
                    // errored state always receives a ContentException.
                    ContentException contentException;
                    if (exception instanceof ContentException) {
                        contentException = (ContentException)exception;
                    } else {
                        contentException = new ContentException(ContentException.ContentError.UNKNOWN_ERROR, exception);
                    }

                    // Unlike onSuccess, this runs without the session lock.
                    transitionToErrorState(contentException);
                }
            });
        }
    }

    /**
     * Runs from the begin callback with the session lock held.
     */
    @VisibleForTesting
    void continueDownload(final ContentSession contentSession,
                          final QueueableDownloadInfo downloadInfo) {

        // The session may already be fully downloaded by the time this callback runs.
        if (contentSession.isFullyDownloadedFrom(TimeSpan.ZERO)) {
            // The content is already complete, so this goes straight to the downloaded state
            // without opening the event handler or saving session details.
            DLog.warn("Trying to download fully downloaded content for asin ", downloadInfo.getAsin());
            transitionToState(mStateFactory.newDownloadedState(downloadInfo));
        }

        else {
            // Opening the handler registers it as the session listener; from here on, fragment,
            // completion and error events drive progress and transitions.
            this.mEventHandler.open(contentSession, this);

            // Write down runtime, file size and ready-to-watch time.
            updateDownloadInfoFromSession(downloadInfo);

            // Always save cached content session information.
            final ContentUrl contentUrl = contentSession.getContext().getContentUrl();
            // The URL and session id let a later startDownload reuse this manifest, and a non-null
            // URL makes destroy release the vended license.
            downloadInfo.setUrl(contentUrl.getUrl());
            downloadInfo.setSessionId(contentUrl.getSessionId());
            mPersistence.saveDownloadInfo(downloadInfo);
        }
    }

    private void updateDownloadInfoFromSession(QueueableDownloadInfo downloadInfo) {
        // Reads from the current session field rather than a parameter; on the onSuccess path it
        // is the same session passed to continueDownload.
        TimeSpan contentDuration = mCurrentContentSession.getContext().getDuration();

        downloadInfo.setActualRuntimeinMS(contentDuration.getTotalMilliseconds());

        long estimatedTotalSizeInBytes = mCurrentContentSession.getTotalNeededSizeInBytes();
        // Stores the session's estimate of the total bytes needed as the file size.
        downloadInfo.setFileSizeBytes(estimatedTotalSizeInBytes);

        ReadyToWatchResult result = mCurrentContentSession.getReadyToWatch().canStartWatchingFromTime(TimeSpan.ZERO);
        downloadInfo.setReadyToWatch(result.getTimeUntilReadyToWatch());
    }

    private void completeSessionIfExists() {
        synchronized (this.mSessionLock) {
            // Skips everything unless startDownload has run.
            if (this.mVideoSpecification != null) {
                DLog.log("Completing session for ", this.mVideoSpecification);
                if (mCurrentContentSession != null) {
                    // QoS listeners are released before the session is ended.
                    mQoSEventManager.releaseListeners();

                    // close the session
                    mCurrentContentSession.endAsync();
                }
                // Clearing the field makes a late onSuccess callback skip continueDownload.
                mCurrentContentSession = null;

                // Close the download event handler
                this.mEventHandler.close();
            }
        }
    }
}
