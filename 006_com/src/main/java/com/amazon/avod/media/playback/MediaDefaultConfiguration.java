package com.amazon.avod.media.playback;

import amazon.android.config.ConfigurationValue;

import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.amazon.avod.util.DLog;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Media settings of the platform renderer: the MIME type each stream FourCC decodes as, and the
 * DRM scheme identifiers under which PlayReady may be offered.
 */
public final class MediaDefaultConfiguration extends MediaConfigBase {
    private static final MediaDefaultConfiguration INSTANCE = new MediaDefaultConfiguration();

    private static final ImmutableMap<String, String> MIME_TYPE_BY_FOURCC = ImmutableMap.<String, String>builder()
            .put("H264", "video/avc")
            .put("AVC1", "video/avc")
            .put("X264", "video/avc")
            .put("HEVC", "video/hevc")
            .put("HVC1", "video/hevc")
            .put("HEV1", "video/hevc")
            .put("AACL", "audio/mp4a-latm")
            .put("AACH", "audio/mp4a-latm")
            .put("MP4A", "audio/mp4a-latm")
            .put("EC-3", "audio/eac3")
            .put("EC3", "audio/eac3")
            .put("AC-3", "audio/ac3")
            .put("AC3", "audio/ac3")
            .build();

    /**
     * The PlayReady system identifier, then the byte-swapped form some devices register it under.
     */
    private final ConfigurationValue<Set<String>> mPlayReadyCryptoSchemes = newSemicolonDelimitedStringSetConfigurationValue(
            "playback_playReadyCryptoSchemes",
            "9a04f079-9840-4286-ab92-e65be0885f95;79f0049a-4098-8642-ab92-e65be0885f95");

    private MediaDefaultConfiguration() {
    }

    @Nonnull
    public static MediaDefaultConfiguration getInstance() {
        return INSTANCE;
    }

    /**
     * @return the MIME type streams of the FourCC decode as, null for an unknown FourCC
     */
    @Nullable
    public String getMimeTypeByFourCC(@Nullable final String fourCC) {
        return fourCC == null ? null : MIME_TYPE_BY_FOURCC.get(fourCC.trim().toUpperCase(Locale.US));
    }

    /**
     * @return the scheme identifiers PlayReady may be offered under, in order of preference
     */
    @Nonnull
    public ImmutableList<UUID> getPlayReadyCryptoSchemes() {
        final ImmutableList.Builder<UUID> schemes = ImmutableList.builder();
        for (final String scheme : mPlayReadyCryptoSchemes.getValue()) {
            try {
                schemes.add(UUID.fromString(scheme.trim()));
            } catch (final IllegalArgumentException e) {
                DLog.warnf("Ignoring malformed crypto scheme %s", scheme);
            }
        }
        return schemes.build();
    }
}
