package com.amazon.avod.secondscreen;

import javax.annotation.Nonnull;

/**
 * The keys used in extra when launching a Second Screen Intent.
 */
public enum IntentKey {
    REMOTE_DEVICE_TYPE_ID("RemoteDeviceTypeId"),
    REMOTE_DEVICE_ID("RemoteDeviceId"),
    REMOTE_DEVICE_KEY("RemoteDeviceKey"),
    RESUME_TIME("ResumeTime"),
    SEEK_TIMECODE("SeekTimecode"),
    /**
     * These strings are the actual extra keys, and their casing is mixed. Renaming one breaks
     * every intent sender and reader that uses it.
     */
    LAUNCH_MODE("launchMode"),
    LAUNCH_TIME_MILLIS("launchTimeMillis"),
    REMOTE_PRIMITIVE_SESSION_ID("remotePrimitiveSessionId");

    @Nonnull
    private final String mName;
    private IntentKey(@Nonnull final String name) {
        mName = name;
    }

    /**
     * Gets the extra key name of this constant.
     * @return non-null.
     */
    @Nonnull
    public String getName() {
        return mName;
    }
}
