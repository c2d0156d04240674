/*
 * Models an item that carries an optional image string and an optional navigational link, on top
 * of the type, analytics and version inherited from Item. Parser.parse reads a JSON object field
 * by field into a Builder, and the constructor wraps image and link in Optional, so a value left
 * null in the builder becomes Optional.absent(). The nested link and analytics objects are read by
 * sub-parsers held in fields. The parser must start on START_OBJECT and is left on the token that
 * closed the object.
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

public class ImageLink extends Item {
    public final Optional<String> image;
    public final Optional<NavigationalAction> link;

    private ImageLink(Builder builder) {
        super(builder);

        // Optional.fromNullable turns a null builder value into absent, so callers test isPresent
        // instead of checking for null.
        image = Optional.fromNullable(builder.image);
        link = Optional.fromNullable(builder.link);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ImageLink)) {
            return false;
        }
        ImageLink rhs = (ImageLink) obj;
        // super.equals compares type, analytics and version. Both Optionals must then match as
        // well, by the equals of their contents.
        return super.equals(obj)
            && Objects.equal(image, rhs.image)
            && Objects.equal(link, rhs.link);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode(), image, link);
    }

    @Override
    public String toString() {
        MoreObjects.ToStringHelper builder = MoreObjects.toStringHelper(this);
        builder.add("image", image);
        builder.add("link", link);
        return builder.toString();
    }

    public static class Parser implements JacksonJsonParser<ImageLink> {


        /**
         * Both sub-parsers are built once and reused for every object this Parser reads.
         */
        private final NavigationalAction.Parser mNavigationalActionParser;
        private final Analytics.Parser mAnalyticsParser;

        public Parser() {
            super();
            mNavigationalActionParser = new NavigationalAction.Parser();
            mAnalyticsParser = new Analytics.Parser();
        }

        @Nonnull
        @Override
        public ImageLink parse(JsonParser jsonParser) throws IOException, JsonParseException,
            JsonContractException {
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(),
                jsonParser);
            Builder builderInstance = new Builder();

            JsonToken objectToken = jsonParser.nextToken();
            while (JsonValidator.isInsideObject(objectToken)) {
                if (objectToken == JsonToken.FIELD_NAME) {
                    String fieldName = jsonParser.getCurrentName();
                    boolean fieldFound = false;
                    // Field names match ignoring case. This chain handles ImageLink's own fields,
                    // and the separate chain below handles the fields inherited from Item. Because
                    // no name appears in both chains, at most one branch runs for each field.
                    if ("image".equalsIgnoreCase(fieldName)) {
                        fieldFound = true;
                        jsonParser.nextToken();
                        String value = SimpleParsers.parseString(jsonParser);
                        builderInstance.image = value;
                    } else if ("link".equalsIgnoreCase(fieldName)) {
                        fieldFound = true;
                        jsonParser.nextToken();
                        // A JSON null link stores null in the builder, which becomes
                        // Optional.absent() after build.
                        NavigationalAction value = jsonParser.getCurrentToken() == JsonToken.VALUE_NULL ? null
                            : mNavigationalActionParser.parse(jsonParser);
                        builderInstance.link = value;
                    }
                    if ("type".equalsIgnoreCase(fieldName)) {
                        fieldFound = true;
                        jsonParser.nextToken();
                        // ItemType.forValue matches with case. So "imageLink" gives IMAGE_LINK,
                        // while "ImageLink" gives null and ends up as an absent type. A null
                        // string makes forValue throw NullPointerException.
                        ItemType value = ItemType.forValue(SimpleParsers.parseString(jsonParser));
                        builderInstance.type = value;
                    } else if ("analytics".equalsIgnoreCase(fieldName)) {
                        fieldFound = true;
                        jsonParser.nextToken();
                        Analytics value = jsonParser.getCurrentToken() == JsonToken.VALUE_NULL ? null
                            : mAnalyticsParser.parse(jsonParser);
                        builderInstance.analytics = value;
                    } else if ("version".equalsIgnoreCase(fieldName)) {
                        fieldFound = true;
                        jsonParser.nextToken();
                        Integer value = SimpleParsers.parsePrimitiveInteger(jsonParser);
                        // The builder field is an int, so an object with no version field keeps 0.
                        builderInstance.version = value;
                    }
                    // An unknown field's value is skipped as a whole, including any nested object
                    // or array, so parsing resumes at the next field name.
                    if (!fieldFound) {
                        jsonParser.nextToken();
                        jsonParser.skipChildren();
                    }
                }
                objectToken = jsonParser.nextToken();
            }
            return builderInstance.build();
        }
    }

    @VisibleForTesting
    @NotThreadSafe
    public static class Builder extends Item.Builder {
        public String image;
        public NavigationalAction link;

        public Builder() {
            super();
        }

        @Override
        public ImageLink build() {
            return new ImageLink(this);
        }
    }
}
