package com.amazon.avod.perf;

import javax.annotation.Nullable;

/**
 * Extra data attached to a {@link Marker} when it is triggered through
 * {@link Profiler#trigger(Marker, Extra)}, for example the activity that fired the marker. Extras
 * are compared by reference.
 */
public class Extra {
    private final String mName;

    /**
     * @param name Descriptive name of the extra, used when it is logged.
     */
    public Extra(@Nullable final String name) {
        mName = name;
    }

    /**
     * @return the descriptive name of this extra.
     */
    @Nullable
    public String getName() {
        return mName;
    }

    @Override
    public String toString() {
        return String.format("Extra[%s]", mName);
    }
}
