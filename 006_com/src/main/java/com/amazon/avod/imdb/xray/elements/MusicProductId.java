/*
 * Identifies a music product by a key string, a key type and a pfm id, and all three are required.
 * Instances are created only through the nested Builder. Its build() logs a warning and returns
 * null when any of the three values is missing, and it can run once before reset() must be called.
 * The nested ProductIdType enum resolves a string key to its constant through a static table built
 * at class load; it has a single constant.
 */
package com.amazon.avod.imdb.xray.elements;

import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.HashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * ID of a music product.
 */
@Immutable
public class MusicProductId {
    private final String mKey;
    private final String mPfmId;

    private final ProductIdType mKeyType;

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * The parameters come in the order id, type, pfm id, which differs from the field order;
     * build() passes them in this same order.
     */
    private MusicProductId(@Nonnull final String id, @Nonnull final ProductIdType keyType, @Nonnull final String pfmId) {
        mKey = Preconditions.checkNotNull(id);
        mPfmId = Preconditions.checkNotNull(pfmId);
        mKeyType = Preconditions.checkNotNull(keyType);
    }

    /**
     * @return the id
     */
    @Nonnull
    public String getKey() {
        return mKey;
    }

    @Nonnull
    public ProductIdType getKeyType() {
        return mKeyType;
    }

    /**
     * @return the pfmId
     */
    @Nonnull
    public String getPfmId() {
        return mPfmId;
    }

    @NotThreadSafe
    public static class Builder {
        private String mId;
        private ProductIdType mIdType;
        private String mPfmId;

        /**
         * Set by the first build() and cleared only by reset(); a repeat build() in between throws
         * IllegalStateException.
         */
        private boolean mIsDirty = false;

        private Builder() { }

        public void reset() {
            mPfmId = null;
            mId = null;
            mIdType = null;
            mIsDirty = false;
        }

        public Builder setId(final String id) {
            mId = id;
            return this;
        }

        public Builder setIdType(final ProductIdType idType) {
            mIdType = idType;
            return this;
        }

        public Builder setPfmId(final String pfmId) {
            mPfmId = pfmId;
            return this;
        }

        public MusicProductId build() {
            Preconditions.checkState(!mIsDirty, "build has already been called: call reset before "
                + "calling build again");
            // Marked used before the values are checked, so even a failed build() needs reset()
            // before the next attempt.
            mIsDirty = true;
            MusicProductId id = null;
            // Any single missing value is enough to reject. For example, an id and type with no
            // pfm id logs pfm=null and returns null.
            if (mId == null || mIdType == null || mPfmId == null) {
                DLog.warnf("Missing information to build MusicProductId: id=%s,type=%s,pfm=%s",
                           mId, mIdType, mPfmId);
            } else {
                id = new MusicProductId(mId, mIdType, mPfmId);
            }
            return id;
        }
    }

    public enum ProductIdType {
        ASIN("ASIN");

        /**
         * Built once when the class loads, after the constants exist, mapping each constant's key
         * string to that constant.
         */
        private static final HashMap<String, ProductIdType> LOOKUP_TABLE = initMap();
        private final String mLookupKey;

        private static HashMap<String, ProductIdType> initMap() {
            final HashMap<String, ProductIdType> map = Maps.newHashMap();
            for (ProductIdType type : ProductIdType.values()) {
                map.put(type.mLookupKey, type);
            }
            return map;
        }

        ProductIdType(final String lookupKey) {
            mLookupKey = lookupKey;
        }

        /**
         * Maps the lookup key {@link String} to the product ID type.
         *
         * @param lookupKey The key for this {@link ProductIdType}.
         * @return The product ID type associated with the input lookupKey, NULL if none exists.
         */
        @Nullable
        public static ProductIdType lookup(@Nullable final String lookupKey) {
            // An exact, case-sensitive match on the key; any unknown string, or null, returns
            // null.
            return LOOKUP_TABLE.get(lookupKey);
        }

        public String getLookupKey() {
            return mLookupKey;
        }
    }
}
