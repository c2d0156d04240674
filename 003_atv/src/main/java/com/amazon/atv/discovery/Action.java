/*
 * Immutable value holding an action's version, type and text, built from a mutable Builder and
 * compared field by field. A null type or text on the builder becomes an absent Optional, so
 * neither field is ever null on the instance. JSON input goes through Parser, which hands the
 * object to PolymorphicJsonParser keyed on the "type" field.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.util.json.PolymorphicJsonParser;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;

import javax.annotation.concurrent.NotThreadSafe;
import javax.annotation.concurrent.ThreadSafe;

public class Action {

    public final int version;

    public final Optional<ActionType> type;

    public final Optional<String> text;

    /**
     * Protected so subclasses can build through this constructor. Version is a plain int, so an
     * unset builder gives 0 rather than an absent value.
     */
    protected Action(final Builder builder) {
        version = builder.version;
        type = Optional.fromNullable(builder.type);
        text = Optional.fromNullable(builder.text);
    }

    @Override
    public boolean equals(final Object obj) {
        return (obj == this)
                || (obj instanceof Action
                && Objects.equal(version, ((Action)obj).version)
                && Objects.equal(type, ((Action)obj).type)
                && Objects.equal(text, ((Action)obj).text));
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(version,
                type,
                text);
    }

    @Override
    public String toString() {
        final MoreObjects.ToStringHelper builder = MoreObjects.toStringHelper(this)
                .add("version", version)
                .add("type", type)
                .add("text", text);
        return builder.toString();
    }

    @ThreadSafe
    public static class Parser extends PolymorphicJsonParser<Action> {
        public Parser() {
            // The key "type" and ACTION_TYPE_PARSER_MAP from ParserConstants configure the
            // polymorphic parse.
            super("type", ParserConstants.ACTION_TYPE_PARSER_MAP);
        }
    }

    @VisibleForTesting
    @NotThreadSafe
    public static class Builder {

        public int version;

        public ActionType type;

        public String text;

        public Action build() {
            return new Action(this);
        }
    }
}
