/*
 * Collects DetailPageActivity launch options into an Intent through chained with... calls, and
 * build then hands that Intent and a DetailPageContentFetcher to a DetailPageActivityLauncher.
 * launchActivity parses the Intent into a DetailPageLaunchRequest, starts a server prefetch for
 * it, and only then starts the activity, so data loading overlaps activity startup. The builder
 * and the launcher share one Intent object, so builder calls made after build still change what
 * the launcher starts.
 */
package com.amazon.avod.detailpage;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.amazon.avod.client.activity.AppEntryPoint;
import com.amazon.avod.client.activity.DetailPageActivity;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.perf.ActivityExtras;
import com.amazon.avod.perf.ActivityMarkers;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.util.ActivityLaunchType;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import javax.annotation.Nonnull;

/**
 * DetailPageActivity launcher that builds a intent with the extras used by the DetailPageActivity.
 */
public class DetailPageActivityLauncherBuilder {

    @Nonnull
    private final DetailPageContentFetcher mContentFetcher;

    /**
     * Each with... call adds an extra or flag to this Intent in place.
     */
    private final Intent mIntent;

    private final Context mContext;

    private DetailPageActivityLauncherBuilder(@Nonnull final Context context, @Nonnull final DetailPageContentFetcher contentFetcher) {
        mContentFetcher = contentFetcher;
        mIntent = new Intent();
        mContext = context;
        // setClass makes the Intent explicit, so it resolves to DetailPageActivity no matter which
        // action withAction sets later.
        mIntent.setClass(mContext, DetailPageActivity.class);
    }

    /**
     * @return Fresh builder.
     */
    public static DetailPageActivityLauncherBuilder newBuilder(@Nonnull final Context context,
                                                               @Nonnull final DetailPageContentFetcher contentFetcher) {
        Preconditions.checkNotNull(context, "context");
        Preconditions.checkNotNull(context, "contentFetcher");
        return new DetailPageActivityLauncherBuilder(context, contentFetcher);
    }

    @Deprecated
    public static DetailPageActivityLauncherBuilder newBuilder(final Context context) {
        // Passes the fetcher singleton.
        return DetailPageActivityLauncherBuilder.newBuilder(context, DetailPageContentFetcher.getInstance());
    }

    /**
     * Expects the ASIN.
     */
    public DetailPageActivityLauncherBuilder withAsin(final String asin) {
        // A null asin throws NullPointerException here instead of failing later when the request
        // is parsed.
        Preconditions.checkNotNull(asin);
        mIntent.putExtra("asin", asin);
        return this;
    }

    /**
     * Add CoverArt url to intent if it is not empty
     * @param coverArtImageUrl url of cover art image
     * @return the builder
     */
    public DetailPageActivityLauncherBuilder withCoverArtImageUrl(final String coverArtImageUrl) {
        // A null or empty value leaves the extra absent rather than storing an empty string.
        if (!Strings.isNullOrEmpty(coverArtImageUrl)) {
            mIntent.putExtra("coverart_image_url", coverArtImageUrl);
        }
        return this;
    }

    /**
     * Set the episode to scroll to.
     */
    public DetailPageActivityLauncherBuilder withEpisodeAsin(@Nonnull final String episodeAsin) {
        // TextUtils.isEmpty treats null as empty, so both null and "" throw
        // IllegalArgumentException.
        Preconditions.checkArgument(!TextUtils.isEmpty(episodeAsin));
        mIntent.putExtra("com.amazon.avod.EXTRA_STRING_SCROLL_TO_EPISODE", episodeAsin);
        return this;
    }

    public DetailPageActivityLauncherBuilder withContentType(final ContentType ct) {
        // A null type leaves the extra unset; otherwise the enum constant's name string is stored.
        if(null != ct) {
            mIntent.putExtra("content_type", ct.name());
        }
        return this;
    }

    public DetailPageActivityLauncher build() {
        return new DetailPageActivityLauncher(mContentFetcher, mIntent, mContext);
    }

    public DetailPageActivityLauncherBuilder withRefMarker(final String refMarker) {
        Preconditions.checkNotNull(refMarker);
        mIntent.putExtra("refMarker", refMarker);
        return this;
    }

    public DetailPageActivityLauncherBuilder withFlags(final int flags) {
        // setFlags replaces any flags already set instead of adding to them, so pass the full
        // combination in one call.
        mIntent.setFlags(flags);
        return this;
    }

    @Deprecated
    public DetailPageActivityLauncherBuilder withAction(final String action) {
        Preconditions.checkNotNull(action);
        mIntent.setAction(action);
        return this;
    }

    public DetailPageActivityLauncherBuilder asAppEntryPointDelegateIfApplicable(final AppEntryPoint callingActivity) {
        Preconditions.checkNotNull(callingActivity);
        // The extra is written only for true, so a caller that is not an entry point leaves it
        // absent.
        if (callingActivity.isAppEntryPoint()) {
            mIntent.putExtra("com.amazon.avod.EXTRA_BOOLEAN_ACTIVITY_IS_APP_ENTRY_DELEGATE", true);
        }
        return this;
    }

    public DetailPageActivityLauncherBuilder withUseBackHistoryForUp(final boolean useBackHistoryForUp) {
        mIntent.putExtra("com.amazon.avod.EXTRA_BOOLEAN_USE_BACK_HISTORY_FOR_UP", useBackHistoryForUp);
        return this;
    }

    public DetailPageActivityLauncherBuilder withLaunchType(final ActivityLaunchType launchType) {
        // Stores the type's int value, and a null launchType throws NullPointerException.
        mIntent.putExtra("com.amazon.avod.EXTRA_INTEGER_ACTIVITY_LAUNCH_TYPE", launchType.getValue());
        return this;
    }

    /**
     * DetailPageActivity launcher.
     * Start the data pre-fetch before starting the activity.
     */
    public static class DetailPageActivityLauncher {
        private final Intent mIntent;
        private final Context mContext;
        @Nonnull
        private final DetailPageContentFetcher mContentFetcher;

        private DetailPageActivityLauncher(final DetailPageContentFetcher contentFetcher, final Intent intent, final Context context) {
            mContentFetcher = contentFetcher;
            mIntent = intent;
            mContext = context;
        }

        public void launchActivity() {
            Profiler.trigger(ActivityMarkers.START_ACTIVITY_INTENT, ActivityExtras.DETAIL);
            final DetailPageLaunchRequest request = DetailPageLaunchRequest.fromIntent(mIntent);
            // A null request skips the prefetch, but the activity is still started.
            if (request != null) {
                mContentFetcher.prefetchContentFromServer(request);
            }

            // Starting from a Context that is not an Activity requires FLAG_ACTIVITY_NEW_TASK,
            // which withFlags can supply.
            mContext.startActivity(mIntent);
        }
    }
}
