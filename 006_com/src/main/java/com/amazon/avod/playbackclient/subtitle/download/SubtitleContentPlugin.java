package com.amazon.avod.playbackclient.subtitle.download;

import android.content.Context;

import com.amazon.avod.media.download.plugin.ContentFetcherPlugin;
import com.amazon.avod.media.download.plugin.ContentFetcherPluginContext;
import com.amazon.avod.media.download.plugin.action.ContentFetcherPluginAction;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitlePathResolver;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.DiskUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Provider;

/**
 * This plugin is responsible for downloading the subtitle presets and subtitle files.
 *
 * This plugin should be used within the media.download framework.
 *
 * It is stateful, i.e., it MUST be a fresh {@link ContentFetcherPlugin} for each content download,
 * similar to a Runnable. Specifically, do not add a {@code Singleton} annotation
 * for this plugin.
 */
public class SubtitleContentPlugin implements ContentFetcherPlugin {
    @VisibleForTesting
    static final String SUBTITLE_PLUGIN_FOLDER = "subtitles";
    private final SubtitlePresetsAction mFirstAction;
    private final SubtitlePathResolver mSubtitlePathResolver;
    /**
     * Static, so every plugin instance returns the same lock object, whatever title it is
     * downloading.
     */
    private final static Object mPluginCacheLock = new Object();
    /**
     * Set only by init. clear() dereferences it, so calling clear() before init() throws
     * NullPointerException.
     */
    private ContentFetcherPluginContext mPluginContext;
    private final SubtitlePluginResponseHolder mSubtitlePluginResponseHolder;

    /**
     * Each injected instance gets its own response holder, shared with the presets action so
     * getResult() sees what the actions record.
     */
    @Inject
    public SubtitleContentPlugin(@Nonnull final Context context, @Nonnull final DownloadService downloadService) {
        this(context, downloadService, new SubtitlePluginResponseHolder());
    }

    @VisibleForTesting
    SubtitleContentPlugin(@Nonnull final Context context,
                          @Nonnull final DownloadService downloadService,
                          @Nonnull final SubtitlePluginResponseHolder subtitleReponseHolder) {
        this(new SubtitlePresetsAction(context, downloadService, subtitleReponseHolder),
                new SubtitlePathResolver(context), subtitleReponseHolder);
    }

    @VisibleForTesting
    SubtitleContentPlugin(@Nonnull final SubtitlePresetsAction firstAction, @Nonnull final SubtitlePathResolver subtitlePathResolver, @Nonnull final SubtitlePluginResponseHolder subtitleReponseHolder) {
        mFirstAction = Preconditions.checkNotNull(firstAction, "SubtitlePresetsAction cannot be null");
        mSubtitlePathResolver = Preconditions.checkNotNull(subtitlePathResolver, "SubtitlePathResolver cannot be null");
        mSubtitlePluginResponseHolder = Preconditions.checkNotNull(subtitleReponseHolder, "SubtitleReponseHolder cannot be null");
    }

    @Override
    public void init(final ContentFetcherPluginContext pluginContext) {
        mPluginContext = pluginContext;
        mFirstAction.init(pluginContext);
    }

    @Override
    public ContentFetcherPluginAction getFirstAction() {
        // Each run starts from an empty response, so results from an earlier run of this instance
        // do not carry over.
        mSubtitlePluginResponseHolder.reset();
        return mFirstAction;
    }

    @Override
    public boolean isComplete() {
        // Always false; this plugin does not track its own completion.
        return false;
    }

    @Override
    public Object getLock() {
        return mPluginCacheLock;
    }

    @Override
    public void clear() {
        final String titleId = mPluginContext.getTitleId();
        // The whole per-title directory is deleted, covering every language and both trailer and
        // content files of that title.
        final String subtitleDirectory = mSubtitlePathResolver.getResolvedSubtitleDirectory(SUBTITLE_PLUGIN_FOLDER, titleId);

        final boolean result = DiskUtils.deleteFile(subtitleDirectory);
        if (result) {
            DLog.devf("Clearing subtitle file %s", subtitleDirectory);
        } else {
            DLog.warn("There was an error deleting the subtitles directory!");
        }
    }

    /**
     * The result of running this plugin.  This contains the set of supported languages that were
     * successfully loaded by the plugin.
     *
     * @return The status of the plugin load, the supported languages and returned subtitle paths.
     */
    @Nonnull
    public SubtitlePluginLoadStatus getResult() {
        // Reflects what the actions recorded since the last reset in getFirstAction().
        return mSubtitlePluginResponseHolder.getFinishedResult();
    }

    /**
     * Sets a {@link PresetDownloadListener} to be notified of downloaded preset.
     *
     * @param presetDownloadListener The listener for the downloaded preset.
     */
    public void setPresetDownloadListener(@Nullable final PresetDownloadListener presetDownloadListener) {
        // Stored on the first action; null is accepted.
        mFirstAction.setPresetDownloadListener(presetDownloadListener);
    }

    /**
     * Sets a {@link LanguageDownloadListener} to be notified of downloaded languages.
     *
     * @param languageDownloadListener The listener for the downloaded languages.
     */
    public void setLanguageDownloadListener(@Nullable final LanguageDownloadListener languageDownloadListener) {
        mFirstAction.setLanguageDownloadListener(languageDownloadListener);
    }

    /**
     * Sets a {@link LanguageSupportedListener} to be notified when the languages are available.
     *
     * @param languageSupportedListener The listener for when the languages are supported.
     */
    public void setLanguageSupportedListener(@Nullable final LanguageSupportedListener languageSupportedListener) {
        mFirstAction.setLanguageSupportedListener(languageSupportedListener);
    }

    /**
     * Provider class to allow a new SubtitleContentPlugin to be created on each call to get().
     * This should be used so that plugins are not shared amongst different playbacks or
     * re-downloads.
     */
    public static class PluginProvider implements Provider<SubtitleContentPlugin> {
        private final Context mContext;
        private final DownloadService mDownloadService;

        public PluginProvider(@Nonnull final Context context, @Nonnull final DownloadService downloadService) {
            mContext = Preconditions.checkNotNull(context, "context cannot be null");
            mDownloadService = Preconditions.checkNotNull(downloadService, "downloadService cannot be null");
        }

        @Override
        public SubtitleContentPlugin get() {
            // A new plugin on every call, because each plugin holds per-download state.
            return new SubtitleContentPlugin(mContext, mDownloadService);
        }
    }
}
