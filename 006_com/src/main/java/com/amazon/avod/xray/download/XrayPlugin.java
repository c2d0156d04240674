package com.amazon.avod.xray.download;

import android.content.Context;

import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.media.download.plugin.ContentFetcherPlugin;
import com.amazon.avod.media.download.plugin.ContentFetcherPluginContext;
import com.amazon.avod.media.download.plugin.action.ContentFetcherPluginAction;
import com.amazon.avod.media.download.plugin.action.ContentFetcherPluginActionBase;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.service.GetAsinDetailsServiceClient;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.DiskUtils;
import com.amazon.avod.xray.internal.XrayDiskUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Provider;

/**
 * An XRay plugin which downloads X-Ray data, if available.
 */
public class XrayPlugin implements ContentFetcherPlugin {

    /**
     * The lock is static, so every XrayPlugin instance returns this same object from getLock().
     * Code synchronizing on it is serialized across all instances and titles, not per title.
     */
    private static final Object mPluginLock = new Object();
    private final Context mContext;
    private final XrayDiskUtils mXrayDiskUtils;
    private final DataConnection mDataConnection;
    private final GetAsinDetailsServiceClient mGetAsinDetailsServiceClient;
    private final DownloadService mDownloadService;
    private final XrayPresenterImageProvider mXrayPresenterImageProvider;
    private final XrayPluginResponseHolder mResponseHolder;
    private XrayPluginContext mPlaybackXrayContext;
    private ContentFetcherPluginContext mPluginContext;
    /**
     * Only init() sets this. getFirstAction() refuses to run until it is true.
     */
    private boolean mIsInitialized = false;

    /**
     * Provider for {@link XrayPlugin}.
     */
    public static class PluginProvider implements Provider<XrayPlugin> {
        private final Context mContext;
        private final DownloadService mDownloadService;
        private final GetAsinDetailsServiceClient mGetAsinDetailsServiceClient;

        public PluginProvider(@Nonnull final Context context,
                              @Nonnull final DownloadService downloadService,
                              @Nonnull final GetAsinDetailsServiceClient getAsinDetailsClient) {
            mContext = Preconditions.checkNotNull(context, "Context cannot be null");
            mDownloadService = Preconditions
                    .checkNotNull(downloadService, "DownloadService cannot be null");
            mGetAsinDetailsServiceClient = Preconditions
                    .checkNotNull(getAsinDetailsClient,
                            "GetAsinDetailsServiceClient cannot be null");
        }

        @Override
        public XrayPlugin get() {
            // Each get() builds a new plugin, so the response holder, contexts and init state are
            // per instance. Only the lock is shared.
            return new XrayPlugin(
                    mContext,
                    mGetAsinDetailsServiceClient,
                    mDownloadService);
        }
    }

    @Inject
    public XrayPlugin(
            @Nonnull final Context context,
            @Nonnull final GetAsinDetailsServiceClient getAsinDetailsServiceClient,
            @Nonnull final DownloadService downloadService) {
        // The context is null-checked here because XrayDiskUtils and the image provider are built
        // from it before the delegating constructor's own checks run.
        this(context,
                new XrayDiskUtils(Preconditions.checkNotNull(context,"context")),
                NetworkConnectionManager.getInstance(),
                getAsinDetailsServiceClient,
                downloadService,
                new DefaultXrayPresenterImageProvider(context),
                new XrayPluginResponseHolder());
    }

    /**
     * Constructs a new XRay instance for downloading X-Ray locally.
     *
     * @param context our non-null {@link Context} implementation.
     * @param xrayDiskUtils we need to write items to disk.
     * @param dataConnection we need to determine network connectivity.
     * @param getAsinDetailsServiceClient client for retrieving detailed X-Ray data about a title.
     * @param downloadService used to download content.
     * @param xrayPresenterImageProvider used to provide images for use in X-Ray.
     * @param xrayPluginResponseHolder used to hold state for this plugin.
     */
    @VisibleForTesting
    XrayPlugin(
            @Nonnull final Context context,
            @Nonnull final XrayDiskUtils xrayDiskUtils,
            @Nonnull final DataConnection dataConnection,
            @Nonnull final GetAsinDetailsServiceClient getAsinDetailsServiceClient,
            @Nonnull final DownloadService downloadService,
            @Nonnull final XrayPresenterImageProvider xrayPresenterImageProvider,
            @Nonnull final XrayPluginResponseHolder xrayPluginResponseHolder) {
        mContext = Preconditions.checkNotNull(context, "context");
        mXrayDiskUtils = Preconditions.checkNotNull(xrayDiskUtils, "XrayDiskUtils");
        mDataConnection = Preconditions.checkNotNull(dataConnection, "DataConnection");
        mGetAsinDetailsServiceClient = Preconditions
                .checkNotNull(getAsinDetailsServiceClient, "GetAsinDetailsServiceClient");
        mDownloadService = Preconditions.checkNotNull(downloadService, "DownloadService");
        mXrayPresenterImageProvider = Preconditions
                .checkNotNull(xrayPresenterImageProvider, "XrayPresenterImageProvider");
        mResponseHolder = Preconditions.checkNotNull(xrayPluginResponseHolder, "XrayPluginResponseHolder");
    }

    /**
     * A useful way to prepare this plugin instance for execution.
     *
     * @param contentFetcherPluginContext a non-null content fetcher plugin's runtime context.
     */
    @Override
    public void init(@Nonnull final ContentFetcherPluginContext contentFetcherPluginContext) {
        mPluginContext = Preconditions
                .checkNotNull(contentFetcherPluginContext, "ContentFetcherPluginContext");
        // The title id must be non-null, because clear() uses it to locate the X-Ray folder on
        // disk.
        Preconditions.checkNotNull(mPluginContext.getTitleId(), "asin");

        mIsInitialized = true;
    }

    /**
     * Resets the response holder and creates the first action of the plugin chain.
     *
     * @return the first entity in the call stack.
     */
    @Override
    public ContentFetcherPluginAction getFirstAction() {
        // The reset happens before the initialization check. A call on an uninitialized plugin
        // still discards the previous result before it throws IllegalStateException.
        mResponseHolder.reset();

        Preconditions.checkState(mIsInitialized,
                "Can't invoke plugin before it's been initialized");

        // mPlaybackXrayContext is still null here if setPlaybackXrayContext() was never called.
        // The chain path action then takes the availability-check branch.
        final ContentFetcherPluginActionBase nextAction =
                new XrayPluginChainPathAction(
                        mDataConnection,
                        mGetAsinDetailsServiceClient,
                        mDownloadService,
                        mXrayPresenterImageProvider,
                        mResponseHolder,
                        mXrayDiskUtils,
                        mContext,
                        mPlaybackXrayContext);
        // The first action gets this plugin's context, and in call() it passes that context on to
        // its successor.
        nextAction.init(mPluginContext);

        return nextAction;
    }

    /**
     * Determines the current status of this {@link ContentFetcherPlugin} instance by looking
     * at whether or not the finished result holds an X-Ray index.
     *
     * @return {@code true} if this plugin is complete and {@code false} otherwise.
     */
    @Override
    public boolean isComplete() {
        // Completion depends only on an index being present. A finished result with no index
        // counts as incomplete, whatever its status.
        return mResponseHolder.getFinishedResult().getIndex() != null;
    }

    /**
     * This method deletes the local downloaded X-Ray folder for the current title.
     */
    @Override
    public void clear() {
        // This needs init() to have run first; otherwise mPluginContext is null and this line
        // throws NullPointerException.
        final String xrayFolderLocation = mXrayDiskUtils
                .getXrayPluginFolderLocation(mPluginContext.getTitleId());
        final boolean deletionStatus = DiskUtils.deleteFile(xrayFolderLocation);

        // A failed deletion is only logged. clear() neither throws nor retries.
        if (!deletionStatus) {
            DLog.warnf("Xray folder for ASIN %s was NOT deleted.", mPluginContext.getTitleId());
        }
    }

    @Override
    public Object getLock() {
        return mPluginLock;
    }

    /**
     * A means by which the playback X-Ray context can be injected into the underlying plugin instance.
     *
     * @param playbackXrayContext non-null instance containing playback-specific X-Ray data.
     */
    public void setPlaybackXrayContext(@Nonnull final XrayPluginContext playbackXrayContext) {
        // There is no way to unset the context. After this call, every later getFirstAction() on
        // this instance takes the playback path.
        mPlaybackXrayContext = Preconditions
                .checkNotNull(playbackXrayContext, "PlaybackXrayContext cannot be null");
    }
}
