package com.amazon.avod.service;

import com.amazon.avod.ServiceClientSharedComponents;
import com.amazon.avod.config.HttpClientConfig;
import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.core.GetServerConfigResponse;
import com.amazon.avod.http.service.HttpCaller;
import com.amazon.avod.net.GetServerConfigParser;
import com.google.common.collect.ImmutableMap;

import javax.annotation.Nonnull;

import org.apache.http.HttpException;

/**
 * Client of the GetServerConfig service, which returns the service endpoint, whether playback is
 * allowed and the server-side overrides of the app's configuration.
 */
public class GetServerConfigServiceClient extends AbstractServiceClient<GetServerConfigResponse> {

    private static final String NAME = "GetServerConfig";
    private static final String URI = "misc/GetServerConfig";

    public GetServerConfigServiceClient() {
        super(newCaller(ServiceClientSharedComponents.getInstance()));
    }

    private static HttpCaller<GetServerConfigResponse> newCaller(
            @Nonnull final ServiceClientSharedComponents sharedComponents) {
        return sharedComponents.<GetServerConfigResponse>newHttpCallerBuilder()
                .withName(NAME)
                .withResponseParser(new GetServerConfigParser())
                .withAggressivePolicy()
                .withRequestBuilder(URI, HttpCallerBuilder.HttpRequestType.GET)
                .build();
    }

    /**
     * @return the server configuration.
     * @throws AVODRemoteException if the service answers with an error.
     * @throws HttpException if the call fails.
     */
    @Nonnull
    public GetServerConfigResponse getServerConfig() throws AVODRemoteException, HttpException {
        // This call fetches what the held partner service URL reads wait for, so it doesn't wait.
        final HttpClientConfig httpClientConfig = ServiceClientSharedComponents.getInstance().getHttpClientConfig();
        httpClientConfig.setFetchingServerConfig(true);
        try {
            return execute(ImmutableMap.of("version", "2"));
        } finally {
            httpClientConfig.setFetchingServerConfig(false);
        }
    }
}
