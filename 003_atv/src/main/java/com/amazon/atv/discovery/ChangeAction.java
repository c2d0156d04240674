package com.amazon.atv.discovery;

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
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * An action that changes data through an API endpoint: the endpoint, its fixed parameters, and
 * the parameters the client fills in with values of the item the action is run on.
 */
public class ChangeAction extends Action {

    /**
     * API endpoint of the change.
     */
    public final Optional<String> api;

    /**
     * Fixed API parameters.
     */
    public final Optional<ImmutableMap<String, String>> parameters;

    /**
     * Parameters the client fills in.
     */
    public final Optional<ImmutableList<SubstitutionParameter>> substitutionParameters;

    /**
     * Protected so change actions of each type can build from their Builder. Null builder fields
     * become absent Optionals.
     */
    protected ChangeAction(final ChangeAction.Builder builder) {
        super(builder);
        this.api = Optional.fromNullable(builder.api);
        this.parameters = Optional.fromNullable(builder.parameters);
        this.substitutionParameters = Optional.fromNullable(builder.substitutionParameters);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ChangeAction) || !super.equals(obj)) {
            return false;
        }
        final ChangeAction rhs = (ChangeAction) obj;
        return Objects.equal(this.api, rhs.api)
                && Objects.equal(this.parameters, rhs.parameters)
                && Objects.equal(this.substitutionParameters, rhs.substitutionParameters);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode(), this.api, this.parameters, this.substitutionParameters);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("type", this.type)
                .add("text", this.text)
                .add("api", this.api)
                .add("parameters", this.parameters)
                .add("substitutionParameters", this.substitutionParameters)
                .toString();
    }

    /**
     * Builder for <code>ChangeAction</code>.
     */
    @NotThreadSafe
    @VisibleForTesting
    public static class Builder extends Action.Builder {

        public String api;

        public ImmutableMap<String, String> parameters;

        public ImmutableList<SubstitutionParameter> substitutionParameters;

        @Override
        public ChangeAction build() {
            return new ChangeAction(this);
        }
    }

    /**
     * Reads the fields every change action has, for the parsers of the concrete actions.
     */
    static final class FieldParser {

        private final SubstitutionParameter.Parser mSubstitutionParameterParser = new SubstitutionParameter.Parser();

        /**
         * Reads the value of the field if it is a change action field (or an {@link Action} field),
         * leaving the parser on the value's last token.
         *
         * @return true if the field was read.
         */
        boolean parseField(@Nonnull final String field, @Nonnull final JsonParser parser,
                @Nonnull final ChangeAction.Builder builder)
                throws IOException, JsonParseException, JsonContractException {
            if ("api".equalsIgnoreCase(field)) {
                parser.nextToken();
                builder.api = SimpleParsers.parseString(parser);
            } else if ("parameters".equalsIgnoreCase(field)) {
                parser.nextToken();
                // JSON null is handled here because the map parser requires START_OBJECT.
                builder.parameters = parser.getCurrentToken() == JsonToken.VALUE_NULL
                        ? null : parseMapOfStringAndString(parser);
            } else if ("substitutionParameters".equalsIgnoreCase(field)) {
                parser.nextToken();
                builder.substitutionParameters = parser.getCurrentToken() == JsonToken.VALUE_NULL
                        ? null : parseListOfSubstitutionParameter(parser);
            } else if ("version".equalsIgnoreCase(field)) {
                parser.nextToken();
                builder.version = SimpleParsers.parsePrimitiveInteger(parser);
            } else if ("type".equalsIgnoreCase(field)) {
                parser.nextToken();
                builder.type = ActionType.forValue(SimpleParsers.parseString(parser));
            } else if ("text".equalsIgnoreCase(field)) {
                parser.nextToken();
                builder.text = SimpleParsers.parseString(parser);
            } else {
                return false;
            }
            return true;
        }

        /**
         * Reads a flat JSON object whose values are read as strings. Keys keep their exact case.
         */
        @Nonnull
        private ImmutableMap<String, String> parseMapOfStringAndString(final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            final ImmutableMap.Builder<String, String> builder = ImmutableMap.builder();
            for (JsonToken jsonToken = parser.nextToken();
                 JsonValidator.isInsideObject(jsonToken);
                 jsonToken = parser.nextToken()) {
                if (jsonToken == JsonToken.FIELD_NAME) {
                    final String key = parser.getCurrentName();
                    parser.nextToken();
                    final String value = SimpleParsers.parseString(parser);
                    if (value != null) {
                        builder.put(key, value);
                    }
                }
            }
            return builder.build();
        }

        /**
         * Reads an array of substitution parameters in source order. A JSON null element is skipped.
         */
        @Nonnull
        private ImmutableList<SubstitutionParameter> parseListOfSubstitutionParameter(final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            JsonValidator.checkEqual(JsonToken.START_ARRAY, parser.getCurrentToken(), parser);
            final ImmutableList.Builder<SubstitutionParameter> builder = ImmutableList.builder();
            for (JsonToken jsonToken = parser.nextToken();
                 JsonValidator.isInsideArray(jsonToken);
                 jsonToken = parser.nextToken()) {
                if (jsonToken != JsonToken.VALUE_NULL) {
                    builder.add(mSubstitutionParameterParser.parse(parser));
                }
            }
            return builder.build();
        }
    }
}
