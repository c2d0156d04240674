/*
 * Holds an immutable record of a music product: its product id, its catalog format, and an
 * optional artist name, album title and image. The constructor is private, so outside code gets
 * instances only through the nested Builder. The builder collects values through chained setters,
 * and build() turns them into a product once. If the id or format is missing, build() logs a
 * warning and returns null. A builder is single-use until reset() clears every field and its used
 * flag. The nested format enum maps each string key to its constant through a static table filled
 * once, when the class loads.
 */
package com.amazon.avod.imdb.xray.elements;

import com.amazon.avod.imdb.IMDbImageData;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.HashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * A representation of a Music Product.
 */
@Immutable
public class MusicProduct {
    private final MusicProductId mProductId;
    private final MusicCatalogFormat mFormat;
    private final String mArtistDisplayName;
    private final String mAlbumTitle;
    private final IMDbImageData mImageData;

    public static Builder newBuilder() {
        return new Builder();
    }

    private MusicProduct(@Nonnull final MusicProductId productId, @Nonnull final MusicProduct.MusicCatalogFormat format,
                         @Nullable final String artist, @Nullable final String albumTitle,
                         @Nullable final IMDbImageData imageData) {
        // Id and format are required, and a null here throws NullPointerException; build() checks
        // both beforehand and returns null instead, so callers of the builder see null rather than
        // this exception.
        mProductId = Preconditions.checkNotNull(productId);
        mFormat = Preconditions.checkNotNull(format);
        mArtistDisplayName = artist;
        mAlbumTitle = albumTitle;
        mImageData = imageData;
    }

    /**
     * @return the productId
     */
    @Nonnull
    public MusicProductId getProductId() {
        return mProductId;
    }

    /**
     * @return the format
     */
    @Nonnull
    public MusicProduct.MusicCatalogFormat getFormat() {
        return mFormat;
    }

    /**
     * @return the artistDisplayName
     */
    @Nullable
    public String getArtistDisplayName() {
        return mArtistDisplayName;
    }

    /**
     * @return the albumTitle
     */
    @Nullable
    public String getAlbumTitle() {
        return mAlbumTitle;
    }

    /**
     * @return the imageData
     */
    @Nullable
    public IMDbImageData getImageData() {
        return mImageData;
    }

    @NotThreadSafe
    public static class Builder {
        private MusicProductId mId;
        private IMDbImageData mImageData;
        private MusicProduct.MusicCatalogFormat mFormat;
        private String mArtistDisplayName;
        private String mAlbumTitle;

        /**
         * Becomes true on the first build() and stays true until reset(), so a second build()
         * without reset throws IllegalStateException.
         */
        private boolean mIsDirty = false;

        private Builder() { }

        /**
         * Clears the optional fields as well as the required ones, so a reused builder carries
         * nothing over from the previous product, and re-arms build().
         */
        public void reset() {
            mId = null;
            mImageData = null;
            mFormat = null;
            mArtistDisplayName = null;
            mAlbumTitle = null;
            mIsDirty = false;
        }

        public Builder setId(final MusicProductId id) {
            mId = id;
            return this;
        }

        public Builder setImage(final IMDbImageData imageData) {
            mImageData = imageData;
            return this;
        }

        public Builder setFormat(final MusicCatalogFormat format) {
            mFormat = format;
            return this;
        }

        public Builder setArtistName(final String name) {
            mArtistDisplayName = name;
            return this;
        }

        public Builder setAlbumTitle(final String title) {
            mAlbumTitle = title;
            return this;
        }

        /**
         * The id is checked before the format, so when both are missing only the id warning is
         * logged. For example, with an id set but no format, the format warning prints id, artist
         * and album, and null is returned.
         */
        public MusicProduct build() {
            MusicProduct product = null;
            Preconditions.checkState(!mIsDirty, "build has already been called: call reset before "
                + "calling build again");
            // The flag is set before validation, so a build() that returns null still uses up the
            // builder; call reset() before trying again.
            mIsDirty = true;
            if (mId == null) {
                DLog.warnf("No id defined for music product: artist=%s, albumTitle=%s",
                           mArtistDisplayName, mAlbumTitle);
            } else if (mFormat == null) {
                DLog.warnf("No format defined for music product: id=%s, artist=%s, albumTitle=%s",
                           mId, mArtistDisplayName, mAlbumTitle);
            } else {
                product = new MusicProduct(mId, mFormat, mArtistDisplayName, mAlbumTitle, mImageData);
            }
            return product;
        }
    }

    public enum MusicCatalogFormat {
        DIGITAL("digital"),
        CD("cd");

        /**
         * Filled by initMap() during static initialization; enum constants are created before this
         * field, so values() already holds both formats when the loop runs.
         */
        private static final HashMap<String, MusicCatalogFormat> LOOKUP_TABLE = initMap();
        private final String mLookupKey;

        /**
         * Initialize the lookup table.
         *
         * @return a map in which each format is indexed by its string key
         */
        private static HashMap<String, MusicCatalogFormat> initMap() {
            final HashMap<String, MusicCatalogFormat> map = Maps.newHashMap();
            for (MusicCatalogFormat type : MusicCatalogFormat.values()) {
                // Keys must differ between constants; a repeated key would make the later constant
                // replace the earlier one in the map.
                map.put(type.mLookupKey, type);
            }
            return map;
        }

        MusicCatalogFormat(final String lookupKey) {
            mLookupKey = lookupKey;
        }

        /**
         * Maps the lookup key {@link String} to the catalog format.
         *
         * @param lookupKey The key for this {@link MusicCatalogFormat}.
         * @return The format associated with the input lookupKey, NULL if none exists.
         */
        @Nullable
        public static MusicCatalogFormat lookup(@Nullable final String lookupKey) {
            // Matching is exact and case-sensitive: "cd" gives CD, but "CD" gives null. A null key
            // also yields null, because HashMap accepts a null key and none is stored.
            return LOOKUP_TABLE.get(lookupKey);
        }

        public String getLookupKey() {
            return mLookupKey;
        }
    }
}
