package com.amazon.avod.playbackclient.whispercache;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.contentcache.CacheRequest;
import com.amazon.avod.media.playback.VideoSpecification;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * This class encapsulates a segment of the cache queue. This includes logic to manage the size
 * of the segment and to enforce the correct constraints for entry uniqueness.
 */
@NotThreadSafe
class WhisperCacheSegmentQueue {
    private final SegmentLinkedHashMap mLinkedHashMap;
    private final Constraint mConstraint;

    public WhisperCacheSegmentQueue(final int segmentSize, final @Nonnull Constraint constraint) {
        mLinkedHashMap  = new SegmentLinkedHashMap(segmentSize);
        mConstraint  = Preconditions.checkNotNull(constraint);
    }

    /**
     * Push an item to the front of the queue.
     *
     * @param cacheRequest The cache request to add.
     */
    public void pushFront(final @Nonnull CacheRequest cacheRequest) {
        // The key depends on the constraint, so any requests that map to the same key share one
        // slot.
        final SegmentKey key = mConstraint.createKey(cacheRequest);
        // Removing first moves the key to the newest position. Without the remove, put on an
        // existing key would keep its old place, because the map uses insertion order.
        mLinkedHashMap.remove(key);
        mLinkedHashMap.put(key, cacheRequest);
    }

    /**
     * Clear the queue.
     */
    public void clear() {
        mLinkedHashMap.clear();
    }

    /**
     * Get the queue as a list.
     *
     * @return The queue as a list.
     */
    public ImmutableList<CacheRequest> asList() {
        // A zero-size segment never holds entries, since every put is evicted at once.
        if (mLinkedHashMap.mCapacity == 0) {
            return ImmutableList.of();
        }

        // The map iterates oldest first. Reversing it puts the most recently pushed request at the
        // front.
        return ImmutableList.copyOf(mLinkedHashMap.values()).reverse();
    }

    public static enum Constraint {

        /**
         * Used to ensure that at any point in time, 1 entry per ASIN is kept. Items will be
         * replaced entirely when a conflict is encountered. The behavior of this constraint is naive
         * in that it does not record the timecodes that have previously been added.
         */
        DISTINCT_BY_ASIN {
            @Override
            protected SegmentKey createKey(final @Nonnull CacheRequest cacheRequest) {
                final VideoSpecification videoSpec = cacheRequest.getVideoSpecification();
                // The timecode and trailer flag are fixed, so only the title ID tells keys apart.
                // A new request for the same title replaces the old one whatever its start time.
                return new SegmentKey(videoSpec.getTitleId(), TimeSpan.MAX_VALUE, Boolean.FALSE);
            }
        },

        /**
         * Keeps one entry per ASIN, start time and trailer flag, so entries for the same title
         * at different timecodes are kept apart.
         */
        REACTIVE_CACHE_CONSTRAINT {
            @Override
            protected SegmentKey createKey(final @Nonnull CacheRequest cacheRequest) {
                final VideoSpecification videoSpec = cacheRequest.getVideoSpecification();
                return new SegmentKey(videoSpec.getTitleId(),
                        videoSpec.getStartTime(),
                        videoSpec.isTrailer());
            }
        };

        protected abstract SegmentKey createKey(final @Nonnull CacheRequest cacheRequest);
    }

    @NotThreadSafe
    private static final class SegmentLinkedHashMap extends LinkedHashMap<SegmentKey, CacheRequest> {
        private static final int LOAD_FACTOR = 1;
        /**
         * False selects insertion order, so reading an entry never changes which entry is evicted.
         */
        private static final boolean USE_LAST_ACCESSED = false;
        private static final long serialVersionUID = 4175529688943973961L;

        private final int mCapacity;

        public SegmentLinkedHashMap(final int segmentSize) {
            super(segmentSize, LOAD_FACTOR, USE_LAST_ACCESSED);
            mCapacity = segmentSize;
        }

        @Override
        protected boolean removeEldestEntry(final Map.Entry<SegmentKey, CacheRequest> entry) {
            // This runs after each put and drops the oldest entry once size passes capacity. With
            // capacity 3, pushing A, B, C, D evicts A.
            return size() > mCapacity;
        }
    }

    @VisibleForTesting
    @Immutable
    static final class SegmentKey {
        private final String mAsin;
        private final TimeSpan mTimecode;
        private final boolean mIsTrailer;

        @VisibleForTesting
        SegmentKey(final @Nonnull String asin,
                   final @Nonnull TimeSpan timecode,
                   final boolean isTrailer) {
            mAsin = Preconditions.checkNotNull(asin);
            mTimecode = Preconditions.checkNotNull(timecode);
            mIsTrailer = isTrailer;
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof SegmentKey)) {
                return false;
            }

            final SegmentKey otherKey = (SegmentKey) obj;

            // All three fields must match. hashCode uses the same fields, so equal keys land in
            // the same map slot.
            return Objects.equal(mAsin, otherKey.mAsin)
                    && Objects.equal(mTimecode, otherKey.mTimecode)
                    && Objects.equal(mIsTrailer, otherKey.mIsTrailer);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(mAsin, mTimecode, mIsTrailer);
        }
    }
}
