package com.amazon.avod.content.smoothstream;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * The audio stream types a renderer is configured with, looked up from an audio FourCC.
 */
public final class AudioStreamType {
    /** AAC audio. */
    public static final int AAC = 0xAAC;
    /** Dolby Digital (Plus) audio. */
    public static final int DOLBY_DIGITAL = 3544;

    private static final ImmutableMap<String, Integer> FOURCC_TO_STREAM_TYPE = ImmutableMap.<String, Integer>builder()
            .put("AACL", AAC)
            .put("AACH", AAC)
            .put("AACP", AAC)
            .put("MP4A", AAC)
            .put("EC-3", DOLBY_DIGITAL)
            .put("EC3", DOLBY_DIGITAL)
            .put("AC-3", DOLBY_DIGITAL)
            .put("AC3", DOLBY_DIGITAL)
            .build();

    private AudioStreamType() {
    }

    /**
     * @param fourCC The FourCC of an audio quality level, in any case.
     * @return The stream type of that codec.
     * @throws IllegalArgumentException if the codec is not one the renderers play.
     */
    public static int valueOf(@Nonnull final String fourCC) {
        Preconditions.checkNotNull(fourCC, "fourCC");
        final Integer streamType = FOURCC_TO_STREAM_TYPE.get(fourCC.trim().toUpperCase(Locale.US));
        Preconditions.checkArgument(streamType != null, "Unsupported audio FourCC %s", fourCC);
        return streamType;
    }

    /**
     * @return true if {@link #valueOf(String)} knows the codec.
     */
    public static boolean isSupported(@Nonnull final String fourCC) {
        return FOURCC_TO_STREAM_TYPE.containsKey(fourCC.trim().toUpperCase(Locale.US));
    }
}
