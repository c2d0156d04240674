/*
 * Turns a sequence of items into an in-memory cursor with one row per item that has a non-empty
 * ASIN, and each row is built by the subclass.
 */
package com.amazon.avod.provider;

import android.database.MatrixCursor;
import android.text.TextUtils;

import com.amazon.avod.core.Item;

public abstract class AbstractItemCursor extends MatrixCursor {
    public AbstractItemCursor(final Iterable<? extends Item> items, final String[] columns) {
        super(columns);
        if (items != null) {
            // Ids count only the rows that are added and start at 1, so items A, one with no ASIN,
            // and B get ids 1 and 2. A null iterable yields an empty cursor.
            long id = 0;
            for (final Item data : items) {
                // Items without an ASIN get no row
                if (!TextUtils.isEmpty(data.getAsin())) {
                    id++;
                    this.addRow(buildRow(id, data));
                }
            }
        }
    }

    // Builds one row of the cursor
    protected abstract Object[] buildRow(long id, Item itemData);
}
