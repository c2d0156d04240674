/*
 * Turns a catalog-removal broadcast into a bookmark cleanup. onReceive checks the action and the
 * library type, reads the user id and the asin array from the extras, and passes them to
 * BookmarkCacheCleanerService.startClean.
 */
package com.amazon.avod.client.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.amazon.avod.playbackclient.resume.BookmarkCacheCleanerService;
import com.amazon.avod.util.DLog;
import com.google.common.base.Strings;

import java.util.Arrays;

/**
 * A BroadcastReceiver that receives intents from Tahoe about videos removed from the catalog.
 */
public class TahoeReceiver extends BroadcastReceiver {
    private static final String ACTION_REMOVE_ITEMS_FROM_TAHOE =
            "com.amazon.kindle.safemode.action.ITEMS_REMOVED_FROM_CATALOG";
    private static final String EXTRA_ASIN_ARRAY = "asinArray";
    private static final String EXTRA_DIRECTED_ID = "directedId";
    private static final String EXTRA_LIBRARY_TYPE = "libraryType";
    private static final String LIBRARY_TYPE_VIDEO = "videos";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        final String libraryType = intent.getStringExtra(EXTRA_LIBRARY_TYPE);

        // Both values are matched case-insensitively, and calling equalsIgnoreCase on the
        // constants keeps a null action or a missing libraryType extra from throwing. A broadcast
        // for any other library type is dropped.
        if (ACTION_REMOVE_ITEMS_FROM_TAHOE.equalsIgnoreCase(action)
                && LIBRARY_TYPE_VIDEO.equalsIgnoreCase(libraryType)) {
            final String directedId = intent.getStringExtra(EXTRA_DIRECTED_ID);
            final String[] deadAsins = intent.getStringArrayExtra(EXTRA_ASIN_ARRAY);
            // Cleanup starts only when there is a non-empty user id and at least one asin. For
            // example, an empty asinArray or a missing directedId ends the call silently, with
            // nothing logged.
            if (!Strings.isNullOrEmpty(directedId) && deadAsins != null && deadAsins.length > 0) {
                DLog.logf("Tahoe called to clean up streaming bookmarks for user id %s the asins {%s}", directedId,
                        Arrays.toString(deadAsins));
                BookmarkCacheCleanerService.startClean(context, directedId, deadAsins);
            }
        }
    }
}
