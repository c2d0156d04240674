/*
 * Holds one refinement as a required parameter name and value plus an optional ref marker, all
 * fixed at construction.
 */
package com.amazon.avod.core;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * Immutable container for refinement data.
 */
@Immutable
public class RefineItemData {
    private final String mParamName;
    private final String mParamValue;
    private final String mRefMarker;

    public RefineItemData(final @Nonnull String paramName,
            final @Nonnull String paramValue) {
        // Passes a null ref marker, so getRefMarker returns null for instances built this way.
        this(paramName, paramValue, null);
    }

    public RefineItemData(final @Nonnull String paramName,
            final @Nonnull String paramValue, final @Nullable String refMarker) {
        // Name and value throw NullPointerException when null; the ref marker alone may be null.
        mParamName = Preconditions.checkNotNull(paramName);
        mParamValue = Preconditions.checkNotNull(paramValue);
        mRefMarker = refMarker;
    }

    public @Nonnull String getParamName() {
        return mParamName;
    }

    public @Nonnull String getParamValue() {
        return mParamValue;
    }

    public @Nullable String getRefMarker() {
        return mRefMarker;
    }
}
