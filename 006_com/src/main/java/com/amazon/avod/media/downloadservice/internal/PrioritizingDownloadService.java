package com.amazon.avod.media.downloadservice.internal;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.downloadservice.BandwidthStatistics;
import com.amazon.avod.media.downloadservice.DownloadListener;
import com.amazon.avod.media.downloadservice.DownloadRequest;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.downloadservice.DownloadStatistics;
import com.amazon.avod.media.framework.executors.TimeoutScheduledExecutor;
import com.amazon.avod.media.framework.memory.GrowableBuffer;
import com.amazon.avod.media.framework.resources.ResourcePool;
import com.amazon.avod.media.framework.resources.SurgingBufferPool;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.util.CastUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A pool of download threads which has the ability to prioritize download requests.
 *
 * <h2>Download Priorities</h2>
 * {@link DownloadRequest}s are queued by their priority tier. When background downloads are not
 * restricted, the request with the highest priority is always scheduled next.
 *
 * <p>
 * When background downloads are restricted, auxiliary and background requests are only scheduled
 * if they are estimated to finish within the primary content buffer in excess of a configured
 * threshold. Queued primary requests take precedence over background requests.
 */
@Singleton
public class PrioritizingDownloadService implements DownloadService {

    /**
     * A name for the download threads that match this class and is easily searchable when looking
     * in logs.
     */
    private static final String DOWNLOAD_SERVICE_NAME = "AIV.Player.DownloadService";

    /**
     * The executor service that we use to execute our parallel downloads.
     */
    private final TimeoutScheduledExecutor mScheduler;

    /**
     * Tracks our currently running download requests
     */
    private final Map<DownloadRequest, Future<?>> mRunningRequests = Maps.newHashMap();

    /**
     * The number of requests which {@link PrioritizingDownloadService} will allow to download
     * concurrently.
     */
    private final int mMaxRunnningRequests;

    /** Tracks our bandwidth statistics and provides our download time estimations */
    private final DownloadServiceStatisticsTracker mDownloadServiceStatsTracker;

    /** Tracks our pending download requests and orders them according to priority */
    private final DownloadServiceQueue mQueuedRequests;

    /** Constructs the {@link DownloadCallable} instances we run on each thread */
    private final DownloadCallableFactory mCallableFactory;

    /** Encapsulates the logic for throttling background downloads */
    private final DownloadThrottle mDownloadThrottle;

    /**
     * Called on the download thread when the download is completed so that the listener can be
     * informed.
     */
    @VisibleForTesting
    final DownloadCompletedListener mCallbackInvoker = new DownloadCompletedListener() {
        @Override
        public void onDownloadComplete(final DownloadRequest request, final DownloadStatistics statistics) {
            Future<?> future = null;

            // Removal and refill happen under one lock, so the freed slot is reused at once by
            // updateRunningRequests. The listener is only called after the lock is released.
            synchronized (mRunningRequests) {
                future = mRunningRequests.remove(request);
                mDownloadServiceStatsTracker.updateBandwidthStatistics(statistics);
                updateRunningRequests();
            }

            // A null future means cancelDownloadRequest already removed the request and reports
            // the cancel itself. No success or failure callback follows then.
            if (future != null) {
                DownloadListener callback = request.getListener();
                try {
                    // Surfaces the callable's outcome; an exception it threw arrives wrapped in
                    // ExecutionException.
                    future.get();
                    callback.onSuccess(request, statistics);
                } catch (ExecutionException ee) {
                    // An exception occurred during execution of the callable.
                    final Exception cause = MoreObjects.firstNonNull(
                            CastUtils.castTo(ee.getCause(), Exception.class), ee);
                    // When the cast yields null, firstNonNull falls back to reporting the
                    // ExecutionException itself.
                    callback.onFailure(request, cause, statistics);
                } catch (InterruptedException ie) {
                    callback.onFailure(request, ie, statistics);
                } catch (CancellationException e) {
                    // Cancellation is reported to the listener by cancelDownloadRequest
                }
            }
        }
    };

    @VisibleForTesting
    PrioritizingDownloadService(
            final @Nonnull DownloadCallableFactory callableFactory,
            final @Nonnull DownloadThrottle downloadThrottle,
            final @Nonnull DownloadServiceStatisticsTracker downloadStatisticsTracker,
            final @Nonnull DownloadServiceQueue downloadServiceQueue,
            final @Nonnull TimeoutScheduledExecutor scheduledExecutor,
            final @Nonnegative int numConcurrentRequests) {

        mCallableFactory = Preconditions.checkNotNull(callableFactory, "callableFactory");
        mDownloadThrottle = Preconditions.checkNotNull(downloadThrottle, "downloadThrottle");
        mDownloadServiceStatsTracker = Preconditions.checkNotNull(
                downloadStatisticsTracker, "downloadStatisticsTracker");
        mQueuedRequests =
                Preconditions.checkNotNull(downloadServiceQueue, "downloadServiceQueue");
        mScheduler = Preconditions.checkNotNull(scheduledExecutor, "scheduledExecutor");
        // Zero would let updateRunningRequests never schedule anything, so at least one slot is
        // required; otherwise IllegalArgumentException is thrown.
        Preconditions.checkArgument(numConcurrentRequests > 0, "numConcurrentRequests");
        mMaxRunnningRequests = numConcurrentRequests;
    }

    /**
     * Constructs a new {@link PrioritizingDownloadService} instance which is backed by a thread
     * pool to download content from the given HTTP client.
     *
     * @param dataConnection The client to use to download the content
     */
    @Inject
    public PrioritizingDownloadService(final @Nonnull DataConnection dataConnection) {
        this(dataConnection, DownloadServiceConfig.INSTANCE);
    }

    /**
     * Constructs a new {@link PrioritizingDownloadService} instance which is backed by a thread
     * pool to download content from the given HTTP client.
     *
     * @param dataConnection The client to use to download the content
     * @param config The config which defines how the download service will operate.
     */
    PrioritizingDownloadService(final @Nonnull DataConnection dataConnection,
                                final @Nonnull DownloadServiceConfig config) {
        this(
                config,
                new DownloadServiceStatisticsTracker(config.getBandwidthAverageCount()),
                dataConnection,
                config.getDownloadServiceTheadPoolSize());
    }

    /**
     * Constructs a new {@link PrioritizingDownloadService} instance which is backed by a thread
     * pool to download content from the given HTTP client.
     *
     * @param dataConnection The client to use to download the content
     * @param config The config which defines how the download service will operate.
     * @param downloadStatisticsTracker The tracker which will define the bandwidth statistics
     * @param numConcurrentRequests The number of requests this service will be allowed to
     *            download concurrently. (must be > 0)
     */
    PrioritizingDownloadService(@Nonnull final DownloadServiceConfig config,
            @Nonnull final DownloadServiceStatisticsTracker downloadStatisticsTracker,
            @Nonnull final DataConnection dataConnection,
            @Nonnull final int numConcurrentRequests) {
        // One statistics tracker is shared by the throttle, the queue and this service, so buffer
        // and bandwidth updates reach all three. The buffer pool and the executor are both sized
        // to the concurrency limit.
        this(
                new DownloadCallableFactory(dataConnection,
                        config,
                        new SurgingBufferPool(numConcurrentRequests)),
                new DownloadThrottle(
                        config.getMaxBackgroundThrottleDelay(),
                        config.getBackgroundThrottleFactor(),
                        downloadStatisticsTracker),
                downloadStatisticsTracker,
                new DownloadServiceQueue(
                        config.getPrimaryBufferBeforeSecondaryDownloads(),
                        downloadStatisticsTracker),
                new TimeoutScheduledExecutor(
                        DOWNLOAD_SERVICE_NAME,
                        numConcurrentRequests),
                numConcurrentRequests);
    }

    @Override
    public void submitDownloadRequest(final DownloadRequest req) {
        // Enqueue first, then fill free slots, so the request may be scheduled within this call.
        mQueuedRequests.enqueue(req);
        updateRunningRequests();
    }

    @Override
    public void cancelDownloadRequest(final DownloadRequest req) {
        boolean shouldInvokeCallback = false;

        // Locks nest only as mRunningRequests, then the queue's own lock. The queue never takes
        // mRunningRequests, here or in updateRunningRequests.
        synchronized (mRunningRequests) {
            final Future<?> future = mRunningRequests.remove(req);
            if (future != null) {
                // cancel(true) interrupts a running download. It returns false when the task
                // already finished, and then no onCancel is sent.
                shouldInvokeCallback = future.cancel(true);
            } else {
                // True only if the request was still waiting in the queue.
                shouldInvokeCallback = mQueuedRequests.remove(req);
            }
        }

        // The listener runs outside the lock.
        if (shouldInvokeCallback) {
            req.getListener().onCancel(req);
        }
    }

    @Override
    public void updatePrimaryContentBuffer(final TimeSpan bufferLength) {
        // The buffer length sets the excess used in restricted mode, so queued requests may now be
        // allowed.
        mDownloadServiceStatsTracker.updateBufferLength(bufferLength);
        updateRunningRequests();
    }

    @Override
    public BandwidthStatistics getBandwidthStatistics() {
        return mDownloadServiceStatsTracker.getBandwidthStatistics();
    }

    @Override
    public void restrictBackgroundDownloads(final boolean restrict) {
        mQueuedRequests.restrictBackgroundDownloads(restrict);
        // Lifting the restriction can make waiting requests eligible at once, so slots are
        // refilled now.
        updateRunningRequests();
    }

    @Override
    public boolean isThrottling() {
        return mDownloadThrottle.isThrottling();
    }

    @Override
    public void setThrottling(final boolean isThrottling) {
        // Delays are computed when a request is scheduled, so only later requests get the new
        // delay. Nothing is rescheduled here.
        mDownloadThrottle.setThrottling(isThrottling);
    }

    /**
     * Submits download requests to the executor service until either:<br>
     * a) {@link #mMaxRunnningRequests} requests are currently running or<br>
     * b) the queue has no more requests ready to be run.
     */
    private void updateRunningRequests() {
        synchronized (mRunningRequests) {
            // Requests still waiting out a throttle delay are in mRunningRequests, so they hold a
            // slot.
            while (mRunningRequests.size() < mMaxRunnningRequests) {

                // Null means the queue is empty or nothing is allowed under the restriction.
                // Either way, stop until the next trigger.
                final DownloadRequest nextRequest = mQueuedRequests.dequeue();
                if (nextRequest == null) {
                    break;
                }

                final DownloadCallable callable =
                        mCallableFactory.newDownloadCallable(mCallbackInvoker, nextRequest);

                // Retrieve the necessary delay
                final long delayMillis = mDownloadThrottle.getDelayMillis(
                        nextRequest.getPriority().getApprxSizeBytes());

                // Execute it and save it in a map with its future so that we can cancel by request
                mRunningRequests.put(nextRequest, mScheduler.schedule(
                        callable, delayMillis, TimeUnit.MILLISECONDS));
            }
        }
    }

    /**
     * Nested factory class used to build DownloadCallables
     */
    @VisibleForTesting
    static class DownloadCallableFactory {

        public DownloadCallableFactory(@Nonnull final DataConnection dataConnection,
                                       @Nonnull final DownloadServiceConfig config,
                                       @Nonnull final ResourcePool<GrowableBuffer> bufferPool) {
            mDataConnection = Preconditions.checkNotNull(dataConnection, "dataConnection");
            mConfig = Preconditions.checkNotNull(config, "config");
            mBufferPool = Preconditions.checkNotNull(bufferPool, "bufferPool");
        }

        /**
         * Builds a new DownloadCallable with the given {@code listener} and {@code request}.
         * @param listener called if the download completes or fails
         * @param request the request which should be downloaded
         * @return a DownloadCallable instance with the provided values
         */
        @Nonnull
        public DownloadCallable newDownloadCallable(final DownloadCompletedListener listener,
                                                    final DownloadRequest request) {
            // Every callable shares this factory's connection, config and buffer pool.
            return new DownloadCallable(this.mDataConnection,
                    listener,
                    request,
                    this.mConfig,
                    this.mBufferPool);
        }

        private final DataConnection mDataConnection;
        private final DownloadServiceConfig mConfig;
        private final ResourcePool<GrowableBuffer> mBufferPool;
    }

}
