/*
 * Holds an encrypted asset's identity (an asset ID plus a path) and the license status last
 * attached to it. Ordering and equality both go through one comparator on ID then path. The
 * license is mutable state left out of both the comparison and the hash, so setting it never
 * changes how an asset sorts or matches.
 */
package com.amazon.avod.drm;

import com.amazon.avod.util.compare.NullSafeComparator;
import com.google.common.base.Objects;
import com.google.common.collect.ComparisonChain;

import java.util.Comparator;

import javax.annotation.Nonnull;

/**
 * Represents an encrypted asset for which a license may be required to play.
 */
public class DRMAsset implements Comparable<DRMAsset> {
    /**
     * Shared by compareTo and equals so that the two agree; hashCode hashes the same two fields,
     * keeping it consistent with equals.
     */
    private static final Comparator<DRMAsset> DRMASSET_COMPARATOR = new NullSafeComparator<DRMAsset>() {
        @Override
        protected int compareNonNull(final DRMAsset object1, final DRMAsset object2) {
            // Compares IDs first and looks at paths only on a tie: ("A","z") sorts before
            // ("B","a") because "A" < "B".
            return ComparisonChain.start()
                    .compare(object1.getAssetId(), object2.getAssetId())
                    .compare(object1.getAssetPath(), object2.getAssetPath())
                    .result();
        }
    };


    private final String mAssetId;
    private final String mAssetPath;
    /**
     * Stays null until setLicense is called; toString prints "no local license" for that case.
     */
    private DRMAssetLicense mAssetLicense = null;

    public DRMAsset(@Nonnull final String assetId, @Nonnull final String assetPath) {
        mAssetId = assetId;
        mAssetPath = assetPath;
    }

    public DRMAsset(@Nonnull final String assetId) {
        // Assets built from an ID alone all share this fixed path, so two such assets with the
        // same ID compare equal.
        this(assetId, "NotApplicable");
    }

    @Nonnull
    public String getAssetId() {
        return mAssetId;
    }

    @Nonnull
    public String getAssetPath() {
        return mAssetPath;
    }
    
    public void setLicense(final DRMAssetLicense license) {
        mAssetLicense = license;
    }

    public DRMAssetLicense getLicense() {
        return mAssetLicense;
    }

    @Override
    public int compareTo(final DRMAsset another) {
        return DRMASSET_COMPARATOR.compare(this, another);
    }

    @Override
    public boolean equals(final Object obj) {
        boolean isEqual = false;
        // Any non-DRMAsset, including null, fails this check and yields false.
        if (obj instanceof DRMAsset) {
            final DRMAsset otherAsset = (DRMAsset) obj;
            isEqual = (DRMASSET_COMPARATOR.compare(this, otherAsset) == 0);
        }
        return isEqual;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mAssetId, mAssetPath);
    }

    @Override
    public String toString() {
        return String.format("ASIN %s: path = \"%s\"; %s", mAssetId, mAssetPath,
                ((null == mAssetLicense) ? "no local license" : mAssetLicense.toString()));
    }
}
