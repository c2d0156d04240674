package com.amazon.avod.playbackclient.subtitle.download;

import com.amazon.avod.media.TimeSpan;

import java.io.File;

import javax.annotation.Nonnull;

/**
 * Listener to notify that the processing of a subtitle language by the subtitle plugin has finished.
 */
public interface LanguageDownloadListener {
    /**
     * Notified when a language has been processed by the subtitle plugin.
     * In the case where the language has already been downloaded, this will be immediately
     * called notifying the listener that it is available for use.
     *
     * @param languageCode The language code associated with the downloaded file.
     * @param subtitleFile The file where the subtitle language contents live.
     * @param downloadLatency The latency to download the subtitle file. 0 if no download took place.
     */
    void onLanguageDownload(@Nonnull final String languageCode,
                            @Nonnull final File subtitleFile,
                            @Nonnull final TimeSpan downloadLatency);
}
