package com.amazon.atv.discovery;

import com.amazon.avod.util.json.JacksonJsonParser;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.SimpleParsers;
import com.amazon.org.codehaus.jackson.JsonParseException;
import com.amazon.org.codehaus.jackson.JsonParser;
import com.amazon.org.codehaus.jackson.JsonToken;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * An action that removes items through an API endpoint.
 */
public class RemoveAction extends Action {

    /**
     * API parameters.
     */
    public final Optional<Map<String, String>> parameters;

    /**
     * API endpoint to remove items.
     */
    public final Optional<String> api;

    /**
     * Null builder fields become absent Optionals, so a missing parameters field and an explicit
     * JSON null give the same result.
     */
    private RemoveAction(final RemoveAction.Builder builder) {

        super(builder);

        this.parameters = Optional.fromNullable(builder.parameters);
        this.api = Optional.fromNullable(builder.api);
    }

    /**
     * Inherited Action state is compared first through super.equals. Keep the compared fields in
     * step with hashCode so that equal actions hash alike.
     */
    @Override
    public boolean equals(final Object obj) {

        boolean equal = true;

        if (obj != this) {
            if (!(obj instanceof RemoveAction)) {
                equal = false;
            } else {
                final RemoveAction rhs = (RemoveAction)obj;

                if (!super.equals(obj)) {
                    equal = false;
                } else if (!Objects.equal(this.parameters, rhs.parameters)) {
                    equal = false;
                } else if (!Objects.equal(this.api, rhs.api)) {
                    equal = false;
                }
            }
        }

        return equal;
    }

    @Override
    public int hashCode() {

        // Includes super.hashCode to match the super.equals check in equals.
        return Objects.hashCode(
                super.hashCode(),
                this.parameters,
                this.api
                                   );
    }

    /**
     * Lists only parameters and api. The inherited version, type and text are not shown.
     */
    @Override
    public String toString() {

        final Objects.ToStringHelper builder = Objects.toStringHelper(this);

        builder.add("parameters", this.parameters);
        builder.add("api", this.api);

        return builder.toString();
    }

    /**
     * Builder for <code>RemoveAction</code>.
     */
    @NotThreadSafe
    @VisibleForTesting
    public static class Builder extends Action.Builder {

        public Map<String, String> parameters;

        public String api;

        /**
         * No field is required and nothing is validated, so unset fields become absent Optionals.
         */
        @Override
        public RemoveAction build() {

            return new RemoveAction(this);
        }
    }

    /**
     * Parser for <code>RemoveAction</code>.
     */
    public static class Parser implements JacksonJsonParser<RemoveAction> {

        /**
         * The parser must be on the START_OBJECT of the action. Field names are matched ignoring
         * case, and a repeated field keeps its last value.
         */
        @Nonnull
        @Override
        public RemoveAction parse(JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {

            JsonValidator.checkEqual(
                    JsonToken.START_OBJECT,
                    parser.getCurrentToken(),
                    parser
                                    );

            final RemoveAction.Builder builder =
                    new RemoveAction.Builder();

            for (JsonToken jsonToken = parser.nextToken();
                 JsonValidator.isInsideObject(jsonToken);
                 jsonToken = parser.nextToken()) {

                if (jsonToken == JsonToken.FIELD_NAME) {

                    final String field = parser.getCurrentName();

                    boolean foundField = false;

                    if ("parameters".equalsIgnoreCase(field)) {
                        foundField = true;

                        parser.nextToken();

                        final Map<String, String> parameters;

                        // JSON null is handled here because parseMapOfStringAndString requires
                        // START_OBJECT and would reject it.
                        if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                            parameters = null;
                        } else {
                            parameters = parseMapOfStringAndString(parser);
                        }

                        builder.parameters = parameters;
                    } else if ("api".equalsIgnoreCase(field)) {
                        foundField = true;

                        parser.nextToken();

                        final String api =
                                SimpleParsers.parseString(parser);

                        builder.api = api;
                    }

                    // This separate chain reads the fields inherited from Action. A match in
                    // either chain sets foundField.
                    if ("version".equalsIgnoreCase(field)) {
                        foundField = true;

                        parser.nextToken();

                        final Integer version =
                                SimpleParsers.parsePrimitiveInteger(parser);

                        builder.version = version;
                    } else if ("type".equalsIgnoreCase(field)) {
                        foundField = true;

                        parser.nextToken();

                        final ActionType type = ActionType.forValue(
                                SimpleParsers.parseString(parser)
                                                                  );

                        builder.type = type;
                    } else if ("text".equalsIgnoreCase(field)) {
                        foundField = true;

                        parser.nextToken();

                        final String text =
                                SimpleParsers.parseString(parser);

                        builder.text = text;
                    }

                    if (!foundField) {
                        parser.skipChildren();
                    }
                }
            }

            return builder.build();
        }

        /**
         * Reads a flat JSON object whose values are read as strings. Keys keep their exact case,
         * unlike the case-insensitive matching of the outer field names. An empty object yields an
         * empty immutable map. ImmutableMap.Builder.build throws IllegalArgumentException if a key
         * repeats, as in {"a":"1","a":"2"}.
         */
        @Nonnull
        private Map<String, String> parseMapOfStringAndString(
                JsonParser parser)
                        throws IOException, JsonParseException, JsonContractException {

            JsonValidator.checkEqual(
                    JsonToken.START_OBJECT,
                    parser.getCurrentToken(),
                    parser
                                    );

            final ImmutableMap.Builder<String, String> builder =
                    ImmutableMap.builder();

            for (JsonToken jsonToken = parser.nextToken();
                 JsonValidator.isInsideObject(jsonToken);
                 jsonToken = parser.nextToken()) {

                if (jsonToken == JsonToken.FIELD_NAME) {

                    final String field = parser.getCurrentName();

                    // Advances from the key to its value before the string is read.
                    parser.nextToken();

                    final String key = field;
                    final String value =
                            SimpleParsers.parseString(parser);

                    builder.put(key, value);
                }
            }

            return builder.build();
        }
    }
}
