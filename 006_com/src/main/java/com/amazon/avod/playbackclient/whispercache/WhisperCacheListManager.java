/*
 * Keeps one bounded queue of cache requests per WhisperCacheSegment and sends their combined
 * contents to VideoCacheManager. Each queue's capacity comes from WhisperCacheConfig. REACTIVE
 * uses its own constraint, and every other segment is distinct by ASIN. appendToCacheSegment and
 * replaceCacheSegment change a queue while holding the map's monitor, then rebuild and send the
 * list.
 */
package com.amazon.avod.playbackclient.whispercache;

import com.amazon.avod.media.contentcache.CacheRequest;
import com.amazon.avod.media.contentcache.VideoCacheManager;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * This class tracks the caching requests per {@link WhisperCacheSegment} and sends the combined list to the
 * {@link VideoCacheManager}.
 */
@Singleton
public class WhisperCacheListManager
{
    /**
     * Filled with every enum value in the constructor, so get never returns null for a segment.
     * The map also serves as the lock object.
     */
    private final Map<WhisperCacheSegment, WhisperCacheSegmentQueue> mCacheSegments =
            Maps.newEnumMap(WhisperCacheSegment.class);

    private final VideoCacheManager mCacheManager;

    private final WhisperCacheConfig mCacheConfig;

    @VisibleForTesting
    WhisperCacheListManager(VideoCacheManager cacheManager, WhisperCacheConfig cacheConfig) {
        mCacheManager = cacheManager;
        mCacheConfig = cacheConfig;
        for (WhisperCacheSegment segmentName : WhisperCacheSegment.values()) {
            int segmentCapacity = mCacheConfig.getNumTitlesForSegment(segmentName);
            WhisperCacheSegmentQueue.Constraint segmentConstraint = segmentName == WhisperCacheSegment.REACTIVE ?
                    WhisperCacheSegmentQueue.Constraint.REACTIVE_CACHE_CONSTRAINT :
                    WhisperCacheSegmentQueue.Constraint.DISTINCT_BY_ASIN;

            mCacheSegments.put(segmentName, new WhisperCacheSegmentQueue(segmentCapacity, segmentConstraint));
        }
    }


    @Inject
    public WhisperCacheListManager(final VideoCacheManager cacheManager) {
        this(cacheManager, WhisperCacheConfig.getInstance());
    }

    /**
     * This does not call refreshCacheManager, so the cache manager keeps the last list it was sent
     * until the next append.
     */
    public void clear() {
        for (WhisperCacheSegmentQueue segmentQueue : mCacheSegments.values()) {
            segmentQueue.clear();
        }
    }

    /**
     * Clearing and appending under one lock keeps other appends from slipping in between. The
     * monitor is reentrant, so the nested synchronized block in appendToCacheSegment does not
     * block.
     */
    public void replaceCacheSegment(@Nonnull WhisperCacheSegment segmentName, @Nonnull ImmutableList<CacheRequest> cacheList) {
        synchronized (mCacheSegments) {
            mCacheSegments.get(segmentName).clear();
            appendToCacheSegment(segmentName, cacheList);
        }
    }

    public void appendToCacheSegment(@Nonnull WhisperCacheSegment segmentName, @Nonnull ImmutableList<CacheRequest> batchCacheRequests) {

        Preconditions.checkNotNull(segmentName);
        Preconditions.checkNotNull(batchCacheRequests);

        synchronized (mCacheSegments) {
            WhisperCacheSegmentQueue segmentMap = mCacheSegments.get(segmentName);

            // Since we are adding elements at front we'll need to reverse the list to keep its order.
            for (CacheRequest cacheRequest : batchCacheRequests.reverse()) {
                // Worked example: queue [X] and batch [A, B]. The reversed pass pushes B, giving
                // [B, X], then A, giving [A, B, X].
                segmentMap.pushFront(cacheRequest);
            }

            refreshCacheManager();
        }
    }

    private void refreshCacheManager() {
        // Throws IllegalStateException unless the caller holds the mCacheSegments monitor, so the
        // snapshot below is consistent.
        Preconditions.checkState(Thread.holdsLock(mCacheSegments));
        // The concatenation order sets priority: REACTIVE first, then USER_HISTORY, then
        // PREDICTIVE.
        ImmutableList<CacheRequest> cacheQueue = ImmutableList.<CacheRequest>builder()
                .addAll(mCacheSegments.get(WhisperCacheSegment.REACTIVE).asList())
                .addAll(mCacheSegments.get(WhisperCacheSegment.USER_HISTORY).asList())
                .addAll(mCacheSegments.get(WhisperCacheSegment.PREDICTIVE).asList())
                .build();

        // If every queue is empty, for example after replacing a segment with an empty batch, the
        // cache manager keeps its previous list.
        if (cacheQueue.isEmpty()) {
            DLog.log("Choosing to not update cache with empty list");
        } else {
            mCacheManager.cacheTitleList(cacheQueue);
        }
    }
}
