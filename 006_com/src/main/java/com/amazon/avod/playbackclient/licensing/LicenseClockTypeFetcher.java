package com.amazon.avod.playbackclient.licensing;

import com.amazon.avod.core.Item;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Implementations take a possibly null item and must decide that case themselves, because the
 * item-based LicensingUtils.getLicenseClockType throws on a null item.
 */
@Deprecated
public interface LicenseClockTypeFetcher {

    /**
     * Get the type of clock on the current playback. There's a special case where requested is different from playback asin.
     * What happen in this case is that we don't know if the requested asin is clock free, Thus we return UNKNOWN. And DLog a warning.
     * @param item to check the ownership of
     * @param asin extracted from current video URL
     * @return clock type
     */
    LicenseClockType getLicenseClockType(@Nullable final Item item, @Nonnull final String asin);
}
