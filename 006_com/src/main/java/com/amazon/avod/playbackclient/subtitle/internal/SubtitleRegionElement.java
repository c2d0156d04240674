/*
 * Immutable link between a subtitle region ID and the ID of the style it uses. RegionElementParser
 * fills it through Builder, and SubtitleParser stores it in the region map keyed by getId.
 */
package com.amazon.avod.playbackclient.subtitle.internal;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

@Immutable
public class SubtitleRegionElement {

    private final String mId;
    private final String mStyleId;

    private SubtitleRegionElement(@Nonnull final String id, @Nonnull final String styleId) {
        mId = Preconditions.checkNotNull(id);
        mStyleId = Preconditions.checkNotNull(styleId);
    }

    @Nonnull
    static Builder newBuilder() {
        return new Builder();
    }

    @Nonnull
    public String getId() {
        return mId;
    }

    @Nonnull
    public String getStyleId() {
        return mStyleId;
    }

    /**
     * Setters reject null and can be called in any order; only build checks that both IDs were
     * set.
     */
    static class Builder {

        private String mId;
        private String mStyleId;

        Builder setId(@Nonnull final String id) {
            mId = Preconditions.checkNotNull(id);
            return this;
        }

        Builder setStyleId(@Nonnull final String styleId) {
            mStyleId = Preconditions.checkNotNull(styleId);
            return this;
        }

        /**
         * Throws IllegalStateException when either ID was never set, so every built element holds
         * non-null values.
         */
        SubtitleRegionElement build() {
            Preconditions.checkState(mId != null, "Region ID is required");
            Preconditions.checkState(mStyleId != null, "Style ID is required");
            return new SubtitleRegionElement(mId, mStyleId);
        }
    }
}
