/*
 * Represents one node of a tree of browse entries: text and subtext, optional analytics, an
 * optional navigational link and optional child nodes of the same type. Parser reads one JSON
 * object field by field into a Builder and delegates analytics and link to their own parsers. It
 * recurses into children through parseListOfBrowseNode, which calls back into the same parser.
 * build wraps each null field in an absent Optional, so children stays absent unless the JSON
 * supplies an array or the builder sets a list.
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

public class BrowseNode {

    public final Optional<Analytics> analytics;

    public final Optional<String> subtext;

    public final Optional<String> text;

    /**
     * Absent for a missing or null "children" field, and present but empty for []. List equality
     * compares element by element, so whole subtrees take part in equals and hashCode.
     */
    public final Optional<List<BrowseNode>> children;

    public final Optional<NavigationalAction> link;

    private BrowseNode(final Builder builder) {
        analytics = Optional.fromNullable(builder.analytics);
        subtext = Optional.fromNullable(builder.subtext);
        text = Optional.fromNullable(builder.text);
        children = Optional.fromNullable(builder.children);
        link = Optional.fromNullable(builder.link);
    }

    /**
     * Compares all five fields and recurses through children, so the cost grows with the size of
     * the subtree.
     */
    @Override
    public boolean equals(final Object obj) {
        return (obj == this)
                || (obj instanceof BrowseNode
                && Objects.equal(analytics, ((BrowseNode)obj).analytics)
                && Objects.equal(subtext, ((BrowseNode)obj).subtext)
                && Objects.equal(text, ((BrowseNode)obj).text)
                && Objects.equal(children, ((BrowseNode)obj).children)
                && Objects.equal(link, ((BrowseNode)obj).link));
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(analytics,
                subtext,
                text,
                children,
                link);
    }

    @Override
    public String toString() {
        final MoreObjects.ToStringHelper builder = MoreObjects.toStringHelper(this)
                .add("analytics", analytics)
                .add("subtext", subtext)
                .add("text", text)
                .add("children", children)
                .add("link", link);
        return builder.toString();
    }

    public static class Parser implements JacksonJsonParser<BrowseNode> {

        private final Analytics.Parser mAnalyticsParser = new Analytics.Parser();

        // Nested nodes are parsed by this same parser instance.
        private final BrowseNode.Parser mBrowseNodeParser = this;

        private final NavigationalAction.Parser mNavigationalActionParser
                = new NavigationalAction.Parser();

        /**
         * Requires the parser on START_OBJECT. Each nested node runs this same method on the call
         * stack, so recursion depth through children equals the nesting depth of the JSON tree.
         */
        @Nonnull
        @Override
        public BrowseNode parse(final JsonParser parser) throws IOException,
                JsonParseException, JsonContractException {
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            final Builder builder = new Builder();
            // Field names match case-insensitively. When a name repeats, the later value replaces
            // the earlier one in the builder.
            for (JsonToken currentToken = parser.nextToken();
                    JsonValidator.isInsideObject(currentToken); currentToken = parser.nextToken()) {
                if (currentToken == JsonToken.FIELD_NAME) {
                    final String currentFieldName = parser.getCurrentName();
                    boolean isKnownField = false;
                    if ("analytics".equalsIgnoreCase(currentFieldName)) {
                        isKnownField = true;
                        parser.nextToken();
                        final Analytics analytics;
                        // JSON null is caught before delegating. This way Analytics.Parser, whose
                        // first step checks for START_OBJECT, is only handed a real value.
                        if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                            analytics = null;
                        } else {
                            analytics = mAnalyticsParser.parse(parser);
                        }
                        builder.analytics = analytics;
                    } else if ("subtext".equalsIgnoreCase(currentFieldName)) {
                        isKnownField = true;
                        // subtext and text have no VALUE_NULL check. Whatever parseString returns
                        // is stored, and a null result gives an absent Optional.
                        parser.nextToken();
                        builder.subtext = SimpleParsers.parseString(parser);
                    } else if ("text".equalsIgnoreCase(currentFieldName)) {
                        isKnownField = true;
                        parser.nextToken();
                        builder.text = SimpleParsers.parseString(parser);
                    } else if ("children".equalsIgnoreCase(currentFieldName)) {
                        isKnownField = true;
                        parser.nextToken();
                        final List<BrowseNode> children;
                        if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                            children = null;
                        } else {
                            children = parseListOfBrowseNode(parser);
                        }
                        builder.children = children;
                    } else if ("link".equalsIgnoreCase(currentFieldName)) {
                        isKnownField = true;
                        parser.nextToken();
                        final NavigationalAction link;
                        if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                            link = null;
                        } else {
                            link = mNavigationalActionParser.parse(parser);
                        }
                        builder.link = link;
                    }
                    // Unrecognised fields move to their value and skip it whole, including nested
                    // arrays or objects, so the loop resumes at this node's next field name.
                    if (!isKnownField) {
                        parser.nextToken();
                        parser.skipChildren();
                    }
                }
            }
            return builder.build();
        }

        /**
         * Requires START_ARRAY and returns an ImmutableList. Null elements are dropped, so
         * [{"text":"a"}, null, {"text":"b"}] yields two nodes and [] yields an empty list. Any
         * other non-object element reaches parse, whose first step checks for START_OBJECT.
         */
        @Nonnull
        private List<BrowseNode> parseListOfBrowseNode(final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            JsonValidator.checkEqual(JsonToken.START_ARRAY, parser.getCurrentToken(), parser);
            final ImmutableList.Builder<BrowseNode> builder = ImmutableList.builder();
            for (JsonToken currentToken = parser.nextToken();
                    JsonValidator.isInsideArray(currentToken); currentToken = parser.nextToken()) {
                final BrowseNode element;
                if (parser.getCurrentToken() == JsonToken.VALUE_NULL) {
                    element = null;
                } else {
                    element = mBrowseNodeParser.parse(parser);
                }
                // The element is always non-null when it came from parse, which builds a new node
                // each time. Only the VALUE_NULL branch leaves an element out.
                if (element != null) {
                    builder.add(element);
                }
            }
            return builder.build();
        }
    }

    @VisibleForTesting
    @NotThreadSafe
    public static class Builder {

        public Analytics analytics;

        public String subtext;

        public String text;

        /**
         * Leave this null for an absent children Optional. build wraps the list reference as is.
         */
        public List<BrowseNode> children;

        public NavigationalAction link;

        public BrowseNode build() {
            return new BrowseNode(this);
        }
    }
}
