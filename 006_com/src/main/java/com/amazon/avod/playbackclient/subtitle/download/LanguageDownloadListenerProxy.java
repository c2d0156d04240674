/*
 * Fans each download callback out to every listener held by the set-based proxy, so the plugin
 * needs only one LanguageDownloadListener.
 */
package com.amazon.avod.playbackclient.subtitle.download;

import com.amazon.avod.listeners.SetListenerProxy;
import com.amazon.avod.media.TimeSpan;

import java.io.File;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Proxies calls from the subtitle plugin to the underlying listeners.
 */
@ThreadSafe
public class LanguageDownloadListenerProxy extends SetListenerProxy<LanguageDownloadListener>
        implements LanguageDownloadListener {

    @Override
    public void onLanguageDownload(@Nonnull final String languageCode,
                                   @Nonnull final File subtitleFile,
                                   @Nonnull final TimeSpan downloadLatency) {
        // Each listener gets the same arguments; if one throws, the exception leaves the loop and
        // later listeners are not called.
        for (final LanguageDownloadListener listener :  getListeners()) {
            listener.onLanguageDownload(languageCode, subtitleFile, downloadLatency);
        }
    }
}
