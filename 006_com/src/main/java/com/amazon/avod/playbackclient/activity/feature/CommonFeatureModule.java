package com.amazon.avod.playbackclient.activity.feature;

import android.content.Context;

import com.amazon.avod.core.ItemFactory;
import com.amazon.avod.download.ClientDownloadManager;
import com.amazon.avod.playbackclient.creators.impl.PlaybackRefMarkers;
import com.amazon.avod.playbackclient.whispercache.WhisperCacheUtils;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base module adding features that should be included in all playbacks.
 */
public class CommonFeatureModule extends FeatureModule<PlaybackFeature> {

    /**
     * @param context Activity context
     * @param clientDownloadManager manager object for client downloads
     * @param itemFactory item factory
     * @param playbackRefMarkers reference markers used by the user controls feature
     */
    public CommonFeatureModule(
            @Nonnull final Context context,
            @Nonnull final ClientDownloadManager clientDownloadManager,
            @Nonnull final ItemFactory itemFactory,
            @Nonnull final PlaybackRefMarkers playbackRefMarkers,
            @Nullable final WhisperCacheUtils whisperCacheUtils) {
        // Providers are keyed by feature class, and FeatureFactory.addModule uses putAll. A module
        // added to the same factory later that registers one of these classes replaces the
        // provider set here.
        addProvider(PlaybackAccessibilityFeature.class, PlaybackAccessibilityFeature.PROVIDER);
        addProvider(WANPlaybackFeature.class, WANPlaybackFeature.PROVIDER);

        addProvider(PlaybackUserControlsFeature.class, new PlaybackUserControlsFeature.FeatureProvider(playbackRefMarkers,
                new DefaultKeyConfiguration()));
        addProvider(PlaybackTrickplayFeature.class, new PlaybackTrickplayFeature.FeatureProvider(context));
        // whisperCacheUtils may be null and is passed straight to the provider. None of this
        // constructor's arguments is null-checked here.
        addProvider(PlaybackNextupFeature.class,
                new PlaybackNextupFeature.FeatureProvider(clientDownloadManager, itemFactory, whisperCacheUtils));
    }
}
