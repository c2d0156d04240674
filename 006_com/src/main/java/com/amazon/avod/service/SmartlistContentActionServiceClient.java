package com.amazon.avod.service;

import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.core.ItemFactory;
import com.amazon.avod.core.SmartlistContentActionResponse;
import com.amazon.avod.http.service.HttpServiceClient;
import com.amazon.avod.http.service.HttpServiceClientRequest;
import com.amazon.avod.http.service.HttpServiceClientRequestBuilder;
import com.amazon.avod.net.SmartlistContentActionResponseParser;
import com.amazon.avod.util.DLog;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.http.HttpException;

/**
 * Client that executes Smartlist content actions against per-URI service clients.
 */
@Singleton
public class SmartlistContentActionServiceClient {

    /**
     * One parser instance is shared by every per-URI client.
     */
    private final SmartlistContentActionResponseParser mSmartlistContentActionResponseParser;
    
    /**
     * Holds one client per distinct URI string. A client is built on first use and kept for the
     * life of this singleton; entries are never removed.
     */
    private final ConcurrentMap<String, HttpServiceClient<SmartlistContentActionResponse>> mUriClientMap
                                                         = new ConcurrentHashMap<String, HttpServiceClient<SmartlistContentActionResponse>>();
    
    /**
     * Constructs a SmartlistContentActionServiceClient with the passed in inputs.
     *
     * @param itemFactory the ItemFactory used to construct items
     */
    @Inject
    public SmartlistContentActionServiceClient(final ItemFactory itemFactory) {
        mSmartlistContentActionResponseParser = new SmartlistContentActionResponseParser();
    }

    /**
     * Executes a content action call against the given URI.
     *
     * @param customItemListUri URI of the service to query.
     * @param requestArgs Additional query arguments, e.g. "param1=value1&param2=value1"
     * @return The parsed content action response.
     * @throws AVODRemoteException If an exception occurs fetching from the remote endpoint.
     * @throws HttpException when the remote server returned a non-200 response
     */
    public SmartlistContentActionResponse executeContentAction(final String customItemListUri, final String requestArgs)
            throws AVODRemoteException, HttpException {
        final HttpServiceClient<SmartlistContentActionResponse> serviceClient = getCustomItemListClient(customItemListUri);
        final Map<String, String> parameters = Maps.newHashMap();
        // Version "2" is always sent. requestArgs is passed through as a preformatted query
        // string, as in the documented example.
        parameters.put("version", "2");
        final HttpServiceClientRequest httpServiceClientRequest = HttpServiceClientRequestBuilder.newBuilder()
            .withRequestParameters(parameters)
            .withAdditionalQueryArgs(requestArgs)
            .build();

        return serviceClient.execute(httpServiceClientRequest);
    }

    private HttpServiceClient<SmartlistContentActionResponse> getCustomItemListClient(final String customItemListUri) {
        // The lock makes the lookup, build and put one atomic step. Two threads asking for the
        // same new URI therefore build and store only one client.
        synchronized (mUriClientMap) {
            HttpServiceClient<SmartlistContentActionResponse> adHocServiceClient = mUriClientMap.get(customItemListUri);

            if (adHocServiceClient == null) {
                // Logged only once per URI, when its client is first built.
                DLog.logf("Created new HttpServiceClient for uri=%s", customItemListUri);
                adHocServiceClient = buildAdHocServiceClient(customItemListUri);
                mUriClientMap.put(customItemListUri, adHocServiceClient);
            }

            return adHocServiceClient;
        }
    }
    
    private HttpServiceClient<SmartlistContentActionResponse> buildAdHocServiceClient(final String uri) {
        // The name embeds the URI, so requests to different endpoints can be told apart. Like
        // search, it uses the aggressive policy with the no-retry client.
        return HttpServiceClientBuilder.newBuilder()
            .withName(String.format("CustomItemList(%s)", uri))
            .withAggressivePolicy()
            .withNoRetryClient()
            .withResponseParser(mSmartlistContentActionResponseParser)
            .withRequestBuilder(uri, HttpCallerBuilder.HttpRequestType.GET)
            .build();
    }
    
}
