package com.amazon.avod.playbackclient.subtitle.download;

import android.content.Context;

import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.core.AVODRemoteException;
import com.amazon.avod.media.download.plugin.ContentFetcherPluginContext;
import com.amazon.avod.media.download.plugin.PluginLoadStatus;
import com.amazon.avod.media.download.plugin.action.ContentFetcherPluginActionBase;
import com.amazon.avod.media.download.plugin.action.ContentPluginActionResult;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playbackclient.service.GetSubtitlePresetsServiceClient;
import com.amazon.avod.playbackclient.subtitle.SubtitlePresets;
import com.amazon.avod.threading.NamedExecutors;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.http.HttpException;

/**
 * Kicks off a call to the service to download the subtitle presets for the customer. Afterwards the flow continues with
 * {@link #mUrlAction} as the next action.
 *
 */
class SubtitlePresetsAction extends ContentFetcherPluginActionBase {
    private static final String PRESET_THREAD_NAME = "AIV.SubtitlePresetSerializer";
    // Used to resolve subtitle URLs. It runs as the next action after the presets are handled
    private final SubtitleUrlAction mUrlAction;
    private final DataConnection mDataConnection;
    private final SubtitlePluginResponseHolder mSubtitlePluginResponseHolder;
    private final PresetSerializer mPresetSerializer;
    @Nullable
    private PresetDownloadListener mPresetDownloadListener;

    /**
     * Primary constructor used to instantiate an instance of this class.
     *
     * @param context the current android context used to access filesystem.
     * @param downloadService the current instance of the download service
     * @param subtitleReponseHolder the hub in which the subtitle plugin is communicating with the client through to know whats going
     *            on with the subtitle plugin load.
     */
    SubtitlePresetsAction(@Nonnull final Context context, @Nonnull final DownloadService downloadService,
            @Nonnull final SubtitlePluginResponseHolder subtitleReponseHolder) {
        // The URL action gets the same response holder, so both actions write to one status and
        // one log builder.
        this(new SubtitleUrlAction(context, downloadService, subtitleReponseHolder),
        		NetworkConnectionManager.getInstance(),
                new PresetSerializer(), subtitleReponseHolder);
    }

    /**
     * Constructor only used from tests to inject dependencies.
     *
     * @param urlAction the {@link SubtitleUrlAction} that runs as the next action.
     * @param dataConnection the {@link DataConnection} that will be used to determine whether or not the device is online.
     * @param presetSerializer the {@link PresetSerializer} used to save/read presets from disk.
     * @param subtitleReponseHolder the hub in which the subtitle plugin is communicating with the client through to know whats going
     *            on with the subtitle plugin load.
     */
    @VisibleForTesting
    SubtitlePresetsAction(@Nonnull final SubtitleUrlAction urlAction,
                          @Nonnull final DataConnection dataConnection, @Nonnull final PresetSerializer presetSerializer,
                          @Nonnull final SubtitlePluginResponseHolder subtitleReponseHolder) {
        mUrlAction = Preconditions.checkNotNull(urlAction, "SubtitleUrlAction cannot be null");
        mDataConnection = Preconditions.checkNotNull(dataConnection, "Dataconnection cannot be null");
        mPresetSerializer = Preconditions.checkNotNull(presetSerializer, "PresetSerializer cannot be null");
        mSubtitlePluginResponseHolder = Preconditions.checkNotNull(subtitleReponseHolder, "SubtitleReponseHolder cannot be null");
    }

    /**
     * Sets the {@link PresetDownloadListener} that is notified when presets are available.
     *
     * @param presetDownloadListener nullable listener to assign.
     */
    public void setPresetDownloadListener(@Nullable final PresetDownloadListener presetDownloadListener) {
        mPresetDownloadListener = presetDownloadListener;
    }

    /**
     * Passes the {@link LanguageDownloadListener} on to the mUrlAction.
     *
     * @param languageDownloadListener nullable listener to assign.
     */
    public void setLanguageDownloadListener(@Nullable final LanguageDownloadListener languageDownloadListener) {
        // The listener is not kept here. It is forwarded to the URL action, which passes it
        // further down the chain.
        mUrlAction.setLanguageDownloadListener(languageDownloadListener);
    }

    /**
     * Passes the {@link LanguageSupportedListener} on to the mUrlAction.
     *
     * @param languageSupportedListener nullable listener to assign.
     */
    public void setLanguageSupportedListener(@Nullable final LanguageSupportedListener languageSupportedListener) {
        mUrlAction.setLanguageSupportedListener(languageSupportedListener);
    }

    /**
     * Fetches the subtitle presets from the service, or reads them from disk when offline or on failure, and sets
     * {@link #mUrlAction} as the next action.
     *
     * @throws Exception if the action fails.
     * @return the result of this action.
     */
    @Override
    public ContentPluginActionResult call() throws Exception {
        final ContentFetcherPluginContext pluginContext = getPluginContext();
        Preconditions.checkState(pluginContext != null, "Must initialize the plugin context");
        // The plugin is marked as loading before any work starts. The URL action moves it to
        // LOADED once subtitles are handed on.
        mSubtitlePluginResponseHolder.transitionToStatus(PluginLoadStatus.Status.LOADING);
        final Stopwatch stopwatch = Stopwatch.createStarted();
        PluginLoadStatus.Source source;
        ContentPluginActionResult actionResult;
        final SubtitlePluginLog.Builder subtitlePluginLogBuilder = mSubtitlePluginResponseHolder.getSubtitleLogBuilder();
        subtitlePluginLogBuilder.withAsin(pluginContext.getTitleId());
        // The URL action checks that its plugin context is set when it runs, so it must be
        // initialized with this context before it is queued.
        mUrlAction.init(pluginContext);
        // The next action is set before the fetch, so the URL action is queued on every path that
        // returns normally, including the offline and failure paths.
        setNextAction(mUrlAction);

        // When offline, the last saved presets are still read and passed to the listener, but the
        // result is reported as failed. The URL action stays queued as the next action.
        if (!mDataConnection.hasDataConnection()) {
            getOfflinePresets();
            source = PluginLoadStatus.Source.DISK;
            actionResult = createFailedResult("Subtitle presets could not download because device is offline");
        } else {
            final GetSubtitlePresetsServiceClient subtitlePresetsServiceClient = new GetSubtitlePresetsServiceClient();
            try {
                final SubtitlePresets subtitlePresets = subtitlePresetsServiceClient.getSubtitlePresets();
                // The save is only queued on a background thread. It does not delay the listener,
                // and the recorded elapsed time does not include the disk write.
                savePresetsToDisk(subtitlePresets);
                notifyDownloadedPreset(subtitlePresets);
                source = PluginLoadStatus.Source.NETWORK;
                actionResult = createSuccessfulResult("Retrieved the customers subtitle presets");
            } catch (AVODRemoteException e) {
                DLog.exception(e, "AVODRemoteException occurred while retrieving subtitle presets");
                getOfflinePresets();
                source = PluginLoadStatus.Source.DISK;
                subtitlePluginLogBuilder.withPresetActionError(e);
                actionResult = createFailedResult("Failed retrieving the customers subtitle presets, due to AVODRemoteException");
            } catch (HttpException e) {
                DLog.exception(e, "HttpException occurred while retrieving subtitle presets");
                getOfflinePresets();
                source = PluginLoadStatus.Source.DISK;
                subtitlePluginLogBuilder.withPresetActionError(e);
                actionResult = createFailedResult("Failed retrieving the customers subtitle presets, due to HttpException");
            }
        }
        // Record where the presets came from and how long it took.
        subtitlePluginLogBuilder.withPresetActionStatus(source, stopwatch.stop().elapsed(TimeUnit.MILLISECONDS));
        return actionResult;
    }

    /**
     * This helper method is used to read the presets from disk and notify the listener with them.
     */
    private void getOfflinePresets() {
        final SubtitlePresets offlinePresets = mPresetSerializer.readPresetsFromDisk();
        notifyDownloadedPreset(offlinePresets);
    }

    /**
     * Helper method used to persist the {@link SubtitlePresets} to disk on a background thread.
     *
     * @param presetsToPersist the subtitle presets to save.
     */
    private void savePresetsToDisk(final SubtitlePresets presetsToPersist) {
        // A new single-thread executor is created for each save. The shutdown in the finally block
        // lets the queued write finish, then ends the thread, so no executor outlives this call.
        final ExecutorService writingExecutors = NamedExecutors.newSingleThreadExecutor(PRESET_THREAD_NAME, Profiler.TRACE_LV_3);
        try {
            writingExecutors.execute(new Runnable() {
                @Override
                public void run() {
                    final boolean persistSuccess = mPresetSerializer.savePresetsToDisk(presetsToPersist);
                    if (!persistSuccess) {
                        DLog.warn("Unable to save subtitle presets to disk");
                    } else {
                        DLog.dev("Finished saving customer's subtitle presets");
                    }
                }
            });
        } finally {
            writingExecutors.shutdown();
        }
    }

    /**
     * Helper method used to notify this actions owner that the subtitle presets have been downloaded.
     *
     * @param presets holds the subtitle presets that will be notified.
     */
    private void notifyDownloadedPreset(final SubtitlePresets presets) {
        // With no listener set, presets read or downloaded here are dropped. The field is read at
        // notify time, so a later setter call applies to the next notification.
        if (mPresetDownloadListener != null) {
            mPresetDownloadListener.onPresetsDownloaded(presets);
        }
    }
}
