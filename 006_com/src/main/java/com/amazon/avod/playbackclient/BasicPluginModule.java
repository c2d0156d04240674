/*
 * Feature module that registers providers for the trickplay and subtitle content plugins, both
 * built from the same context and download service.
 */
package com.amazon.avod.playbackclient;

import android.content.Context;

import com.amazon.avod.media.download.plugin.ContentFetcherPlugin;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.playbackclient.activity.feature.FeatureModule;
import com.amazon.avod.playbackclient.subtitle.download.SubtitleContentPlugin;
import com.amazon.avod.playbackclient.trickplay.download.TrickplayPlugin;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public class BasicPluginModule extends FeatureModule<ContentFetcherPlugin> {
   
    /**
     * Creates a new feature module
     */
    public BasicPluginModule(@Nonnull final Context context, @Nonnull final DownloadService downloadService) {
        // Both checks run before any provider is registered, so a null argument leaves no
        // half-filled module.
        Preconditions.checkNotNull(context, "context cannot be null");
        Preconditions.checkNotNull(downloadService, "downloadService cannot be null");

        // Each plugin class is registered as the key for a provider that holds the context and
        // download service it needs to build that plugin.
        addProvider(TrickplayPlugin.class, new TrickplayPlugin.PluginProvider(context, downloadService));
        addProvider(SubtitleContentPlugin.class, new SubtitleContentPlugin.PluginProvider(context, downloadService));
    }
}
