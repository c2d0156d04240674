/*
 * Wraps the optional landing Page of a response and reads it from a JSON object through the nested
 * Parser. Parser passes the value of a "landingPage" field to a nested Page.Parser, skips all
 * other fields, and calls build. build turns a missing page, or one given as JSON null, into an
 * absent Optional.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.util.json.JacksonJsonParser;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.org.codehaus.jackson.JsonParseException;
import com.amazon.org.codehaus.jackson.JsonParser;
import com.amazon.org.codehaus.jackson.JsonToken;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * The service response payload for a GetLandingPage call.
 */
public class GetLandingPageResponse {
    public final Optional<Page> landingPage;

    private GetLandingPageResponse(final Builder builder) {
        // Null becomes Optional.absent(), so callers test isPresent rather than checking for null.
        landingPage = Optional.fromNullable(builder.landingPage);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof GetLandingPageResponse)) {
            return false;
        } else {
            final GetLandingPageResponse other = (GetLandingPageResponse) obj;
            // Equality depends only on the wrapped page; two responses without a page are equal.
            return Objects.equal(landingPage, other.landingPage);
        }
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(
                landingPage);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("landingPage", landingPage)
                .toString();
    }

    @VisibleForTesting
    @NotThreadSafe
    public static class Builder {
        public Page landingPage;

        public GetLandingPageResponse build() {
            return new GetLandingPageResponse(this);
        }
    }


    /**
     * Parse a {@link GetLandingPageResponse} from a stream Jackson.
     */
    public static class Parser implements JacksonJsonParser<GetLandingPageResponse> {
        /**
         * One Page.Parser per Parser instance, reused for each landing page read.
         */
        private final Page.Parser mPageParser = new Page.Parser();

        @Override
        @Nonnull
        public GetLandingPageResponse parse(final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            // The current token must be START_OBJECT when parse is called; checkEqual rejects
            // anything else.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            final Builder builder = new Builder();
            JsonToken event = jp.nextToken();
            while (JsonValidator.isInsideObject(event)) {
                if (event == JsonToken.FIELD_NAME) {
                    final String fieldName = jp.getCurrentName();

                    boolean used = false;
                    // Matching ignores case, so "LandingPage" is accepted; a repeated field keeps
                    // the last value.
                    if ("landingPage".equalsIgnoreCase(fieldName)) {
                        used = true;
                        jp.nextToken();
                        // A JSON null is mapped to null rather than sent to Page.Parser, which
                        // leaves landingPage absent; any other value, such as an object, goes to
                        // Page.Parser.
                        builder.landingPage =
                                jp.getCurrentToken() == JsonToken.VALUE_NULL ?
                                        null : mPageParser.parse(jp);
                    }

                    // Unknown fields have their value skipped, nested objects and arrays included,
                    // so inner names are never matched as landingPage.
                    if (!used) {
                        jp.nextToken();
                        jp.skipChildren();
                    }
                }
                event = jp.nextToken();
            }

            return builder.build();
        }
    }
}
