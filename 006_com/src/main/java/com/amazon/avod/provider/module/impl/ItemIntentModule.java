package com.amazon.avod.provider.module.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.amazon.avod.playbackclient.sdk.PlaybackIntentBuilder;
import com.amazon.avod.sdk.intent.IntentColumn;
import com.google.common.collect.ImmutableList;

/**
 * This {@link IntentModule} provides intents to acquire/manipulate the resources pointed to by the
 * {@code content://.../item/<asin>} path.  In particular:
 *
 * <ol>
 *   <li>The single ASIN is at the end of the URI path (the last segment).</li>
 *   <li>The requested intent is indicated by the projection (column names) included with the request.  A typical query
 *       contains a single column name.</li>
 *   <li>The associated IntentColumn has access to the entire URI used for the initial query, so contextual
 *       information can be provided as query parameters.</li>
 * </ol>
 *
 * See the {@link IntentModule} documentation for more general information about performing queries against this
 * provider.
 */
public class ItemIntentModule extends IntentModule {
    /**
     * Only item URIs reach this module. The ASIN is read as the last path segment.
     */
    public static final String PATH = "item/*";
    public static final String ITEM = "item";

    /**
     * The call name is both the projection column name and the "call" extra. Renaming one renames
     * the other.
     */
    private enum ServiceClientItemIntentColumn implements IntentColumn {

        PURCHASE("purchase"),

        /**
         * For ASIN style URIs, builds a service client intent to add that ASIN to the watchlist.
         */
        ADD_TO_WATCHLIST("addToWatchlist"),

        /**
         * Performs the same task as {@link #ADD_TO_WATCHLIST} above, except for that it removes an item.
         */
        REMOVE_FROM_WATCHLIST("removeFromWatchlist"),

            /**
             * Begins caching for a specific ASIN.
             */
            REACTIVE_WHISPERCACHE("reactiveWhispercache"),

        /**
         * Stops the caching for a specific ASIN.
         */
            DESTROY_REACTIVE_WHISPERCACHE("destroyReactiveWhispercache"),
        /**
         * New constants go above this semicolon.
         */
        ;

        private String mCall;

        ServiceClientItemIntentColumn(final String call) {
            mCall = call;
        }

        @Override
        public Intent build(final Context context, final Uri uri) {
            final Intent intent = new Intent("com.amazon.avod.action.SERVICE_CLIENT");

            intent.putExtra("call", mCall);

            // Query parameters are not part of the path, so "item/<asin>?refMarker=x" still yields
            // the ASIN. An extra path segment would be taken as the ASIN instead.
            final String asin = uri.getLastPathSegment();
            intent.putExtra("asin", asin);

            return intent;
        }

        @Override
        public String columnName() {
            return mCall;
        }
    }

    private enum DetailPageIntentColumn implements IntentColumn {

        /**
         * Builds an intent representing the title details page associated with an ASIN
         *
         * <p>The intent built into this column uses Intent.ACTION_MAIN with a data Uri of
         * {@code content://<package name>.detail/<asin>}.</p>
         */
        SHOW_DETAIL_PAGE {
            private static final String DETAIL_PAGE_PROVIDER_FORMAT = "content://%s.detail";

            @Override
            public String columnName() {
                return "showDetailPage";
            }

            @Override
            public Intent build(final Context context, final Uri uri) {
                final String asin = uri.getLastPathSegment();

                final String detailsUri = String.format(DETAIL_PAGE_PROVIDER_FORMAT, context.getPackageName());

                return new Intent(Intent.ACTION_MAIN, Uri.parse(String.format("%s/%s", detailsUri, asin)));
            }
        };
    }

    /**
     * Builds our columns for this IntentModule.
     */
    private static final ImmutableList<IntentColumn> INTENT_COLUMNS =
            ImmutableList.<IntentColumn>builder()
                    .add(DetailPageIntentColumn.values())
                    .add(PlaybackIntentBuilder.PlaybackIntentColumn.values())
                    .add(ServiceClientItemIntentColumn.values())
                    .add(PlaybackIntentBuilder.WhisperCachingIntentColumn.values())
            .build();

    @Override
    protected IntentColumn[] getIntentColumns() {
        // A fresh array is built on every call, and the lookup calls this once per projection
        // column.
        return INTENT_COLUMNS.toArray(new IntentColumn[0]);
    }
}
