package com.amazon.avod.util;

import com.amazon.avod.core.constants.ContentType;
import com.amazon.avod.util.compare.OrderBy;
import com.google.common.base.Objects;

/** A key for use in identifying a list. */
public class DataManagerListKey {
    private final ContentType mContentType;
    
    private final OrderBy mOrderBy;
    
    public DataManagerListKey(final ContentType contentType, final OrderBy orderBy) {
        // Allow ContentType to be null, as clients may not care about ContentType.
       
        if (orderBy == null) {
            // Only OrderBy is required. A key with a null ContentType is valid and differs from
            // any key with a non-null one.
            throw new IllegalArgumentException("Null argument.");
        }
        mContentType = contentType;
        mOrderBy = orderBy;
    }
    
    public DataManagerListKey(final OrderBy orderBy) {
        // ContentType is optional, defaulting to null.
        this(null, orderBy);
    }
    
    public ContentType getContentType() {
        return mContentType;
    }
    
    public OrderBy getOrderBy() {
        return mOrderBy;
    }
    
    /**
     * Returns the string in the form: '[CONTENTTYPE]x[ORDERBY]
     */
    @Override
    public String toString() {
        return String.format("[%1$s]x[%2$s]", mContentType, mOrderBy);
    }
    
    @Override
    public boolean equals(final Object o) {
        // A null argument fails instanceof and returns false.
        if (o instanceof DataManagerListKey) {
            final DataManagerListKey another = (DataManagerListKey)o;
            return
                Objects.equal(mContentType, another.mContentType) &&
                Objects.equal(mOrderBy, another.mOrderBy);
        }
        
        return false;
    }
    
    @Override
    public int hashCode() {
        // Objects.hashCode accepts null, so a key without ContentType hashes consistently with
        // Objects.equal above.
        return Objects.hashCode(mContentType, mOrderBy);
    }
}
