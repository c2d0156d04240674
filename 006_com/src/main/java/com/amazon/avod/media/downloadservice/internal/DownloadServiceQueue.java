package com.amazon.avod.media.downloadservice.internal;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.downloadservice.DownloadRequest;
import com.amazon.avod.media.downloadservice.PriorityTier;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.DataUnit;
import com.google.common.base.Preconditions;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * A priority queue which retrieves elements based upon priority. Internally it uses
 * {@link Collections} to order the elements.
 * <p>
 * This implementation is thread-safe.
 */
@ThreadSafe
class DownloadServiceQueue {

    private static final int INITIAL_LIST_CAPACITY = 10;

    /**
     * Tracks pending {@link DownloadRequest}s by putting them in buckets based upon
     * {@link DownloadRequest#getPriority}.
     */
    private final ListMultimap<PriorityTier, DownloadRequest> mQueuedRequests = ArrayListMultimap
            .create(PriorityTier.values().length, INITIAL_LIST_CAPACITY);

    /**
     * The prioritized collection orders by the value of {@link DownloadRequest#getPriority}
     */
    private final Comparator<DownloadRequest> mRequestComparator = new Comparator<DownloadRequest>() {
        @Override
        public int compare(final DownloadRequest first, final DownloadRequest second) {
            // A negative result puts first ahead of second, so Collections.min picks the request
            // whose priority compares lowest. On ties, min keeps the earliest request in iteration
            // order.
            return first.getPriority().compareTo(second.getPriority());
        }
    };

    /** Whether background downloads are currently restricted. */
    private boolean mRestrictBackgroundDownloads = false;

    /**
     * Primary buffer length that must be exceeded before restricted requests may start. Only the
     * part above it counts as time available for them.
     */
    private final TimeSpan mThresholdPrimaryBufferLength;
    private final DownloadServiceStatisticsTracker mDownloadServiceStatsTracker;

    public DownloadServiceQueue(
            final @Nonnull TimeSpan thresholdPrimaryBufferLength,
            final @Nonnull DownloadServiceStatisticsTracker downloadServiceStatisticsTracker) {

        mThresholdPrimaryBufferLength = thresholdPrimaryBufferLength;
        mDownloadServiceStatsTracker = downloadServiceStatisticsTracker;
    }

    /**
     * Enqueues a download request
     */
    public void enqueue(final @Nonnull DownloadRequest request) {
        Preconditions.checkNotNull(request);
        synchronized (mQueuedRequests) {
            // Requests are keyed by their tier at enqueue time, and remove and dequeue look them
            // up by the tier read again then. A request's tier must not change while it is queued,
            // or it can no longer be removed.
            mQueuedRequests.put(request.getPriority().getTier(), request);
        }
    }

    /**
     * Removes a download request from the queue
     */
    public boolean remove(final @Nonnull DownloadRequest request) {
        Preconditions.checkNotNull(request);
        synchronized (mQueuedRequests) {
            // False when the request is not queued under its current tier, e.g. it was already
            // dequeued or never enqueued.
            return mQueuedRequests.remove(request.getPriority().getTier(), request);
        }
    }

    /**
     * Returns true when this queue contains no download requests
     */
    public boolean isEmpty() {
        synchronized (mQueuedRequests) {
            return mQueuedRequests.isEmpty();
        }
    }

    /**
     * Dequeues the next download request or null if there is no request ready for downloading.
     */
    public DownloadRequest dequeue() {
        synchronized (mQueuedRequests) {
            // Guards Collections.min below, which throws NoSuchElementException on an empty
            // collection. isEmpty re-enters the same lock.
            if (isEmpty()) {
                return null;
            }

            final DownloadRequest nextRequest;
            // May yield null even with requests queued, when none is allowed under the
            // restriction.
            if (mRestrictBackgroundDownloads) {
                final DownloadRequest restrictedReq = findNextRestrictedRequest();
                nextRequest = restrictedReq;
            } else {
                nextRequest = Collections.min(mQueuedRequests.values(), mRequestComparator);
            }

            if (nextRequest != null) {
                if (nextRequest.getPriority().getTier() == PriorityTier.AUXILIARY) {
                    DLog.logf("Submitting auxiliary request: %s, Queue: %d, Buffer: %s, Bandwidth(KBps): %s, Restricted: %s, URL: %s",
                            nextRequest.getPriority(),
                            mQueuedRequests.size(),
                            mDownloadServiceStatsTracker.getPrimaryContentBufferLength(),
                            DataUnit.BITS.toKiloBytes(mDownloadServiceStatsTracker.getBandwidthStatistics().getAverage()),
                            mRestrictBackgroundDownloads,
                            nextRequest.getUrl());
                }
                // Removed under the same lock as the selection, so two callers never dequeue the
                // same request.
                mQueuedRequests.remove(nextRequest.getPriority().getTier(), nextRequest);
            }

            return nextRequest;
        }
    }

    /**
     * Background downloads are only "dequeued" when the buffer length is above a configured
     * threshold.
     */
    public void restrictBackgroundDownloads(final boolean restrict) {
        // Takes effect at the next dequeue; requests already dequeued are not affected.
        mRestrictBackgroundDownloads = restrict;
    }

    /**
     * This method is used to allow some non-primary downloads even when background downloads are
     * restricted. This is done by checking how long the download is estimated to take and then
     * determining whether the primary buffer has enough content above the threshold to allow the
     * download.
     *
     * The dequeue decision is made as follows:
     * <ul>
     * <li>Return the highest priority auxiliary request which can be downloaded within the excess
     * primary buffer length, if any</li>
     * <li>Otherwise return the highest priority primary request, if any</li>
     * <li>Otherwise return the highest priority background request which can be downloaded within
     * the excess primary buffer length, if any</li>
     * </ul>
     *
     * @return A {@link DownloadRequest} which is allowed to begin downloading or null if all
     *         requests are disabled based upon current conditions.
     */
    private DownloadRequest findNextRestrictedRequest() {
        synchronized (mQueuedRequests) {

            /*
             * Build the TimeSpan which defines how much excess length our buffers currently have.
             * This excess will be used during the download time estimation.
             */
            final TimeSpan primaryContentBufferLength = mDownloadServiceStatsTracker.getPrimaryContentBufferLength();
            final TimeSpan excessPrimaryBufferLength;

            // Example: a 30 s buffer and a 20 s threshold give 10 s of excess. At or below the
            // threshold the excess is zero, so highestPriorityDownloadableRequest returns null and
            // only primary requests can be dequeued.
            if (primaryContentBufferLength.compareTo(mThresholdPrimaryBufferLength) > 0) {
                 excessPrimaryBufferLength = TimeSpan.difference(
                         primaryContentBufferLength,
                         mThresholdPrimaryBufferLength);
            } else {
                excessPrimaryBufferLength = TimeSpan.ZERO;
            }

            // Always allow auxiliary downloads if possible
            DownloadRequest auxReq = highestPriorityDownloadableRequest(
                    PriorityTier.AUXILIARY, excessPrimaryBufferLength);

            if (auxReq != null) {
                return auxReq;
            } else {
                // Live view of the PRIMARY bucket, empty rather than null when no primary request
                // is queued.
                final List<DownloadRequest> primaryRequests = mQueuedRequests.get(PriorityTier.PRIMARY);

                if (primaryRequests.isEmpty()) {
                    /*
                     * Feed a background request only if no primary request is queued.
                     */
                    final DownloadRequest bgReq = highestPriorityDownloadableRequest(
                            PriorityTier.BACKGROUND, excessPrimaryBufferLength);

                    if (bgReq != null) {
                        return bgReq;
                    } else {
                        return null;
                    }
                } else {
                    /*
                     * Primary content is fed before background content since it is the most
                     * time sensitive.
                     */
                    return Collections.min(primaryRequests, mRequestComparator);
                }
            }
        }
    }

    /**
     * Used to determine if a given request is estimated to download within the excess primary
     * buffer length.
     */
    private boolean requestWillDownloadInTime(
            final DownloadRequest request, final TimeSpan excessPrimaryBufferLength) {
        synchronized (mQueuedRequests) {
            final TimeSpan downloadTime =
                    mDownloadServiceStatsTracker.estimateDownloadTime(request.getPriority().getApprxSizeBytes());
            // Strictly greater, so an estimate equal to the excess does not qualify: 10 s of
            // excess with a 10 s estimate is refused.
            final boolean downloadCanBeCompletedInTime = excessPrimaryBufferLength.compareTo(downloadTime) > 0;

            return downloadCanBeCompletedInTime;
        }
    }

    /**
     * Finds the highest priority request of the given tier whose estimated download time fits in
     * the excess primary buffer length. If no requests match the criteria null will be returned.
     */
    private DownloadRequest highestPriorityDownloadableRequest(
            final PriorityTier priorityTier, final TimeSpan excessPrimaryBufferLength) {

        // Called only from findNextRestrictedRequest, which holds the mQueuedRequests lock. This
        // method takes no lock itself.
        final List<DownloadRequest> requests = mQueuedRequests.get(priorityTier);
        if (requests.isEmpty() || !excessPrimaryBufferLength.greaterThan(TimeSpan.ZERO)) {
            return null;
        }

        // Sorts the stored bucket in place through the multimap view, so the queue itself is
        // reordered. The sort is stable, so equal priorities keep their relative order.
        Collections.sort(requests, mRequestComparator);

        // First fit in priority order: a lower priority request that fits is returned even when a
        // higher one does not.
        for (final DownloadRequest request : requests) {
            if (requestWillDownloadInTime(request, excessPrimaryBufferLength)) {
                return request;
            }
        }

        return null;
    }
}
