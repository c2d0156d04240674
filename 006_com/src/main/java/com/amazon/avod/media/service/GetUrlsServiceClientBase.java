/*
 * Fetches the list of content URLs for an asin through a GET service call and turns every failure
 * into a ContentException. Each subclass fixes the endpoint path, client name, response parser and
 * API revision, and the base builds the HTTP client from them when constructed. getUrls builds the
 * query from getParams, adds the optional audio track id and runs the delegate client. It maps
 * network errors to NETWORK_ERROR and maps service error codes through a fixed table.
 */
package com.amazon.avod.media.service;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentException.ContentError;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.http.service.HttpServiceClient;
import com.amazon.avod.net.ATVJsonServiceResponseParser;
import com.amazon.avod.service.AbstractServiceClient;
import com.amazon.avod.service.HttpCallerBuilder.HttpRequestType;
import com.amazon.avod.service.HttpServiceClientBuilder;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import org.apache.http.HttpException;

class GetUrlsServiceClientBase {
    /**
     * Service error codes that have their own ContentError. Any code not listed here, including a
     * null one, falls back to SERVICE_ERROR in getUrls.
     */
    private static final ImmutableMap<String, ContentError> EXPECTED_CONTENT_ERRORS =
            ImmutableMap.<String, ContentError>builder()
                    .put("CDP.Playback.NoAvailableStreams", ContentError.NO_AVAILABLE_ONLINE_STREAMS)
                    .put("CDP.Playback.NoAvailableDownloads", ContentError.NO_AVAILABLE_DOWNLOAD_RIGHTS)
                    .put("CDP.Authorization.InvalidGeoIP", ContentError.INVALID_GEO_IP)
                    .put("CDP.Playback.TemporarilyUnavailable", ContentError.TEMPORARILY_UNAVAILABLE)
                    .put("CDP.Playback.WhisperCacheLoadShed", ContentError.SERVICE_CALL_LOAD_SHED)
                    .put("CDP.Playback.AudioTrackIdNotFound", ContentError.UNKNOWN_AUDIO_TRACK)
                    .build();

    /**
     * Query parameter name under which getUrls sends the caller's audio track id.
     */
    static final String AUDIO_TRACK_ID_KEY = "audioTrackId";

    /**
     * Builds the GET client for the given relative uri with the aggressive policy and the no-retry
     * client; the parser turns each response into the URL list.
     */
    protected static HttpServiceClient<List<ContentUrl>> newAdHocClient(@Nonnull String uri, @Nonnull String name,
            @Nonnull final ATVJsonServiceResponseParser<List<ContentUrl>> parser) {
        final HttpServiceClient<List<ContentUrl>> client =
                HttpServiceClientBuilder
                        .newBuilder()
                        .withName(name)
                        .withResponseParser(parser)
                        .withAggressivePolicy()
                        .withNoRetryClient()
                        .withRequestBuilder(uri, HttpRequestType.GET)
                        .build();
        return client;
    }

    /**
     * All requests of this instance go through this one client.
     */
    private final HttpServiceClient<List<ContentUrl>> mDelegateClient;

    /**
     * Passed to getParams on each request rather than stored in the client, so it lands in the
     * query map of every call.
     */
    private final int mApiRevision;

    protected GetUrlsServiceClientBase(@Nonnull String uri, @Nonnull String name,
        @Nonnull final ATVJsonServiceResponseParser<List<ContentUrl>> parser, final int apiRevision) {
        // Builds the client before delegating, so the rest of the class only works with an
        // HttpServiceClient.
        this(newAdHocClient(uri, name, parser), apiRevision);
    }

    /**
     * Takes a ready client so tests can substitute one without a real endpoint.
     */
    @VisibleForTesting
    GetUrlsServiceClientBase(@Nonnull HttpServiceClient<List<ContentUrl>> delegateClient, final int apiRevision) {
        mDelegateClient = delegateClient;
        mApiRevision = apiRevision;
    }

    /**
     * Constructs a {@code ContentUrl} request object and returns the corresponding response
     * containing URLs. The audioTrackId is only sent when the caller provides one.
     * 
     * @param asin the asin for which the urls should be returned
     * @param audioTrackId the id of the audioTrack for which the urls should be retrieved
     * @return {@code List} of {@code ContentUrl}
     * @throws ContentException if the request fails or the service returns an error
     */
    public List<ContentUrl> getUrls(@Nonnull String asin, @Nonnull Optional<String> audioTrackId) throws ContentException {
        try {
            // The map is written to below, so getParams must return a mutable map; an override
            // returning an immutable one would make the put throw.
            final Map<String, String> params = getParams(asin);
            if(audioTrackId.isPresent()) {
              params.put(AUDIO_TRACK_ID_KEY, audioTrackId.get());
            }
            return mDelegateClient.execute(params);
        } catch (final HttpException httpException) {
            throw new ContentException(ContentError.NETWORK_ERROR, "Failed to get Content urls", httpException);
        } catch (final AVODRemoteException avodRemoteException) {
            final String errorCode = avodRemoteException.getErrorCode();
            // Example: code CDP.Playback.AudioTrackIdNotFound gives UNKNOWN_AUDIO_TRACK, while an
            // unlisted code gives SERVICE_ERROR. Either way the raw code becomes the exception
            // message.
            final ContentError contentError = MoreObjects.firstNonNull(EXPECTED_CONTENT_ERRORS.get(errorCode), ContentError.SERVICE_ERROR);
            throw new ContentException(contentError, errorCode, avodRemoteException);
        }
    }

    /**
     * Overridable hook for the base query; getUrls adds the audio track id to the map it returns.
     */
    protected Map<String, String> getParams(final String asin) {
        return AbstractServiceClient.getParametersForGetUrl(asin, mApiRevision);
    }

    /**
     * Info on GetContentUrls operation: catalog/GetContentUrls
     */
    static class GetContentUrlsServiceClient extends GetUrlsServiceClientBase {
        private static final String URI = "catalog/GetContentUrls";
        private static final String NAME = "GetContentUrl";
        /**
         * Revision 2 is sent with every GetContentUrls request through getParams.
         */
        private static final int API_REVISION = 2;

        /**
         * Constructs a ServiceClient for GetContentUrls operation
         */
        public GetContentUrlsServiceClient() {
            super(URI, NAME, new GetContentUrlsParser(), API_REVISION);
        }
    }

    /**
     * Info on GetStreamingTrailerUrls operation: catalog/GetStreamingTrailerUrls
     */
    static class GetStreamingTrailerUrlsServiceClient extends GetUrlsServiceClientBase {
        private static final String URI = "catalog/GetStreamingTrailerUrls";
        private static final String NAME = "GetStreamingTrailerUrl";
        /**
         * Revision 1 here, so trailer requests carry a different revision than content URL
         * requests.
         */
        private static final int API_REVISION = 1;

        /**
         * Constructs a ServiceClient for GetStreamingTrailerUrls operation
         */
        public GetStreamingTrailerUrlsServiceClient() {
            super(URI, NAME, new GetStreamingUrlsParser(), API_REVISION);
        }
    }
}
