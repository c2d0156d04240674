/*
 * Defines the reviews fragment type, which adds no fields of its own to Fragment, together with a
 * builder and a parser. The parser defers to PolymorphicJsonParser, which picks a concrete reviews
 * class through the version field name and the version-to-parser map held in ParserConstants.
 */
package com.amazon.atv.title.v1;

import com.amazon.avod.util.json.PolymorphicJsonParser;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import javax.annotation.concurrent.NotThreadSafe;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Base type of the reviews fragment; concrete versions are picked by the "version" field.
 */
public class ReviewsFragment extends Fragment {

    /**
     * @param builder builder
     */
    protected ReviewsFragment(final Builder builder) {
        super(builder);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof ReviewsFragment)) {
            return false;
        }

        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Wrapping the parent hash in Objects.hashCode still depends only on the parent state,
        // which matches equals; for a parent hash of 10 the result is 31 + 10 = 41.
        return Objects.hashCode(super.hashCode());
    }

    @Override
    public String toString() {
        // No fields are added, so the output is just the simple class name followed by empty
        // braces.
        return MoreObjects.toStringHelper(this)
                      .toString();
    }

    /**
     * JSON parser for this object.
     */
    @ThreadSafe
    public static class Parser extends PolymorphicJsonParser<ReviewsFragment> {
        public Parser() {
            super(ParserConstants.REVIEWSFRAGMENT_TYPE_FIELD_NAME, ParserConstants.REVIEWSFRAGMENT_TYPE_PARSER_MAP);
        }
    }

    @VisibleForTesting
    @NotThreadSafe    
    public static class Builder extends Fragment.Builder {
        @Override
        public ReviewsFragment build() {
            return new ReviewsFragment(this);
        }
    }
}
