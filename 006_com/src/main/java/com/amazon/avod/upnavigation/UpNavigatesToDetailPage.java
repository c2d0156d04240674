/*
 * Implements up navigation that opens the detail page for one fixed ASIN. The constructor captures
 * the activity, the ASIN and an optional content type. navigateUp reads the up ref marker from the
 * activity's resources and passes it, with those values, to DetailPageActivityLauncherBuilder,
 * which builds and launches the page with back history for up turned off.
 */
package com.amazon.avod.upnavigation;

import android.app.Activity;

import com.amazon.avod.R;
import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.detailpage.DetailPageActivityLauncherBuilder;
import com.amazon.avod.detailpage.DetailPageContentFetcher;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class UpNavigatesToDetailPage implements UpNavigationBehavior {
    
    private final DetailPageContentFetcher mContentFetcher;

    @Nonnull
    private final Activity mActivity;

    @Nonnull
    private final String mAsin;

    @Nullable
    private final ContentType mContentType;

    /**
     * Public entry point that uses the shared DetailPageContentFetcher instance, while the
     * package-private constructor takes the fetcher directly.
     */
    public UpNavigatesToDetailPage(@Nonnull final Activity activity, @Nonnull final String asin, @Nullable final ContentType contentType) {
        this(DetailPageContentFetcher.getInstance(), activity, asin, contentType);
    }

    @VisibleForTesting
    UpNavigatesToDetailPage(@Nonnull final DetailPageContentFetcher contentFetcher, 
                            @Nonnull final Activity activity, @Nonnull final String asin, @Nullable final ContentType contentType) {

        mContentFetcher = contentFetcher;

        // A null activity or ASIN fails fast with NullPointerException, but a null content type is
        // kept and handed on to the builder as is.
        mActivity = Preconditions.checkNotNull(activity, "Activity cannot be null");
        mAsin = Preconditions.checkNotNull(asin, "Asin cannot be null");
        mContentType = contentType;
    }

    @Override
    public void navigateUp() {

        final String refMarker = mActivity.getResources().getString(R.string.ref_navbar_up);
        DetailPageActivityLauncherBuilder.newBuilder(mActivity, mContentFetcher)
                .withRefMarker(refMarker)
                .withAsin(mAsin)
                .withContentType(mContentType)
                .withUseBackHistoryForUp(false)
                .build()
                .launchActivity();
    }

}
