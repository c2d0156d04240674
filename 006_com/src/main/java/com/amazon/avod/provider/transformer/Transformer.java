package com.amazon.avod.provider.transformer;

import android.database.Cursor;

/**
 * Interface used by content provider to allow transformation of Cursors between queries.
 */
public interface Transformer<T> {
    /**
     *
     * @param from cursor to transform
     * @return new cursor that is a transformation on from.
     * @throws CursorTransformException if {@code from} cannot be transformed.
     */
    T transform(Cursor from) throws CursorTransformException;
}
