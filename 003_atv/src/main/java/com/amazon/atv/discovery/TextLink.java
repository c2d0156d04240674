/*
 * Models an item that pairs display text with a NavigationalAction link, on top of the fields
 * inherited from Item. Parser reads one JSON object token by token into a Builder. It handles text
 * and link in one if/else chain and the inherited type, analytics and version fields in a second
 * chain. build passes the Builder to the Item constructor and then wraps the two own fields in
 * Optional. Nested values go to NavigationalAction and Analytics parsers held by the Parser
 * instance, and the values of all other field names are skipped.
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
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * An item showing a text together with a navigational link.
 */
public class TextLink extends Item {

    /**
     * Both own fields are absent when the JSON field was missing or its value came out null.
     */
    public final Optional<String> text;
    public final Optional<NavigationalAction> link;

    private TextLink(@Nonnull final Builder builder) {
        // The super call runs first, so the inherited fields come from the same Builder before
        // text and link are set.
        super(builder);
        text = Optional.fromNullable(builder.text);
        link = Optional.fromNullable(builder.link);
    }


    @Override
    public boolean equals(@Nullable final Object other) {
        final boolean returnValue;

        if (other == this) {
            returnValue = true;
        } else if (!(other instanceof TextLink)) {
            returnValue = false;
        } else {
            final TextLink rhs = (TextLink) other;
            // Requires the Item part to match as well as text and link; both sides are Optionals,
            // so two absent links compare equal.
            returnValue = super.equals(other)
                    && Objects.equal(text, rhs.text)
                    && Objects.equal(link, rhs.link);
        }

        return returnValue;
    }

    @Override
    public int hashCode() {
        // Folds the inherited hash in with the two own fields, matching what equals compares.
        return Objects.hashCode(super.hashCode(),
                text,
                link);
    }

    @Override
    public String toString() {
        // Only text and link are listed; inherited fields do not appear in this string.
        final MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(this);
        helper.add("text", text);
        helper.add("link", link);
        return helper.toString();
    }

    /**
     * Jackson parser for a {@link TextLink}.
     */
    public static class Parser implements JacksonJsonParser<TextLink> {

        /**
         * Created once per Parser and reused for every nested link and analytics object; only the
         * Builder is made fresh on each parse call.
         */
        private final NavigationalAction.Parser mNavigationalActionParser = new NavigationalAction.Parser();
        private final Analytics.Parser mAnalyticsParser = new Analytics.Parser();

        /**
         * {@inheritDoc}
         */
        @Override
        @Nonnull
        public TextLink parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {

            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            final Builder builder = new Builder();
            // Each pass handles one field name, and the handlers leave the parser on the value's
            // last token so the next nextToken reaches the following name or the closing brace.
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    boolean fieldFound = false;
                    if ("text".equalsIgnoreCase(fieldName)) {
                        fieldFound = true;
                        parser.nextToken();
                        final String value = SimpleParsers.parseString(parser);
                        builder.text = value;
                    } else if ("link".equalsIgnoreCase(fieldName)) {
                        fieldFound = true;
                        parser.nextToken();
                        final NavigationalAction value;
                        // A JSON null link is stored as null, which gives an absent Optional, and
                        // it is never passed to the nested parser.
                        if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                            value = null;
                        } else {
                            value = mNavigationalActionParser.parse(parser);
                        }
                        builder.link = value;
                    }
                    // This chain opens with a plain if rather than else-if, so it is tested even
                    // after the first chain matched. The two chains share no name, so at most one
                    // branch sets fieldFound for any given name.
                    if ("type".equalsIgnoreCase(fieldName)) {
                        fieldFound = true;
                        parser.nextToken();
                        final ItemType value = ItemType.forValue(SimpleParsers.parseString(parser));
                        builder.type = value;
                    } else if ("analytics".equalsIgnoreCase(fieldName)) {
                        fieldFound = true;
                        parser.nextToken();
                        final Analytics value;
                        if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                            value = null;
                        } else {
                            value = mAnalyticsParser.parse(parser);
                        }
                        builder.analytics = value;
                    } else if ("version".equalsIgnoreCase(fieldName)) {
                        fieldFound = true;
                        parser.nextToken();
                        builder.version = SimpleParsers.parsePrimitiveInteger(parser);
                    }
                    // Only names matched by neither chain reach here. Their value is skipped,
                    // including any nested object or array.
                    if (!fieldFound) {
                        parser.nextToken();
                        parser.skipChildren();
                    }
                }
            }

            return builder.build();
        }
    }

    /**
     * Intended for unit testing.
     */
    @VisibleForTesting
    @NotThreadSafe
    public static class Builder extends Item.Builder {

        public String text;

        public NavigationalAction link;

        /**
         * Overrides the Item.Builder build so that a caller holding this Builder gets a TextLink.
         */
        @Override
        public TextLink build() {
            return new TextLink(this);
        }
    }
}
