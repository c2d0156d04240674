package com.amazon.avod.drm.playready;

import com.amazon.avod.util.DLog;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Checks that the rights that {@link com.amazon.avod.drm.DrmFramework#getRights(String)} returns
 * hold the entries {@link PlayReadyRightsParser} reads: the license category and the numbers of
 * dates and counts.
 */
public final class PlayReadyLicenseRightsValidator {
    private static final String[] REQUIRED_KEYS = { "Category", "NumDates", "NumCounts" };

    private PlayReadyLicenseRightsValidator() {
    }

    /**
     * @return true if every required entry is present and not null; a missing one is logged.
     */
    public static boolean validate(@Nonnull final Map<String, Object> rights) {
        for (final String key : REQUIRED_KEYS) {
            if (rights.get(key) == null) {
                DLog.errorf("Did not find expected key \"%s\" in getConstraints() response", key);
                return false;
            }
        }
        return true;
    }
}
