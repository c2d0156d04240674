package com.amazon.avod.detailpage;

import android.content.Intent;
import android.os.Bundle;

import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.util.ActivityUtils;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * Data contract class where a {@link #fromIntent(Intent)} instance would contain the data parsed from the launch intent.
 */
@Immutable
public final class DetailPageLaunchRequest {
    /**
     * This value is null, so callers of fromIntent must null-check rather than compare against a
     * real object.
     */
    public static final DetailPageLaunchRequest INVALID_LAUNCH_DATA = null;

    private final String mAsin;
    private final ContentType mContentType;
    private final String mImageUrl;

    /**
     * This is a static constructor which constructs the class from a given launch intent.
     *
     * @param intent The launch intent; an ASIN is required
     * @return an instance of {@link DetailPageLaunchRequest} if successful, otherwise returns DetailPageLaunchRequest.INVALID_LAUNCH_DATA as the failure result
     */
    @Nullable
    public static DetailPageLaunchRequest fromIntent(@Nonnull final Intent intent) {
        Preconditions.checkNotNull(intent);
        final DetailPageLaunchRequest launchData;
        final String asin = ActivityUtils.extractAsinFromIntent(intent);

        // An ASIN is the only required value; content type and image URL stay null when absent.
        if (asin == null) {
            launchData = DetailPageLaunchRequest.INVALID_LAUNCH_DATA;
        } else {
            final ContentType contentType = extractContentType(intent);
            final String imageUrl = extractImageUrl(intent);
            launchData = new DetailPageLaunchRequest(asin, contentType, imageUrl);
        }

        return launchData;
    }

    /**
     * Constructor for DetailPageLaunchRequest, containing the data needed to load the Detail Page
     * @param asin The asin
     * @param contentType The content type intended to launch
     * @param imageUrl The image url to be displayed
     */
    public DetailPageLaunchRequest(@Nonnull final String asin,
                                   @Nullable final ContentType contentType,
                                   @Nullable final String imageUrl) {
        mAsin = Preconditions.checkNotNull(asin);
        mContentType = contentType;
        mImageUrl = imageUrl;
    }

    @Nonnull
    public String getAsin() {
        return mAsin;
    }

    @Nullable
    public ContentType getContentType() {
        return mContentType;
    }

    @Nullable
    public String getImageUrl() {
        return mImageUrl;
    }

    /**
     * Equality uses the ASIN only, so requests for one ASIN with different content types or image
     * URLs share cache entries.
     */
    @Override
    public boolean equals(@Nullable final Object obj) {
        final boolean result;

        if (this == obj) {
            result = true;
        } else if (obj instanceof DetailPageLaunchRequest) {
            final DetailPageLaunchRequest that = (DetailPageLaunchRequest)obj;
            result = Objects.equal(getAsin(), that.getAsin());
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Must stay consistent with equals: ASIN only.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(getAsin());
    }

    @Nullable
    private static ContentType extractContentType(@Nonnull final Intent intent) {
        Preconditions.checkNotNull(intent);
        String contentTypeName;
        final Bundle bundle = intent.getExtras();

        // hasExtra is true only when extras exist, so bundle is non-null when read.
        if (intent.hasExtra("content_type")) {
            contentTypeName = bundle.getString("content_type");
        } else {
            contentTypeName = null;
        }

        // An empty name is treated like a missing one; the name is upper-cased before lookup.
        return !Strings.isNullOrEmpty(contentTypeName) ?
                ContentType.lookup(contentTypeName.toUpperCase()) : null;
    }

    @Nullable
    private static String extractImageUrl(@Nonnull final Intent intent) {
        Preconditions.checkNotNull(intent);
        final Bundle bundle = intent.getExtras();
        return intent.hasExtra("coverart_image_url")
                ? bundle.getString("coverart_image_url")
                : null;
    }
}
