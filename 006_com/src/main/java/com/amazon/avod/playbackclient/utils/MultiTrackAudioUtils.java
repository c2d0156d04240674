package com.amazon.avod.playbackclient.utils;

import com.amazon.avod.core.AudioLanguageAsset;
import com.amazon.avod.core.Item;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Picks the audio tracks (by their track ids) to request for a title with several audio
 * languages. An empty list leaves the choice to the service (the title's default track).
 */
public class MultiTrackAudioUtils {

    /**
     * The track to stream: the one of the preferred language, or else the title's original
     * language.
     *
     * @param asin The ASIN played.
     * @param item The title.
     * @param audioFormat The audio format played.
     * @param preferredLanguageCode The language the user asked for, if any.
     * @return The track ids, at most one.
     */
    @Nonnull
    public ImmutableList<String> createStreamingLanguageList(@Nonnull final String asin, @Nonnull final Item item,
            @Nonnull final AudioFormat audioFormat, @Nullable final String preferredLanguageCode) {
        final ImmutableListMultimap<String, AudioLanguageAsset> assets = getAssets(asin, item);
        final String trackId = findTrackId(assets, preferredLanguageCode, audioFormat);
        final String result = trackId != null
                ? trackId
                : findTrackId(assets, item.getAudioLanguageOriginal(asin), audioFormat);
        return result == null ? ImmutableList.<String>of() : ImmutableList.of(result);
    }

    /**
     * The tracks to download: the one of the preferred language, and the one of the title's
     * original language if it differs, so the original can be played offline too.
     *
     * @param asin The ASIN downloaded.
     * @param item The title.
     * @param audioFormat The audio format downloaded.
     * @param preferredLanguageCode The language the user asked for, if any.
     * @return The track ids, the preferred one first.
     */
    @Nonnull
    public ImmutableList<String> createDownloadLanguageList(@Nonnull final String asin, @Nonnull final Item item,
            @Nonnull final AudioFormat audioFormat, @Nullable final String preferredLanguageCode) {
        final ImmutableListMultimap<String, AudioLanguageAsset> assets = getAssets(asin, item);
        final ImmutableList.Builder<String> builder = ImmutableList.builder();
        final String preferredTrackId = findTrackId(assets, preferredLanguageCode, audioFormat);
        final String originalTrackId = findTrackId(assets, item.getAudioLanguageOriginal(asin), audioFormat);
        if (preferredTrackId != null) {
            builder.add(preferredTrackId);
        }
        if (originalTrackId != null && !originalTrackId.equals(preferredTrackId)) {
            builder.add(originalTrackId);
        }
        return builder.build();
    }

    @Nonnull
    private static ImmutableListMultimap<String, AudioLanguageAsset> getAssets(@Nonnull final String asin,
            @Nonnull final Item item) {
        Preconditions.checkNotNull(asin, "asin");
        Preconditions.checkNotNull(item, "item");
        return item.getAudioLanguageAssetMap(asin);
    }

    /**
     * @return The id of the main (not commentary) track of {@code languageCode}, preferring the
     * one in {@code audioFormat}, or null if the language has none.
     */
    @Nullable
    private static String findTrackId(@Nonnull final ImmutableListMultimap<String, AudioLanguageAsset> assets,
            @Nullable final String languageCode, @Nonnull final AudioFormat audioFormat) {
        if (Strings.isNullOrEmpty(languageCode)) {
            return null;
        }
        final List<AudioLanguageAsset> languageAssets = assets.get(languageCode);
        AudioLanguageAsset fallback = null;
        for (final AudioLanguageAsset asset : languageAssets) {
            if (asset.getTrackType() != AudioLanguageAsset.TrackType.CONTENT) {
                continue;
            }
            if (audioFormat.name().equalsIgnoreCase(asset.getAudioFormat())) {
                return asset.getAssetKey();
            }
            if (fallback == null) {
                fallback = asset;
            }
        }
        if (fallback == null) {
            DLog.devf("No %s audio track for language %s", audioFormat, languageCode);
            return null;
        }
        return fallback.getAssetKey();
    }
}
