package com.amazon.avod.provider.transformer;

import android.database.Cursor;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Used to construct various transformations by simply mapping output columns to their extracted values. Uses ColumnSource
 * as the interface for the values, which support simple typing
 */
public class MappingColumnProjector implements ColumnProjector {

    /**
     * Filled by copying the builder's map, so later builder calls do not change a built projector.
     */
    private final Map<String, ColumnSource> mExtractors = new HashMap<>();

    private MappingColumnProjector(final Map<String, ColumnSource> extractors) {
        mExtractors.putAll(extractors);
    }

    @Override
    public Object getColumn(final Cursor from, final String projectedOn) {
        final ColumnSource extractor = mExtractors.get(projectedOn);
        // An unmapped column yields null rather than throwing.
        return extractor == null ? null : extractor.getColumn(from);
    }

    @Override
    public boolean isNullable(final String projectedOn) {
        final ColumnSource extractor = mExtractors.get(projectedOn);
        // Unmapped columns count as not nullable. Under TransformerImpl's default, asking for one
        // therefore raises CursorTransformException.
        return extractor == null ? false : extractor.isNullable();
    }

    public static Builder emptyBuilder() {
        return new Builder();
    }

    /**
     * Builder class for MappingColumnProjector; allows easy construction of MappingColumnProjector based on
     * fluent, chained method calls.
     */
    public static class Builder {

        /**
         * Mapping the same output name again replaces the earlier source.
         */
        private final Map<String, ColumnSource> mColumnSource = new HashMap<>();

        public Builder map(final String projectedOn, final ColumnSource column) {
            mColumnSource.put(projectedOn, column);
            return this;
        }

        /**
         * Maps an output column from the name of a long column on the source cursor. Does not project the output columns. Only has
         * the ability to extract.
         *
         * @param column the name of the long column from the source cursor
         * @return the state of the builder with the column mapped
         */
        public Builder mapAsLong(final String column) {
            // The output and source columns share one name; this matches mapAsLongAlias(column,
            // column).
            mColumnSource.put(column, ColumnSources.newLongSource(column));
            return this;
        }

        /**
         * Maps an output column from a long column on the source cursor. The output column and the source column are
         * different. Does not project the output columns. Only has the ability to extract.
         *
         * @param projectedOn the name of the projected column which to associate the source column with
         * @param aliasColumn the source column on the cursor.
         * @return the state of the builder with the column mapped
         */
        public Builder mapAsLongAlias(final String projectedOn, final String aliasColumn) {
            return map(projectedOn, ColumnSources.newLongSource(aliasColumn));
        }

        /**
         * Maps an output column from the name of a string column on the source cursor. Does not project the output columns. Only has
         * the ability to extract.
         *
         * @param column the name of the string column from the source cursor
         * @return the state of the builder with the column mapped
         */
        public Builder mapAsString(final String column) {
            return mapAsStringAlias(column, column);
        }


        public Builder mapAsStringAlias(final String projectedOn, final String aliasColumn) {
            return map(projectedOn, ColumnSources.newStringSource(aliasColumn));
        }

        /**
         * Gives the same value for every row. It counts as nullable only when constant is null.
         */
        public <T> Builder mapToConstant(final String projectedOn, final T constant) {
            return map(projectedOn, ColumnSources.newConstantSource(constant));
        }

        public MappingColumnProjector build() {
            // Each build takes a snapshot, so the builder can keep being changed afterwards.
            return new MappingColumnProjector(Collections.unmodifiableMap(mColumnSource));
        }
    }
}
