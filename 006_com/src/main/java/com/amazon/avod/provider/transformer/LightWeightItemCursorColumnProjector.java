/*
 * Maps a column name to a cursor value by checking it against two fixed name sets. Names in the
 * long set are read with getLong and boxed, names in the string set are read with getString, and
 * any other name gives null.
 */
package com.amazon.avod.provider.transformer;

import android.database.Cursor;

import com.google.common.collect.Sets;

import java.util.Set;

/**
 * Projector class that is specific to the LightWeightItem information
 */
public class LightWeightItemCursorColumnProjector implements ColumnProjector {

    private static final Set<String> longColumns = Sets.newHashSet(
            "_id",
            "in_yvl",
            "rental_expiry_from_start_period",
            "season_number",
            "episode_number",
            "release_date",
            "is_content_available",
            "lowest_item_price",
            "amazon_rating",
            "amazon_rating_count",
            "runtime",
            "watched_position",
            "expire_in_ms",
            "isOwnershipInfoValid",
            "image_width",
            "image_height"
    );

    private static final Set<String> stringColumns = Sets.newHashSet(
            "asin",
            "title",
            "seasontitle",
            "seriestitle",
            "contenttype",
            "synopsis",
            "formattype",
            "offertype",
            "is_rental_started",
            "subscription",
            "season_asin",
            "series_asin",
            "image_url"
    );

    /**
     * Only string columns are reported nullable; long columns and unknown names report false.
     */
    @Override
    public boolean isNullable(final String projectedOn) {
        return stringColumns.contains(projectedOn);
    }

    @Override
    public Object getColumn(final Cursor from, final String projectedOn) {
        final Object column;

        // The index is looked up by name on every call, so the projector works with any column
        // order.
        final int idx = from.getColumnIndex(projectedOn);

        if (longColumns.contains(projectedOn)) {
            column = Long.valueOf(from.getLong(idx));
        } else if (stringColumns.contains(projectedOn)) {
            column = from.getString(idx);
        } else {
            // Unknown names give null without reading from the cursor.
            column = null;
        }

        return column;
    }
}
