package com.amazon.avod.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Resource utility class for resources API calls.
 */
public class ResourceUtils {

    /**
     * Restricted constructor.
     */
    private ResourceUtils() {

    }

    /**
    * Reads a float value from a resource using a TypedValue.
    */
    public static float getFloatFromResource(final Context context, final int resourceId) {
        final TypedValue value = new TypedValue();
        // Passing true resolves resource references to their final value. getFloat is only
        // meaningful when that value is a float.
        context.getResources().getValue(resourceId, value, true);
        return value.getFloat();
    }

}
