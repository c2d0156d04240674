package com.amazon.avod.playbackclient.resume.internal;

import com.amazon.avod.core.AsinResolver;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.compare.NullSafeComparator;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.google.common.primitives.Longs;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A set of helper methods for working with timecodes.
 */
public class TimecodeUtils {
    /**
     * A movie bookmark is kept only if it is more than 30 s in and more than 240 s before the end.
     * For example, a 7,200,000 ms runtime keeps timecodes strictly between 30,000 and 6,960,000.
     */
    @VisibleForTesting
    static final long MOVIE_BEGINNING_PADDING_MILLIS = TimeUnit.SECONDS.toMillis(30);

    @VisibleForTesting
    static final long MOVIE_END_PADDING_MILLIS = TimeUnit.SECONDS.toMillis(240);

    /**
     * With zero start padding, any positive TV timecode passes the start check. Timecode 0 is
     * still rejected because the comparison is strict.
     */
    @VisibleForTesting
    static final long TV_BEGINNING_PADDING_MILLIS = TimeUnit.SECONDS.toMillis(0);

    @VisibleForTesting
    static final long TV_END_PADDING_MILLIS = TimeUnit.SECONDS.toMillis(60);

    /**
     * A device bookmark updated within this window is treated as belonging to a recent
     * playback, and is preferred over the cloud bookmark.
     */
    private static final long SERVER_UPDATE_GAP = TimeUnit.SECONDS.toMillis(10);

    /** Orders bookmarks from least to most recently updated, with nulls first. */
    private static final Ordering<Bookmark> BEST_BOOKMARK_ORDERING =
            Ordering.from(new NullSafeComparator<Bookmark>() {
                    @Override
                    protected int compareNonNull(@Nonnull final Bookmark object1, @Nonnull final Bookmark object2) {
                        // Longs.compare is used instead of subtraction, so extreme update times
                        // cannot overflow. Bookmarks with equal update times compare as equal.
                        return Longs.compare(object1.getLastUpdateTimeMillis(), object2.getLastUpdateTimeMillis());
                    }
            }).nullsFirst();

    private final AsinResolver mAsinResolver;
    private final ImmutableMap<ContentType, BookmarkCleaner> mCleaners;

    public TimecodeUtils() {
        this(new AsinResolver());
    }

    @VisibleForTesting
    TimecodeUtils(@Nonnull final AsinResolver asinResolver) {
        mAsinResolver = Preconditions.checkNotNull(asinResolver, "null asinResolver");
        // There must be a cleaner here for every content type that validBookmarkOrNull lets past
        // its argument check, because the lookup result is used without a null check.
        mCleaners = ImmutableMap.<ContentType, BookmarkCleaner>builder()
                .put(ContentType.EPISODE, new BookmarkCleaner(TV_BEGINNING_PADDING_MILLIS, TV_END_PADDING_MILLIS))
                .put(ContentType.MOVIE, new BookmarkCleaner(MOVIE_BEGINNING_PADDING_MILLIS, MOVIE_END_PADDING_MILLIS))
                .build();
    }

    /**
     * @param item An Item to be used to build the bookmark.
     * @return A bookmark interpreted from the given Item, or null if none (or invalid) can be
     * parsed.
     */
    @Nullable
    public static Bookmark bookmarkFromItem(@Nonnull final Item item) {
        Preconditions.checkNotNull(item, "null item");
        // The cloud bookmark is stamped with the current time, not with a server update time.
        // Completed or unwatched items, and negative positions, give no bookmark.
        return (item.getWatched() && !item.getWatchedComplete() && item.getWatchedPosition() >= 0)
                ? Bookmark.forTimecodeAtTime(item.getWatchedPosition(), System.currentTimeMillis())
                : null;
    }

    /**
     * @param item The Item whose related ASINs are to be obtained.
     * @return A set of the playback and download ASINs for the provided Item; null ASINs are
     * left out.
     */
    public ImmutableSet<String> getRelatedAsins(@Nonnull final Item item) {
        Preconditions.checkNotNull(item, "null item");
        final ImmutableSet.Builder<String> builder = ImmutableSet.builder();
        final String bookmarkAsin = mAsinResolver.getPlaybackAsinToUse(item);
        final String downloadAsin = mAsinResolver.getDownloadAsinToUse(item);
        if (bookmarkAsin != null) {
            builder.add(bookmarkAsin);
        }
        if (downloadAsin != null) {
            builder.add(downloadAsin);
        }
        return builder.build();
    }

    /**
     * Returns a bookmark combining the {@link Bookmark} obtained from the given {@link Item}
     * (if applicable) and the given {@link Bookmark}, with the most appropriate values used.
     */
    public static Bookmark applyServerBookmark(@Nonnull final Item item, @Nullable Bookmark deviceBookmark) {

        // Here the device bookmark is returned unchanged, including when it is null.
        if (item.getWatchedPosition() < 0) {
            DLog.devf("Item [%s]: skipping. Negative watched position implies local DB retrieval.", item);
        } else {
            final Bookmark cloudBookmark = TimecodeUtils.bookmarkFromItem(item);

            /*
             * If the device bookmark was updated recently (within SERVER_UPDATE_GAP), it is
             * assumed to belong to the most recent playback session and the cloud bookmark is
             * ignored entirely. Otherwise, the bookmark whose timecode is furthest into the
             * video is chosen.
             */

            if ((deviceBookmark != null)
                    && (deviceBookmark.getLastUpdateTimeMillis() > (System.currentTimeMillis() - SERVER_UPDATE_GAP))) {
                // A device bookmark updated within the last 10 s wins even if the cloud timecode
                // is further in. For example, a device bookmark updated 5 s ago is kept.
                DLog.devf("Item [%s], cloud [%s], device [%s]: discarding cloud bookmark in favor of recent on-device playback",
                        item, cloudBookmark, deviceBookmark);
            } else if ((cloudBookmark != null) && (deviceBookmark != null)) {
                // When both timecodes are equal, the cloud bookmark is chosen.
                deviceBookmark = cloudBookmark.getVideoTimecodeMillis() >= deviceBookmark.getVideoTimecodeMillis()
                        ? cloudBookmark
                        : deviceBookmark;
            } else {
                // At most one of the two bookmarks is non-null here. The result is whichever
                // exists, or null.
                deviceBookmark = Optional.fromNullable(deviceBookmark)
                        .or(Optional.fromNullable(cloudBookmark))
                        .orNull();
            }
        }

        return deviceBookmark;
    }

    /**
     * Looks up {@link Bookmark}s for each related ASIN and returns the best one. If none are present,
     * return null.
     *
     * @param allBookmarks All in-memory-stored bookmarks for this user.
     * @param userId The user ID for which the bookmark lookup should be performed.
     * @param relatedAsins All ASINs related to a title, and for which we should obtain bookmarks.
     * @return The most recently updated bookmark.
     */
    @Nonnull
    public static Bookmark collapseRelatedAsins(@Nonnull final Map<BookmarkKey, Bookmark> allBookmarks,
            @Nonnull final String userId, @Nonnull final Collection<String> relatedAsins) {
        Preconditions.checkNotNull(allBookmarks, "null bookmarks");
        Preconditions.checkNotNull(userId, "null userId");
        Preconditions.checkNotNull(relatedAsins, "null relatedAsins");

        final List<Bookmark> relatedBookmarks = Lists.newArrayList();

        for (final String asin : relatedAsins) {
            final BookmarkKey key = BookmarkKey.newKey(userId, asin);
            // Map.get returns null for an ASIN with no stored bookmark, and that null is added to
            // the list. Nulls sort first, so the result is null only when no related ASIN has a
            // bookmark, or when relatedAsins is empty.
            relatedBookmarks.add(allBookmarks.get(key));
        }

        return getLatestBookmark(relatedBookmarks);
    }

    /**
     * @param options A collection of bookmark options.
     * @return The {@link Bookmark} that was updated most recently, or null if there are none.
     */
    @Nullable
    private static Bookmark getLatestBookmark(@Nonnull final Collection<Bookmark> options) {
        // Ordering.max throws on an empty collection, hence the check. When several bookmarks
        // share the latest update time, the one met first in iteration order is returned.
        return options.isEmpty() ? null : BEST_BOOKMARK_ORDERING.max(options);
    }

    /**
     * Removes bookmarks whose timecode is too close to the start or the end of the content.
     * Note: pass-through if {@code bookmark} is null.
     *
     * @param bookmark The bookmark to be validated.
     * @param contentType The contentType of the title in question.
     * @param contentRuntime The content runtime to be verified against the timecode.
     *
     * @return Null if bookmark is null, or if the bookmark does not contain a valid timecode
     */
    @Nullable
    public Bookmark validBookmarkOrNull(
            @Nullable final Bookmark bookmark,
            @Nonnull final ContentType contentType,
            final long contentRuntime) {
        Preconditions.checkNotNull(contentType, "null contentType");
        Preconditions.checkArgument(ContentType.isMovie(contentType) || ContentType.isEpisode(contentType),
                "Unrecognized contentType [%s], must be movie or episode", contentType);

        // The argument check above keeps this lookup to the movie and episode cleaners.
        return mCleaners.get(contentType).clean(bookmark, contentRuntime);
    }

    private static class BookmarkCleaner {
        private final long mStartPadding;
        private final long mEndPadding;

        public BookmarkCleaner(final long startPadding, final long endPadding) {
            mStartPadding = startPadding;
            mEndPadding = endPadding;
        }

        @Nullable
        public Bookmark clean(@Nullable Bookmark bookmark, final long contentRuntime) {
            if (bookmark == null) {
                bookmark = null;
            } else {
                final long timecodeMillis = bookmark.getVideoTimecodeMillis();

                if (!isTimecodeValid(timecodeMillis, contentRuntime)) {
                    bookmark = null;
                }
            }

            return bookmark;
        }

        private boolean isTimecodeValid(final long timecode, final long runtime) {
            // Both bounds are strict. If the runtime is no greater than the end padding plus the
            // start padding, every timecode is rejected, including when the runtime is 0. For
            // example, a 1,320,000 ms episode accepts 1 to 1,259,999.
            return timecode > mStartPadding && timecode < runtime - mEndPadding;
        }
    }
}
