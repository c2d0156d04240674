package com.amazon.avod.secondscreen.delegate;

import com.amazon.avod.core.Item;
import com.google.common.base.Preconditions;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Handles {@code PlaybackTitleCheckRequest} Messages
 */
public class PlaybackTitleCheckRequestDelegate {
    @Nonnull private final Set<String> mTitleAsinSet;

    /**
     * The item must be non-null; the ASIN set it reports is kept and every later check runs
     * against it.
     */
    public PlaybackTitleCheckRequestDelegate(@Nonnull final Item item) {
        Preconditions.checkNotNull(item);
        this.mTitleAsinSet = item.getRelatedAsins();
    }

    /**
     * @param asin The asin received from the Second Screen device.
     * @return true if the media contains the asin.
     */
    public boolean isSameTitleForAsin(@Nullable final String asin) {
        // A null asin is passed straight to contains, so how null is handled depends on the set
        // that getRelatedAsins returned.
        return mTitleAsinSet.contains(asin);
    }
}
