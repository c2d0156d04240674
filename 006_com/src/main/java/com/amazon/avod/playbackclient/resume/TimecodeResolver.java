package com.amazon.avod.playbackclient.resume;

import com.amazon.avod.core.Item;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.playbackclient.resume.internal.Bookmark;
import com.amazon.avod.playbackclient.resume.internal.BookmarkCacheProxy;
import com.amazon.avod.playbackclient.resume.internal.BookmarkKey;
import com.amazon.avod.playbackclient.resume.internal.TimecodeUtils;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Works out where playback of a title should resume, from the bookmark the catalogue holds for the
 * title (the cloud bookmark, carried by its {@link Item}) and the bookmarks this device stored
 * while playing it (the device bookmarks, kept per user and ASIN).
 */
@Singleton
public class TimecodeResolver {
    private final BookmarkCacheProxy mBookmarkCacheProxy;
    private final AccountManager mAccountManager;
    private final TimecodeUtils mTimecodeUtils;

    @Inject
    public TimecodeResolver(@Nonnull final BookmarkCacheProxy bookmarkCacheProxy,
                            @Nonnull final AccountManager accountManager) {
        this(bookmarkCacheProxy, accountManager, new TimecodeUtils());
    }

    @VisibleForTesting
    TimecodeResolver(@Nonnull final BookmarkCacheProxy bookmarkCacheProxy,
                     @Nonnull final AccountManager accountManager,
                     @Nonnull final TimecodeUtils timecodeUtils) {
        mBookmarkCacheProxy = Preconditions.checkNotNull(bookmarkCacheProxy, "bookmarkCacheProxy");
        mAccountManager = Preconditions.checkNotNull(accountManager, "accountManager");
        mTimecodeUtils = Preconditions.checkNotNull(timecodeUtils, "timecodeUtils");
    }

    /**
     * @param item The title.
     * @return The resume point of the title.
     */
    @Nonnull
    public TimecodeChoice getResumeTimecodeFromItem(@Nonnull final Item item) {
        Preconditions.checkNotNull(item, "item");
        return getBatchedResumeTimecodes(ImmutableList.of(item)).get(0);
    }

    /**
     * Resolves the resume points of several titles with one bookmark lookup.
     *
     * @param items The titles.
     * @return The resume points, in the order of {@code items}.
     */
    @Nonnull
    public ImmutableList<TimecodeChoice> getBatchedResumeTimecodes(@Nonnull final List<Item> items) {
        Preconditions.checkNotNull(items, "items");
        final String userId = mAccountManager.getLoggedInAccountIDFromCache();

        final Set<String> allAsins = Sets.newHashSet();
        for (final Item item : items) {
            allAsins.addAll(mTimecodeUtils.getRelatedAsins(item));
        }
        final Map<BookmarkKey, Bookmark> deviceBookmarks = (userId == null || allAsins.isEmpty())
                ? ImmutableMap.<BookmarkKey, Bookmark>of()
                : mBookmarkCacheProxy.retrieveBookmarks(allAsins, userId);

        final ImmutableList.Builder<TimecodeChoice> choices = ImmutableList.builder();
        for (final Item item : items) {
            final ImmutableSet<String> relatedAsins = mTimecodeUtils.getRelatedAsins(item);
            final Bookmark deviceBookmark = userId == null
                    ? null
                    : TimecodeUtils.collapseRelatedAsins(deviceBookmarks, userId, relatedAsins);
            final Bookmark cloudBookmark = TimecodeUtils.bookmarkFromItem(item);
            final Bookmark bestBookmark = TimecodeUtils.applyServerBookmark(item, deviceBookmark);

            final ContentType contentType = item.getContentType();
            final Bookmark validBookmark = isResumable(contentType)
                    ? mTimecodeUtils.validBookmarkOrNull(bestBookmark, contentType, item.getRuntime())
                    : null;

            final TimecodeChoice choice = new TimecodeChoice(
                    timecodeOf(validBookmark), timecodeOf(cloudBookmark), timecodeOf(deviceBookmark));
            DLog.devf("Resolved %s for %s (cloud %s, device %s)", choice, item.getAsin(), cloudBookmark, deviceBookmark);
            choices.add(choice);
        }
        return choices.build();
    }

    /**
     * Resolves the resume point of a title from this device's bookmark alone, for when the
     * catalogue can't be asked (offline, or a downloaded title).
     *
     * @param asin The title's ASIN.
     * @param contentType The title's content type.
     * @return The resume point of the title.
     */
    @Nonnull
    public TimecodeChoice getOfflineResumeTimecode(@Nonnull final String asin, @Nullable final ContentType contentType) {
        Preconditions.checkNotNull(asin, "asin");
        final String userId = mAccountManager.getLoggedInAccountIDFromCache();
        Bookmark deviceBookmark = null;
        if (userId != null && (contentType == null || isResumable(contentType))) {
            final Map<BookmarkKey, Bookmark> bookmarks = mBookmarkCacheProxy.retrieveBookmarks(ImmutableSet.of(asin), userId);
            deviceBookmark = bookmarks.get(BookmarkKey.newKey(userId, asin));
        }
        final long deviceTimecode = timecodeOf(deviceBookmark);
        return new TimecodeChoice(deviceTimecode, 0, deviceTimecode);
    }

    private static boolean isResumable(@Nullable final ContentType contentType) {
        return contentType != null && (ContentType.isMovie(contentType) || ContentType.isEpisode(contentType));
    }

    private static long timecodeOf(@Nullable final Bookmark bookmark) {
        return bookmark == null ? 0 : bookmark.getVideoTimecodeMillis();
    }

    /**
     * A resolved resume point. {@link #getTimecode()} is 0 to start from the beginning, the
     * position to resume at otherwise, and {@link #AMBIGUOUS_TIMECODE} when the cloud and device
     * positions both apply and the user should choose between them.
     */
    @Immutable
    public static final class TimecodeChoice {
        /**
         * The value of {@link #getTimecode()} when the cloud and device timecodes disagree.
         */
        public static final long AMBIGUOUS_TIMECODE = -1;

        private final long mTimecode;
        private final long mCloudTimecode;
        private final long mDeviceTimecode;

        public TimecodeChoice(final long timecode, final long cloudTimecode, final long deviceTimecode) {
            mTimecode = timecode;
            mCloudTimecode = cloudTimecode;
            mDeviceTimecode = deviceTimecode;
        }

        /**
         * @return The resume position in milliseconds, 0 to start over, or
         * {@link #AMBIGUOUS_TIMECODE}.
         */
        public long getTimecode() {
            return mTimecode;
        }

        /**
         * @return The position of the cloud bookmark in milliseconds, 0 if there is none.
         */
        public long getCloudTimecode() {
            return mCloudTimecode;
        }

        /**
         * @return The position of the device bookmark in milliseconds, 0 if there is none.
         */
        public long getDeviceTimecode() {
            return mDeviceTimecode;
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("timecode", mTimecode)
                    .add("cloud", mCloudTimecode)
                    .add("device", mDeviceTimecode)
                    .toString();
        }
    }
}
