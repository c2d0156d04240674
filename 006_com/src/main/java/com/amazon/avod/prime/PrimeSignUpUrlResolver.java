package com.amazon.avod.prime;

import android.net.Uri;

import com.amazon.avod.identity.DeviceProperties;
import com.amazon.avod.identity.Identity;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Decorates a given url with extra params that will be used as metadata for analytics.
 */
public class PrimeSignUpUrlResolver {
    private static final String REFMARKER = "ref";
    private static final String ATV_REFMARKER_PREFIX = "atv_";
    private static final String DEVICE_TYPE_ID = "deviceTypeId";

    private final DeviceProperties mDeviceProperties;

    public PrimeSignUpUrlResolver() {
        mDeviceProperties = Identity.getInstance().getDeviceProperties();
    }

    @VisibleForTesting
    PrimeSignUpUrlResolver(@Nonnull final DeviceProperties deviceProperties) {
        mDeviceProperties = deviceProperties;
    }

    /**
     * Appends extra query parameters to the url - this params include a
     * prefixed refmarker for analytics purposes, and the deviceTypeId, which is
     * used to know from which device signups are happening.
     * @param url: The base url where we will render the signup page.
     * @param refMarker: Refmarker that should be added to the params.
     * @return: A decorated url with the params added.
     */
    public String resolveUrl(@Nonnull final String url, @Nonnull final String refMarker) {
        // These checks throw NullPointerException at run time despite the @Nonnull annotations.
        Preconditions.checkNotNull(url, "Url cannot be null");
        Preconditions.checkNotNull(refMarker, "refMarker cannot be null");

        final Uri uri = Uri.parse(url);
        // When the url already has a query, the new params are joined with '&' instead of starting
        // a query with '?'.
        final boolean hasParams = uri.getQuery() != null;
        final String paramsStartWithSymbol = hasParams
                ? "&"
                : "?";

        final String prefixedRefmarker = prefixRefmarker(refMarker);
        // A linked set keeps ref ahead of deviceTypeId in the output.
        final Set<String> params = Sets.newLinkedHashSet();
        params.add(REFMARKER + "=" + prefixedRefmarker);
        params.add(DEVICE_TYPE_ID + "=" + mDeviceProperties.getDeviceTypeId());

        final String appendedParams = Joiner.on("&").join(params);
        return url + paramsStartWithSymbol + appendedParams;
    }

    private static String prefixRefmarker(final String refMarker) {
        // The prefix is added at most once: atv_home stays as is, and home becomes atv_home. The
        // match is case-sensitive.
        return refMarker.startsWith(ATV_REFMARKER_PREFIX)
                ? refMarker
                : ATV_REFMARKER_PREFIX + refMarker;
    }
}
