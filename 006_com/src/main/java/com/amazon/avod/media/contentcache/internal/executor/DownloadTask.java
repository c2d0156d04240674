/*
 * Runs one download as a content session and blocks until a result is known. execute creates the
 * session, registers this task as its listener, begins the session and licenses it if needed, then
 * waits on a private monitor. The result comes from whichever happens first: a session callback,
 * cancel, a MediaException during start-up, or an interrupt. After waking, execute unbinds the QoS
 * listeners, detaches itself and ends the session before returning the result.
 */
package com.amazon.avod.media.contentcache.internal.executor;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSession;
import com.amazon.avod.content.ContentSessionEventListener;
import com.amazon.avod.content.ContentSessionFactory;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.playback.sampling.SampleType;
import com.amazon.avod.qos.listeners.QoSEventManager;
import com.amazon.avod.qos.listeners.QoSEventManagerFactory;
import com.amazon.avod.util.DLog;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.Nullable;

/**
 * Task used by {@link DownloadExecutor} to execute a fetching session
 */
class DownloadTask implements DownloadExecutorTask, ContentSessionEventListener {

    /**
     * Guards mResult. execute holds the monitor except while waiting, so a cancel or callback from
     * another thread blocks until begin and licensing have finished.
     */
    private final Object mMonitor = new Object();
    private final ContentSessionFactory mContentSessionFactory;
    private final DownloadItem mItem;
    private final DataConnection mDataConnection;
    private final QoSEventManagerFactory mQoSEventManagerFactory;

    @Nullable
    private ContentSession mContentSession;
    @Nullable
    private Result mResult;

    public DownloadTask(final ContentSessionFactory contentSessionFactory,
                        final DownloadItem item,
                        final DataConnection dataConnection,
                        final QoSEventManagerFactory qosEventManagerFactory) {
        mContentSessionFactory = contentSessionFactory;
        mItem = item;
        mDataConnection = dataConnection;
        mQoSEventManagerFactory = qosEventManagerFactory;
    }

    @Override
    public Result execute() {

        synchronized (mMonitor) {

            final QoSEventManager qosEventManager = mQoSEventManagerFactory.newQoSEventManager(mItem.getSpecification());
            // Left empty when the item carries no vended URL.
            final List<ContentUrl> urlList = Lists.newLinkedList();
            if (mItem.getContentUrl() != null) {
                urlList.add(mItem.getContentUrl());
            }

            DLog.logf("Starting download ContentSession for %s", mItem.getSpecification());
            mContentSession = mContentSessionFactory.newContentSession(mItem.getSpecification(), mItem.getSessionType(), urlList);
            mContentSession.setListener(this);

            qosEventManager.bindListeners(mContentSession);

            boolean sessionDataValid = false;

            try {
                mContentSession.begin();
                // Set only after begin succeeds, so a failure in doLicensing still hands the
                // session back in the result, while a failure in begin does not.
                sessionDataValid = true;

                if (mItem.isLicensable()) {
                    mContentSession.doLicensing();
                }
            } catch (final MediaException me) {
                final DownloadItem.DownloadItemState newState;

                // A load-shed service call marks the item NOT_DOWNLOADABLE; every other media
                // error marks it ERRORED.
                if (me.getErrorCode() == ContentException.ContentError.SERVICE_CALL_LOAD_SHED) {
                    newState = DownloadItem.DownloadItemState.NOT_DOWNLOADABLE;
                } else {
                    newState = DownloadItem.DownloadItemState.ERRORED;
                }

                setResult(newState, sessionDataValid);
            }

            // Wait until the session completes, fails or the task is cancelled
            while (mResult == null) {
                try {
                    // wait releases the monitor so setResult can run; the loop re-checks mResult
                    // to cope with spurious wakeups.
                    mMonitor.wait();
                } catch (InterruptedException e) {
                    // An interrupt records ERRORED unless a result already exists, which ends the
                    // loop either way.
                    setResult(DownloadItem.DownloadItemState.ERRORED, true);
                }
            }

            qosEventManager.releaseListeners();
            // The listener is cleared before end, so callbacks raised while the session ends no
            // longer reach this task.
            mContentSession.setListener(null);
            mContentSession.end();

            return mResult;

        }
    }

    @Override
    public void cancel() {
        // Cancelling reports QUEUED, so the item goes back to waiting for download instead of
        // counting as failed.
        setResult(DownloadItem.DownloadItemState.QUEUED, true);
    }

    @Override
    public void onFatalError(final ContentException contentException) {
        setResult(DownloadItem.DownloadItemState.ERRORED, true);
    }

    @Override
    public void onContentFragmentDownloaded(final SampleType mediaType,
                                            final TimeSpan startTime,
                                            final TimeSpan endTime) {
    }

    @Override
    public void onDownloadComplete() {
        setResult(DownloadItem.DownloadItemState.COMPLETED, true);
    }

    private void setResult(final DownloadItem.DownloadItemState nextState, final boolean sessionDataIsValid) {
        synchronized (mMonitor) {
            // Only the first result is kept; later callbacks or cancels leave it unchanged.
            if (mResult == null) {
                // The session is attached only when its data is valid; otherwise the result
                // carries null.
                final ContentSession session = sessionDataIsValid ? mContentSession : null;
                mResult = new Result(nextState, session);
            }

            // Wakes the waiting execute even when a result already existed.
            mMonitor.notifyAll();
        }
    }
}
