/*
 * Feature module that registers a single provider, for the X-Ray plugin, built from a context, a
 * download service and an asin details client.
 */
package com.amazon.avod.playbackclient;

import android.content.Context;

import com.amazon.avod.media.download.plugin.ContentFetcherPlugin;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.playbackclient.activity.feature.FeatureModule;
import com.amazon.avod.service.GetAsinDetailsServiceClient;
import com.amazon.avod.xray.download.XrayPlugin;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public class KindlePluginModule extends FeatureModule<ContentFetcherPlugin> {
   
    /**
     * Creates a new feature module
     */
    public KindlePluginModule(@Nonnull final Context context, @Nonnull final DownloadService downloadService,
            @Nonnull final GetAsinDetailsServiceClient getAsinDetailsClient) {
        // All three arguments are checked before registration, so a null argument fails with a
        // NullPointerException and registers nothing.
        Preconditions.checkNotNull(context, "context cannot be null");
        Preconditions.checkNotNull(downloadService, "downloadService cannot be null");
        Preconditions.checkNotNull(getAsinDetailsClient, "getAsinDetailsClient cannot be null");
        // The X-Ray plugin class is the key; its provider holds all three dependencies to build
        // the plugin.
        addProvider(XrayPlugin.class, new XrayPlugin.PluginProvider(context, downloadService, getAsinDetailsClient));
    }
}
