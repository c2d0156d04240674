package com.amazon.avod.xray;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * The object needed to encode a selection for XRay page to default to.
 */
@Immutable
public class XraySelection {
    /**
     * Equal to null. Passing it as the selection string selects the type alone.
     */
    final public static String NO_SELECTION = null;

    private final XraySelectableType mType;
    private final String mSelectionString;

    /**
     * Constructor
     * @param type Type of X-Ray object selection
     * @param selectionString the selection within that type; may be null.
     */
    public XraySelection(
            @Nonnull final XraySelectableType type,
            @Nullable final String selectionString) {
        // A null type throws NullPointerException here.
        Preconditions.checkNotNull(type);
        mType = type;
        // May be null. equals and hashCode use Objects helpers, so two selections of the same type
        // with null strings are equal and hash alike.
        mSelectionString = selectionString;
    }

    /**
     * @return Type of Xray object selection.
     */
    @Nonnull
    public XraySelectableType getType() {
        return mType;
    }

    @Nullable
    public String getSelectionString() {
        return mSelectionString;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof XraySelection)) {
            return false;
        }
        final XraySelection other = (XraySelection) o;

        // The type is compared with == because enum constants are singletons.
        return mType == other.mType && Objects.equal(mSelectionString, other.mSelectionString);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mType, mSelectionString);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("type", mType)
                .add("selection", mSelectionString)
                .toString();
    }
}
