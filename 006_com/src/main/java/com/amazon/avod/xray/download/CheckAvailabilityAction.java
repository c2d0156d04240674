/*
 * First step of the X-Ray plugin chain, gating the download on three checks in order: server
 * enablement through config, any data connection, and the over-WAN policy. The first failing check
 * moves the shared response holder to cancelled with a reason, logs it, and returns Failure with
 * no next action, so the chain stops. When all checks pass, it records the check time and chains
 * an XrayDocumentUrlAction built from the dependencies this action carries forward.
 */
package com.amazon.avod.xray.download;

import android.content.Context;

import com.amazon.avod.media.download.plugin.PluginLoadStatus;
import com.amazon.avod.media.download.plugin.PluginLogConstants;
import com.amazon.avod.media.download.plugin.action.ContentFetcherPluginActionBase;
import com.amazon.avod.media.download.plugin.action.ContentPluginActionResult;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.service.GetAsinDetailsServiceClient;
import com.amazon.avod.util.DLog;
import com.amazon.avod.xray.XrayConfig;
import com.amazon.avod.xray.internal.XrayDiskUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Stopwatch;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * This action is responsible for checking whether the X-Ray plugin should continue (server-side enablement
 * and data connection).
 */
class CheckAvailabilityAction extends ContentFetcherPluginActionBase {

    /**
     * The context, download service, disk utils, ASIN client and image provider are not used by
     * the checks; they are only passed to the next action.
     */
    private final Context mContext;
    private final XrayPresenterImageProvider mXrayPresenterImageProvider;
    private final XrayDiskUtils mXrayDiskUtils;
    private final DownloadService mDownloadService;
    private final DataConnection mDataConnection;
    private final GetAsinDetailsServiceClient mGetAsinDetailsServiceClient;
    private final XrayConfig mConfig;
    private final XrayPluginResponseHolder mResponseHolder;

    public CheckAvailabilityAction(
            @Nonnull final Context context,
            @Nonnull final DownloadService downloadService,
            @Nonnull final XrayDiskUtils xrayDiskUtils,
            @Nonnull final DataConnection dataConnection,
            @Nonnull final GetAsinDetailsServiceClient getAsinDetailsServiceClient,
            @Nonnull final XrayPresenterImageProvider xrayPresenterImageProvider,
            @Nonnull final XrayPluginResponseHolder responseHolder) {
        // The public constructor reads the XrayConfig singleton; the package-private one lets
        // tests inject a config.
        this(context, XrayConfig.getInstance(), downloadService, xrayDiskUtils, dataConnection, getAsinDetailsServiceClient, xrayPresenterImageProvider,
                responseHolder);
    }

    @VisibleForTesting
    CheckAvailabilityAction(
            @Nonnull final Context context,
            @Nonnull final XrayConfig config,
            @Nonnull final DownloadService downloadService,
            @Nonnull final XrayDiskUtils xrayDiskUtils,
            @Nonnull final DataConnection dataConnection,
            @Nonnull final GetAsinDetailsServiceClient getAsinDetailsServiceClient,
            @Nonnull final XrayPresenterImageProvider xrayPresenterImageProvider,
            @Nonnull final XrayPluginResponseHolder responseHolder) {
        mContext = checkNotNull(context, "context");
        mConfig = checkNotNull(config, "config");
        mDownloadService = checkNotNull(downloadService, "downloadService");
        mXrayDiskUtils = checkNotNull(xrayDiskUtils, "XrayDiskUtils");
        mDataConnection = checkNotNull(dataConnection, "dataConnection");
        mGetAsinDetailsServiceClient = checkNotNull(getAsinDetailsServiceClient, "getAsinDetailsServiceClient");
        mXrayPresenterImageProvider = checkNotNull(xrayPresenterImageProvider, "xrayPresenterImageProvider");
        mResponseHolder = checkNotNull(responseHolder, "responseHolder");
    }

    @Override
    public ContentPluginActionResult call() {
        final Stopwatch stopwatch = Stopwatch.createStarted();
        final XrayPluginLog.Builder logBuilder = mResponseHolder.getXrayLogBuilder();
        // The title id is logged before any check, so every outcome's log carries it.
        logBuilder.withAsin(getPluginContext().getTitleId());

        final boolean isXrayOfflineEnabled = mConfig.isXrayAvailableOffline();
        // The enablement flag is logged whatever its value, so a disabled outcome can be told
        // apart in the log.
        logBuilder.withXrayServerConfiguration(isXrayOfflineEnabled);

        final ContentPluginActionResult result;
        // Server enablement is checked first, so a disabled configuration reports
        // DISABLED_FROM_SERVER even when the device is offline.
        if (!isXrayOfflineEnabled) {
            mResponseHolder.transitionToCancelled(PluginLoadStatus.CancellationReason.DISABLED_FROM_SERVER);
            DLog.log("Xray has not been enabled by the server");
            result = new ContentPluginActionResult(ContentPluginActionResult.ResultStatus.Failure, "Xray has not been enabled by the server");
        } else if (!mDataConnection.hasDataConnection()) {
            // TODO: make it not depend on data connection -- should be part of configuration
            mResponseHolder.transitionToCancelled(PluginLoadStatus.CancellationReason.NO_DATA_CONNECTION);
            DLog.log("No network connection, cannot download");
            logBuilder.withXrayUnavailable(PluginLogConstants.DownloadError.NO_DATA_CONNECTION);
            result = new ContentPluginActionResult(ContentPluginActionResult.ResultStatus.Failure, "No network connection, cannot download");
        } else if (mDataConnection.hasWANConnection() && !mConfig.isXrayDownloadOverWanEnabled()) {
            mResponseHolder.transitionToCancelled(PluginLoadStatus.CancellationReason.NO_DATA_CONNECTION);
            DLog.log("Xray is not allowed to download over WAN");
            logBuilder.withXrayWanDisabled();
            result = new ContentPluginActionResult(ContentPluginActionResult.ResultStatus.Failure, "Xray is not allowed to download over WAN");
        } else {
            // The check time is recorded only on success; the failure branches do not stop or log
            // the stopwatch.
            logBuilder.withCheckAvailabilityTime(stopwatch.stop().elapsed(TimeUnit.MILLISECONDS));
            final XrayDocumentUrlAction nextAction = new XrayDocumentUrlAction(
                    mContext,
                    mDownloadService,
                    mXrayDiskUtils,
                    mDataConnection,
                    mGetAsinDetailsServiceClient,
                    mXrayPresenterImageProvider,
                    mResponseHolder);
            // The next action gets this action's plugin context, so it sees the same title id.
            nextAction.init(getPluginContext());
            // The chain continues with the document URL step only when every check has passed.
            setNextAction(nextAction);
            result = new ContentPluginActionResult(ContentPluginActionResult.ResultStatus.Success, "Xray is enabled");
        }
        return result;
    }
}
