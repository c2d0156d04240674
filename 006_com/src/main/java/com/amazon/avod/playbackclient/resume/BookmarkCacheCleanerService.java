package com.amazon.avod.playbackclient.resume;

import amazon.android.di.AsyncDependencyInjectingService;

import android.content.Context;
import android.content.Intent;

import com.amazon.avod.playbackclient.resume.internal.BookmarkCacheProxy;
import com.amazon.avod.playbackclient.resume.internal.BookmarkKey;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * Removes the device bookmarks of titles a user no longer has, off the UI thread.
 */
public class BookmarkCacheCleanerService extends AsyncDependencyInjectingService {
    private static final String SERVICE_NAME = "BookmarkCacheCleanerService";
    private static final String EXTRA_USER_ID = "userId";
    private static final String EXTRA_ASINS = "asins";

    @Inject BookmarkCacheProxy mBookmarkCacheProxy;

    public BookmarkCacheCleanerService() {
        super(SERVICE_NAME);
    }

    /**
     * Starts the service to remove the bookmarks of {@code asins} for {@code userId}.
     *
     * @param context The context that starts the service.
     * @param userId The user whose bookmarks are removed.
     * @param asins The ASINs whose bookmarks are removed.
     */
    public static void startClean(@Nonnull final Context context, @Nonnull final String userId,
            @Nonnull final String[] asins) {
        Preconditions.checkNotNull(context, "context");
        Preconditions.checkNotNull(userId, "userId");
        Preconditions.checkNotNull(asins, "asins");
        final Intent intent = new Intent(context, BookmarkCacheCleanerService.class)
                .putExtra(EXTRA_USER_ID, userId)
                .putExtra(EXTRA_ASINS, asins);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntentAfterInject(@Nullable final Intent intent) {
        if (intent == null) {
            return;
        }
        final String userId = intent.getStringExtra(EXTRA_USER_ID);
        final String[] asins = intent.getStringArrayExtra(EXTRA_ASINS);
        if (Strings.isNullOrEmpty(userId) || asins == null) {
            DLog.warn("Bookmark clean request without a user id or ASINs; ignoring it");
            return;
        }
        for (final String asin : asins) {
            if (!Strings.isNullOrEmpty(asin)) {
                mBookmarkCacheProxy.clearBookmark(BookmarkKey.newKey(userId, asin));
            }
        }
        DLog.logf("Cleared %s bookmarks", asins.length);
    }
}
