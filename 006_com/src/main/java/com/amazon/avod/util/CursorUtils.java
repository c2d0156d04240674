package com.amazon.avod.util;

import android.database.Cursor;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Reads columns of a {@link Cursor}'s current row by name.
 */
public final class CursorUtils {
    private CursorUtils() {
    }

    /**
     * Closes the cursor; null is ignored.
     */
    public static void close(@Nullable final Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * @return the column's text, or null if the cursor has no such column or the value is null
     */
    @Nullable
    public static String getStringFromCursor(@Nonnull final Cursor cursor, @Nonnull final String columnName) {
        return getStringFromCursor(cursor, columnName, null);
    }

    /**
     * @return the column's text, or the default if the cursor has no such column or the value is null
     */
    @Nullable
    public static String getStringFromCursor(@Nonnull final Cursor cursor, @Nonnull final String columnName,
            @Nullable final String defaultValue) {
        final int index = cursor.getColumnIndex(columnName);
        if (index < 0 || cursor.isNull(index)) {
            return defaultValue;
        }
        return cursor.getString(index);
    }

    /**
     * @return the column's value, or 0 if the cursor has no such column or the value is null
     */
    public static int getIntFromCursor(@Nonnull final Cursor cursor, @Nonnull final String columnName) {
        return getIntFromCursor(cursor, columnName, 0);
    }

    /**
     * @return the column's value, or the default if the cursor has no such column or the value is null
     */
    public static int getIntFromCursor(@Nonnull final Cursor cursor, @Nonnull final String columnName,
            final int defaultValue) {
        final int index = cursor.getColumnIndex(columnName);
        if (index < 0 || cursor.isNull(index)) {
            return defaultValue;
        }
        return cursor.getInt(index);
    }

    /**
     * @return the column's value, or 0 if the cursor has no such column or the value is null
     */
    public static long getLongFromCursor(@Nonnull final Cursor cursor, @Nonnull final String columnName) {
        return getLongFromCursor(cursor, columnName, 0L);
    }

    /**
     * @return the column's value, or the default if the cursor has no such column or the value is null
     */
    public static long getLongFromCursor(@Nonnull final Cursor cursor, @Nonnull final String columnName,
            final long defaultValue) {
        final int index = cursor.getColumnIndex(columnName);
        if (index < 0 || cursor.isNull(index)) {
            return defaultValue;
        }
        return cursor.getLong(index);
    }

    /**
     * Builds one row of the detail page cursor: the row id followed by the given column values,
     * in the cursor's column order. Enum values are stored as their text.
     *
     * @param id the row id
     * @param columnValues the other columns' values
     * @return the row
     */
    @Nonnull
    public static Object[] getDetailPageCursorRow(final long id, @Nonnull final Object... columnValues) {
        final Object[] row = new Object[columnValues.length + 1];
        row[0] = id;
        for (int i = 0; i < columnValues.length; i++) {
            final Object value = columnValues[i];
            row[i + 1] = value instanceof Enum ? value.toString() : value;
        }
        return row;
    }
}
