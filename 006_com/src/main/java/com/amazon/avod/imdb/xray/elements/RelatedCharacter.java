package com.amazon.avod.imdb.xray.elements;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * A model for minimal information about a character, with ID and display name.
 */
@Immutable
public class RelatedCharacter {

    /**
     * The id may be null; the display name may not.
     */
    private final String mId;
    private final String mDisplayName;

    /**
     * @param id Character ID.
     * @param displayName Character display name.
     */
    public RelatedCharacter(@Nullable final String id, @Nonnull final String displayName) {
        mId = id;
        mDisplayName = Preconditions.checkNotNull(displayName);
    }

    /**
     * @return character ID.
     */
    @Nullable
    public String getId() {
        return mId;
    }

    /**
     * @return character display name.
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
        // Equality and hash both use id and display name. Two characters with null ids are
        // therefore equal when their names match.
        if (this == other) {
            return true;
        } else if (!(other instanceof RelatedCharacter)) {
            return false;
        } else {
            final RelatedCharacter r = (RelatedCharacter) other;
            return Objects.equal(mId, r.mId) && Objects.equal(mDisplayName, r.mDisplayName);
        }
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Unlike RelatedName, the display name is printed along with the id.
        return String.format("%s(id = %s, name = %s)", getClass().getSimpleName(), mId, mDisplayName);
    }
}
