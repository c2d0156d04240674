/*
 * Builds ColumnSource objects that read one value from a cursor's current row. Each carries a
 * fixed nullability flag, supplied at creation through NullableColumnSource.
 */
package com.amazon.avod.provider.transformer;

import android.database.Cursor;

/**
 * Static factory methods for creating column extractors.
 */
public class ColumnSources {

    private ColumnSources() {}

    public static ColumnSource newLongSource(final String column) {
        return new NullableColumnSource(false) {
            @Override
            public Long getColumn(final Cursor cursor) {
                final int index = cursor.getColumnIndex(column);
                // getColumnIndex returns -1 when the cursor has no such column, and that gives
                // null instead of a read; otherwise the long is boxed.
                return index == -1 ? null : Long.valueOf(cursor.getLong(index));
            }
        };
    }

    public static <T> ColumnSource newConstantSource(final T constant) {
        // Nullable only when the constant itself is null. The cursor is ignored, and the same
        // object is returned for every row.
        return new NullableColumnSource(constant == null) {
            @Override
            public T getColumn(final Cursor cursor) {
                return constant;
            }
        };
    }

    public static ColumnSource newStringSource(final String column) {
        return new NullableColumnSource(true) {
            @Override
            public String getColumn(final Cursor cursor) {
                final int index = cursor.getColumnIndex(column);
                return index == -1 ? null : cursor.getString(index);
            }
        };
    }

    private static abstract class NullableColumnSource implements ColumnSource {

        private final boolean mIsNullable;

        private NullableColumnSource(boolean isNullable) {
            mIsNullable = isNullable;
        }

        @Override
        public boolean isNullable() {
            return mIsNullable;
        }

    }
}
