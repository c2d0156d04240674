/*
 * Immutable subtitle style with a required ID and an optional extent, origin and overflow.
 * StyleElementParser fills it through Builder, and SubtitleParser keys it by getId in the style
 * map.
 */
package com.amazon.avod.playbackclient.subtitle.internal;

import com.amazon.avod.playbackclient.subtitle.internal.attributes.Dimension;
import com.amazon.avod.playbackclient.subtitle.internal.attributes.Overflow;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

@Immutable
public class SubtitleStyleElement {

    private final String mId;
    /**
     * Extent, origin and overflow are null when the source attribute was absent or failed its
     * validity check, so readers of the getters must handle null.
     */
    private final Dimension mExtent;
    private final Dimension mOrigin;
    private final Overflow mOverflow;

    private SubtitleStyleElement(
            @Nonnull final String id,
            @Nullable final Dimension extent,
            @Nullable final Dimension origin,
            @Nullable final Overflow overflow) {
        mId = Preconditions.checkNotNull(id);
        mExtent = extent;
        mOrigin = origin;
        mOverflow = overflow;
    }

    @Nonnull
    static Builder newBuilder() {
        return new Builder();
    }

    @Nonnull
    public String getId() {
        return mId;
    }

    @Nullable
    public Dimension getExtent() {
        return mExtent;
    }

    @Nullable
    public Dimension getOrigin() {
        return mOrigin;
    }

    @Nullable
    public Overflow getOverflow() {
        return mOverflow;
    }

    /**
     * Setters chain and can be called in any order; passing null to an optional setter clears a
     * value set earlier.
     */
    static class Builder {

        private String mId;
        private Dimension mExtent;
        private Dimension mOrigin;
        private Overflow mOverflow;

        Builder setId(@Nonnull String id) {
            mId = Preconditions.checkNotNull(id);
            return this;
        }

        Builder setExtent(@Nullable Dimension extent) {
            mExtent = extent;
            return this;
        }

        Builder setOrigin(@Nullable Dimension origin) {
            mOrigin = origin;
            return this;
        }

        Builder setOverflow(@Nullable Overflow overflow) {
            mOverflow = overflow;
            return this;
        }

        SubtitleStyleElement build() {
            // Throws IllegalStateException when setId was never called; the optional values may
            // all stay null.
            Preconditions.checkState(mId != null, "Style ID is required");
            return new SubtitleStyleElement(mId, mExtent, mOrigin, mOverflow);
        }
    }
}
