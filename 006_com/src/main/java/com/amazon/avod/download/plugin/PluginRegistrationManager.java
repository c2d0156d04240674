/*
 * Registers download plugin providers with the DownloadManager when the app initializes. The
 * constructor only stores the manager and three plugin providers. onAppInitialization passes each
 * provider, rather than a plugin instance, to registerPluginProvider, which leaves when and how
 * often plugins are built to the download manager.
 */
package com.amazon.avod.download.plugin;

import com.amazon.avod.app.OnAppInitialization;
import com.amazon.avod.media.download.DownloadManager;
import com.amazon.avod.playbackclient.subtitle.download.SubtitleContentPlugin;
import com.amazon.avod.playbackclient.trickplay.download.TrickplayPlugin;
import com.amazon.avod.xray.download.XrayPlugin;

import javax.inject.Inject;
import javax.inject.Provider;

public class PluginRegistrationManager implements OnAppInitialization {
    private final DownloadManager mDownloadManager;
    private final Provider<TrickplayPlugin> mTrickplayPluginProvider;
    private final Provider<SubtitleContentPlugin> mSubtitlePluginProvider;
    private final Provider<XrayPlugin> mXrayPluginProvider;

    @Inject
    public PluginRegistrationManager(final DownloadManager downloadManager,
            final Provider<TrickplayPlugin> trickplayPluginProvider,
            final Provider<SubtitleContentPlugin> subtitlePluginProvider,
            final Provider<XrayPlugin> xrayPluginProvider) {
        mDownloadManager = downloadManager;
        mTrickplayPluginProvider = trickplayPluginProvider;
        mSubtitlePluginProvider = subtitlePluginProvider;
        mXrayPluginProvider = xrayPluginProvider;
    }

    @Override
    public void onAppInitialization() {
        // Registration runs in the order trickplay, subtitle, xray, and all three calls repeat if
        // onAppInitialization is invoked again.
        mDownloadManager.registerPluginProvider(mTrickplayPluginProvider);
        mDownloadManager.registerPluginProvider(mSubtitlePluginProvider);
        mDownloadManager.registerPluginProvider(mXrayPluginProvider);
    }

}
