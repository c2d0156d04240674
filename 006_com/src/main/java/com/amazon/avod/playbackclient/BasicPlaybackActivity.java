/*
 * Supplies the base playback activity with the same fixed set of seven playback feature classes
 * for every feature profile passed in.
 */
package com.amazon.avod.playbackclient;

import com.amazon.avod.playbackclient.activity.dispatch.playback.VideoDispatchData;
import com.amazon.avod.playbackclient.activity.feature.PlaybackFeature;
import com.amazon.avod.playbackclient.activity.feature.PlaybackOverflowMenuFeature;
import com.amazon.avod.playbackclient.activity.feature.PlaybackSubtitleFeature;
import com.amazon.avod.playbackclient.activity.feature.PlaybackTrickplayFeature;
import com.amazon.avod.playbackclient.activity.feature.PlaybackUserControlsFeature;
import com.amazon.avod.playbackclient.activity.feature.PlaybackVolumeFeature;
import com.amazon.avod.playbackclient.activity.feature.PlaybackZoomFeature;
import com.amazon.avod.playbackclient.activity.feature.WANPlaybackFeature;
import com.google.common.collect.ImmutableSet;

/**
 * PlaybackActivity that only uses a set of features with minimal customization
 *
 * see PlaybackActivity for method descriptions
 */
public class BasicPlaybackActivity extends BasePlaybackActivity {

    /**
     * Provides list of features to use
     */
    @Override
    protected ImmutableSet<Class<? extends PlaybackFeature>> getFeatureSet(final VideoDispatchData.PlaybackFeatureProfile featureProfile) {
        // Guava's ImmutableSet keeps insertion order and drops duplicates, so the order of the
        // adds below is the iteration order of the returned set.
        final ImmutableSet.Builder<Class<? extends PlaybackFeature>> builder = new ImmutableSet.Builder<>();

        builder.add(PlaybackUserControlsFeature.class);
        builder.add(PlaybackZoomFeature.class);
        builder.add(PlaybackVolumeFeature.class);
        builder.add(WANPlaybackFeature.class);
        builder.add(PlaybackSubtitleFeature.class);
        builder.add(PlaybackOverflowMenuFeature.class);
        builder.add(PlaybackTrickplayFeature.class);

        // The built set cannot be changed, so callers cannot add or remove features from what this
        // activity declares.
        return builder.build();
    }
}
