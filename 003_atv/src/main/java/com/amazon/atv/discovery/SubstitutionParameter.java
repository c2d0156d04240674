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

/**
 * A parameter of a {@link ChangeAction} whose value the client fills in when it runs the action:
 * the parameter key, and the kind of value (e.g. "asin") that goes under it.
 */
public class SubstitutionParameter {

    /**
     * The name of the API parameter to fill in.
     */
    public final Optional<String> paramKey;

    /**
     * The kind of value to put under the key, e.g. "asin".
     */
    public final Optional<String> paramValueType;

    /**
     * Null builder fields become absent Optionals.
     */
    private SubstitutionParameter(final Builder builder) {
        this.paramKey = Optional.fromNullable(builder.paramKey);
        this.paramValueType = Optional.fromNullable(builder.paramValueType);
    }

    @Override
    public boolean equals(final Object obj) {
        return (obj == this)
                || (obj instanceof SubstitutionParameter
                && Objects.equal(this.paramKey, ((SubstitutionParameter) obj).paramKey)
                && Objects.equal(this.paramValueType, ((SubstitutionParameter) obj).paramValueType));
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.paramKey, this.paramValueType);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("paramKey", this.paramKey)
                .add("paramValueType", this.paramValueType)
                .toString();
    }

    /**
     * Builder for <code>SubstitutionParameter</code>.
     */
    @NotThreadSafe
    @VisibleForTesting
    public static class Builder {

        public String paramKey;

        public String paramValueType;

        public SubstitutionParameter build() {
            return new SubstitutionParameter(this);
        }
    }

    /**
     * Parser for <code>SubstitutionParameter</code>.
     */
    public static class Parser implements JacksonJsonParser<SubstitutionParameter> {

        /**
         * The parser must be on the START_OBJECT of the parameter. Field names are matched ignoring
         * case; unknown fields are skipped.
         */
        @Nonnull
        @Override
        public SubstitutionParameter parse(final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {

            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            final SubstitutionParameter.Builder builder = new SubstitutionParameter.Builder();

            for (JsonToken jsonToken = parser.nextToken();
                 JsonValidator.isInsideObject(jsonToken);
                 jsonToken = parser.nextToken()) {

                if (jsonToken == JsonToken.FIELD_NAME) {
                    final String field = parser.getCurrentName();
                    if ("paramKey".equalsIgnoreCase(field)) {
                        parser.nextToken();
                        builder.paramKey = SimpleParsers.parseString(parser);
                    } else if ("paramValueType".equalsIgnoreCase(field)) {
                        parser.nextToken();
                        builder.paramValueType = SimpleParsers.parseString(parser);
                    } else {
                        parser.nextToken();
                        parser.skipChildren();
                    }
                }
            }

            return builder.build();
        }
    }
}
