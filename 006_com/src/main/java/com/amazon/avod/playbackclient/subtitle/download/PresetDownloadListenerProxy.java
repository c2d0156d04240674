package com.amazon.avod.playbackclient.subtitle.download;

import com.amazon.avod.listeners.SetListenerProxy;
import com.amazon.avod.playbackclient.subtitle.SubtitlePresets;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Proxies the downloaded presets from the subtitle plugin to the underlying listeners.
 */
@ThreadSafe
public class PresetDownloadListenerProxy extends SetListenerProxy<PresetDownloadListener>
        implements PresetDownloadListener {

    @Override
    public void onPresetsDownloaded(@Nonnull final SubtitlePresets presets) {
        for (final PresetDownloadListener listener : getListeners()) {
            listener.onPresetsDownloaded(presets);
        }
    }
}
