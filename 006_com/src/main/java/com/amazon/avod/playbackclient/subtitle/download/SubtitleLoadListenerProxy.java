package com.amazon.avod.playbackclient.subtitle.download;

import com.amazon.avod.listeners.SetListenerProxy;
import com.amazon.avod.playbackclient.activity.feature.PlaybackSubtitleFeature;
import com.amazon.avod.playbackclient.subtitle.SubtitleLoadStatus;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Proxies the outcome of each subtitle parse to the underlying listeners.
 */
@ThreadSafe
public class SubtitleLoadListenerProxy extends SetListenerProxy<PlaybackSubtitleFeature.SubtitleLoadListener>
        implements PlaybackSubtitleFeature.SubtitleLoadListener {

    @Override
    public void onDataLoaded(final SubtitleLoadStatus subtitleLoadStatus) {
        for (final PlaybackSubtitleFeature.SubtitleLoadListener listener : getListeners()) {
            listener.onDataLoaded(subtitleLoadStatus);
        }
    }
}
