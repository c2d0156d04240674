/*
 * Holds a navigation action, an Action that adds a string-to-string parameter map and a link type,
 * built from JSON through a mutable Builder into an immutable value with Optional fields.
 * Parser.parse walks one JSON object's tokens and fills the Builder, using
 * parseMapOfStringAndString for parameters and the LinkType and ActionType forValue lookups for
 * the two enum-like fields. It skips unknown fields and ends with build. Equality and hashing join
 * the base Action result with the two added fields.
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
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * A type of action that drives client-side navigation.
 */
public class NavigationalAction extends Action {

    /**
     * The parameters associated with this action.
     */
    public final Optional<Map<String, String>> parameters;
    /**
     * The link type associated with this action.
     */
    public final Optional<LinkType> linkType;

    private NavigationalAction(@Nonnull final NavigationalAction.Builder builder) {
        super(builder);
        // Null builder values, from a JSON null or a missing field, become absent Optionals.
        this.parameters = Optional.fromNullable(builder.parameters);
        this.linkType = Optional.fromNullable(builder.linkType);
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        if (obj == this) {
                return true;
            } else {
                if (obj instanceof NavigationalAction) {
                    final NavigationalAction that = (NavigationalAction)obj;
                    // The inherited Action state is compared first, then parameters and linkType.
                    return super.equals(that)
                                    && Objects.equal(this.parameters, that.parameters)
                        && Objects.equal(this.linkType, that.linkType);
                } else {
                    return false;
                }
            }
    }

    @Override
    public int hashCode() {
        // Combines the inherited hash with both added fields, keeping it consistent with equals.
        return Objects.hashCode(super.hashCode(),
        parameters,
        linkType);
    }

    /**
     * Returns a string representation of this object.
     */
    @Override
    public String toString() {
        // Only the two fields declared in this class are printed; inherited ones are not added.
        MoreObjects.ToStringHelper result = MoreObjects.toStringHelper(this);
        result.add("parameters", parameters);
        result.add("linkType", linkType);
        return result.toString();
    }

    /**
     * JSON parser for {@link NavigationalAction}.
     */
    public static class Parser implements JacksonJsonParser<NavigationalAction> {

            /**
             * Parses a JSON object into a {@code NavigationalAction}.
             * Advances past the component, stopping on the last token of the component.
             */
            @Override
            @Nonnull
            public NavigationalAction parse(@Nonnull final JsonParser parser)
                    throws IOException, JsonParseException, JsonContractException {

                // Parsing must begin on the object's opening brace, or the validator rejects the
                // input.
                JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

                NavigationalAction.Builder navigationalActionBuilder;

                navigationalActionBuilder = new NavigationalAction.Builder();

                // Reads one token per pass until isInsideObject reports that the object has ended,
                // so the parser stops on its last token.
                for (JsonToken token = parser.nextToken();
                        JsonValidator.isInsideObject(token); token = parser.nextToken()) {

                    if (token == JsonToken.FIELD_NAME) {
                        final String fieldName = parser.getCurrentName();
                        boolean fieldMatched = false;

                            // Matching ignores case, and a repeated field overwrites the earlier
                            // value in the builder.
                            if ("parameters".equalsIgnoreCase(fieldName)) {
                                fieldMatched = true;
                                parser.nextToken();

                                    final Map<String, String> parameters;

                                    // A JSON null keeps the map null, and the constructor turns it
                                    // into an absent Optional.
                                    if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                                        parameters = null;
                                    } else {

                                        parameters = parseMapOfStringAndString(parser);
                                    }

                                navigationalActionBuilder.parameters = parameters;
                            } else if ("linkType".equalsIgnoreCase(fieldName)) {
                                fieldMatched = true;
                                parser.nextToken();

                                    final LinkType linkType;

                                    // The string is read first and then mapped through
                                    // LinkType.forValue; the builder stores whatever that lookup
                                    // returns.
                                    linkType
                                                    = LinkType.forValue(SimpleParsers.parseString(parser));

                                navigationalActionBuilder.linkType = linkType;
                            }
                        // A separate chain for the fields that Action.Builder defines; since its
                        // names differ from those above, one field still matches at most one
                        // branch.
                        if ("version".equalsIgnoreCase(fieldName)) {
                            fieldMatched = true;
                            parser.nextToken();

                                final Integer version;

                                // The value is read as a primitive integer and then boxed into the
                                // builder's Integer field.
                                version = SimpleParsers.parsePrimitiveInteger(parser);

                            navigationalActionBuilder.version = version;
                        } else if ("type".equalsIgnoreCase(fieldName)) {
                            fieldMatched = true;
                            parser.nextToken();

                                final ActionType type;

                                // The "type" string goes through ActionType.forValue, the same
                                // lookup style that linkType uses.
                                type = ActionType.forValue(SimpleParsers.parseString(parser));

                            navigationalActionBuilder.type = type;
                        } else if ("text".equalsIgnoreCase(fieldName)) {
                            fieldMatched = true;
                            parser.nextToken();

                                final String text;

                                text = SimpleParsers.parseString(parser);

                            navigationalActionBuilder.text = text;
                        }

                        // An unmatched field's value is stepped onto and skipped whole;
                        // skipChildren passes over a nested object or array and leaves a scalar as
                        // it is.
                        if (!fieldMatched) {
                            parser.nextToken();
                            parser.skipChildren();
                        }
                    }
                }

                return navigationalActionBuilder.build();
            }

    @Nonnull
                private Map<String, String> parseMapOfStringAndString(final JsonParser parser)
                        throws IOException, JsonParseException, JsonContractException {

        // Called with the parser on the map's opening brace, after parse has already moved past
        // the field name.
        JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

        final ImmutableMap.Builder<String, String> resultBuilder = ImmutableMap.builder();

        for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token);
                                    token = parser.nextToken()) {

            if (token == JsonToken.FIELD_NAME) {

                final String key = parser.getCurrentName();
                // Steps from the key onto its value before reading that value as a string.
                parser.nextToken();

                final String value;

                value = SimpleParsers.parseString(parser);

                // Entries with a null parsed value are omitted. A repeated key makes
                // ImmutableMap.Builder throw IllegalArgumentException at build, and keys here are
                // compared case-sensitively.
                if (value != null) {
                    resultBuilder.put(key, value);
                }
            }
        }

        return resultBuilder.build();
    }

    }

    /**
     * Builder class for {@code NavigationalAction}.
     */
    @VisibleForTesting
    @NotThreadSafe
    public static class Builder extends Action.Builder {
        /**
         * Both stay null unless their fields are parsed; the constructor wraps them in Optionals
         * without copying.
         */
        public Map<String, String> parameters;
        public LinkType linkType;

        @Override
        public NavigationalAction build() {
            return new NavigationalAction(this);
        }
    }
}
