/*
 * Registers the feature providers used for local playback, from volume, zoom, ads and SDK hooks
 * through to subtitles, audio tracks, overflow menu, heartbeat and audio focus. Features with no
 * dependencies use their class's static PROVIDER. The rest get a FeatureProvider built here from
 * the context, factories and managers passed in. Everything is stored through addProvider under
 * its feature class, in insertion order, for a FeatureFactory to pick up with addModule.
 */
package com.amazon.avod.playbackclient.activity.feature;

import android.content.Context;

import com.amazon.avod.playbackclient.activity.feature.core.HeartbeatFeature;
import com.amazon.avod.playbackclient.ads.feature.AdPlaybackFeature;
import com.amazon.avod.playbackclient.audiotrack.AudioTrackFeature;
import com.amazon.avod.playbackclient.audiotrack.DefaultAudioTrackPresenterFactory;
import com.amazon.avod.playbackclient.audiotrack.PlaybackAudioTrackFeature;
import com.amazon.avod.playbackclient.audiotrack.views.PlaybackLanguagesPresenterLink;
import com.amazon.avod.playbackclient.audiotrack.views.PresenterLink;
import com.amazon.avod.playbackclient.feature.audiofocus.AudioFocusFeature;
import com.amazon.avod.playbackclient.feature.audiofocus.AudioFocusManager;
import com.amazon.avod.playbackclient.presenters.DefaultSubtitlePresenterFactory;
import com.amazon.avod.playbackclient.presenters.impl.DefaultOverflowMenuPresenter;
import com.amazon.avod.playbackclient.resume.heartbeat.PlaybackHeartbeatFactory;
import com.amazon.avod.playbackclient.sdk.PlaybackSdkFeature;
import com.amazon.avod.playbackclient.secondscreen.PlaybackControlFeature;
import com.amazon.avod.playbackclient.views.subtitle.SubtitleRenderPresetsDeviceRetriever;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Module adding up features specific to Local Playback.
 */
public class LocalPlaybackFeatureModule extends FeatureModule<PlaybackFeature> {

    /**
     * @param appContext application-scoped context
     * @param playbackHeartbeatFactory factory for the playback heartbeat feature
     */
    public LocalPlaybackFeatureModule(@Nonnull final Context appContext,
                                      @Nonnull final PlaybackHeartbeatFactory playbackHeartbeatFactory,
                                      @Nonnull final AudioFocusManager audioFocusManager) {
        // All three dependencies are checked up front, so a missing one fails when the module is
        // built rather than being stored inside a provider.
        Preconditions.checkNotNull(appContext, "appContext cannot be null");
        Preconditions.checkNotNull(playbackHeartbeatFactory, "playbackHeartbeatFactory cannot be null");
        Preconditions.checkNotNull(audioFocusManager, "audioFocusManager cannot be null");

        // A single PlaybackLanguagesPresenterLink is handed to both the subtitle and the audio
        // track providers, so those two features share it.
        final PresenterLink languagePresenterLink = new PlaybackLanguagesPresenterLink();

        this.addProvider(PlaybackVolumeFeature.class, PlaybackVolumeFeature.PROVIDER);
        this.addProvider(PlaybackZoomFeature.class, PlaybackZoomFeature.PROVIDER);
        this.addProvider(AdPlaybackFeature.class, AdPlaybackFeature.PROVIDER);

        this.addProvider(PlaybackControlFeature.class, PlaybackControlFeature.PROVIDER);
        this.addProvider(PlaybackSdkFeature.class, PlaybackSdkFeature.PROVIDER);
        this.addProvider(PlaybackSubtitleFeature.class, new PlaybackSubtitleFeature.FeatureProvider(appContext,
                new DefaultSubtitlePresenterFactory(),
                SubtitleRenderPresetsDeviceRetriever.DEFAULT_RETRIEVER,
                languagePresenterLink));

        this.addProvider(AudioTrackFeature.class, new PlaybackAudioTrackFeature.FeatureProvider(
                languagePresenterLink,
                new DefaultAudioTrackPresenterFactory(appContext)));

        // The overflow menu here uses the plain default presenter and key codes, while
        // EdFeatureModule swaps in its own presenter wrapper and EdKeyConfiguration.
        this.addProvider(PlaybackOverflowMenuFeature.class,
                new PlaybackOverflowMenuFeature.FeatureProvider(
                        new DefaultOverflowMenuPresenter(), new DefaultKeyConfiguration()));

        this.addProvider(HeartbeatFeature.class, new HeartbeatFeature.FeatureProvider(
                playbackHeartbeatFactory));

        // appContext is the one context given to every context-taking provider in this module:
        // subtitles, audio tracks and audio focus.
        this.addProvider(AudioFocusFeature.class, new AudioFocusFeature.FeatureProvider(appContext, audioFocusManager));
    }
}
