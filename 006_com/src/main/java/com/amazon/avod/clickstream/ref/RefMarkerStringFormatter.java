package com.amazon.avod.clickstream.ref;

import com.amazon.avod.clickstream.RefMarkerFormatter;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * A {@link RefMarkerFormatter} that puts the variable part into a format string, such as
 * {@code "dv_hom_%s"}.
 */
public class RefMarkerStringFormatter implements RefMarkerFormatter {
    private final String mFormat;

    /**
     * @param format a {@link String#format(String, Object...)} pattern with one argument.
     */
    public RefMarkerStringFormatter(@Nonnull final String format) {
        mFormat = Preconditions.checkNotNull(format, "format");
    }

    @Override
    public String apply(final String refMarker) {
        return String.format(mFormat, refMarker);
    }

    @Override
    public String toString() {
        return String.format("RefMarkerStringFormatter[%s]", mFormat);
    }
}
