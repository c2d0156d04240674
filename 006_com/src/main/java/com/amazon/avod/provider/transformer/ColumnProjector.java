package com.amazon.avod.provider.transformer;

import android.database.Cursor;

/**
 * Interface for obtaining data via a projection of the columns of a cursor.
 */
public interface ColumnProjector {

    /**
     * @param from the cursor to extract the column from. It is expected that the cursor be in the desired position already.
     * @param projectedOn the name of the projected column on which to grab the data.
     * @return whatever object is being requested, with the appropriate type.
     */
    Object getColumn(Cursor from, String projectedOn);

    /**
     * True if getColumn may return null for this column. TransformerImpl uses this to decide
     * whether a null value is accepted.
     */
    boolean isNullable(String projectedOn);

}
