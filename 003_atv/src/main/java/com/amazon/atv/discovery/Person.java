/*
 * Holds a person item parsed from JSON, with an optional id, image, name, roles and biography
 * added to the type, analytics and version fields it inherits from Item. Person.Parser walks the
 * tokens of one JSON object and fills a mutable Person.Builder field by field, then calls build.
 * The private constructor wraps each builder value in an Optional, so a missing or JSON-null value
 * becomes absent. parseListOfRole reads the role arrays, and the biography and analytics objects
 * go to nested parsers that each Parser instance keeps and reuses. equals and hashCode cover the
 * inherited state through super as well as the five Person fields.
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
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Represents persons such as actors, producers, directors, etc.
 */
public class Person extends Item {

    /**
     * The item identifier.
     */
    public final Optional<String> id;

    /**
     * The image of this item.
     */
    public final Optional<String> image;

    /**
     * The item's name.
     */
    public final Optional<String> name;

    /**
     * The person's roles (e.g., actor, director, etc.).
     */
    public final Optional<List<Role>> roles;

    /**
     * The person's biographical data.
     */
    public final Optional<Biography> biography;

    /**
     * Each builder value is wrapped with Optional.fromNullable, so a field the parser never met,
     * or met as JSON null, ends up absent rather than null. For example, a builder with only name
     * set yields id, image, roles and biography all absent.
     */
    private Person(final Person.Builder builder) {

        super(builder);

        this.id = Optional.fromNullable(builder.id);
        this.image = Optional.fromNullable(builder.image);
        this.name = Optional.fromNullable(builder.name);
        // The list is held as the builder had it: the parser always supplies an ImmutableList, but
        // a list set directly on the builder is stored without a copy.
        this.roles = Optional.fromNullable(builder.roles);
        this.biography = Optional.fromNullable(builder.biography);
    }

    /**
     * Equal only when Item.equals accepts the other object and all five Person fields match.
     * Optional equality compares the wrapped values, so two absent fields match and an absent
     * field never matches a present one.
     */
    @Override
    public boolean equals(final Object obj) {

        boolean equal = true;

        if (obj != this) {
            if (!(obj instanceof Person)) {
                equal = false;
            } else {
                final Person rhs = (Person)obj;

                if (!super.equals(obj)) {
                    equal = false;
                } else if (!Objects.equal(this.id, rhs.id)) {
                    equal = false;
                } else if (!Objects.equal(this.image, rhs.image)) {
                    equal = false;
                } else if (!Objects.equal(this.name, rhs.name)) {
                    equal = false;
                } else if (!Objects.equal(this.roles, rhs.roles)) {
                    equal = false;
                } else if (!Objects.equal(this.biography, rhs.biography)) {
                    equal = false;
                }
            }
        }

        return equal;
    }

    /**
     * Combines super.hashCode with the same five fields that equals compares, so equal persons get
     * equal hash codes.
     */
    @Override
    public int hashCode() {

        return Objects.hashCode(
                super.hashCode(),
                this.id,
                this.image,
                this.name,
                this.roles,
                this.biography
                                   );
    }

    /**
     * Lists only the Person fields; the inherited type, analytics and version do not appear in the
     * output.
     */
    @Override
    public String toString() {

        final MoreObjects.ToStringHelper builder = MoreObjects.toStringHelper(this);

        builder.add("id", this.id);
        builder.add("image", this.image);
        builder.add("name", this.name);
        builder.add("roles", this.roles);
        builder.add("biography", this.biography);

        return builder.toString();
    }

    /**
     * Builder for <code>Person</code>.
     */
    @NotThreadSafe
    @VisibleForTesting
    public static class Builder extends Item.Builder {

        /**
         * The builder's public fields are filled directly by Parser; any left null become absent
         * Optionals in the built Person.
         */
        public String id;

        public String image;

        public String name;

        public List<Role> roles;

        public Biography biography;

        /**
         * Each call creates a new Person from the builder's current values, so reassigning a
         * builder field afterwards does not affect a Person already built.
         */
        @Override
        public Person build() {

            return new Person(this);
        }
    }

    /**
     * Parser for <code>Person</code>.
     */
    public static class Parser implements JacksonJsonParser<Person> {

        /**
         * Nested parsers are created once per Person.Parser and reused on every call to parse.
         */
        private final Biography.Parser mBiographyParser = new Biography.Parser();

        private final Analytics.Parser mAnalyticsParser = new Analytics.Parser();

        @Nonnull
        @Override
        public Person parse(JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {

            // The parser must already be on the object's opening brace; this is checked before any
            // token is consumed.
            JsonValidator.checkEqual(
                    JsonToken.START_OBJECT,
                    parser.getCurrentToken(),
                    parser
                                    );

            final Person.Builder builder =
                    new Person.Builder();

            // The loop continues while JsonValidator.isInsideObject accepts the token. It relies
            // on every branch below leaving the parser on the last token of the value it read, so
            // that this nextToken reaches the following field name.
            for (JsonToken jsonToken = parser.nextToken();
                 JsonValidator.isInsideObject(jsonToken);
                 jsonToken = parser.nextToken()) {

                if (jsonToken == JsonToken.FIELD_NAME) {

                    final String field = parser.getCurrentName();

                    boolean foundField = false;

                    // Field names match case-insensitively, so "ID" or "Id" also set the id.
                    if ("id".equalsIgnoreCase(field)) {
                        foundField = true;

                        parser.nextToken();

                        final String id =
                                SimpleParsers.parseString(parser);

                        builder.id = id;
                    } else if ("image".equalsIgnoreCase(field)) {
                        foundField = true;

                        parser.nextToken();

                        final String image =
                                SimpleParsers.parseString(parser);

                        builder.image = image;
                    } else if ("name".equalsIgnoreCase(field)) {
                        foundField = true;

                        parser.nextToken();

                        final String name =
                                SimpleParsers.parseString(parser);

                        builder.name = name;
                    } else if ("roles".equalsIgnoreCase(field)) {
                        foundField = true;

                        parser.nextToken();

                        final List<Role> roles;

                        // A JSON null leaves roles unset, which gives an absent Optional. An empty
                        // array gives a present, empty list.
                        if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                            roles = null;
                        } else {
                            roles = parseListOfRole(parser);
                        }

                        builder.roles = roles;
                    } else if ("biography".equalsIgnoreCase(field)) {
                        foundField = true;

                        parser.nextToken();

                        final Biography biography;

                        if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                            biography = null;
                        } else {
                            biography = mBiographyParser.parse(parser);
                        }

                        builder.biography = biography;
                    }

                    // A second chain handles the fields inherited from Item. Its names never
                    // overlap the Person names above, so at most one branch of the two chains runs
                    // for a field.
                    if ("type".equalsIgnoreCase(field)) {
                        foundField = true;

                        parser.nextToken();

                        final ItemType type = ItemType.forValue(
                                SimpleParsers.parseString(parser)
                                                               );

                        builder.type = type;
                    } else if ("analytics".equalsIgnoreCase(field)) {
                        foundField = true;

                        parser.nextToken();

                        final Analytics analytics;

                        if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                            analytics = null;
                        } else {
                            analytics = mAnalyticsParser.parse(parser);
                        }

                        builder.analytics = analytics;
                    } else if ("version".equalsIgnoreCase(field)) {
                        foundField = true;

                        parser.nextToken();

                        final Integer version =
                                SimpleParsers.parsePrimitiveInteger(parser);

                        builder.version = version;
                    }

                    // An unknown field is stepped onto and skipped. skipChildren jumps over a
                    // whole object or array and does nothing for a scalar, so either way the
                    // parser ends on the value's last token, as the loop expects.
                    if (!foundField) {
                        parser.nextToken();
                        parser.skipChildren();
                    }
                }
            }

            // A field that appears twice keeps the last value read, because each branch overwrites
            // the builder field.
            return builder.build();
        }

        /**
         * Reads a JSON array of role strings into an ImmutableList in array order; for example
         * ["actor", "director"] becomes [ACTOR, DIRECTOR]. The parser must be on the array's
         * opening bracket.
         */
        @Nonnull
        private List<Role> parseListOfRole(
                JsonParser parser)
                        throws IOException, JsonParseException, JsonContractException {

            JsonValidator.checkEqual(
                    JsonToken.START_ARRAY,
                    parser.getCurrentToken(),
                    parser
                                    );

            final ImmutableList.Builder<Role> builder =
                    ImmutableList.builder();

            for (JsonToken jsonToken = parser.nextToken();
                 JsonValidator.isInsideArray(jsonToken);
                 jsonToken = parser.nextToken()) {

                // Role.forValue matches exact, case-sensitive strings, unlike the field names
                // above, so "Actor" does not map to ACTOR. It returns null for an unmatched
                // string, and ImmutableList.Builder throws NullPointerException when given a null
                // element.
                final Role component = Role.forValue(
                        SimpleParsers.parseString(parser)
                                                    );

                builder.add(component);
            }

            return builder.build();
        }
    }
}
