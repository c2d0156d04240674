/*
 * Holds one table-level constraint and renders it as a clause that is appended inside a CREATE
 * TABLE column list.
 */
package com.amazon.avod.db;

import com.google.common.base.Joiner;

import java.util.List;

public class DBConstraint {
    public static class ConstraintType {
        public static final String UNIQUE = "UNIQUE";
    }

    public static class ConflictResolution {
        public static final String REPLACE = "REPLACE";
    }

    private final String mConstraint;

    private final List<String> mColumns;

    private final String mOnConflict;

    /**
     * Because this is null, calling toConstraintQuery on it throws, so callers must check for it
     * first.
     */
    public static final DBConstraint NO_CONSTRAINT = null;

    public DBConstraint(final String constraint, final List<String> columns, final String onConflict) {
        mConstraint = constraint;
        mColumns = columns;
        mOnConflict = onConflict;
    }

    /**
     * The leading comma lets the clause follow the last column. For bookmark_cache it yields " ,
     * UNIQUE (user_id, asin, timecode_type)  ON CONFLICT REPLACE".
     */
    public String toConstraintQuery() {
        final StringBuilder sb = new StringBuilder();
        sb.append(" , ").append(mConstraint).append(" (").append(Joiner.on(", ").join(mColumns)).append(") ")
                .append(" ON CONFLICT ").append(mOnConflict);
        return sb.toString();
    }
}
