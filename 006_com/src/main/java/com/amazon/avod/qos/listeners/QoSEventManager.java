/*
 * Sets up QoS reporting for one video. The constructor builds a content-download client context
 * and from it a composite reporter, plus a standalone reporter keyed by the same user watch
 * session id. bindListeners attaches a content listener and a licensing listener to a content
 * session's event dispatcher, feeding them the composite reporter's content, smooth-streaming and
 * licensing reporters. releaseListeners releases them. The class is marked not thread-safe, so
 * callers need to keep bind and release on one thread.
 */
package com.amazon.avod.qos.listeners;

import com.amazon.avod.content.ContentSession;
import com.amazon.avod.media.download.DownloadManager;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.qos.model.QosClientContext;
import com.amazon.avod.qos.reporter.CompositeSmoothStreamingEventReporter;
import com.amazon.avod.qos.reporter.QosEventReporterFactory;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public class QoSEventManager {
    private final VideoSpecification mVideoSpec;
    private final CompositeSmoothStreamingEventReporter mCompositeReporter;
    private final PlaybackEventReporter mReporter;
    private final DownloadManager mDownloadManager;
    private final DataConnection mDataConnection;
    /**
     * Null until bindListeners runs; holds the listeners that releaseListeners will release.
     */
    private QosEventListenerBase[] mQosEventListeners;

    public QoSEventManager(final QosEventReporterFactory qosEventReporterFactory,
                           final VideoSpecification videoSpec,
                           final DownloadManager downloadManager,
                           final DataConnection dataConnection) {
        mVideoSpec = videoSpec;

        final QosClientContext context = QosClientContext.forContentDownload(videoSpec);

        mCompositeReporter = qosEventReporterFactory.newQosEventReporter(context);
        // Returned by getPlaybackEventReporter; it shares the watch session id with the composite
        // reporter's context.
        mReporter = qosEventReporterFactory.newStandaloneEventReporter(context.getUserWatchSessionId());
        mDownloadManager = downloadManager;
        mDataConnection = dataConnection;
    }

    public PlaybackEventReporter getPlaybackEventReporter() {
        return mReporter;
    }

    public void bindListeners(final ContentSession session) {
        ContentManagementEventListener contentListener = new ContentManagementEventListener(mDownloadManager, mDataConnection);
        contentListener.bind(session.getEventDispatcher(), mCompositeReporter.getContentReporter(), mCompositeReporter.getSmoothStreamingReporter());

        LicenseAcquisitionEventListener licensingListener = new LicenseAcquisitionEventListener();
        licensingListener.bind(session.getEventDispatcher(), mCompositeReporter.getLicensingReporter());

        // A second call replaces this array, so releaseListeners then reaches only the latest
        // pair.
        mQosEventListeners = new QosEventListenerBase[] { contentListener, licensingListener };
    }

    public void releaseListeners() {
            // Before any bind this does nothing; the array is kept afterwards, so a repeated call
            // releases the same listeners again.
            if (mQosEventListeners != null) {
                for (QosEventListenerBase qosEventListener : mQosEventListeners) {
                    qosEventListener.release();
                }
            }
    }
}
