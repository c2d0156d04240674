/*
 * Listens for a subtitle content plugin to start and parses each subtitle file it downloads on a
 * background task, then reports the result to subtitle load listeners. initialize registers the
 * plugin listener with the plugin manager and sets the initialized flag. When the plugin starts,
 * outside listeners are added to fan-out proxies, and UI proxies wrapping those proxies are handed
 * to the plugin as its callbacks. Each language download then starts at most one parse task per
 * language code, tracked in a map whose entry is removed when that task's result is delivered.
 * reset cancels running tasks, clears the proxies and the flag, so initialize must run again
 * before further downloads are parsed.
 */
package com.amazon.avod.playbackclient.subtitle.download;

import com.amazon.avod.core.constants.UrlType;
import com.amazon.avod.events.proxy.EventListenerProxy;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.download.plugin.ContentFetcherPlugin;
import com.amazon.avod.media.download.plugin.PluginLoadStatus;
import com.amazon.avod.perf.PlaybackSubtitleMetrics;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playbackclient.activity.feature.PlaybackContentPluginManager;
import com.amazon.avod.playbackclient.activity.feature.PlaybackSubtitleFeature;
import com.amazon.avod.playbackclient.subtitle.SubtitleLoadStatus;
import com.amazon.avod.playbackclient.subtitle.SubtitleLoader;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleDataProvider;
import com.amazon.avod.playbackclient.utils.HandlerBasedListenerProxyFactory;
import com.amazon.avod.threading.ATVAndroidAsyncTask;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.io.File;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class is responsible for listening to the subtitle download pipeline ({@link ContentFetcherPlugin})
 * and parsing the downloaded subtitle files into subtitle objects.
 */
public class SubtitleDownloader {
    /**
     * Set when the plugin starts and never cleared by reset; reset reads it as the sign that the
     * fan-out proxies have received listeners.
     */
    @Nullable
    private SubtitleContentPlugin mSubtitlePlugin;

    @Nullable
    private PresetDownloadListener mPresetDownloadListener;

    @Nullable
    private LanguageSupportedListener mLanguageSupportedListener;

    /**
     * Captured by each new parse task when it is created; it is UNKNOWN after construction and
     * after reset until setSource is called.
     */
    @Nonnull
    private PluginLoadStatus.Source mSource;

    /**
     * True from the end of initialize until reset; download callbacks are ignored while false, and
     * reset fails unless it is true.
     */
    private boolean mIsInitialized;

    @Nonnull
    private final SubtitleDataProvider mSubtitleDataProvider;

    @Nonnull
    private final SubtitleLoadListenerProxy mSubtitleLoadListenerProxy;

    @Nonnull
    private final HandlerBasedListenerProxyFactory mHandlerBasedListenerProxyFactory;

    @Nonnull
    private final PresetDownloadListenerProxy mPresetDownloadListenerProxy;

    @Nonnull
    private final LanguageSupportedListenerProxy mLanguageSupportedListenerProxy;

    @Nonnull
    private final LanguageDownloadListenerProxy mLanguageDownloadListenerProxy;

    /**
     * Keyed by language code, so at most one parse task per language is tracked at a time; an
     * entry leaves only through onDataLoaded or reset.
     */
    @Nonnull
    private final Map<String, SubtitleParseTask> mSubtitleParseTasks;

    /**
     * Registered by initialize on the load proxy that every parse task reports to, so a finished
     * task removes its own map entry and the same language can be parsed again later.
     */
    private final PlaybackSubtitleFeature.SubtitleLoadListener mSubtitleLoadListener = new PlaybackSubtitleFeature.SubtitleLoadListener() {
        @Override
        public void onDataLoaded(SubtitleLoadStatus subtitlePluginLoadStatus) {
            mSubtitleParseTasks.remove(subtitlePluginLoadStatus.getLanguageCode());
        }
    };

    /**
     * Reached through the UI proxy built in onPluginStart; downloads that arrive before initialize
     * or after reset are dropped without starting a task.
     */
    private final LanguageDownloadListener mLanguageDownloadListener = new LanguageDownloadListener() {

        @Override
        public void onLanguageDownload(@Nonnull final String languageCode, @Nonnull final File pluginDataFile, @Nonnull final TimeSpan downloadTime) {
            if (mIsInitialized) {
                DLog.logf("Subtitle language %s ready to parse (took %s to download)", languageCode,
                        downloadTime);
                startSubtitleParseTask(pluginDataFile, downloadTime, languageCode);
            }
        }
    };

    private final PlaybackContentPluginManager.PlaybackContentPluginExecutorListener mContentFetcherPluginExecutorListener
            = new PlaybackContentPluginManager.PlaybackContentPluginExecutorListener() {

        @Override
        public void onPluginStart(final ContentFetcherPlugin plugin) {
            // Throws IllegalArgumentException if the manager delivers any other plugin type,
            // before any state is changed.
            Preconditions.checkArgument(plugin instanceof SubtitleContentPlugin, "Error, receiving non SubtitleContentPlugin onPluginStart callbacks");
            Profiler.trigger(PlaybackSubtitleMetrics.BEGIN_SUBTITLE_DOWNLOAD_TASK);

            mSubtitlePlugin = (SubtitleContentPlugin)plugin;

            // Outside listeners join the fan-out proxies only at this point, which is why reset
            // clears these proxies only once a plugin has been recorded.
            mPresetDownloadListenerProxy.addListener(mPresetDownloadListener);
            mLanguageSupportedListenerProxy.addListener(mLanguageSupportedListener);
            mLanguageDownloadListenerProxy.addListener(mLanguageDownloadListener);

            // Each callback path runs plugin, then UI proxy, then fan-out proxy, then every
            // listener added to it, including this class's own download listener.
            final PresetDownloadListener presetDownloadListenerUiProxy = mHandlerBasedListenerProxyFactory
                    .createUiProxy(PresetDownloadListener.class, mPresetDownloadListenerProxy);

            final LanguageSupportedListener languageSupportedListenerUiProxy = mHandlerBasedListenerProxyFactory
                    .createUiProxy(LanguageSupportedListener.class, mLanguageSupportedListenerProxy);

            final LanguageDownloadListener languageDownloadListenerUiProxy = mHandlerBasedListenerProxyFactory
                    .createUiProxy(LanguageDownloadListener.class, mLanguageDownloadListenerProxy);

            EventListenerProxy.startDispatchingEvents(presetDownloadListenerUiProxy);
            EventListenerProxy.startDispatchingEvents(languageSupportedListenerUiProxy);
            EventListenerProxy.startDispatchingEvents(languageDownloadListenerUiProxy);

            mSubtitlePlugin.setPresetDownloadListener(presetDownloadListenerUiProxy);
            mSubtitlePlugin.setLanguageSupportedListener(languageSupportedListenerUiProxy);
            mSubtitlePlugin.setLanguageDownloadListener(languageDownloadListenerUiProxy);
        }

        // Only records a metric; no listener is detached here, that happens in reset.
        @Override
        public void onPluginFinish(final ContentFetcherPlugin plugin) {
            Preconditions.checkArgument(plugin instanceof SubtitleContentPlugin, "Error, receiving non SubtitleContentPlugin onPluginFinish callbacks");
            Profiler.trigger(PlaybackSubtitleMetrics.END_SUBTITLE_DOWNLOAD_TASK);
        }
    };

    /**
     * Every collaborator is null-checked, but the two outside listeners may be null.
     */
    @VisibleForTesting
    SubtitleDownloader(@Nonnull final SubtitleDataProvider subtitleDataProvider,
                       @Nonnull final SubtitleLoadListenerProxy subtitleLoadListenerProxy,
                       @Nonnull final HandlerBasedListenerProxyFactory handlerBasedListenerProxyFactory,
                       @Nonnull final PresetDownloadListenerProxy presetDownloadListenerProxy,
                       @Nonnull final LanguageSupportedListenerProxy languageSupportedListenerProxy,
                       @Nonnull final LanguageDownloadListenerProxy languageDownloadListenerProxy,
                       @Nullable final PresetDownloadListener presetDownloadListener,
                       @Nullable final LanguageSupportedListener languageSupportedListener) {
        mSource = PluginLoadStatus.Source.UNKNOWN;

        mSubtitleDataProvider = Preconditions.checkNotNull(subtitleDataProvider, "SubtitleDataProvider cannot be null");
        mSubtitleLoadListenerProxy = Preconditions.checkNotNull(subtitleLoadListenerProxy, "SubtitleLoadListenerProxy cannot be null");
        mHandlerBasedListenerProxyFactory = Preconditions.checkNotNull(handlerBasedListenerProxyFactory, "HandlerBasedListenerProxyFactory cannot be null");
        mPresetDownloadListenerProxy = Preconditions.checkNotNull(presetDownloadListenerProxy, "PresetDownloadListenerProxy cannot be null");
        mLanguageSupportedListenerProxy = Preconditions.checkNotNull(languageSupportedListenerProxy, "LanguageSupportedListenerProxy cannot be null");
        mLanguageDownloadListenerProxy = Preconditions.checkNotNull(languageDownloadListenerProxy, "LanguageDownloadListenerProxy cannot be null");

        mPresetDownloadListener = presetDownloadListener;
        mLanguageSupportedListener = languageSupportedListener;

        // A plain HashMap with no locking; it is read and written from the listener callbacks and
        // from reset.
        mSubtitleParseTasks = Maps.newHashMap();
    }

    /**
     * Create a subtitle downloader object
     *
     * @param presetDownloadListener    listener that notifies preset languages are downloaded
     * @param languageSupportedListener listener that notifies which subtitle languages are available
     */
    public SubtitleDownloader(@Nullable final PresetDownloadListener presetDownloadListener,
                              @Nullable final LanguageSupportedListener languageSupportedListener) {
        // Each instance gets fresh proxies and its own data provider, but shares the factory
        // singleton.
        this(new SubtitleDataProvider(), new SubtitleLoadListenerProxy(), HandlerBasedListenerProxyFactory.getInstance(),
                new PresetDownloadListenerProxy(), new LanguageSupportedListenerProxy(), new LanguageDownloadListenerProxy(),
                presetDownloadListener, languageSupportedListener);
    }

    /**
     * Initialize this subtitle downloader instance and add listeners to that object
     *
     * @param asin      the title identifier
     * @param urlType   URL type of streaming content being played
     * @param processor the plugin manager the subtitle plugin listener is registered with
     */
    public void initialize(@Nonnull final String asin,
                           @Nonnull final UrlType urlType,
                           @Nonnull final PlaybackContentPluginManager processor) {
        // asin and urlType are only checked for null and are not kept.
        Preconditions.checkNotNull(asin, "Cannot have a null asin");
        Preconditions.checkNotNull(urlType, "Cannot have a null urlType");
        Preconditions.checkNotNull(processor, "Cannot have a null PlaybackContentPluginManager");

        // Adds the map-cleanup listener; reset clears the load proxy, so this re-adds it on every
        // initialize.
        addSubtitleLoadListener(mSubtitleLoadListener);

        processor.registerListener(SubtitleContentPlugin.class, mContentFetcherPluginExecutorListener);

        // Set last, so download callbacks start tasks only after the plugin listener is
        // registered.
        mIsInitialized = true;
    }

    /**
     * Outsiders of the subtitle feature can attach to subtitles downloaded event through this listener
     *
     * @param listener to call back events
     */
    public void addSubtitleLoadListener(@Nonnull final PlaybackSubtitleFeature.SubtitleLoadListener listener) {
        this.mSubtitleLoadListenerProxy.addListener(listener);
    }

    /**
     * Affects only parse tasks started afterward; running tasks keep the source they were created
     * with.
     */
    public void setSource(@Nonnull final PluginLoadStatus.Source source) {
        this.mSource = source;
    }

    public void reset() {
        // Throws IllegalStateException if initialize has not run since construction or the last
        // reset, so calling reset twice in a row fails.
        Preconditions.checkState(mIsInitialized, "Must call init before calling reset method");
        for (final SubtitleParseTask task : mSubtitleParseTasks.values()) {
            DLog.logf("Cancelling parsing: %s", task);
            // Cancels with interruption allowed, since parsing may be in progress on a background
            // thread.
            task.cancel(true);
        }
        // Entries are otherwise removed only by onDataLoaded, so cancelled tasks would block
        // re-parsing of their languages without this clear.
        mSubtitleParseTasks.clear();

        // The listener proxies only receive listeners once a SubtitleContentPlugin has started.
        if (mSubtitlePlugin != null) {
            mPresetDownloadListenerProxy.clear();
            mLanguageDownloadListenerProxy.clear();
            mLanguageSupportedListenerProxy.clear();
        }

        // Drops both the outside load listeners and the internal cleanup listener; the plugin
        // manager registration and the recorded plugin stay in place.
        mSubtitleLoadListenerProxy.clear();
        mSource = PluginLoadStatus.Source.UNKNOWN;
        mIsInitialized = false;
    }

    private void startSubtitleParseTask(final File pluginDataFile, final TimeSpan downloadTime, final String languageCode) {
        // A repeat download for a language whose parse is still tracked is ignored; for example, a
        // second "en" file arriving while "en" parses starts nothing.
        if (!mSubtitleParseTasks.containsKey(languageCode)) {
            final SubtitleParseTask task = new SubtitleParseTask(pluginDataFile, downloadTime, languageCode, mSource,
                    mSubtitleLoadListenerProxy, mSubtitleDataProvider);
            task.execute();
            mSubtitleParseTasks.put(languageCode, task);
            DLog.logf("Started parsing: %s for language %s", task, languageCode);
        }
    }

    /**
     * Static, so it holds no reference to the downloader; all inputs, including the source, are
     * fixed when the task is created.
     */
    private static class SubtitleParseTask extends ATVAndroidAsyncTask<Void, Void, SubtitleLoadStatus> {
        private final File mFile;

        private final TimeSpan mDownloadTime;

        private final String mLanguageCode;

        private final PluginLoadStatus.Source mSource;

        private final PlaybackSubtitleFeature.SubtitleLoadListener mSubtitleLoadListener;

        private final SubtitleLoader mSubtitleLoader;

        SubtitleParseTask(@Nonnull final File file,
                          @Nonnull final TimeSpan downloadTime,
                          @Nonnull final String languageCode,
                          @Nonnull final PluginLoadStatus.Source source,
                          @Nonnull final PlaybackSubtitleFeature.SubtitleLoadListener subtitleLoadListener,
                          @Nonnull final SubtitleDataProvider subtitleDataProvider) {
            // Builds a SubtitleLoader over the shared data provider.
            this(file, downloadTime, languageCode, source, subtitleLoadListener, new SubtitleLoader(subtitleDataProvider));
        }

        @VisibleForTesting
        SubtitleParseTask(@Nonnull final File file,
                          @Nonnull final TimeSpan downloadTime,
                          @Nonnull final String languageCode,
                          @Nonnull final PluginLoadStatus.Source source,
                          @Nonnull final PlaybackSubtitleFeature.SubtitleLoadListener subtitleLoadListener,
                          @Nonnull final SubtitleLoader subtitleLoader) {
            this.mFile = Preconditions.checkNotNull(file, "Subtitle file cannot be null");
            this.mDownloadTime = Preconditions.checkNotNull(downloadTime, "TimeSpan cannot be null");
            this.mLanguageCode = Preconditions.checkNotNull(languageCode, "LanguageCode cannot be null");
            this.mSource = Preconditions.checkNotNull(source, "Source cannot be null");
            this.mSubtitleLoadListener = Preconditions.checkNotNull(subtitleLoadListener, "SubtitleLoadListener cannot be null");
            this.mSubtitleLoader = Preconditions.checkNotNull(subtitleLoader, "SubtitleLoader cannot be null");
        }

        @Override
        protected SubtitleLoadStatus doInBackground(final Void... params) {
            // Parse the data
            return mSubtitleLoader.loadFromFile(mFile, mSource, mDownloadTime, mLanguageCode);
        }

        /**
         * The listener is the downloader's load proxy, which passes the status to every registered
         * listener, including the one that removes this task's map entry.
         */
        @Override
        public void onPostExecute(final SubtitleLoadStatus subtitleLoadStatus) {
            mSubtitleLoadListener.onDataLoaded(subtitleLoadStatus);
        }

    }
}
