package com.amazon.avod.playbackclient.subtitle;

/**
 * Where the subtitle look (presets) the user chose comes from.
 */
public enum SubtitlePresetSource {
    /**
     * No choice made: the default look.
     */
    DEFAULT,
    /**
     * The presets downloaded from the video service.
     */
    AIV_SERVICE,
    /**
     * The device's own caption settings.
     */
    DEVICE
}
