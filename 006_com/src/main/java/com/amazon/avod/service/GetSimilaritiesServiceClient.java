package com.amazon.avod.service;

import com.amazon.avod.ServiceClientSharedComponents;
import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.core.GetSimilaritiesResponse;
import com.amazon.avod.core.ItemFactory;
import com.amazon.avod.http.service.HttpCaller;
import com.amazon.avod.net.ATVJsonServiceResponseParser;
import com.amazon.avod.net.TitleResponseParser;
import com.amazon.avod.util.GeneralUtils;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.annotation.Nonnull;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the GetSimilarities service, which lists titles like a given one ("customers also
 * watched") together with the label of that gallery.
 */
public class GetSimilaritiesServiceClient extends AbstractServiceClient<GetSimilaritiesResponse> {

    private static final String NAME = "GetSimilarities";
    private static final String URI = "catalog/GetSimilarities";

    public GetSimilaritiesServiceClient(@Nonnull final ItemFactory itemFactory) {
        super(newCaller(ServiceClientSharedComponents.getInstance(), itemFactory));
    }

    private static HttpCaller<GetSimilaritiesResponse> newCaller(
            @Nonnull final ServiceClientSharedComponents sharedComponents, @Nonnull final ItemFactory itemFactory) {
        return sharedComponents.<GetSimilaritiesResponse>newHttpCallerBuilder()
                .withName(NAME)
                .withResponseParser(new SimilaritiesParser(new TitleResponseParser(itemFactory)))
                .withAggressivePolicy()
                .withNoRetryClient()
                .withRequestBuilder(URI, HttpCallerBuilder.HttpRequestType.GET)
                .build();
    }

    /**
     * @param asin            the title to find similar titles for.
     * @param startIndex      index of the first similar title.
     * @param numberOfResults number of similar titles wanted.
     * @return the similar titles and the gallery label.
     * @throws AVODRemoteException if the service answers with an error.
     * @throws HttpException if the call fails.
     */
    public GetSimilaritiesResponse getSimilarities(@Nonnull final String asin, final int startIndex,
            final int numberOfResults) throws AVODRemoteException, HttpException {
        Preconditions.checkNotNull(asin, "asin");
        final Map<String, String> parameters = Maps.newHashMap();
        parameters.put("version", "2");
        parameters.put("asin", asin);
        parameters.put("StartIndex", Integer.toString(startIndex));
        parameters.put("NumberOfResults", Integer.toString(numberOfResults));
        return execute(parameters);
    }

    /**
     * Reads the titles like a title page, plus the gallery label from "simsGalleryLabel".
     */
    private static final class SimilaritiesParser extends ATVJsonServiceResponseParser<GetSimilaritiesResponse> {
        private final TitleResponseParser mTitleParser;

        SimilaritiesParser(@Nonnull final TitleResponseParser titleParser) {
            mTitleParser = titleParser;
        }

        @Override
        protected GetSimilaritiesResponse parseJsonBody(final JSONObject jsonBody) throws JSONException {
            if (jsonBody == null) {
                throw new JSONException("Missing response body");
            }
            return new GetSimilaritiesResponse(
                    GeneralUtils.convertItemsToCoverArtTitleModels(mTitleParser.parseJsonBody(jsonBody)),
                    jsonBody.optString("query", null),
                    jsonBody.optString("simsGalleryLabel", null));
        }
    }
}
