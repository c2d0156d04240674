package com.amazon.avod.playbackclient.reactivecache;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public enum ReactiveCacheEntryPoint {
    /**
     * These strings currently equal the constant names. The strings, not name(), appear in source
     * strings and are what fromName matches.
     */
    DetailPage("DetailPage"),
    SearchPage("SearchPage"),
    SDK("SDK"),
    SecondScreen("SecondScreen");

    private final String mName;

    ReactiveCacheEntryPoint(@Nonnull final String name) {
        mName = Preconditions.checkNotNull(name);
    }


    /**
     * @return  The name of this entry point, guaranteed to be non-{@code null}.
     */
    @Nonnull
    public String getName() {
        return mName;
    }


    /**
     * Gets the {@link ReactiveCacheEntryPoint} that matches the supplied name or
     * {@code null} if not found.
     *
     * @param name
     *          Name to use in search, must not be {@code null}.
     *
     * @return
     *          The matching entry point or {@code null} if none found.
     */
    @Nullable
    public static ReactiveCacheEntryPoint fromName(@Nonnull final String name) {

        Preconditions.checkNotNull(name, "Look-up name must not be null");

        for (final ReactiveCacheEntryPoint entryPoint : values()) {
            // Exact, case-sensitive match on getName. Unknown names fall through and return null
            // rather than throwing.
            if (entryPoint.getName().equals(name)) {
                return entryPoint;
            }
        }

        return null;
    }
}
