/*
 * Registers the feature providers for Ed playback: seek-time window, user controls, subtitles,
 * audio tracks and overflow menu. The constructor builds every provider at once and stores each
 * under its feature class through addProvider, so a FeatureFactory that adds this module can later
 * create each feature from its class. The subtitle and audio track providers share one
 * SimplePresenterLink. The Ed subtitle and overflow menu presenters wrap the default ones.
 */
package com.amazon.avod.playbackclient.activity.feature;

import android.content.Context;

import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.playback.presenters.impl.EdOverflowMenuPresenter;
import com.amazon.avod.playbackclient.audiotrack.AudioTrackFeature;
import com.amazon.avod.playbackclient.audiotrack.PlaybackAudioTrackFeature;
import com.amazon.avod.playbackclient.audiotrack.SimpleMenuAudioTrackPresenterFactory;
import com.amazon.avod.playbackclient.audiotrack.views.PresenterLink;
import com.amazon.avod.playbackclient.audiotrack.views.SimplePresenterLink;
import com.amazon.avod.playbackclient.creators.impl.PlaybackRefMarkers;
import com.amazon.avod.playbackclient.presenters.DefaultSubtitlePresenterFactory;
import com.amazon.avod.playbackclient.presenters.impl.DefaultOverflowMenuPresenter;
import com.amazon.avod.playbackclient.views.subtitle.EdSubtitlePresenterFactory;
import com.amazon.avod.playbackclient.views.subtitle.SubtitleRenderPresetsDeviceRetriever;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public class EdFeatureModule extends FeatureModule<PlaybackFeature> {

    public EdFeatureModule(@Nonnull final Context context,
                           @Nonnull final DownloadService downloadService) {
        // Both arguments are checked before any provider captures them, so a null fails at
        // construction with a NullPointerException carrying this message.
        Preconditions.checkNotNull(context, "context cannot be null");
        Preconditions.checkNotNull(downloadService, "downloadService cannot be null");

        // One link instance goes to both the subtitle and the audio track providers, so those two
        // features receive the same object.
        final PresenterLink languagesPresenterLink = new SimplePresenterLink();
        this.addProvider(PlaybackSeektimeWindowFeature.class,
                new PlaybackSeektimeWindowFeature.FeatureProvider(context, downloadService));

        // CommonFeatureModule also registers this class. When both modules are added to one
        // FeatureFactory, addModule's putAll keeps the provider from whichever module was added
        // last.
        this.addProvider(PlaybackUserControlsFeature.class,
                new PlaybackUserControlsFeature.FeatureProvider(
                    PlaybackRefMarkers.getLocalPlaybackRefMarkers(), new EdKeyConfiguration()));

        this.addProvider(PlaybackSubtitleFeature.class, new PlaybackSubtitleFeature.FeatureProvider(context,
                new EdSubtitlePresenterFactory(new DefaultSubtitlePresenterFactory()),
                SubtitleRenderPresetsDeviceRetriever.DEFAULT_RETRIEVER,
                languagesPresenterLink));

        this.addProvider(AudioTrackFeature.class, new PlaybackAudioTrackFeature.FeatureProvider(
                languagesPresenterLink,
                new SimpleMenuAudioTrackPresenterFactory(context)));

        this.addProvider(PlaybackOverflowMenuFeature.class,
                new PlaybackOverflowMenuFeature.FeatureProvider(
                        new EdOverflowMenuPresenter(new DefaultOverflowMenuPresenter()), new EdKeyConfiguration()));
    }
}
