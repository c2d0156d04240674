/*
 * Singleton that creates one QoSEventManager per video, sharing the injected data connection and
 * QoS reporter factory across all of them. The download manager is not injected but set through
 * setDownloadManager. Each new manager captures whatever value the field holds at creation, so it
 * needs setting before managers are made; until then they receive null.
 */
package com.amazon.avod.qos.listeners;

import com.amazon.avod.media.download.internal.DownloadQueueManager;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.qos.reporter.QosEventReporterFactory;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class QoSEventManagerFactory {
    private final DataConnection mDataConnection;
    private final QosEventReporterFactory mQosEventReporterFactory;
    private DownloadQueueManager mDownloadManager;

    @Inject
    public QoSEventManagerFactory(final @Nonnull DataConnection dataConnection,
                                  final @Nonnull QosEventReporterFactory qosEventReporterFactory) {
        mDataConnection = dataConnection;
        mQosEventReporterFactory = qosEventReporterFactory;
    }

    public void setDownloadManager(final @Nonnull DownloadQueueManager downloadManager) {
        mDownloadManager = downloadManager;
    }

    public QoSEventManager newQoSEventManager(final VideoSpecification videoSpec) {
        return new QoSEventManager(mQosEventReporterFactory, videoSpec, mDownloadManager, mDataConnection);
    }
}
