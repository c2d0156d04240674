/*
 * Fans the supported-languages callback out to every listener held by the set-based proxy, so the
 * plugin needs only one listener.
 */
package com.amazon.avod.playbackclient.subtitle.download;

import com.amazon.avod.listeners.SetListenerProxy;
import com.amazon.avod.playbackclient.subtitle.SubtitleLanguage;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Proxies calls from the subtitle plugin to the underlying listeners.
 */
@ThreadSafe
public class LanguageSupportedListenerProxy extends SetListenerProxy<LanguageSupportedListener>
        implements LanguageSupportedListener {

    @Override
    public void onLanguagesAvailable(@Nonnull final ImmutableSet<SubtitleLanguage> subtitleLanguages) {
        // All listeners receive the same immutable set; an exception from one stops delivery to
        // the rest.
        for (final LanguageSupportedListener listener :  getListeners()) {
            listener.onLanguagesAvailable(subtitleLanguages);
        }
    }
}
