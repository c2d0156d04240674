package com.amazon.avod.resume;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * An immutable list of {@link IWatchOption}s which constitute possible
 * options for the user to watch. The options are ordered by priority. The
 * first element in the list should be treated as the primary or default option.
 */
@Immutable
public class WatchOptions implements Iterable<IWatchOption> {
    /**
     * Shared empty instance. build() returns this same object whenever the builder holds no
     * options.
     */
    public static final WatchOptions NO_WATCH_OPTIONS = new WatchOptions(ImmutableList.<IWatchOption>of());

    private final ImmutableList<IWatchOption> mWatchOptionsList;

    public static Builder builder() {
        return new Builder();
    }

    /**
     * This is private, so instances come only from the Builder or NO_WATCH_OPTIONS.
     */
    private WatchOptions(@Nonnull final ImmutableList<IWatchOption> watchOptionsList) {
        mWatchOptionsList = Preconditions.checkNotNull(watchOptionsList);
    }

    @Override
    public Iterator<IWatchOption> iterator() {
        return mWatchOptionsList.iterator();
    }

    /**
     * Returns the most primary watch option, or null if no watch options exist.
     */
    @Nullable
    public IWatchOption getPrimaryWatchOption() {
        // Index 0 is primary because insertion order in the Builder sets priority.
        return mWatchOptionsList.isEmpty() ? null : mWatchOptionsList.get(0);
    }

    public boolean isEmpty() {
        return mWatchOptionsList.isEmpty();
    }

    public int size() {
        return mWatchOptionsList.size();
    }

    public IWatchOption get(final int index) {
        // Throws IndexOutOfBoundsException for any index outside 0..size()-1, which includes every
        // index on an empty instance.
        return mWatchOptionsList.get(index);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass())
                .add("size", mWatchOptionsList.size())
                .add("primaryWatchOption", getPrimaryWatchOption())
                .toString();
    }

    public static final class Builder {
        /**
         * Guava's builder rejects null elements. addAllWatchOptions therefore also throws on a
         * null inside the iterable, not only on a null iterable.
         */
        private final ImmutableList.Builder<IWatchOption> mListBuilder = ImmutableList.builder();

        private Builder() { }

        /**
         * Adds a single watch option to this collection. The order in which
         * options are added determines their priority.
         */
        public Builder addWatchOption(@Nonnull final IWatchOption watchOption) {
            Preconditions.checkNotNull(watchOption);
            mListBuilder.add(watchOption);
            return this;
        }

        /**
         * Adds a set of watch options to this collection. The order in which
         * options are added determines their priority.
         */
        public Builder addAllWatchOptions(@Nonnull final Iterable<IWatchOption> watchOptions) {
            Preconditions.checkNotNull(watchOptions);
            mListBuilder.addAll(watchOptions);
            return this;
        }

        public WatchOptions build() {
            final ImmutableList<IWatchOption> watchOptionsList = mListBuilder.build();
            // An empty build collapses to the shared constant instead of creating a new instance.
            return watchOptionsList.isEmpty() ? NO_WATCH_OPTIONS : new WatchOptions(watchOptionsList);
        }
    }
}
