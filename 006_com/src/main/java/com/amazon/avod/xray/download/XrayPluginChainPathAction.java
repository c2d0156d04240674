package com.amazon.avod.xray.download;

import android.content.Context;

import com.amazon.avod.media.download.plugin.PluginLoadStatus;
import com.amazon.avod.media.download.plugin.action.ContentFetcherPluginActionBase;
import com.amazon.avod.media.download.plugin.action.ContentPluginActionResult;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.service.GetAsinDetailsServiceClient;
import com.amazon.avod.xray.internal.XrayDiskUtils;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * First action of the X-Ray plugin chain. It chooses the next action depending on whether
 * a playback-specific X-Ray context is present.
 */
class XrayPluginChainPathAction extends ContentFetcherPluginActionBase {

    private final Context mContext;
    private final XrayDiskUtils mXrayDiskUtils;
    private final DataConnection mDataConnection;
    private final GetAsinDetailsServiceClient mGetAsinDetailsServiceClient;
    private final DownloadService mDownloadService;
    private final XrayPresenterImageProvider mXrayPresenterImageProvider;
    private final XrayPluginResponseHolder mResponseHolder;
    /**
     * A null value marks the playbackless path and decides which next action call() chooses.
     */
    private final XrayPluginContext mPlaybackXrayContext;

    /**
     * Constructs a new actionable object for this downloading specific piece of content.
     *
     * @param dataConnection               a {@link DataConnection} implementation for knowing we have
     *                                     connectivity.
     * @param getAsinDetailsServiceClient  an {@link GetAsinDetailsServiceClient} implementation for
     *                                     retrieving title details.
     * @param downloadService              a {@link DownloadService} implementation for actually
     *                                     downloading artifacts from our backing store.
     * @param xrayPresenterImageProvider   a {@link XrayPresenterImageProvider} implementation for
     *                                     providing presenter-specific image functionality.
     * @param responseHolder               an {@link XrayPluginResponseHolder} implementation which
     *                                     holds transient state for a plugin instance.
     * @param xrayDiskUtils                the {@link XrayDiskUtils} implementation associated with
     *                                     this download action.
     * @param context                      the context we use to get resources in order to construct this
     *                                     entity.
     * @param playbackXrayContext          potentially NULL reference to the context functionality
     *                                     for X-Ray tied to a playback. This may be null in the
     *                                     playbackless path.
     */
    XrayPluginChainPathAction(
            @Nonnull final DataConnection dataConnection,
            @Nonnull final GetAsinDetailsServiceClient getAsinDetailsServiceClient,
            @Nonnull final DownloadService downloadService,
            @Nonnull final XrayPresenterImageProvider xrayPresenterImageProvider,
            @Nonnull final XrayPluginResponseHolder responseHolder,
            @Nonnull final XrayDiskUtils xrayDiskUtils,
            @Nonnull final Context context,
            @Nullable final XrayPluginContext playbackXrayContext) {
        mContext = Preconditions.checkNotNull(context, "context cannot be null");
        mXrayDiskUtils = Preconditions.checkNotNull(xrayDiskUtils,
                "XrayDiskUtils cannot be null");
        mDataConnection = Preconditions.checkNotNull(dataConnection,
                "DataConnection cannot be null");
        mGetAsinDetailsServiceClient = Preconditions
                .checkNotNull(getAsinDetailsServiceClient, "GetAsinDetailsServiceClient cannot be null");
        mDownloadService = Preconditions.checkNotNull(downloadService,
                "DownloadService cannot be null");
        mXrayPresenterImageProvider = Preconditions
                .checkNotNull(xrayPresenterImageProvider, "XrayPresenterImageProvider cannot be null");
        mResponseHolder = Preconditions.checkNotNull(responseHolder,
                "XrayPluginResponseHolder cannot be null");
        // Unlike every other dependency this one is not null-checked, because null is a valid
        // input that selects the availability-check branch.
        mPlaybackXrayContext = playbackXrayContext;
    }

    /**
     * Marks the load as in progress and sets up the next action of the chain.
     *
     * @return a {@link ContentPluginActionResult} indicating whether or not the calling of this
     * instance was successful.
     * @throws Exception during the course of execution.
     */
    @Override
    public ContentPluginActionResult call() throws Exception {
        // The status is set to LOADING before branching, so both paths start from LOADING in the
        // shared response holder.
        mResponseHolder.transitionToStatus(PluginLoadStatus.Status.LOADING);

        final ContentFetcherPluginActionBase action;
        // A non-null context leads to BuildXrayIndexAction, which does not receive the network,
        // service client or download service. Only CheckAvailabilityAction uses those.
        if (mPlaybackXrayContext != null) {
            action = getBuildXrayIndexAction();
        } else {
            action = getCheckOfflineAvailabilityAction();
        }

        // The chosen action inherits this action's plugin context before it is queued, since it is
        // constructed without one.
        action.init(getPluginContext());
        setNextAction(action);

        // Success only means a next action was chosen, with a message such as
        // "XrayPluginChainPathAction was successful". It says nothing about whether X-Ray data
        // exists.
        final ContentPluginActionResult result
                = new ContentPluginActionResult(ContentPluginActionResult.ResultStatus.Success,
                this.getClass().getSimpleName() + " was successful");
        return result;
    }

    private ContentFetcherPluginActionBase getBuildXrayIndexAction() {
        // Used when a playback-specific X-Ray context is present.
        return new BuildXrayIndexAction(
                mXrayPresenterImageProvider,
                mXrayDiskUtils,
                mResponseHolder,
                mPlaybackXrayContext);
    }

    private ContentFetcherPluginActionBase getCheckOfflineAvailabilityAction() {
        // No playback context, so check whether X-Ray data is available.
        return new CheckAvailabilityAction(
                mContext,
                mDownloadService,
                mXrayDiskUtils,
                mDataConnection,
                mGetAsinDetailsServiceClient,
                mXrayPresenterImageProvider,
                mResponseHolder);
    }

}
