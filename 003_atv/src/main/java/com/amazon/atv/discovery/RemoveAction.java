package com.amazon.atv.discovery;

import com.amazon.avod.util.json.JacksonJsonParser;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.org.codehaus.jackson.JsonParseException;
import com.amazon.org.codehaus.jackson.JsonParser;
import com.amazon.org.codehaus.jackson.JsonToken;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * An action that removes items through an API endpoint. Its endpoint, parameters and
 * substitution parameters are those of a {@link ChangeAction}.
 */
public class RemoveAction extends ChangeAction {

    /**
     * Null builder fields become absent Optionals, so a missing parameters field and an explicit
     * JSON null give the same result.
     */
    private RemoveAction(final RemoveAction.Builder builder) {

        super(builder);
    }

    /**
     * Inherited state is compared through super.equals; a RemoveAction only equals another
     * RemoveAction.
     */
    @Override
    public boolean equals(final Object obj) {

        return obj == this || (obj instanceof RemoveAction && super.equals(obj));
    }

    @Override
    public int hashCode() {

        return super.hashCode();
    }

    /**
     * Lists only parameters and api. The inherited version, type and text are not shown.
     */
    @Override
    public String toString() {

        final MoreObjects.ToStringHelper builder = MoreObjects.toStringHelper(this);

        builder.add("parameters", this.parameters);
        builder.add("api", this.api);

        return builder.toString();
    }

    /**
     * Builder for <code>RemoveAction</code>.
     */
    @NotThreadSafe
    @VisibleForTesting
    public static class Builder extends ChangeAction.Builder {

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

        private final ChangeAction.FieldParser mFieldParser = new ChangeAction.FieldParser();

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

                    // The change action fields, the inherited Action fields included.
                    final boolean foundField = mFieldParser.parseField(field, parser, builder);

                    if (!foundField) {
                        // Move from the field name to its value, which is skipped whole.
                        parser.nextToken();
                        parser.skipChildren();
                    }
                }
            }

            return builder.build();
        }
    }
}
