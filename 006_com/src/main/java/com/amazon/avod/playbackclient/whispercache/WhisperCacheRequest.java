package com.amazon.avod.playbackclient.whispercache;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * The content cache request is immutable. This is made apparent through it's builder pattern.
 */
public class WhisperCacheRequest {

    private final PrepareType mPrepareType;
    private final String mSource;
    private final List<WhisperCacheItem> mWhisperCacheItems;
    private final WhisperCacheSegment mSegment;
    private final boolean mShouldReplaceSegment;

    public static Builder newBuilder(final @Nonnull PrepareType prepareType,
                                     final @Nonnull String source,
                                     final @Nonnull WhisperCacheSegment segment,
                                     final boolean shouldReplace) {
        return new Builder(prepareType, source, segment, shouldReplace);
    }

    /**
     * Package-private so callers go through the Builder. The list is stored and returned without
     * copying, so callers must pass an ImmutableList that nothing else changes.
     */
    @VisibleForTesting
    WhisperCacheRequest(final @Nonnull PrepareType prepareType,
                        final @Nonnull String source,
                        final @Nonnull ImmutableList<WhisperCacheItem> items,
                        final @Nonnull WhisperCacheSegment segment,
                        final boolean shouldReplace) {
        mPrepareType  = Preconditions.checkNotNull(prepareType);
        mSource  = Preconditions.checkNotNull(source);
        // This is kept as is and handed out directly by getWhisperCacheItems, which is why the
        // parameter type is ImmutableList, not List.
        mWhisperCacheItems  = Preconditions.checkNotNull(items);
        mSegment = Preconditions.checkNotNull(segment);
        mShouldReplaceSegment = shouldReplace;
    }

    /**
     * @return Prepare type used when requesting media.
     */
    public @Nonnull PrepareType getPrepareType() {
        return mPrepareType;
    }

    /**
     * @return The cache source that caused this request.
     */
    public @Nonnull String getSource() {
        return mSource;
    }

    /**
     * @return List of whisper cache items for which to fetch media.
     */
    public @Nonnull List<WhisperCacheItem> getWhisperCacheItems() {
        return mWhisperCacheItems;
    }

    /**
     * Get the cache segment to use for the request.
     * @return The cache segment to use.
     */
    public @Nonnull WhisperCacheSegment getCacheSegment() {
        return mSegment;
    }

    /**
     * Determines whether the existing queue should be replaced, or just appended to.
     *
     * @return True if existing queue should be replaced, false if the new items should be appended.
     */
    public boolean shouldReplaceSegment() {
        return mShouldReplaceSegment;
    }

    /**
     * Allows for a clean toString of the WhisperCacheRequest.
     *
     * @return WhisperCacheRequest as a String.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(WhisperCacheRequest.class)
                .add("Prepare Type", mPrepareType)
                .add("Source", mSource)
                .add("Whisper Cache Items", mWhisperCacheItems)
                .add("Segment", mSegment)
                .add("Mode", mShouldReplaceSegment ? "replace" : "append")
                .toString();
    }

    /**
     * The builder is mutable and holds a plain LinkedList, so use it from one thread only.
     */
    @NotThreadSafe
    public static class Builder {
        private final PrepareType mPrepareType;
        private final String mSource;
        private final List<WhisperCacheItem> mWhisperCacheItems;
        private final WhisperCacheSegment mSegment;
        private final boolean mShouldReplaceSegment;

        private Builder(final @Nonnull PrepareType prepareType,
                        final @Nonnull String source,
                        final @Nonnull WhisperCacheSegment segment,
                        final boolean shouldReplace) {
            mPrepareType  = Preconditions.checkNotNull(prepareType);
            mSource  = Preconditions.checkNotNull(source);
            // This list keeps insertion order and accepts duplicates; neither is filtered before
            // build.
            mWhisperCacheItems = Lists.newLinkedList();
            mSegment = Preconditions.checkNotNull(segment);
            mShouldReplaceSegment = shouldReplace;
        }

        /**
         * Only the items are cleared. Prepare type, source, segment and replace flag are fixed at
         * construction, so one builder can be reused for several requests with the same settings.
         */
        public Builder reset() {
            mWhisperCacheItems.clear();
            return this;
        }

        public Builder addWhisperCacheItem(final @Nonnull WhisperCacheItem whisperCacheItem) {
            mWhisperCacheItems.add(whisperCacheItem);
            return this;
        }

        /**
         * If there are no items to build, then there is no point in building. Check this before
         * trying to build.
         *
         * @return True if there is at least one item to build, false otherwise.
         */
        public boolean hasItemsToBuild() {
            return !mWhisperCacheItems.isEmpty();
        }

        /**
         * The items are copied, so a later add or reset on this builder does not change a built
         * request. ImmutableList.copyOf rejects null elements, so a null item fails here, not in
         * addWhisperCacheItem. An empty builder still builds a request with no items.
         */
        public WhisperCacheRequest build() {
            return new WhisperCacheRequest(mPrepareType, mSource,
                    ImmutableList.copyOf(mWhisperCacheItems), mSegment, mShouldReplaceSegment);
        }
    }
}
