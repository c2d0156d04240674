package com.amazon.avod.service;

import com.amazon.avod.ServiceClientSharedComponents;
import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.http.service.HttpCaller;
import com.amazon.avod.net.JSONResponseParser;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;

import org.apache.http.HttpException;
import org.json.JSONObject;

/**
 * Client of the GetCategoryList service, which returns the browse categories (and the home
 * screen layout) for a locale as JSON.
 */
public class GetCategoryListServiceClient extends AbstractServiceClient<JSONObject> {

    private static final String NAME = "GetCategoryList";
    private static final String URI = "catalog/GetCategoryList";

    public GetCategoryListServiceClient() {
        super(newCaller(ServiceClientSharedComponents.getInstance()));
    }

    private static HttpCaller<JSONObject> newCaller(@Nonnull final ServiceClientSharedComponents sharedComponents) {
        return sharedComponents.<JSONObject>newHttpCallerBuilder()
                .withName(NAME)
                .withResponseParser(new JSONResponseParser())
                .withAggressivePolicy()
                .withNoRetryClient()
                .withRequestBuilder(URI, HttpCallerBuilder.HttpRequestType.GET)
                .build();
    }

    /**
     * @param locale the locale whose categories to get.
     * @return the category list JSON.
     * @throws AVODRemoteException if the service answers with an error.
     * @throws HttpException if the call fails.
     */
    public JSONObject getCategoryList(@Nonnull final Locale locale) throws AVODRemoteException, HttpException {
        Preconditions.checkNotNull(locale, "locale");
        final Map<String, String> parameters = Maps.newHashMap();
        parameters.put("version", "2");
        parameters.put("locale", locale.toString());
        return execute(parameters);
    }
}
