/*
 * Holds the fields shared by every collection in the discovery data: an int version and eight
 * optional values. A Builder with public mutable fields gathers the raw values, any of which may
 * be null. The protected constructor wraps each nullable value in Optional.fromNullable, so a null
 * or unset field reads as absent. Equality, hashing and toString all cover the same nine fields.
 * The nested Parser hands its work to PolymorphicJsonParser, passing the field name "type" and the
 * parser map from ParserConstants.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.util.json.PolymorphicJsonParser;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;

import java.util.List;
import java.util.Map;

import javax.annotation.concurrent.NotThreadSafe;
import javax.annotation.concurrent.ThreadSafe;

public class Collection {

    /**
     * Not optional: a builder that never sets it yields 0.
     */
    public final int version;

    // optional
    public final Optional<Analytics> analytics;

    // optional
    public final Optional<String> subtext;

    // optional
    public final Optional<List<Action>> collectionActionList;

    // optional
    public final Optional<String> debugAttributes;

    // optional
    public final Optional<Items> items;

    // optional
    public final Optional<Map<String,List<Action>>> itemTypeToActionMap;

    // optional
    public final Optional<CollectionType> type;

    // optional
    public final Optional<String> text;

    /**
     * Protected so subclasses such as Carousel can pass their own builder. Each builder field is
     * read once here, so reassigning a builder field afterwards does not change this object.
     */
    protected Collection(final Builder builder) {
        version = builder.version;
        analytics = Optional.fromNullable(builder.analytics);
        subtext = Optional.fromNullable(builder.subtext);
        collectionActionList = Optional.fromNullable(builder.collectionActionList);
        debugAttributes = Optional.fromNullable(builder.debugAttributes);
        items = Optional.fromNullable(builder.items);
        itemTypeToActionMap = Optional.fromNullable(builder.itemTypeToActionMap);
        type = Optional.fromNullable(builder.type);
        text = Optional.fromNullable(builder.text);
    }

    @Override
    public boolean equals(final Object o) {
        if(o == this) {
            return true;
        }

        if (!(o instanceof Collection)) {
            return false;
        }

        final Collection other = (Collection) o;

        // Objects.equal boxes both ints before comparing them. Two absent Optionals compare equal,
        // so a field missing from both objects does not block equality.
        return Objects.equal(version, other.version) &&
                    Objects.equal(analytics, other.analytics) &&
                    Objects.equal(subtext, other.subtext) &&
                    Objects.equal(collectionActionList, other.collectionActionList) &&
                    Objects.equal(debugAttributes, other.debugAttributes) &&
                    Objects.equal(items, other.items) &&
                    Objects.equal(itemTypeToActionMap, other.itemTypeToActionMap) &&
                    Objects.equal(type, other.type) &&
                    Objects.equal(text, other.text);
    }

    @Override
    public int hashCode() {
        // Hashes the same nine fields that equals compares, which keeps the two consistent.
        return Objects.hashCode(
                                    version,
                                    analytics,
                                    subtext,
                                    collectionActionList,
                                    debugAttributes,
                                    items,
                                    itemTypeToActionMap,
                                    type,
                                    text);
    }

    @Override
    public String toString() {
        final MoreObjects.ToStringHelper builder = MoreObjects.toStringHelper(this);

        builder.add("version", version);
        builder.add("analytics", analytics);
        builder.add("subtext", subtext);
        builder.add("collectionActionList", collectionActionList);
        builder.add("debugAttributes", debugAttributes);
        builder.add("items", items);
        builder.add("itemTypeToActionMap", itemTypeToActionMap);
        builder.add("type", type);
        builder.add("text", text);

        return builder.toString();
    }

    @ThreadSafe
    public static class Parser extends PolymorphicJsonParser<Collection> {

        /**
         * The "type" field name and the parser map from ParserConstants are the same for every
         * instance.
         */
        public Parser() {
            super("type", ParserConstants.COLLECTION_TYPE_PARSER_MAP);
        }

    }

    @VisibleForTesting
    @NotThreadSafe
    public static class Builder {

        /**
         * Fields start as null, or 0 for version; any left unset become absent Optionals after
         * build().
         */
        public int version;

        // optional
        public Analytics analytics;

        // optional
        public String subtext;

        // optional
        public List<Action> collectionActionList;

        // optional
        public String debugAttributes;

        // optional
        public Items items;

        // optional
        public Map<String,List<Action>> itemTypeToActionMap;

        // optional
        public CollectionType type;

        // optional
        public String text;

        /**
         * Each call makes a fresh Collection from the builder's current values, so one builder can
         * be changed and built again.
         */
        public Collection build() {
            return new Collection(this);
        }

    }

}
