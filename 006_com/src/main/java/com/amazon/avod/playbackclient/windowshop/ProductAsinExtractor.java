/*
 * Finds a product ASIN for a clickthrough URL by first matching a regex against the URL itself.
 * Failing that, it requests the URL without following redirects and recurses on the Location
 * header of a 3xx response. Each hop uses one unit of a redirect budget taken from config. A match
 * ends the search, while an exhausted budget, a non-redirect response or an I/O error yields null.
 * The regex matcher, connection opener and config are injected through the test constructor.
 */
package com.amazon.avod.playbackclient.windowshop;

import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Retrieves a product ASIN corresponding to a clickthrough url. If the clickthrough url
 * is a redirect page, this will follow HTTP 3xx redirects until it finds a pattern corresponding to a product asin.
 */
class ProductAsinExtractor {
    private final ShoppingConfig mShoppingConfig;
    private final AsinExtractionRegex mAsinExtractionRegex;
    private final HttpConnecter mHttpConnecter;

    /**
     * Builds the production wiring from the singleton config. The pattern is compiled once here,
     * so an invalid configured pattern throws PatternSyntaxException at construction rather than
     * on each lookup.
     */
    public ProductAsinExtractor() {
        this(ShoppingConfig.getInstance(),
                new AsinExtractionRegex(Pattern.compile(ShoppingConfig.getInstance().getUrlAsinExtractionRegexPattern()),
                        ShoppingConfig.getInstance().getUrlAsinExtractionRegexGroup()),
                new HttpConnecter());
    }

    @VisibleForTesting
    ProductAsinExtractor(final ShoppingConfig shoppingConfig, final AsinExtractionRegex asinExtractRegex,
                         final HttpConnecter httpConnecter) {
        mShoppingConfig = shoppingConfig;
        mAsinExtractionRegex = asinExtractRegex;
        mHttpConnecter = httpConnecter;
    }

    /**
     * Extracts the first ASIN value found at or redirecting from the given url
     * @param initialUrl The url to check
     * @return The ASIN value if found, otherwise null
     */
    public String getAsinFromUrl(@Nonnull final String initialUrl) {
        Preconditions.checkNotNull(initialUrl);

        // The budget counts requests. With a maximum of 3, a chain URL0 to URL1 to URL2 to URL3 is
        // regex-checked at budgets 3, 2, 1 and 0, so four URLs are matched but only three requests
        // are made.
        return getAsinFromUrl(initialUrl, mShoppingConfig.getUrlAsinExtractionMaxRedirects());
    }

    private String getAsinFromUrl(final String initialUrl, final int remainingAllowedRedirects) {
        // The URL is checked before any network work, so a URL that already contains a match costs
        // no connection.
        final String asin = mAsinExtractionRegex.extractAsin(initialUrl);
        if (asin != null) {
            DLog.logf("Found asin %s from %s", asin, initialUrl);
            return asin;
        }

        // A budget of zero or less stops before any request is made. The logged number is the
        // configured maximum, not the remaining count.
        if (remainingAllowedRedirects <= 0) {
            DLog.warnf("Already redirected the maximum allowed number of times (%s). Failed to find an asin.",
                    mShoppingConfig.getUrlAsinExtractionMaxRedirects());
            return null;
        }

        try {
            final HttpURLConnection connection = mHttpConnecter.connect(initialUrl);
            // we're checking the location without actually going to the location, so don't follow the redirect
            connection.setInstanceFollowRedirects(false);
            // Both timeouts are in milliseconds and are set before connect so that they apply to
            // this request.
            connection.setConnectTimeout(mShoppingConfig.getUrlAsinExtractionConnectTimeoutMilliseconds());
            connection.setReadTimeout(mShoppingConfig.getUrlAsinExtractionReadTimeoutMilliseconds());

            connection.connect();

            String retval;

            final String redirectLocation = getRedirectLocation(connection);
            if (redirectLocation != null) {
                DLog.logf("Could not find an asin in URL %s following redirect to %s", initialUrl, redirectLocation);
                // The Location value is used unchanged as the next URL. If new URL cannot parse
                // it, the MalformedURLException is an IOException, so the deeper call logs it and
                // returns null.
                retval = getAsinFromUrl(redirectLocation, remainingAllowedRedirects - 1);
            } else {
                DLog.logf("Could not find an asin in URL %s, and it does not redirect to another URL.", initialUrl);
                retval = null;
            }
            return retval;
        } catch (IOException e) {
            // Failures at this level are logged and returned as null instead of being thrown to
            // the caller.
            DLog.exceptionf(e, "While getting %s", initialUrl);
            return null;
        }
    }

    @Nullable
    private static String getRedirectLocation(final HttpURLConnection connection) throws IOException {
        final int responseCode = connection.getResponseCode();
        // Any code from 300 to 399 counts as a redirect. A 3xx response without a Location header
        // still gives null, which ends the search just like a non-redirect response.
        final boolean isRedirect = responseCode >= 300 && responseCode < 400;
        return isRedirect ? connection.getHeaderField("Location") : null;
    }

    @VisibleForTesting
    static class HttpConnecter {
        /**
         * openConnection does not contact the server, so timeouts and redirect handling can still
         * be set afterwards. The cast to HttpURLConnection holds for http and https URLs.
         */
        public HttpURLConnection connect(final String url) throws IOException {
            final URL httpURL = new URL(url);
            return (HttpURLConnection) httpURL.openConnection();
        }
    }

    @VisibleForTesting
    static class AsinExtractionRegex {
        private final Pattern mAsinExtractionPattern;
        private final int mMatchingGroup;

        public AsinExtractionRegex(@Nonnull final Pattern asinExtractionPattern,
                                   final int matchingGroup) {
            mAsinExtractionPattern = Preconditions.checkNotNull(asinExtractionPattern);
            mMatchingGroup = matchingGroup;
        }

        public String extractAsin(final String url) {
            final Matcher matcher = mAsinExtractionPattern.matcher(url);
            // find accepts a match anywhere in the URL rather than requiring the whole string to
            // match. A group index above the pattern's group count throws
            // IndexOutOfBoundsException, and a group that took no part in the match gives null.
            return matcher.find() ? matcher.group(mMatchingGroup) : null;
        }
    }
}
