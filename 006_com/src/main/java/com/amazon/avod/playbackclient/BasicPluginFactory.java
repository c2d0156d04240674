/*
 * Holds a context and a download service and passes both to a new trickplay plugin or subtitle
 * plugin each time one is requested.
 */
package com.amazon.avod.playbackclient;

import android.content.Context;

import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.playbackclient.subtitle.download.SubtitleContentPlugin;
import com.amazon.avod.playbackclient.trickplay.download.TrickplayPlugin;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

public class BasicPluginFactory {
    private final Context mContext;
    private final DownloadService mDownloadService;

    /**
     * A null context or download service fails here with a NullPointerException instead of later
     * inside a plugin.
     */
    public BasicPluginFactory(@Nonnull final Context context, @Nonnull final DownloadService downloadService) {
        mContext = Preconditions.checkNotNull(context);
        mDownloadService = Preconditions.checkNotNull(downloadService);
    }

    /**
     * Each call builds a fresh plugin; nothing is cached or shared between calls.
     */
    public TrickplayPlugin createTrickplayPlugin() {
        return new TrickplayPlugin(mContext, mDownloadService);
    }

    public SubtitleContentPlugin createSubtitlePlugin() {
        return new SubtitleContentPlugin(mContext, mDownloadService);
    }
}
