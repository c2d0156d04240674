package com.amazon.avod.util;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Checked casts that answer null instead of throwing.
 */
public final class CastUtils {
    private CastUtils() {
    }

    /**
     * @param object the object to cast (may be null)
     * @param type the type to cast to
     * @return the object as the given type, or null if it is null or not of that type
     */
    @Nullable
    public static <T> T castTo(@Nullable final Object object, @Nonnull final Class<T> type) {
        Preconditions.checkNotNull(type, "type");
        return type.isInstance(object) ? type.cast(object) : null;
    }
}
