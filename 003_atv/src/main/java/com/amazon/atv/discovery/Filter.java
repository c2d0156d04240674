/*
 * Describes a filter with optional text, string parameters and analytics, each wrapped in Optional
 * by the protected constructor. Filter.Parser does not read the fields itself. It checks that the
 * parser sits on an opening brace and passes the whole object to a MultiFilter.Parser, which it
 * creates lazily on first use.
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
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.io.IOException;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;
import javax.annotation.concurrent.ThreadSafe;

public class Filter {

    // optional
    public final Optional<String> text;

    // optional
    public final Optional<Map<String,String>> parameters;

    // optional
    public final Optional<Analytics> analytics;

    /**
     * Protected, so subclasses can reuse it; null builder values become Optional.absent().
     */
    protected Filter(final Builder builder) {
        text = Optional.fromNullable(builder.text);
        parameters = Optional.fromNullable(builder.parameters);
        analytics = Optional.fromNullable(builder.analytics);
    }

    @Override
    public boolean equals(final Object o) {
        if(o == this) {
            return true;
        }

        if (!(o instanceof Filter)) {
            return false;
        }

        final Filter other = (Filter) o;

        // Compares all three Optionals; absent on both sides counts as equal.
        return Objects.equal(text, other.text) &&
                    Objects.equal(parameters, other.parameters) &&
                    Objects.equal(analytics, other.analytics);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(text,
                                    parameters,
                                    analytics);
    }

    @Override
    public String toString() {
        final MoreObjects.ToStringHelper builder = MoreObjects.toStringHelper(this);

        builder.add("text", text);
        builder.add("parameters", parameters);
        builder.add("analytics", analytics);

        return builder.toString();
    }

    @ThreadSafe
    public static class Parser implements JacksonJsonParser<Filter> {

        /**
         * Suppliers.memoize creates the MultiFilter.Parser on the first get() and returns that
         * same instance afterwards. The memoizing supplier synchronizes that first creation.
         */
        private final Supplier<MultiFilter.Parser> mMultiFilterParser = Suppliers.memoize(
        new Supplier<MultiFilter.Parser>() {
            @Override
            public MultiFilter.Parser get() {
                return new MultiFilter.Parser();
            }
        });

        @Nonnull
        @Override
        public Filter parse(final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException
        {
            // Only the starting token is checked here; reading the fields is left entirely to
            // MultiFilter.Parser.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            return mMultiFilterParser.get().parse(parser);
        }

    }

    /**
     * Public mutable fields are set directly before build(); any left null read as absent.
     */
    @VisibleForTesting
    @NotThreadSafe
    public static class Builder {

        // optional
        public String text;

        // optional
        public Map<String,String> parameters;

        // optional
        public Analytics analytics;

        public Filter build() {
            return new Filter(this);
        }

    }

}
