/*
 * Reads a title's details JSON object into an immutable DetailsFragmentV0. Parser fills a Builder
 * from seven detail keys plus the inherited version and validUntil, and delegates the nested
 * amazonRating object to AmazonRating.Parser. The constructor wraps each nullable Builder
 * reference in an Optional, so a key that is missing or null becomes Optional.absent(). hasTrailer
 * is a primitive that defaults to false. Equality and hashing combine the DetailsFragment state
 * with all seven fields.
 */
package com.amazon.atv.title.v1.fragment.details.v0;

import com.amazon.atv.title.v1.DetailsFragment;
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

public class DetailsFragmentV0
    extends DetailsFragment {
    @Nonnull
    public final Optional<String> synopsis;
    @Nonnull
    public final boolean hasTrailer;
    @Nonnull
    public final Optional<String> asin;
    @Nonnull
    public final Optional<AmazonRating> amazonRating;
    @Nonnull
    public final Optional<String> regulatoryRating;
    @Nonnull
    public final Optional<String> title;
    @Nonnull
    public final Optional<TitleType> titleType;

    private DetailsFragmentV0(@Nonnull final DetailsFragmentV0.Builder builder) {
        super(builder);
        // fromNullable turns a null Builder value into absent() rather than throwing, so readers
        // test isPresent() instead of checking for null.
        this.synopsis = Optional.fromNullable(builder.synopsis);
        // A primitive is copied as is, so a missing hasTrailer reads as false, the same as an
        // explicit false.
        this.hasTrailer = builder.hasTrailer;
        this.asin = Optional.fromNullable(builder.asin);
        this.amazonRating = Optional.fromNullable(builder.amazonRating);
        this.regulatoryRating = Optional.fromNullable(builder.regulatoryRating);
        this.title = Optional.fromNullable(builder.title);
        this.titleType = Optional.fromNullable(builder.titleType);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof DetailsFragmentV0)) {
            return false;
        }
        final DetailsFragmentV0 other = (DetailsFragmentV0) obj;

        // The superclass comparison runs first, so fragments whose inherited state differs are
        // unequal before any local field is checked.
        if (!super.equals(obj)) {
            return false;
        }
        if (!Objects.equal(this.synopsis, other.synopsis)) {
            return false;
        }
        if (!Objects.equal(this.hasTrailer, other.hasTrailer)) {
            return false;
        }
        if (!Objects.equal(this.asin, other.asin)) {
            return false;
        }
        if (!Objects.equal(this.amazonRating, other.amazonRating)) {
            return false;
        }
        if (!Objects.equal(this.regulatoryRating, other.regulatoryRating)) {
            return false;
        }
        if (!Objects.equal(this.title, other.title)) {
            return false;
        }
        if (!Objects.equal(this.titleType, other.titleType)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // super.hashCode() is the first element, which keeps the hash consistent with equals,
        // since equals also consults the superclass.
        return Objects.hashCode(
            super.hashCode(),
            this.synopsis,
            this.hasTrailer,
            this.asin,
            this.amazonRating,
            this.regulatoryRating,
            this.title,
            this.titleType
        );
    }

    @Override
    @Nonnull
    public String toString() {
        // Only the seven fields declared here are printed; inherited state such as version does
        // not appear.
        final MoreObjects.ToStringHelper builder = MoreObjects.toStringHelper(this);
        builder.add("synopsis", synopsis);
        builder.add("hasTrailer", hasTrailer);
        builder.add("asin", asin);
        builder.add("amazonRating", amazonRating);
        builder.add("regulatoryRating", regulatoryRating);
        builder.add("title", title);
        builder.add("titleType", titleType);
        return builder.toString();
    }

    public static class Parser
        implements JacksonJsonParser<DetailsFragmentV0> {
        /**
         * One nested parser is created per Parser and reused for every amazonRating value; it
         * holds no per-call state in the code shown.
         */
        private final AmazonRating.Parser mAmazonRatingParser;

        public Parser() {
            mAmazonRatingParser = new AmazonRating.Parser();
        }

        @Override
        @Nonnull
        public DetailsFragmentV0 parse(@Nonnull final JsonParser jp)
            throws IOException, JsonParseException, JsonContractException {
            // Requires jp on START_OBJECT; when this fragment is nested, the caller must advance
            // onto the brace before calling.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            final DetailsFragmentV0.Builder builder = new DetailsFragmentV0.Builder();

            JsonToken token = jp.nextToken();
            while (JsonValidator.isInsideObject(token)) {
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = jp.getCurrentName();
                    boolean matchedName = false;

                    if ("synopsis".equalsIgnoreCase(fieldName)) {
                        matchedName = true;
                        jp.nextToken();
                        builder.synopsis = SimpleParsers.parseString(jp);
                    } else if ("hasTrailer".equalsIgnoreCase(fieldName)) {
                        matchedName = true;
                        jp.nextToken();
                        builder.hasTrailer = SimpleParsers.parsePrimitiveBoolean(jp);
                    } else if ("asin".equalsIgnoreCase(fieldName)) {
                        matchedName = true;
                        jp.nextToken();
                        builder.asin = SimpleParsers.parseString(jp);
                    } else if ("amazonRating".equalsIgnoreCase(fieldName)) {
                        matchedName = true;
                        jp.nextToken();
                        final AmazonRating newAmazonRating;
                        // A JSON null is handled here because AmazonRating.Parser insists on
                        // START_OBJECT. A null therefore becomes an absent Optional rather than an
                        // error.
                        if (jp.getCurrentToken() == JsonToken.VALUE_NULL) {
                            newAmazonRating = null;
                        } else {
                            // The nested parse consumes tokens up to the rating object's end, so
                            // the loop's nextToken resumes at the next key.
                            newAmazonRating = mAmazonRatingParser.parse(jp);
                        }
                        builder.amazonRating = newAmazonRating;
                    } else if ("regulatoryRating".equalsIgnoreCase(fieldName)) {
                        matchedName = true;
                        jp.nextToken();
                        builder.regulatoryRating = SimpleParsers.parseString(jp);
                    } else if ("title".equalsIgnoreCase(fieldName)) {
                        matchedName = true;
                        jp.nextToken();
                        builder.title = SimpleParsers.parseString(jp);
                    } else if ("titleType".equalsIgnoreCase(fieldName)) {
                        matchedName = true;
                        jp.nextToken();
                        // forValue matches the exact lowercase strings case-sensitively. "episode"
                        // gives EPISODE, but "Episode" or an unknown word gives null, which the
                        // constructor turns into absent.
                        builder.titleType = TitleType.forValue(SimpleParsers.parseString(jp));
                    }

                    // This chain is a separate if, not an else-if, so it handles the keys that
                    // DetailsFragment.Builder owns. matchedName stays true when either chain
                    // matched.
                    if ("version".equalsIgnoreCase(fieldName)) {
                        matchedName = true;
                        jp.nextToken();
                        builder.version = SimpleParsers.parseString(jp);
                    } else if ("validUntil".equalsIgnoreCase(fieldName)) {
                        matchedName = true;
                        jp.nextToken();
                        builder.validUntil = SimpleParsers.parseString(jp);
                    }

                    if (!matchedName) {
                        // Any key neither chain recognised has its value skipped, whether a scalar
                        // or a nested structure.
                        jp.nextToken();
                        jp.skipChildren();
                    }
                }
                token = jp.nextToken();
            }

            return builder.build();
        }
    }

    @VisibleForTesting
    @NotThreadSafe
    public static class Builder
        extends DetailsFragment.Builder {
        public String synopsis;
        /**
         * Stays false unless hasTrailer appears in the JSON.
         */
        public boolean hasTrailer;
        public String asin;
        public AmazonRating amazonRating;
        public String regulatoryRating;
        public String title;
        public TitleType titleType;

        @Override
        @Nonnull
        public DetailsFragmentV0 build() {
            // The constructor reads every field once, so changing the Builder after build does not
            // alter the returned fragment.
            return new DetailsFragmentV0(this);
        }
    }

}
