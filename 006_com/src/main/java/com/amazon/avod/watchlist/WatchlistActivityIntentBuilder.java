package com.amazon.avod.watchlist;

import android.content.Context;
import android.content.Intent;

import com.amazon.avod.client.activity.WatchlistGridActivity;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.util.compare.OrderBy;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Builder for a properly formatted intent for the WatchlistActivity.
 * All Activities that wish to launch the watchlist activity should do so through this Builder.
 */
public class WatchlistActivityIntentBuilder {
    /**
     * The single Intent that every with* call fills in and that build() hands out.
     */
    private final Intent mIntent = new Intent();

    private WatchlistActivityIntentBuilder(@Nonnull final Context context) {
        mIntent.setClass(context, WatchlistGridActivity.class);
        // NEW_TASK lets a non-Activity context start the grid. CLEAR_TOP with SINGLE_TOP reuses a
        // watchlist grid already in the task and drops what sits above it, rather than stacking a
        // second one.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /**
     * Allocates a new Builder.
     * @throws java.lang.NullPointerException if {@code context} is null.
     */
    public static WatchlistActivityIntentBuilder newBuilder(@Nonnull final Context context) {
        Preconditions.checkNotNull(context);
        return new WatchlistActivityIntentBuilder(context);
    }

    /**
     * Adds a refMarker to the intent.
     * @throws java.lang.NullPointerException if {@code refMarker} is null.
     */
    @Nonnull
    public WatchlistActivityIntentBuilder withRefMarker(@Nonnull final String refMarker) {
        Preconditions.checkNotNull(refMarker);
        mIntent.putExtra("refMarker", refMarker);
        return this;
    }

    /**
     * Adds the content type associated with the watchlist to the intent.
     * @throws java.lang.NullPointerException if {@code contentType} is null.
     */
    @Nonnull
    public WatchlistActivityIntentBuilder withContentType(@Nonnull final ContentType contentType) {
        Preconditions.checkNotNull(contentType);
        // Stored as the enum constant name, so the receiving side must map it back by that same
        // name.
        mIntent.putExtra("content_type", contentType.name());
        return this;
    }

    /**
     * Adds the order the watchlist should be displayed to the intent.
     * @throws java.lang.NullPointerException if {@code orderBy} is null.
     */
    @Nonnull
    public WatchlistActivityIntentBuilder withOrderBy(@Nonnull final OrderBy orderBy) {
        Preconditions.checkNotNull(orderBy);
        // Uses toString() rather than name(), so the receiver has to parse whatever
        // OrderBy.toString produces.
        mIntent.putExtra("order_by", orderBy.toString());
        return this;
    }

    /**
     * Adds whether or not the Prime filter should be applied to the watchlist.
     */
    @Nonnull
    public WatchlistActivityIntentBuilder withPrimeFilter(final boolean usePrime) {
        Preconditions.checkNotNull(usePrime);
        mIntent.putExtra("use_prime", usePrime);
        return this;
    }

    /**
     * Adds whether or not the CC filter should be applied to the watchlist.
     */
    @Nonnull
    public WatchlistActivityIntentBuilder withCCFilter(final boolean useCC) {
        Preconditions.checkNotNull(useCC);
        mIntent.putExtra("use_cc", useCC);
        return this;
    }
    
    /**
     * Adds whether or not the AVOD filter should be applied to the watchlist.
     */
    @Nonnull
    public WatchlistActivityIntentBuilder withAVODFilter(final boolean useAVOD) {
        Preconditions.checkNotNull(useAVOD);
        mIntent.putExtra("use_avod", useAVOD);
        return this;
    }

    /**
     * Builds the intent and returns it.
     */
    @Nonnull
    public Intent build() {
        // Returns this builder's own Intent, not a copy. with* calls made after build() also
        // change an intent already returned.
        return mIntent;
    }
}
