package com.amazon.avod.provider;

import android.database.MatrixCursor;
import android.provider.BaseColumns;

/**
 * A Cursor that implements the CategoryList protocol.
 */
public class CategoryListCursor extends MatrixCursor {

    /**
     * The content type of this Cursor.
     */
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.dir/vnd.avod.categories";
    /**
     * Column holding a category's index, ie its sort order.
     */
    public static final String INDEX = "index";
    /**
     * The category's human readable title.
     */
    public static final String TITLE = "value";

    private static final String[] COLUMNS = new String[] {
        BaseColumns._ID, INDEX, TITLE
    };

    /**
     * Changed only inside the synchronized add, so concurrent adds get distinct, consecutive
     * indices.
     */
    private int mIndex = 0;

    /**
     * Create a new, empty CategoryListCursor.
     */
    public CategoryListCursor() {
        super(COLUMNS);
    }

    /**
     * Append a new category to the end of the Cursor.
     * @param title the category's title.
     */
    public synchronized void add(final String title) {
        // The index doubles as the row's _id, so ids are 0-based and equal the sort order.
        addRow(new Object[] { mIndex, mIndex, title });
        ++mIndex;
    }

}
