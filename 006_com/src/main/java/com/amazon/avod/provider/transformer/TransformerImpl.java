/*
 * Copies a source cursor into a MatrixCursor with a fixed column list, asking the ColumnProjector
 * for each output column on every source row. innerTransform builds one output row per source row,
 * and transformRow turns a null value into a CursorTransformException unless throwing is turned
 * off or the column is nullable. The two public transform methods differ in who owns the output
 * cursor and in how failures reach the caller.
 */
package com.amazon.avod.provider.transformer;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.amazon.avod.util.DLog;

import edu.umd.cs.findbugs.annotations.SuppressWarnings;

/**
 *
 * Defines a basic transform operation where the rows and columns of a MatrixCursor are pulled
 * from a parent cursor on a per-column basis.
 *
 */
@SuppressWarnings(
        justification = "If we used ImmutableList for the projection String[], then we would "
                + "need to eventually use toArray when it came time to make a Cursor with it. "
                + "This will cause double allocation, a performance hit we wish to avoid.",
        value = "EI_EXPOSE_REP2")
public class TransformerImpl implements Transformer<MatrixCursor> {

    private final String[] mOnProjection;
    private final ColumnProjector mUsing;
    private final boolean mShouldThrowOnNullColumn;

    /**
     *
     * @param onProjection the target columns we're looking for on the cursors we transform
     */
    public TransformerImpl(final String[] onProjection, final ColumnProjector using) {
        // Defaults to throwing on a null value in a non-nullable column.
        this(onProjection, using, true);
    }

    public TransformerImpl(final String[] onProjection,
                            final ColumnProjector using,
                            final boolean shouldThrowOnNullColumn) {
        mOnProjection = onProjection;
        mUsing = using;
        mShouldThrowOnNullColumn = shouldThrowOnNullColumn;
    }

    @Override
    public MatrixCursor transform(final Cursor from) throws CursorTransformException {
        MatrixCursor to = new MatrixCursor(mOnProjection);
        try {
            innerTransform(from, to);
        } catch (final CursorTransformException e) {
            to.close();
            to = null;
        } catch (final Exception e) {
            to.close();
            throw new CursorTransformException(e);
        }
        return to;
    }

    /**
     * Fills a cursor that the caller supplied. On failure that cursor is left open and partly
     * filled, and every error reaches the caller as a CursorTransformException.
     */
    public MatrixCursor transform(final Cursor from, final MatrixCursor to)
            throws CursorTransformException {
        try {
            innerTransform(from, to);
        } catch (final CursorTransformException e) {
            throw e;
        } catch (final Exception e) {
            throw new CursorTransformException(e);
        }
        return to;
    }

    private void innerTransform(final Cursor from, final MatrixCursor to)
            throws CursorTransformException {
        // A null or empty source leaves the output with columns but no rows. Otherwise the source
        // is moved to its first row, and once the loop ends it sits past its last row.
        if (from != null && from.getCount() > 0) {
            from.moveToFirst();
            do {
                final MatrixCursor.RowBuilder row = to.newRow();
                for (final String columnName : mOnProjection) {
                    row.add(transformRow(from, columnName));
                }
            } while (from.moveToNext());
        } else {
            DLog.devf("Couldn't operate a transformation on a null or empty cursor: %s", from);
        }
    }

    private Object transformRow(final Cursor from, final String columnName)
            throws CursorTransformException {
        Object toAdd;
        try {
            toAdd = mUsing.getColumn(from, columnName);
            // Example: with projection {asin, _id} and a MappingColumnProjector that maps only
            // asin, _id gives null and isNullable(_id) is false, so this throws.
            if (toAdd == null && mShouldThrowOnNullColumn
                    && !mUsing.isNullable(columnName)) {
                throw new CursorTransformException(
                        String.format("Column %s produced unsupported null value which "
                                        + "can cause issues when consuming cursor",
                                columnName));
            }
        } catch (final CursorTransformException e) {
            throw e;
        } catch (final Exception e) {
            throw new CursorTransformException(e, columnName);
        }
        return toAdd;
    }

}
