package com.amazon.avod.drm.playready;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * Identifies the content a PlayReady license is for: the title's ASIN together with the PlayReady
 * header of its asset.
 */
@Immutable
public final class PlayReadyContentIdentifier {
    private final String mAsin;
    private final PlayReadyHeader mHeader;

    private PlayReadyContentIdentifier(@Nullable final String asin, @Nullable final PlayReadyHeader header) {
        mAsin = asin;
        mHeader = header;
    }

    /**
     * @param asin The title.
     * @param drmAssetId The Base64 PlayReady header of the title's asset. An asset ID that does not
     *        parse as a header leaves the identifier without a header.
     * @return The identifier of the title's license.
     */
    @Nonnull
    public static PlayReadyContentIdentifier createUsingAsinAndDrmAssetId(@Nullable final String asin,
                                                                          @Nullable final String drmAssetId) {
        final PlayReadyHeader header = (drmAssetId == null) ? null : PlayReadyHeader.fromBase64(drmAssetId);
        return new PlayReadyContentIdentifier(asin, header);
    }

    @Nullable
    public String getAsin() {
        return mAsin;
    }

    /**
     * @return The PlayReady header, or null if the asset ID was not a valid header.
     */
    @Nullable
    public PlayReadyHeader getHeader() {
        return mHeader;
    }

    /**
     * @return The Base64 key ID of the header, or null without a header.
     */
    @Nullable
    public String getKeyId() {
        return (mHeader == null) ? null : mHeader.getKeyIDAsBase64();
    }

    @Override
    public boolean equals(final Object other) {
        if (!(other instanceof PlayReadyContentIdentifier)) {
            return false;
        }
        final PlayReadyContentIdentifier that = (PlayReadyContentIdentifier) other;
        return Objects.equal(mAsin, that.mAsin) && Objects.equal(getKeyId(), that.getKeyId());
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mAsin, getKeyId());
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("asin", mAsin)
                .add("keyId", getKeyId())
                .toString();
    }
}
