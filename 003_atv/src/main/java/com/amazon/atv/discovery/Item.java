/*
 * Base value for carousel items, holding an optional ItemType, an optional Analytics and an int
 * version copied from a mutable Builder. Subclasses such as ImageLink extend Builder and pass it
 * to the protected constructor. Item.Parser is a PolymorphicJsonParser built from the
 * discriminator field name "type" and ParserConstants.ITEM_TYPE_PARSER_MAP.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.util.json.PolymorphicJsonParser;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;

import javax.annotation.concurrent.NotThreadSafe;
import javax.annotation.concurrent.ThreadSafe;

public class Item {
    public final Optional<ItemType> type;
    public final Optional<Analytics> analytics;
    /**
     * A primitive, so a builder whose version was never set yields 0, not an absent value.
     */
    public final int version;

    protected Item(Builder builder) {
        type = Optional.fromNullable(builder.type);
        analytics = Optional.fromNullable(builder.analytics);
        version = builder.version;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Item)) {
            return false;
        }
        Item rhs = (Item) obj;
        return Objects.equal(type, rhs.type)
            && Objects.equal(analytics, rhs.analytics)
            && Objects.equal(version, rhs.version);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(type, analytics, version);
    }

    @Override
    public String toString() {
        MoreObjects.ToStringHelper builder = MoreObjects.toStringHelper(this);
        builder.add("type", type);
        builder.add("analytics", analytics);
        builder.add("version", version);
        return builder.toString();
    }

    @ThreadSafe
    public static class Parser extends PolymorphicJsonParser<Item> {
        public Parser() {
            // The "type" key and the map are fixed at construction. Every Item.Parser instance
            // therefore dispatches the same way.
            super("type", ParserConstants.ITEM_TYPE_PARSER_MAP);
        }
    }

    @VisibleForTesting
    @NotThreadSafe
    public static class Builder {
        public ItemType type;
        public Analytics analytics;
        public int version;

        public Builder() {
            super();
        }

        public Item build() {
            return new Item(this);
        }
    }
}
