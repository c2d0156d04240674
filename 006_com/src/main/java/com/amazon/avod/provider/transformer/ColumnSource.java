package com.amazon.avod.provider.transformer;

import android.database.Cursor;

/**
 * Interface for obtaining data via handle to a cursor.
 */
public interface ColumnSource {

    /**
     *
     * @param from the cursor to extract the column from. It is expected that the cursor be in the desired position already.
     * @return the result of converting the corresponding column.
     */
    Object getColumn(Cursor from);

    /**
     *
     * @return true if this column can be null, false otherwise
     */
    boolean isNullable();

}
