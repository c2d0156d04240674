package com.amazon.avod.drm.playready;

import com.amazon.avod.util.DLog;

import javax.annotation.Nullable;

/**
 * The category of a PlayReady license, as the "Category" entry of the rights that
 * {@link com.amazon.avod.drm.DrmFramework#getRights(String)} returns gives it.
 */
public enum PlayReadyLicenseType {
    /** No rights for the content. */
    NORIGHT(0),
    /** Unlimited rights. */
    UNLIM(1),
    /** Valid from a start date on. */
    FROM(2),
    /** Valid until an expiry date. */
    UNTIL(3),
    /** Valid between a start and an expiry date. */
    FROM_UNTIL(4),
    /** Valid for a number of plays. */
    COUNTED_EXPIRATION(5),
    /** Valid for a viewing period that starts with the first play. */
    EXPIRATION_AFTER_FIRSTUSE(6);

    private final int mCategory;

    PlayReadyLicenseType(final int category) {
        mCategory = category;
    }

    public int getCategory() {
        return mCategory;
    }

    /**
     * @param numericString The category as a decimal number, such as "3".
     * @return The license type, or null if the string is no known category.
     */
    @Nullable
    public static PlayReadyLicenseType fromNumericString(@Nullable final String numericString) {
        if (numericString == null) {
            return null;
        }
        try {
            final int category = Integer.parseInt(numericString.trim());
            for (final PlayReadyLicenseType type : values()) {
                if (type.mCategory == category) {
                    return type;
                }
            }
        } catch (final NumberFormatException e) {
            DLog.warnf("License category \"%s\" is not a number", numericString);
        }
        return null;
    }
}
