package com.amazon.avod.playbackclient.subtitle.download;

import com.amazon.avod.playbackclient.subtitle.SubtitlePresets;

import javax.annotation.Nonnull;

/**
 * Listener for the subtitle presets downloaded by the subtitle plugin.
 */
public interface PresetDownloadListener {
    /**
     * Called when the presets are available.
     *
     * @param presets The presets.
     */
    void onPresetsDownloaded(@Nonnull SubtitlePresets presets);
}
