/*
 * Builds the request parameters shared by the two streaming URL endpoints. The constructor wraps
 * an ad hoc HTTP client through the parent, stores the precache, UHD and watch-session values, and
 * requires a session id unless precache is set. getParams adds these values to the parent's
 * parameter map for an asin. The nested classes fix only the endpoint path, name and response
 * parser.
 */
package com.amazon.avod.media.service;

import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.http.service.HttpServiceClient;
import com.amazon.avod.net.ATVJsonServiceResponseParser;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
*  Common format for GetStreaming clients.
*/
public class GetStreamingUrlsServiceClientBase extends GetUrlsServiceClientBase {

    /**
     * The three key names below are the query parameter names sent to the service.
     */
    private static final String USER_WATCH_SESSION_KEY = "userWatchSessionId";

    private static final String IS_PRECACHE_KEY = "isContentPrecache";

    private static final String UHD_ENABLED_KEY = "uhdEnabled";

    private final boolean mIsPrecache;
    private final boolean mIsUhdEnabled;
    private final String mUserWatchSessionId;

    protected GetStreamingUrlsServiceClientBase(
        final String uri,
        final String name,
        final ATVJsonServiceResponseParser<List<ContentUrl>> parser,
        final int apiRevision,

        final boolean isPrecache,
        final boolean isUhdEnabled,
        @Nullable final String userWatchSessionId)
    {
        // Production path: the parent builds the HTTP client from the endpoint path, name and
        // parser.
        this(GetUrlsServiceClientBase.newAdHocClient(uri, name, parser), apiRevision, isPrecache, isUhdEnabled, userWatchSessionId);
    }

    /**
     * Accepts a ready HTTP client so tests can supply their own.
     */
    @VisibleForTesting
    GetStreamingUrlsServiceClientBase(
            final HttpServiceClient<List<ContentUrl>> delegateClient,
            final int apiRevision,
            final boolean isPrecache,
            final boolean isUhdEnabled,
            @Nullable final String userWatchSessionId) {
        super(delegateClient, apiRevision);

        mIsPrecache = isPrecache;
        mIsUhdEnabled = isUhdEnabled;
        mUserWatchSessionId = userWatchSessionId;

        // Example: isPrecache false with a null id throws IllegalArgumentException at
        // construction, before any request is made.
        Preconditions.checkArgument(mIsPrecache || mUserWatchSessionId != null, "UserWatchSessionId can't be null if this isn't precache!");
    }

    @Override
    protected Map<String, String> getParams(final String asin) {
        // Entries are put into the map returned by the parent, so these keys replace any parent
        // value with the same name.
        final Map<String, String> defaultParams = super.getParams(asin);

        // Boolean.toString yields the literal "true" or "false".
        defaultParams.put(IS_PRECACHE_KEY, Boolean.toString(mIsPrecache));

        // indicate whether UHD urls are requested
        defaultParams.put(UHD_ENABLED_KEY, Boolean.toString(mIsUhdEnabled));

        // adding userWatchSessionId to the shared parameters.
        if (mUserWatchSessionId != null) {
            // The key is left out entirely when the id is null, which the constructor check allows
            // only for precache clients.
            defaultParams.put(USER_WATCH_SESSION_KEY, mUserWatchSessionId);
        }

        return defaultParams;
    }

    /**
     * Chosen by the fetcher when the service config reports URL-set support; it parses responses
     * with GetStreamingUrlSetsParser.
     */
    static class GetStreamingUrlSetsServiceClient extends GetStreamingUrlsServiceClientBase {

        private static final String URI = "catalog/GetStreamingUrlSets";
        private static final String NAME = "GetStreamingUrlSets";
        private static final int API_REVISION = 1;

        public GetStreamingUrlSetsServiceClient(final boolean isPrecache, final boolean isUhdEnabled, @Nullable final String userWatchSessionId) {
            super(URI, NAME, new GetStreamingUrlSetsParser(), API_REVISION, isPrecache, isUhdEnabled, userWatchSessionId);
        }
    }

    /**
     * The default streaming client; it parses responses with GetStreamingUrlsParser and also uses
     * API revision 1.
     */
    static class GetStreamingUrlsServiceClient extends GetStreamingUrlsServiceClientBase {

        private static final String URI = "catalog/GetStreamingUrls";
        private static final String NAME = "GetStreamingUrl";
        private static final int API_REVISION = 1;

        public GetStreamingUrlsServiceClient(final boolean isPrecache, final boolean isUhdEnabled, @Nullable final String userWatchSessionId) {
            super(URI, NAME, new GetStreamingUrlsParser(), API_REVISION, isPrecache, isUhdEnabled, userWatchSessionId);
        }
    }
}
