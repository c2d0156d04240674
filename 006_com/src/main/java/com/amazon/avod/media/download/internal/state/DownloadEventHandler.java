/*
 * Receives a content session's callbacks for one download in progress and turns them into
 * state-machine transitions, saved progress and listener notifications. The downloading state
 * calls open with its session and itself once the session has begun. That call registers this
 * object as the session's listener and captures the download info, and close detaches it again.
 * Fatal errors and completion move the downloading state to an errored or downloaded state through
 * the transition manager. Video fragment events recompute the percentage and ready-to-watch time,
 * save them and may notify the listener, while locking the same download info monitor the state
 * classes use for status changes.
 */
package com.amazon.avod.media.download.internal.state;

import static com.google.common.base.Preconditions.checkNotNull;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSession;
import com.amazon.avod.content.ContentSessionEventListener;
import com.amazon.avod.content.readytowatch.ReadyToWatchResult;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.download.DownloadStatus;
import com.amazon.avod.media.download.internal.DownloadEventListener;
import com.amazon.avod.media.download.internal.QueueableDownloadInfo;
import com.amazon.avod.media.download.internal.db.DBDownloadInfoPersistence;
import com.amazon.avod.playback.sampling.SampleType;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.DataUnit;

/**
 * A download event handler handles events, especially terminal events, of an
 * asynchronous download operation.  It reports these events by performing
 * state transitions and modifying persisted state.
 *
 * <p>As a side effect, it also publishes events to a download event observer.
 *
 * <p>This class specifically handles:
 * <ul>
 * <li>Download completed</li>
 * <li>Download fatal error</li>
 * <li>Progress updates</li>
 * </ul>
 */
public class DownloadEventHandler implements ContentSessionEventListener {

    /**
     * Observer notified of download status and progress changes.
     */
    private final DownloadEventListener mDownloadEventObservable;
    private final DBDownloadInfoPersistence mPersistence;
    private final DownloadStateFactory mDownloadStateFactory;
    private final DownloadStateMachineTransitionManager mTransitionManager;

    /**
     * These three are null until open runs; the session only routes events here after open
     * registers this listener, so the handlers can dereference them.
     */
    private ContentSession mContentSession;
    private QueueableDownloadInfo mDownloadInfo;
    private DownloadStateDownloading mDownloadingState;

    DownloadEventHandler(final DownloadEventListener downloadEventObservable,
                         final DBDownloadInfoPersistence persistenceLayer,
                         DownloadStateFactory downloadStateFactory,
                         DownloadStateMachineTransitionManager transitionManager) {
        this.mDownloadEventObservable = downloadEventObservable;
        this.mPersistence = persistenceLayer;
        this.mDownloadStateFactory = downloadStateFactory;
        this.mTransitionManager = transitionManager;
    }

    public void open(final ContentSession contentSession,
                     final DownloadStateDownloading downloadState) {
        this.mContentSession = checkNotNull(contentSession);
        // Registering this object as the listener is what routes the session's fragment,
        // completion and error callbacks into the methods below.
        this.mContentSession.setListener(this);

        this.mDownloadingState = checkNotNull(downloadState);
        this.mDownloadInfo = checkNotNull(this.mDownloadingState.getDownloadInfo());
    }

    public void close() {
        // Does nothing if open was never called; otherwise it unregisters this handler so later
        // session callbacks no longer reach it.
        if (mContentSession != null)
            mContentSession.setListener(null);
    }

    /**
     * CONTENT SESSION EVENT HANDLERS.
     * ------------------------------------------------------------------------
     */

    /** Error event. */
    @Override
    public void onFatalError(final ContentException errorException) {
        DLog.logf("Download errored for %s, %s", mDownloadInfo.getAsin(), errorException);

        // Moves from the downloading state captured in open to a new errored state built from the
        // exception; no listener event is sent from here.
        DownloadState nextState = mDownloadStateFactory.newErroredState(mDownloadInfo, errorException);
        mTransitionManager.transitionState(mDownloadingState, nextState);
    }

    /** Download progress event. */
    @Override
    public void onContentFragmentDownloaded(final SampleType mediaType,
                                            final TimeSpan startTime,
                                            final TimeSpan endTime) {
        // Only video fragments drive progress; audio and other sample types are ignored.
        if (mediaType == SampleType.VIDEO_SAMPLE) {
            DLog.devf("Download fragment downloaded for %s, %s", mDownloadInfo.getAsin(), endTime);

            final int duration = mContentSession.getContext().getDuration().getTotalSeconds();
            final int downloaded = mContentSession.getDownloadedTimeAfterPosition(TimeSpan.ZERO).getTotalSeconds();
            // The arithmetic is done on ints and truncated before widening to float, so progress
            // is always a whole number: 450 of 1800 seconds gives 25.0.
            final float downloadProgressPercentage = downloaded * 100 / duration;

            // Ready-to-watch is measured from the start of the title, matching the downloaded
            // span, which is also measured after position zero.
            ReadyToWatchResult result = mContentSession.getReadyToWatch().canStartWatchingFromTime(TimeSpan.ZERO);

            updateProgress(downloadProgressPercentage, result.getTimeUntilReadyToWatch());
        }
    }

    /** Download complete event. */
    @Override
    public void onDownloadComplete() {
        DLog.logf("Download finished for %s, %s/%s MB, %s/%s seconds",
                mDownloadInfo.getAsin(),
                DataUnit.BYTES.toMegaBytes(mDownloadInfo.getDownloadedFileSize()),
                DataUnit.BYTES.toMegaBytes(mDownloadInfo.getTotalFileSize()),
                mDownloadInfo.getDownloadedRuntimeInMs() / 1000,
                mDownloadInfo.getActualRuntimeInMs() / 1000);

        // The state transition happens first, and DOWNLOADED is announced only after the state has
        // changed.
        DownloadState nextState = mDownloadStateFactory.newDownloadedState(mDownloadInfo);
        mTransitionManager.transitionState(mDownloadingState, nextState);

        mDownloadEventObservable.onDownloadStatusChanged(mDownloadInfo.getAsin(), DownloadStatus.DOWNLOADED);
    }

    /**
     * SUPPORTING LOGIC.
     * ------------------------------------------------------------------------
     */

    private void updateProgress(final float percent, final TimeSpan timeTillReady) {
        synchronized (mDownloadInfo) {
            DLog.devf("Progress changed to %s percent for %s", percent, mDownloadInfo.getAsin());

            // The old values are read before being overwritten so that the notification check
            // below can compare against them.
            final float oldPercentage = mDownloadInfo.getPercentage();
            final boolean wasReadyToWatch = mDownloadInfo.isReadyToWatch();
            this.mDownloadInfo.setPercentage(percent);
            DLog.devf("Ready to watch changed to %s for %s", timeTillReady, mDownloadInfo.getAsin());
            this.mDownloadInfo.setReadyToWatch(timeTillReady);
            // The download info is saved on every video fragment, even when no notification is
            // sent.
            this.mPersistence.saveDownloadInfo(mDownloadInfo);
            // Notifies only when the whole percentage changes or the title was not yet ready to
            // watch. For example, staying at 25 while already ready saves but sends nothing, while
            // moving from 25 to 26 notifies.
            if ((Math.floor(oldPercentage) != Math.floor(percent)) || (!wasReadyToWatch)) {
                this.mDownloadEventObservable.onDownloadProgressChanged(
                        this.mDownloadInfo.getAsin(),
                        this.mDownloadInfo.getPercentage(),
                        this.mDownloadInfo.getReadyToWatch());
            }
        }
    }
}
