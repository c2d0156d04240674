/*
 * Builds the HTTP GET request that asks the discovery GetSections service for the right-panel
 * section of one page. Most query parameters are fixed constants. The page type comes from the
 * given PageContext, and the page id is added only when it is present. A missing id that the page
 * type needs only logs a warning. Every request built by one factory instance shares that
 * instance's RightPanelParser, which turns the response body into a RightSectionModel.
 */
package com.amazon.avod.sections;

import com.amazon.avod.http.ATVRequestBuilder;
import com.amazon.avod.util.DLog;
import com.amazon.bolthttp.Request;
import com.amazon.org.codehaus.jackson.JsonFactory;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.net.MalformedURLException;

import javax.annotation.Nonnull;

/**
 * Creates various requests for {@link GetSectionsResponse} with their specified {@link SectionType}.
 *
 */
public class GetSectionsRequestFactory {

    private static final String URI = "discovery/GetSections";
    /**
     * Header values are wrapped in Optional because that is the map type setHeaders takes; both
     * headers declare JSON.
     */
    private static final ImmutableMap<String, Optional<String>> HEADERS = ImmutableMap.<String, Optional<String>>builder()
            .put("Accept", Optional.of("application/json"))
            .put("Content-Type", Optional.of("application/json"))
            .build();
    private static final String VERSION = "default";
    private static final String DECORATION_SCHEME = "fire-default";

    /**
     * One static JsonFactory is shared by every factory instance, and each instance creates its
     * own RightPanelParser from it.
     */
    private static final JsonFactory JSON_FACTORY = new JsonFactory();

    @SuppressWarnings("unchecked")
    private final RightPanelParser mRightPanelParser;

    /**
     * Default constructor that initializes the various parsers used by this request factory.
     */
    public GetSectionsRequestFactory() {
        mRightPanelParser = new RightPanelParser(JSON_FACTORY);
    }

    /**
     * Builds a GetSectionsRequest object with the right panel model for the given {@link PageContext} object.
     */
    @Nonnull
    public Request<RightSectionModel> createRightPanelRequest(@Nonnull final PageContext pageContext)
            throws MalformedURLException {
        Preconditions.checkNotNull(pageContext, "PageContext");
        final PageContext.Type pageType = pageContext.getPageType();
        // For example, PageContext(DETAIL, Optional.of("p1")) yields version=default,
        // pageType=detail, decorationScheme=fire-default, sectionTypes=right and pageId=p1. For
        // LANDING with an absent id, pageId is left out.
        final ImmutableMap.Builder<String, String> paramsBuilder = ImmutableMap.<String, String>builder()
                .put("version", VERSION)
                .put("pageType", pageType.getValue())
                .put("decorationScheme", DECORATION_SCHEME)
                .put("sectionTypes", SectionGroupModel.SectionType.RIGHT.getValue());
        final Optional<String> pageId = pageContext.getPageId();
        if (pageId.isPresent()) {
            paramsBuilder.put("pageId", pageId.get());
        }
        // This is only a warning: the request is still built and sent without a pageId.
        if (pageType.requiresPageId() && !pageId.isPresent()) {
            DLog.warn("Passed in a PageContext that needs a page id for proper context. GetSections will return a less contextual response.");
        }
        return ATVRequestBuilder.<RightSectionModel>newBuilder()
                .setHeaders(HEADERS)
                .setHttpMethod(Request.HttpMethod.GET)
                .setUrlPath(URI)
                .setResponseParser(mRightPanelParser)
                .setUrlParamMap(paramsBuilder.build())
                .build();
    }
}
