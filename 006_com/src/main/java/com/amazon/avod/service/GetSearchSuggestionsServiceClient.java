package com.amazon.avod.service;

import com.amazon.avod.ServiceClientSharedComponents;
import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.http.service.HttpCaller;
import com.amazon.avod.net.ATVJsonServiceResponseParser;
import com.amazon.avod.util.DLog;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.inject.Inject;

import org.apache.http.HttpException;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client of the GetSearchSuggestions service, which completes what the user has typed so far. The
 * answer's "suggestions" array starts with the typed text itself, followed by the completions.
 */
public class GetSearchSuggestionsServiceClient extends AbstractServiceClient<List<String>> {

    private static final String NAME = "GetSearchSuggestions";
    private static final String URI = "catalog/GetSearchSuggestions";

    @Inject
    public GetSearchSuggestionsServiceClient() {
        super(newCaller(ServiceClientSharedComponents.getInstance()));
    }

    private static HttpCaller<List<String>> newCaller(@Nonnull final ServiceClientSharedComponents sharedComponents) {
        // Suggestions are only useful while the user types, so a failed call is not repeated.
        return sharedComponents.<List<String>>newHttpCallerBuilder()
                .withName(NAME)
                .withResponseParser(new SuggestionsParser())
                .withNoRetryPolicy()
                .withNoRetryClient()
                .withRequestBuilder(URI, HttpCallerBuilder.HttpRequestType.GET)
                .build();
    }

    /**
     * @param searchString what the user has typed.
     * @return a modifiable list of suggestions; empty if the call failed.
     */
    @Nonnull
    public List<String> getSearchSuggestions(@Nonnull final String searchString) {
        final Map<String, String> parameters = Maps.newHashMap();
        parameters.put("version", "2");
        parameters.put("searchString", searchString);
        try {
            final List<String> suggestions = execute(parameters);
            if (suggestions != null) {
                return suggestions;
            }
        } catch (final AVODRemoteException e) {
            DLog.exception(e, "Service error getting search suggestions");
        } catch (final HttpException e) {
            DLog.exception(e, "HTTP error getting search suggestions");
        }
        return Lists.newArrayList();
    }

    private static final class SuggestionsParser extends ATVJsonServiceResponseParser<List<String>> {
        @Override
        protected List<String> parseJsonBody(final JSONObject jsonBody) {
            final List<String> suggestions = Lists.newArrayList();
            final JSONArray suggestionArray = jsonBody == null ? null : jsonBody.optJSONArray("suggestions");
            if (suggestionArray != null) {
                for (int i = 0; i < suggestionArray.length(); i++) {
                    final String suggestion = suggestionArray.optString(i, null);
                    if (suggestion != null) {
                        suggestions.add(suggestion);
                    }
                }
            }
            return suggestions;
        }
    }
}
