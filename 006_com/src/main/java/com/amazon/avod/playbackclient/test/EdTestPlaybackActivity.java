/*
 * Builds on the test playback activity, choosing a different set of playback features and
 * presenters. The feature factory keeps the parent's providers and adds the EdFeatureModule on
 * top. The feature set is built from scratch rather than taken from the parent, and the presenters
 * come from an EdPlaybackPresentersCreator.
 */
package com.amazon.avod.playbackclient.test;

import com.amazon.avod.identity.Marketplace;
import com.amazon.avod.playback.creators.impl.EdPlaybackPresentersCreator;
import com.amazon.avod.playbackclient.activity.dispatch.playback.VideoDispatchData;
import com.amazon.avod.playbackclient.activity.feature.EdFeatureModule;
import com.amazon.avod.playbackclient.activity.feature.FeatureFactory;
import com.amazon.avod.playbackclient.activity.feature.PlaybackFeature;
import com.amazon.avod.playbackclient.activity.feature.PlaybackNextupFeature;
import com.amazon.avod.playbackclient.activity.feature.PlaybackOverflowMenuFeature;
import com.amazon.avod.playbackclient.activity.feature.PlaybackSeektimeWindowFeature;
import com.amazon.avod.playbackclient.activity.feature.PlaybackSubtitleFeature;
import com.amazon.avod.playbackclient.activity.feature.PlaybackUserControlsFeature;
import com.amazon.avod.playbackclient.activity.feature.PlaybackVolumeFeature;
import com.amazon.avod.playbackclient.activity.feature.WANPlaybackFeature;
import com.amazon.avod.playbackclient.ads.feature.AdPlaybackFeature;
import com.amazon.avod.playbackclient.creators.PlaybackPresenters;
import com.amazon.avod.secondscreen.feature.PlaybackSecondScreenFeature;
import com.google.common.collect.ImmutableSet;

/**
 * Class that shows how a client activity could be set up to interface with Playback,
 * using the Ed feature module. Very simple playback simply for testing purposes.
 */
public class EdTestPlaybackActivity extends TestPlaybackActivity {

    @Override
    protected FeatureFactory<PlaybackFeature> createFeatureFactory() {
        // mDownloadService is the field injected into the parent activity, so it is only set once
        // injection has run.
        final EdFeatureModule module = new EdFeatureModule(getApplicationContext(), mDownloadService);
        return super.createFeatureFactory().addModule(module);
    }

    @Override
    protected ImmutableSet<Class<? extends PlaybackFeature>> getFeatureSet(
            final VideoDispatchData.PlaybackFeatureProfile featureProfile) {
        // The parent's set is not reused. Zoom, accessibility, trickplay and X-Ray are absent
        // here, while second screen, ads, overflow menu and seek-time window are always present.
        final ImmutableSet.Builder<Class<? extends PlaybackFeature>> builder = new ImmutableSet.Builder<Class<? extends PlaybackFeature>>()
            .add(PlaybackUserControlsFeature.class)
            .add(PlaybackVolumeFeature.class)
            .add(PlaybackSecondScreenFeature.class)
            .add(WANPlaybackFeature.class)
            .add(AdPlaybackFeature.class)
            .add(PlaybackSubtitleFeature.class)
            .add(PlaybackOverflowMenuFeature.class)
            .add(PlaybackSeektimeWindowFeature.class);

        // Only the FULL profile adds next-up; any other profile gets just the base set above.
        if (featureProfile == VideoDispatchData.PlaybackFeatureProfile.FULL) {
            builder.addAll(ImmutableSet.of(
                PlaybackNextupFeature.class
            ));
        }

        return builder.build();
    }

    @Override
    protected PlaybackPresenters.Creator getPlaybackPresentersCreator(final Marketplace marketplace) {
        // The marketplace passed in is handed straight to the Ed presenters creator.
        return new EdPlaybackPresentersCreator(marketplace);
    }
}
