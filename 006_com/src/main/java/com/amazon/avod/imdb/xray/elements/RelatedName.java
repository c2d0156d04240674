package com.amazon.avod.imdb.xray.elements;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/**
 * A model for minimal information about a name, with ID and display name.
 */
@Immutable
public class RelatedName {

    /**
     * Both id and display name are required and are checked at construction.
     */
    private final String mId;
    private final String mDisplayName;

    /**
     * @param id Name ID.
     * @param displayName Name display name.
     */
    public RelatedName(@Nonnull final String id, @Nonnull final String displayName) {
        mId = Preconditions.checkNotNull(id);
        mDisplayName = Preconditions.checkNotNull(displayName);
    }

    /**
     * @return Name ID.
     */
    @Nonnull
    public String getId() {
        return mId;
    }

    /**
     * @return Name display name.
     */
    @Nonnull
    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() { return Objects.hashCode(mId, mDisplayName); }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object other) {
        // Two names with the same id but different display names are not equal.
        if (this == other) {
            return true;
        } else if (!(other instanceof RelatedName)) {
            return false;
        } else {
            final RelatedName r = (RelatedName) other;
            return Objects.equal(mId, r.mId) && Objects.equal(mDisplayName, r.mDisplayName);
        }
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Only the id is printed; the display name is left out.
        return String.format("%s(id = %s)", getClass().getSimpleName(), mId);
    }
}
