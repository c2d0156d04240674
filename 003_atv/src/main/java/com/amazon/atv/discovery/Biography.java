/*
 * Holds an optional short description and an optional seeMore Action read from one JSON object.
 * Parser reads field tokens into a Builder and delegates seeMore to Action's polymorphic parser.
 * build turns null fields into absent Optionals. parse expects the JsonParser to sit on the
 * object's START_OBJECT.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.util.json.JacksonJsonParser;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.SimpleParsers;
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

public class Biography {

    public final Optional<Action> seeMore;

    public final Optional<String> shortDescription;

    private Biography(final Builder builder) {
        seeMore = Optional.fromNullable(builder.seeMore);
        shortDescription = Optional.fromNullable(builder.shortDescription);
    }

    @Override
    public boolean equals(final Object obj) {
        return (obj == this)
                || (obj instanceof Biography
                && Objects.equal(seeMore, ((Biography)obj).seeMore)
                && Objects.equal(shortDescription, ((Biography)obj).shortDescription));
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(seeMore,
                shortDescription);
    }

    @Override
    public String toString() {
        final MoreObjects.ToStringHelper builder = MoreObjects.toStringHelper(this)
                .add("seeMore", seeMore)
                .add("shortDescription", shortDescription);
        return builder.toString();
    }

    public static class Parser implements JacksonJsonParser<Biography> {

        /**
         * One Action parser per Biography parser, reused for every seeMore value this instance
         * reads.
         */
        private final Action.Parser mActionParser = new Action.Parser();

        @Nonnull
        @Override
        public Biography parse(final JsonParser parser) throws IOException,
                JsonParseException, JsonContractException {
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            final Builder builder = new Builder();
            // Field names match case-insensitively. Each known branch first moves to the value
            // token, so the nested parser or parseString starts on the value itself rather than on
            // the field name.
            for (JsonToken currentToken = parser.nextToken();
                    JsonValidator.isInsideObject(currentToken); currentToken = parser.nextToken()) {
                if (currentToken == JsonToken.FIELD_NAME) {
                    final String currentFieldName = parser.getCurrentName();
                    boolean isKnownField = false;
                    if ("seeMore".equalsIgnoreCase(currentFieldName)) {
                        isKnownField = true;
                        parser.nextToken();
                        final Action seeMore;
                        // JSON null is caught here so Action.Parser is called only on a real
                        // value. A null seeMore leaves the Optional absent.
                        if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                            seeMore = null;
                        } else {
                            seeMore = mActionParser.parse(parser);
                        }
                        builder.seeMore = seeMore;
                    } else if ("shortDescription".equalsIgnoreCase(currentFieldName)) {
                        isKnownField = true;
                        parser.nextToken();
                        // Unlike seeMore, there is no VALUE_NULL check here. Whatever parseString
                        // returns is stored, and a null result becomes an absent Optional.
                        final String shortDescription = SimpleParsers.parseString(parser);
                        builder.shortDescription = shortDescription;
                    }
                    // Skipping the unknown value together with its children keeps the loop aligned
                    // on this object's own field names.
                    if (!isKnownField) {
                        parser.nextToken();
                        parser.skipChildren();
                    }
                }
            }
            return builder.build();
        }
    }

    @VisibleForTesting
    @NotThreadSafe
    public static class Builder {

        public Action seeMore;

        public String shortDescription;

        public Biography build() {
            return new Biography(this);
        }
    }
}
