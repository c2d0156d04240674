package com.amazon.avod.provider.transformer;

import android.database.Cursor;

import com.amazon.avod.util.DLog;

import java.util.LinkedList;
import java.util.List;

/**
 * Transformer class to convert cursors for the LightWeightItem
 */
public class LightWeightItemCursorTransformer implements Transformer<Iterable<Object[]>>{
    /**
     * Singleton instance of the projector used for getting column values from the cursor.
     */
    private static final ColumnProjector LIGHT_WEIGHT_ITEM_CURSOR_COLUMN_PROJECTOR = new LightWeightItemCursorColumnProjector();

    /**
     * The transformer keeps no state, so this one instance serves all callers.
     */
    public static final LightWeightItemCursorTransformer DEFAULT_TRANSFORMER =
            new LightWeightItemCursorTransformer();

    @Override
    public Iterable<Object[]> transform(final Cursor cursor) throws CursorTransformException {
        final Iterable<Object[]> transformedObject;
        // The position is restored after the walk. Because moveToNext starts from here, rows at or
        // before a non-initial position are left out.
        final int cursorPosition = cursor.getPosition();
        if (!cursor.isBeforeFirst()) {
            DLog.logf("Cursor was not at the beginning position before transformation: %d", cursorPosition);
        }

        // Each row is an Object[] in the cursor's own column order. An empty cursor gives an empty
        // list.
        List<Object[]> objectCollection = new LinkedList<>();
        while (cursor.moveToNext()) {
            objectCollection.add(deriveNewRow(cursor));
        }
        cursor.moveToPosition(cursorPosition);
        transformedObject = objectCollection;
        return transformedObject;
    }

    /**
     * Triggers the creation of a new transformed cursor row based upon columns defined in the transformer and a
     * cursor input
     *
     * @param cursor Cursor to extract information from
     *
     * @return Object[] Object array mapping to cursor column indexes and values
     */
    private Object[] deriveNewRow(final Cursor cursor) {
        int cursorColumnCount = cursor.getColumnCount();
        Object[] newRowObjectArray = new Object[cursorColumnCount];

        for (int cursorIndex = 0; cursorIndex < cursorColumnCount; cursorIndex++) {
            final String columnName = cursor.getColumnName(cursorIndex);
            // A column the projector does not know becomes null in its slot, which keeps array
            // indexes aligned with cursor indexes.
            Object columnObject = LIGHT_WEIGHT_ITEM_CURSOR_COLUMN_PROJECTOR.getColumn(cursor, columnName);
            newRowObjectArray[cursorIndex] = columnObject;
        }
        return newRowObjectArray;
    }
}
