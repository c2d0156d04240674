package com.amazon.avod.util;

import android.content.Context;
import android.content.ContextWrapper;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Helpers for contexts.
 */
public final class ContextUtils {
    private ContextUtils() {
    }

    /**
     * Looks through the context and the contexts it wraps for one of the given type.
     *
     * @param context the context to start from
     * @param type the type wanted (for example an activity's interface)
     * @return the first context of that type, or null if none is
     */
    @Nullable
    public static <T> T getUnwrappedContext(@Nullable final Context context, @Nonnull final Class<T> type) {
        Context current = context;
        while (current != null) {
            if (type.isInstance(current)) {
                return type.cast(current);
            }
            if (!(current instanceof ContextWrapper)) {
                return null;
            }
            final Context base = ((ContextWrapper) current).getBaseContext();
            if (base == current) {
                return null;
            }
            current = base;
        }
        return null;
    }
}
