package com.amazon.avod.clickstream.util;

import com.amazon.avod.clickstream.ClickstreamParam;
import com.amazon.avod.util.DLog;
import com.google.common.base.Strings;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Provides methods used by other Clickstream related classes when validating or pre-processing
 * click data.
 */
public class ClickstreamDataUtils {

    /**
     * No instances; every member is static.
     */
    private ClickstreamDataUtils() {
        // helper classes should not be instantiated
    }

    /**
     * Logs a warning if the given string (extracted from the given ClickstreamParam) is longer than
     * a given length
     */
    public static void warnLength(@Nullable final ClickstreamParam clickParam, @Nonnull final String paramName,
                                            final int maxLength) {
        // A null param is skipped, so nothing is logged for it.
        if (clickParam != null) {
            warnLength(clickParam.getReportableString(), paramName, maxLength);
        }
    }

    /**
     * Logs a warning if the given string is longer than a given length
     */
    public static void warnLength(@Nullable final String reportableString,
            @Nonnull final String paramName, final int maxLength) {
        // Only logs. The value is neither truncated nor rejected, and a null string is ignored.
        if (reportableString != null && reportableString.length() > maxLength) {
            DLog.warnf("Parameter %s (with value \"%s\") has length %d, longer than the allowed %d characters.",
                    paramName,
                    reportableString,
                    reportableString.length(),
                    maxLength);
        }
    }

    /**
     * Add the non-empty parameter to the map
     */
    public static void optAddValue(@Nonnull final Map<String, String> map, @Nonnull final String name,
            @Nullable final ClickstreamParam clickParam) {

        optAddValue(map, name, clickParam == null ? null : clickParam.getReportableString());
    }

    /**
     * Add the non-empty String value to the map
     */
    public static void optAddValue(@Nonnull final Map<String, String> map, @Nonnull final String name,
            @Nullable final String value) {
        // Null and "" are both skipped, so an existing entry under name is left in place rather
        // than overwritten.
        if (!Strings.isNullOrEmpty(value)) {
            map.put(name, value);
        }
    }
}
