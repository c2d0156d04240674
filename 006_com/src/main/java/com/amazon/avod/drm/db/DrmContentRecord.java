package com.amazon.avod.drm.db;

import com.amazon.avod.drm.playready.PlayReadyHeader;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Internal object type representing what is recorded in the SQL database for
 * each piece of DRM'd content.
 *
 * The DrmContentRecord is about as atomic as possible. In other words, a license for a single piece of
 * media content.
 */
public class DrmContentRecord {
    /** Amazon Standard Identification Number. */
    private final String mAsin;

    /** Base64-encoded PlayReady header of the DRM asset. */
    private final String mDrmAssetId;

    /** The content rights associated with the ASIN. */
    private final DrmContentRights mRights;

    /**
     * Complete constructor.
     */
    public DrmContentRecord(@Nonnull final String asin, @Nonnull final String drmAssetId, @Nonnull final DrmContentRights rights) {
        // After these checks every record holds a non-null ASIN, asset ID and rights. Null input
        // throws NullPointerException.
        Preconditions.checkNotNull(asin, "Bad DRM content record [%s]: null ASIN field", this);
        Preconditions.checkNotNull(drmAssetId, "Bad DRM content record [%s]: null DRM asset ID field", this);
        Preconditions.checkNotNull(rights, "Bad DRM content record [%s]: null content rights field", this);

        mAsin = asin;
        mDrmAssetId = drmAssetId;
        mRights = rights;
    }

    /**
     * Convenience constructor.
     */
    public DrmContentRecord(@Nonnull final String asin, @Nonnull final String drmAssetId, @Nonnull final String licenseType, final long expiryTimeInSeconds, final long viewingHours) {
        // Rights validation happens in DrmContentRights. An unknown license-type string becomes
        // MISSING, and an inconsistent expiry or viewing hours value throws IllegalStateException.
        this(asin, drmAssetId, new DrmContentRights(licenseType, expiryTimeInSeconds, viewingHours));
    }

    /** @return asin; */
    public String getAsin() {
        return mAsin;
    }

    /** @return drmAssetId; */
    public String getDrmAssetId() {
        return mDrmAssetId;
    }

    /** @return rights; */
    public DrmContentRights getRights() {
        return mRights;
    }

    @Override
    public String toString() {
        // Shows the key ID decoded from the Base64 PlayReady header rather than the raw Base64
        // text.
        return "ASIN " + mAsin + ": KID " + PlayReadyHeader.fromBase64(mDrmAssetId).getKeyIDAsString() + ": " + (mRights != null ? mRights.toString() : "no rights specified");
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, and rights compare by value.
        return Objects.hashCode(mAsin, mDrmAssetId, mRights);
    }

    @Override
    public boolean equals(final Object that) {
        if (this == that) {
            return true;
        }

        // Requires an exact class match, so a subclass instance never equals a DrmContentRecord
        // and equals stays symmetric.
        if (that == null || getClass() != that.getClass()) {
            return false;
        }

        final DrmContentRecord rhs = (DrmContentRecord) that;
        return Objects.equal(mAsin, rhs.mAsin) && Objects.equal(mDrmAssetId, rhs.mDrmAssetId) && Objects.equal(mRights, rhs.mRights);
    }
}
