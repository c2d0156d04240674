/*
 * Describes a query on the events table in the pieces SQLiteDatabase.query takes: a WHERE clause
 * with ? placeholders, the arguments for them, an ORDER BY and a LIMIT. MatchType turns a column
 * and a comparison into one clause, and Fields names the columns that clauses may use.
 * EventQueryRequestBuilder combines these into a request.
 */
package com.amazon.avod.events;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface EventQueryRequest {

    String getSelection();

    String[] getSelectionArgs();

    String getSortOrder();

    String getLimit();

    enum MatchType {
        EQUALS {
            @Nonnull
            @Override
            public String createSelection(final String key, final String value) {
                // A null value produces "IS NULL" with no placeholder, because "= ?" never matches
                // NULL in SQL. For example, ("ASIN", null) gives "ASIN IS NULL", and the builder
                // then adds no argument for it.
                return value == null ? key + " IS NULL" : formatSelectionWithArg(key, "=");
            }
        },
        NOT_EQUALS {
            @Nonnull
            @Override
            public String createSelection(final String key, final String value) {
                return value == null ? key + " IS NOT NULL" : formatSelectionWithArg(key, "<>");
            }
        },
        LIKE {
            @Nonnull
            @Override
            public String createSelection(final String key, final String value) {
                // LIKE, LESS and GREATER have no null form. A null value fails here with
                // IllegalArgumentException, so no placeholder is ever built without an argument to
                // fill it.
                checkValueNotNull(this, value);
                return formatSelectionWithArg(key, "LIKE");
            }
        },
        LESS {
            public
            @Nonnull
            String createSelection(final String key, final String value) {
                checkValueNotNull(this, value);
                return formatSelectionWithArg(key, "<");
            }
        },
        GREATER {
            @Nonnull
            @Override
            public String createSelection(final String key, final String value) {
                checkValueNotNull(this, value);
                return formatSelectionWithArg(key, ">");
            }
        };

        private static void checkValueNotNull(@Nonnull final MatchType matchType,
                @Nonnull final String value) {
            Preconditions.checkArgument(value != null,
                    "Cannot use matchType %s with a null value", matchType.name());
        }

        private static String formatSelectionWithArg(
                @Nonnull final String key,
                @Nonnull final String matchString) {
            Preconditions.checkNotNull(key);
            Preconditions.checkNotNull(matchString);

            // For example, ("Priority", "=") gives "Priority = ?". The value is never put into the
            // text itself; it travels separately as a selection argument.
            return String.format("%s %s ?", key, matchString);
        }

        /**
         * Creates a new selection with the given key and value.
         *
         * @param key Event field against which to create the match
         * @param value Value that should be used for the selection
         * @return The newly-created selection
         */
        @Nonnull
        public abstract String createSelection(@Nonnull final String key,
                @Nullable final String value);
    }

    /**
     * Field identifiers available for use with queries.
     */
    class Fields {
        /**
         * Column names of the events table that appear in generated clauses, such as "_id > ?".
         */
        public static final String ID = "_id";
        public static final String TYPE = "Type";
        public static final String PRIORITY = "Priority";
        public static final String TAG = "ASIN";
        public static final String NAME = "Name";
        public static final String SESSION_ID = "SessionId";
        public static final String PROCESSED = "Processed";
    }

}
