package com.amazon.avod.playbackclient;

import com.amazon.avod.media.download.plugin.ContentFetcherPlugin;

import java.util.Collection;

import javax.annotation.Nonnull;

/**
 * A playback feature that needs content fetcher plugins (subtitles, trickplay, X-Ray, ...) to be
 * run for the title being played.
 */
public interface PluginDependentFeature {
    /**
     * @return The classes of the plugins this feature needs.
     */
    @Nonnull
    Collection<? extends Class<? extends ContentFetcherPlugin>> getPluginDependencies();
}
