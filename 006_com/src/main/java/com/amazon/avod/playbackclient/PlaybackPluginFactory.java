/*
 * Extends the base plugin factory with the services needed to build an XrayPlugin: the constructor
 * checks and stores a context, a download service, a data connection and an ASIN-details client,
 * and createXrayPlugin combines three of them into a new plugin.
 */
package com.amazon.avod.playbackclient;

import android.content.Context;

import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.service.GetAsinDetailsServiceClient;
import com.amazon.avod.xray.download.XrayPlugin;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Overriden class to configure the plugins that are part of the default video experience.
 */
public class PlaybackPluginFactory extends BasicPluginFactory {

    /**
     * The context and download service also go to the superclass, but they are kept here as well
     * so createXrayPlugin can pass them on.
     */
    private final Context mContext;
    private final DownloadService mDownloadService;
    private final DataConnection mDataConnection;
    private final GetAsinDetailsServiceClient mGetAsinDetailsServiceClient;

    /**
     *
     * @param context App context.
     * @param downloadService DownloadService
     * @param dataConnection DataConnection.
     * @param getAsinDetailsServiceClient GetAsinDetailsServiceClient
     */
    public PlaybackPluginFactory(@Nonnull final Context context,
                                 @Nonnull final DownloadService downloadService,
                                 @Nonnull final DataConnection dataConnection,
                                 @Nonnull final GetAsinDetailsServiceClient getAsinDetailsServiceClient) {
        // The superclass receives the context and download service before the null checks below
        // run.
        super(context, downloadService);
        mContext = Preconditions.checkNotNull(context, "Context cannot be null");
        mDownloadService = Preconditions.checkNotNull(downloadService, "DownloadService cannot be null");
        mDataConnection = Preconditions.checkNotNull(dataConnection,
                "Dataconnection cannot be null");
        mGetAsinDetailsServiceClient = Preconditions.checkNotNull(getAsinDetailsServiceClient,
                "GetAsinDetailsServiceClient cannot be null");
    }

    /**
     * Builds a fresh XrayPlugin on every call and caches nothing, so a caller that wants one
     * shared instance must keep it itself.
     */
    public XrayPlugin createXrayPlugin() {
        return new XrayPlugin(mContext, mGetAsinDetailsServiceClient, mDownloadService);
    }
}
