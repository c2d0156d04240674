package com.amazon.avod.messaging.event.internal;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * <p>Convenience enumeration for the variety of
 * {@link com.amazon.avod.messaging.event.PlaybackSubEvent}s.</p>
 */
public enum PlaybackSubEventName {
    /**
     * These strings are the values written under the "name" key of sub event JSON.
     */
    AD_BREAK("adBreak"),
    AD_CLIP("adClip");

    private final String mName;

    private PlaybackSubEventName(@Nonnull final String name) {
        mName = name;
    }

    /**
     * Returns the name associated with the {@code PlaybackSubEventName} instance.
     *
     * @return A {@code String} representation of the sub event name.
     */
    @Nonnull
    public String getName() {
        return mName;
    }

    /**
     * Helper method used to resolve the {@link PlaybackSubEventName} based on
     * the given {@code name}.
     *
     * @param name The enumeration type name in String form.
     * @return A {@code PlaybackSubEventName} if name correlates to a known enum
     *  type.  Otherwise, {@code null} is returned.
     */
    @Nullable
    public static PlaybackSubEventName fromName(@Nullable final String name) {

        // Case-sensitive match. Unlike the ad break EventType lookup, which falls back to UNKNOWN,
        // this returns null for a null or unmatched name, so callers must check for null.
        for (PlaybackSubEventName playbackSubEventName : PlaybackSubEventName.values()) {
            if (playbackSubEventName.getName().equals(name)) {
                return playbackSubEventName;
            }
        }

        return null;
    }
}
