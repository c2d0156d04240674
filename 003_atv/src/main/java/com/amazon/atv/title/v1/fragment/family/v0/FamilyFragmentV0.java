/*
 * Represents the version-0 family fragment of a title, adding an optional list of ancestor titles
 * to the version and validUntil strings kept by FamilyFragment. The nested Parser reads one JSON
 * object from a Jackson streaming parser into a Builder. It hands each ancestor array element to a
 * shared Title.Parser. It then calls build, which wraps the list in an Optional. The constructor
 * is private, so instances come only from Builder.build, and the list must be set on the Builder
 * before that call.
 */
package com.amazon.atv.title.v1.fragment.family.v0;

import com.amazon.atv.title.Title;
import com.amazon.atv.title.v1.FamilyFragment;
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

public class FamilyFragmentV0 extends FamilyFragment {
    /**
     * Absent when the JSON had no ancestors key or gave it as null; an empty array instead yields
     * a present, empty list.
     */
    public final Optional<List<Title>> ancestors;

    private FamilyFragmentV0(@Nonnull final Builder builder) {
        super(builder);
        this.ancestors = Optional.fromNullable(builder.ancestors);
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof FamilyFragmentV0)) {
            return false;
        }

        final FamilyFragmentV0 other = (FamilyFragmentV0) o;

        // Equality also requires the superclass comparison to hold, and hashCode mixes in
        // super.hashCode so the two stay consistent.
        return super.equals(o)
                && Objects.equal(this.ancestors, other.ancestors);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode(),
                ancestors);
    }

    @Override
    public String toString() {
        final MoreObjects.ToStringHelper builder = MoreObjects.toStringHelper(this);
        builder.add("ancestors", ancestors);
        return builder.toString();
    }

    public static class Parser implements JacksonJsonParser<FamilyFragmentV0> {

        /**
         * Created once per Parser and reused for every ancestor element of every parse call.
         */
        private final Title.Parser mTitleParser = new Title.Parser();

        @Nonnull
        @Override
        public FamilyFragmentV0 parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            // The caller must already have moved jp onto the object's opening brace; any other
            // current token fails the contract check before anything is read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            final Builder builder = new Builder();

            // Each field's value is fully consumed inside the body, so the next nextToken lands on
            // the following field name or on the object's end, which stops the loop.
            for (JsonToken token = jp.nextToken(); JsonValidator.isInsideObject(token); token = jp.nextToken()) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = jp.getCurrentName();

                boolean foundField = false;

                // Keys match ignoring case, so "Ancestors" and "ANCESTORS" both set this field.
                if ("ancestors".equalsIgnoreCase(fieldName)) {
                    foundField = true;
                    // Steps from the field name onto its value, which is the current token the
                    // value readers expect.
                    jp.nextToken();

                    final List<Title> value;
                    // A JSON null leaves the builder's list null, which the constructor turns into
                    // Optional.absent.
                    if (jp.getCurrentToken() == JsonToken.VALUE_NULL) {
                        value = null;
                    } else {
                        value = parseListOfTitle(jp);
                    }
                    builder.ancestors = value;
                }

                if ("version".equalsIgnoreCase(fieldName)) {
                    foundField = true;
                    jp.nextToken();

                    final String value = SimpleParsers.parseString(jp);
                    builder.version = value;
                } else if ("validUntil".equalsIgnoreCase(fieldName)) {
                    foundField = true;
                    jp.nextToken();

                    final String value = SimpleParsers.parseString(jp);
                    builder.validUntil = value;
                }

                // An unknown key: step onto its value and skip it whole. skipChildren jumps past a
                // nested object or array, while a scalar is already consumed. For example,
                // {"x":{"y":1},"version":"a"} still reaches version.
                if (!foundField) {
                    jp.nextToken();
                    jp.skipChildren();
                }
            }

            return builder.build();
        }

        @Nonnull
        private List<Title> parseListOfTitle(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            // The ancestors value must be an array; an object or string here fails the contract
            // check.
            JsonValidator.checkEqual(JsonToken.START_ARRAY, jp.getCurrentToken(), jp);

            final ImmutableList.Builder<Title> listBuilder = ImmutableList.builder();

            for (JsonToken token = jp.nextToken(); JsonValidator.isInsideArray(token); token = jp.nextToken()) {
                final Title value;
                if (jp.getCurrentToken() == JsonToken.VALUE_NULL) {
                    value = null;
                } else {
                    value = mTitleParser.parse(jp);
                }
                // Null array entries are dropped, so [null, {...}] yields a one-element list.
                if (value != null) {
                    listBuilder.add(value);
                }
            }

            return listBuilder.build();
        }
    }

    @VisibleForTesting
    @NotThreadSafe
    public static class Builder extends FamilyFragment.Builder {
        public List<Title> ancestors;

        @Override
        @Nonnull
        public FamilyFragmentV0 build() {
            return new FamilyFragmentV0(this);
        }
    }
}
