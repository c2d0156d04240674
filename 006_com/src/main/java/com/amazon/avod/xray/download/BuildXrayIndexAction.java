/*
 * Plugin-chain step that loads the X-Ray index through the context's document loader and records
 * the result in the shared response holder and log builder. On failure it moves the holder to
 * cancelled or error and sets no next action, so the chain ends. On success it stores the index in
 * the holder and the image provider and marks the holder LOADED. Outside playback it then chains
 * DownloadXrayImagesAction. During playback it instead passes the loader response to the data load
 * listener, and it does this on failure as well.
 */
package com.amazon.avod.xray.download;

import com.amazon.avod.imdb.xray.XrayDocumentLoader;
import com.amazon.avod.imdb.xray.XrayIndex;
import com.amazon.avod.media.download.plugin.PluginLoadStatus;
import com.amazon.avod.media.download.plugin.action.ContentFetcherPluginActionBase;
import com.amazon.avod.media.download.plugin.action.ContentPluginActionResult;
import com.amazon.avod.util.DLog;
import com.amazon.avod.xray.XrayConfig;
import com.amazon.avod.xray.internal.XrayDiskUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Stopwatch;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * This action is responsible for building the X-Ray index object using an XrayDocumentLoader.
 * <p/>
 * This action also adds the next steps to the plugin for execution (downloading images when not during playback).
 */
class BuildXrayIndexAction extends ContentFetcherPluginActionBase {

    private final XrayPresenterImageProvider mXrayPresenterImageProvider;
    private final XrayDiskUtils mXrayDiskUtils;
    /**
     * Shared with the other actions in the chain; it carries the load status, the plugin log
     * builder and the loaded index.
     */
    private final XrayPluginResponseHolder mResponseHolder;
    private final XrayConfig mXrayConfig;
    private final XrayPluginContext mXrayPluginContext;

    BuildXrayIndexAction(
            @Nonnull final XrayPresenterImageProvider xrayPresenterImageProvider,
            @Nonnull final XrayDiskUtils xrayDiskUtils,
            @Nonnull final XrayPluginResponseHolder responseHolder,
            @Nonnull final XrayPluginContext xrayPluginContext) {
        // The production path reads the XrayConfig singleton; the other constructor lets tests
        // inject a config.
        this(xrayPresenterImageProvider, xrayDiskUtils, responseHolder, XrayConfig.getInstance(), xrayPluginContext);
    }

    @VisibleForTesting
    BuildXrayIndexAction(
            @Nonnull final XrayPresenterImageProvider xrayPresenterImageProvider,
            @Nonnull final XrayDiskUtils xrayDiskUtils,
            @Nonnull final XrayPluginResponseHolder responseHolder,
            @Nonnull final XrayConfig xrayConfig,
            @Nonnull final XrayPluginContext xrayPluginContext) {
        mXrayPresenterImageProvider = checkNotNull(xrayPresenterImageProvider, "xrayPresenterImageProvider");
        mXrayDiskUtils = checkNotNull(xrayDiskUtils, "XrayDiskUtils");
        mResponseHolder = checkNotNull(responseHolder, "responseHolder");
        mXrayConfig = checkNotNull(xrayConfig, "XrayConfig");
        mXrayPluginContext = checkNotNull(xrayPluginContext, "XrayPluginContext");
    }

    @Override
    public ContentPluginActionResult call() {
        // Times the index load; the elapsed milliseconds are logged in both the success and the
        // failure branch.
        final Stopwatch stopwatch = Stopwatch.createStarted();
        final XrayPluginLog.Builder logBuilder = mResponseHolder.getXrayLogBuilder();

        final XrayDocumentLoader documentLoader = mXrayPluginContext.getDocumentLoader();
        // Used here only in the failure log message.
        final int maxDownloadRetries = mXrayConfig.getXrayDocumentRetryCount();

        // Synchronous load that returns a status object together with an index that may be null.
        final XrayIndexLoadStatus response = documentLoader.getIndex(mXrayPluginContext.getXrayUrl(), getPluginContext().getTitleId(),
                mXrayPluginContext.getXrayDataLoadListener());

        // Availability and source are copied before the index is inspected, so the holder records
        // them for failed loads too.
        mResponseHolder.setPluginAvailability(response.getLoadingStatus().getAvailability());
        mResponseHolder.setPluginSource(response.getLoadingStatus().getSource());
        final XrayIndex index = response.getIndex();

        final ContentPluginActionResult result;
        // No next action is set on failure, so the plugin chain stops here with the loader's error
        // or cancellation.
        if (index == null) {
            // A load the loader cancelled (the title has no document, no data connection) carries no error type.
            if (response.getLoadingStatus().getStatus() == PluginLoadStatus.Status.CANCELLED) {
                mResponseHolder.transitionToCancelled(response.getLoadingStatus().getCancellationReason());
            } else {
                // Any status other than CANCELLED with no index is reported through the loader's
                // error type.
                mResponseHolder.transitionToError(response.getLoadingStatus().getErrorType());
            }
            DLog.errorf("Downloading xray index failed after %d retries, this may be caused by a network issue", maxDownloadRetries);
            // Marks the index invalid in the plugin log and stops the stopwatch, recording how
            // long the failed attempt took.
            logBuilder.withInvalidIndex().withIndexDownloadTime(stopwatch.stop().elapsed(TimeUnit.MILLISECONDS));
            // During playback the data load listener is told of the failure too, so the X-Ray UI leaves its loading
            // state.
            if (mXrayPluginContext.isDuringPlayback()) {
                mXrayPluginContext.getXrayDataLoadListener().onDataResponse(response);
            }
            result = new ContentPluginActionResult(ContentPluginActionResult.ResultStatus.Failure,
                    this.getClass().getSimpleName() + " failed, this may be caused by a network issue");
        } else {
            logBuilder.withValidIndex().withIndexDownloadTime(stopwatch.stop().elapsed(TimeUnit.MILLISECONDS));
            // The index is stored before the status moves to LOADED, so the holder never reports
            // LOADED without an index.
            mResponseHolder.setIndex(index);
            mResponseHolder.transitionToStatus(PluginLoadStatus.Status.LOADED);
            // The image provider receives the same index, which the image download step or the
            // presenter can use.
            mXrayPresenterImageProvider.setIndex(index);
            if (mXrayPluginContext.isDuringPlayback()) {
                // During playback images are not loaded; the data load listener is notified instead.
                mXrayPluginContext.getXrayDataLoadListener().onDataResponse(response);
                result = new ContentPluginActionResult(ContentPluginActionResult.ResultStatus.Success,
                        this.getClass().getSimpleName() + " was successful");
            } else {
                // If we're not during playback, continue loading images.
                final ContentFetcherPluginActionBase nextAction = new DownloadXrayImagesAction(mXrayPresenterImageProvider, mXrayDiskUtils, mResponseHolder);
                // The next action shares this action's plugin context, including the title id.
                nextAction.init(getPluginContext());
                // The chain runner executes this action next; without it the chain would end after
                // the index load.
                setNextAction(nextAction);
                result = new ContentPluginActionResult(ContentPluginActionResult.ResultStatus.Success,
                        this.getClass().getSimpleName() + " was successful, moving on to " + nextAction.getClass().getSimpleName());
            }
        }
        return result;
    }
}
