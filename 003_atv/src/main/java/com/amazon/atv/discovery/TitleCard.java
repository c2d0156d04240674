/*
 * Models an item that wraps one Title, read from the decoratedTitle field, on top of the fields
 * inherited from Item. Parser reads one JSON object into a Builder. It handles decoratedTitle
 * first and the inherited type, analytics and version fields in a second if/else chain, and skips
 * unmatched names. The nested title goes to Title.Parser and analytics to Analytics.Parser, both
 * created once per Parser instance. build hands the Builder to the Item constructor before the
 * title is wrapped in an Optional.
 */
package com.amazon.atv.discovery;

import com.amazon.atv.title.Title;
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
 * An item wrapping a decorated {@link Title}.
 */
public class TitleCard extends Item {

    /**
     * Absent when the field was missing from the JSON or was JSON null.
     */
    public final Optional<Title> decoratedTitle;

    private TitleCard(@Nonnull final Builder builder) {
        // The super call runs first, so the inherited fields come from the same Builder before
        // decoratedTitle is set.
        super(builder);
        decoratedTitle = Optional.fromNullable(builder.decoratedTitle);
    }


    @Override
    public boolean equals(@Nullable final Object other) {
        final boolean returnValue;

        if (other == this) {
            returnValue = true;
        } else if (!(other instanceof TitleCard)) {
            returnValue = false;
        } else {
            final TitleCard rhs = (TitleCard) other;
            // Compares the inherited Item state first and then the wrapped title; two absent
            // titles compare equal.
            returnValue = super.equals(other)
                    && Objects.equal(decoratedTitle, rhs.decoratedTitle);
        }

        return returnValue;
    }

    @Override
    public int hashCode() {
        // Combines the inherited hash with the title, the same parts equals compares.
        return Objects.hashCode(super.hashCode(),
                decoratedTitle);
    }

    @Override
    public String toString() {
        final MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(this);
        // Only decoratedTitle is listed; inherited fields do not appear in this string.
        helper.add("decoratedTitle", decoratedTitle);
        return helper.toString();
    }

    /**
     * Jackson parser for a {@link TitleCard}.
     */
    public static class Parser implements JacksonJsonParser<TitleCard> {

        /**
         * Reused for every parse call on this Parser; the Builder is the only per-call state.
         */
        private final Title.Parser mTitleParser = new Title.Parser();
        private final Analytics.Parser mAnalyticsParser = new Analytics.Parser();

        /**
         * {@inheritDoc}
         */
        @Override
        @Nonnull
        public TitleCard parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {

            // The caller must have moved onto the object's opening brace before calling parse.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            final Builder builder = new Builder();
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    boolean fieldFound = false;
                    if ("decoratedTitle".equalsIgnoreCase(fieldName)) {
                        fieldFound = true;
                        parser.nextToken();
                        final Title value;
                        // A JSON null title is stored as null, which gives an absent Optional, and
                        // the Title parser is never called on it.
                        if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                            value = null;
                        } else {
                            value = mTitleParser.parse(parser);
                        }
                        builder.decoratedTitle = value;
                    }
                    // A plain if rather than else-if, so every name is tested against both chains.
                    // No name appears in both, so at most one branch matches.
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

        /**
         * Left null, decoratedTitle is absent in the built TitleCard.
         */
        public Title decoratedTitle;

        @Override
        public TitleCard build() {
            return new TitleCard(this);
        }
    }
}
