/*
 * Immutable value pairing a cast id with a cast name; two keys are equal only when both strings
 * match, and the hash code mixes the same two fields.
 */
package com.amazon.avod.imdb.filmography;

import com.google.common.base.Objects;

import javax.annotation.Nonnull;

public class CastMemberKey {
    private final String mCastId;
    private final String mCastName;

    public CastMemberKey(@Nonnull final String castId, @Nonnull final String castName) {
        mCastId = castId;
        mCastName = castName;
    }

    public String getCastId() {
        return mCastId;
    }

    public String getCastName() {
        return mCastName;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mCastId, mCastName);
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof CastMemberKey)) {
            return false;
        }

        CastMemberKey castMemberKey = (CastMemberKey)other;
        // Guava's null-tolerant comparison, so a key built with a null field still compares
        // without throwing.
        return Objects.equal(castMemberKey.getCastId(), getCastId()) &&
                Objects.equal(castMemberKey.getCastName(), getCastName());
    }
}
