/*
 * Wraps the optional Items payload of a response and reads it from a JSON object through the
 * nested Parser, which fills a Builder and then builds an immutable instance. Parser hands the
 * value of an "items" field to a nested Items.Parser and skips every other field. items is left
 * absent when the field is missing or is JSON null.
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

public class GetItemsResponse {
    public final Optional<Items> items;

    private GetItemsResponse(final Builder builder) {
        // A null Builder value becomes Optional.absent(), so the items field itself is never null.
        items = Optional.fromNullable(builder.items);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof GetItemsResponse)) {
            return false;
        } else {
            final GetItemsResponse other = (GetItemsResponse) obj;
            return Objects.equal(items, other.items);
        }
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(
                items);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("items", items)
                .toString();
    }

    @VisibleForTesting
    @NotThreadSafe
    public static class Builder {
        public Items items;

        public GetItemsResponse build() {
            return new GetItemsResponse(this);
        }
    }


    /**
     * Parse a {@link GetItemsResponse} from a stream Jackson.
     */
    public static class Parser implements JacksonJsonParser<GetItemsResponse> {
        /**
         * Created once per Parser and reused for every items value this Parser reads.
         */
        private final Items.Parser mItemsParser = new Items.Parser();

        @Override
        @Nonnull
        public GetItemsResponse parse(final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            // The current token must be START_OBJECT when parse is called; checkEqual rejects
            // anything else before reading.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            final Builder builder = new Builder();
            JsonToken event = jp.nextToken();
            while (JsonValidator.isInsideObject(event)) {
                if (event == JsonToken.FIELD_NAME) {
                    final String fieldName = jp.getCurrentName();

                    boolean used = false;
                    // Name matching ignores case; a repeated items field replaces the earlier
                    // value.
                    if ("items".equalsIgnoreCase(fieldName)) {
                        used = true;
                        jp.nextToken();
                        // A JSON null is turned into null here instead of being passed to
                        // Items.Parser, which then leaves items absent.
                        builder.items =
                                jp.getCurrentToken() == JsonToken.VALUE_NULL ?
                                        null : mItemsParser.parse(jp);
                    }

                    // Skips an unknown field's value, including any nested object or array, so its
                    // inner names are not mistaken for items.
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
