package com.amazon.avod.imdb.xray;

import android.content.Context;
import android.text.TextUtils;

import com.amazon.avod.media.download.plugin.PluginLoadStatus;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.util.DLog;
import com.amazon.avod.xray.XrayConfig;
import com.amazon.avod.xray.download.XrayDataLoadListener;
import com.amazon.avod.xray.download.XrayIndexLoadStatus;
import com.amazon.avod.xray.download.XrayPluginResponseHolder;
import com.amazon.avod.xray.internal.XrayDiskUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.io.File;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * <p>
 * XrayDocumentLoader is responsible for retrieving the XrayIndex associated with the provided ASIN and URL.
 * <p>
 * It determines whether the data should be loaded from disk or from the network.
 * If there is no data on disk and network connection is unavailable or the network call fails, the caller will
 * receive an error {@link XrayIndexLoadStatus}.
 * Otherwise, upon succesfully loading data from either disk or network, the XrayPluginResponseHolder will be filled
 * and returned to the caller.
 * </p>
 */
public class XrayDocumentLoader {
    private final DataConnection mDataConnection;
    private final XrayNetworkIndexCreator mNetworkIndexLoader;
    private final XrayDiskIndexCreator mDiskIndexLoader;
    private final XrayDiskUtils mXrayDiskUtils;

    public XrayDocumentLoader(@Nonnull final Context context,
            @Nonnull final DataConnection dataConnection,
            @Nonnull final XrayConfig xrayConfig) {
        this(context, dataConnection, xrayConfig, new XrayNetworkIndexCreator.XrayIndexFromNetworkParser());
    }

    public XrayDocumentLoader(@Nonnull final Context context,
            @Nonnull final DataConnection dataConnection,
            @Nonnull final XrayConfig xrayConfig,
            @Nonnull final XrayIndexParser xrayIndexParser) {
        this(dataConnection,
                new XrayDiskUtils(context),
                new XrayNetworkIndexCreator(xrayConfig, xrayIndexParser),
                new XrayDiskIndexCreator());
    }

    @VisibleForTesting
    XrayDocumentLoader(@Nonnull final DataConnection dataConnection,
            @Nonnull final XrayDiskUtils xrayDiskUtils,
            @Nonnull final XrayNetworkIndexCreator networkIndexLoader,
            @Nonnull final XrayDiskIndexCreator diskIndexLoader) {
        // Every dependency is null-checked here; the public constructors build them from context
        // and config.
        mDataConnection = Preconditions.checkNotNull(dataConnection, "DataConnection");
        mXrayDiskUtils = Preconditions.checkNotNull(xrayDiskUtils, "XrayDiskUtils");
        mNetworkIndexLoader = Preconditions.checkNotNull(networkIndexLoader, "XrayNetworkIndexCreator");
        mDiskIndexLoader = Preconditions.checkNotNull(diskIndexLoader, "XrayDiskIndexCreator");
    }

    /*
     * Get the index for the given ASIN. The index will be loaded from disk if it exists there.
     * If not, and a data connection exists, the Xray document will be downloaded.
     * Should likely be called from an AsyncTask.
     * @param url URL to get the Xray document from - can be null if loading from disk.
     * @param asin ASIN to retrieve index for.
     * @param dataLoadListener Listener to use for updates as data is being loaded in.  Can be set to null.
     */
    public XrayIndexLoadStatus getIndex(
            final String url,
            final String asin,
            final XrayDataLoadListener dataLoadListener) {

        // Each public call uses a fresh response holder.
        return getIndex(url, asin, dataLoadListener, new XrayPluginResponseHolder());
    }

    /**
     * Checks run in a fixed order: disk copy, then URL presence, then connectivity. A readable
     * file on disk is used even when url is null or there is no connection.
     */
    @VisibleForTesting
    XrayIndexLoadStatus getIndex(
            @Nullable final String url,
            @Nonnull final String asin,
            @Nullable final XrayDataLoadListener dataLoadListener,
            @Nonnull final XrayPluginResponseHolder responseHolder) {
        // Reset comes before LOADING so that state from an earlier load on a reused holder does
        // not carry into this one.
        responseHolder.reset();
        XrayIndexLoadStatus toReturn;
        responseHolder.transitionToStatus(PluginLoadStatus.Status.LOADING);

        // Check if we already have the file for this ASIN.
        final File xrayFile = mXrayDiskUtils.getXrayDocument(asin);

        // All three checks are needed. A directory or an unreadable file at the path falls through
        // to the URL and network branches instead of failing in the disk parser.
        if (xrayFile.exists() && xrayFile.isFile() && xrayFile.canRead()) {
            DLog.log("Xray document exists on disk -- using it to generate Xray index");
            responseHolder.setPluginAvailability(PluginLoadStatus.Availability.AVAILABLE);
            responseHolder.setPluginSource(PluginLoadStatus.Source.DISK);
            // The listener gets an in-progress status only in the disk and network branches. Both
            // cancelled branches return without notifying it.
            notifyProgressListener(dataLoadListener, responseHolder.getInProgressResult());
            toReturn = mDiskIndexLoader.loadXray(xrayFile, responseHolder);
        } else if (TextUtils.isEmpty(url)) {
            // If we don't have a url to fetch from, this particular asset is unsupported.
            DLog.log("Xray document is not on disk and provided URL was null. ASIN: ", asin);
            // A null or empty URL is reported as UNAVAILABLE content. The offline branch below
            // stays AVAILABLE, so callers can tell the two cases apart.
            responseHolder.setPluginAvailability(PluginLoadStatus.Availability.UNAVAILABLE);
            // Both cancelled branches report NETWORK as the source, even though no request is
            // made.
            responseHolder.setPluginSource(PluginLoadStatus.Source.NETWORK);
            responseHolder.transitionToCancelled(PluginLoadStatus.CancellationReason.CONTENT_UNAVAILABLE);
            toReturn = responseHolder.getFinishedResult();
        } else if (mDataConnection.hasDataConnection()) {
            // Xray document not on disk and it can be retrieved via network -- generate Xray index from the network
            // call
            DLog.logf("Xray document is not on disk for ASIN: %s -- generating index from network.", asin);
            DLog.devf("Xray document is not on disk -- generating index from network. Path checked was ",
                    xrayFile.getAbsolutePath());
            responseHolder.setPluginAvailability(PluginLoadStatus.Availability.AVAILABLE);
            responseHolder.setPluginSource(PluginLoadStatus.Source.NETWORK);
            notifyProgressListener(dataLoadListener, responseHolder.getInProgressResult());
            // url is non-empty here but may still be malformed; loadXray reports that as a RUNTIME
            // error.
            toReturn = mNetworkIndexLoader.loadXray(url, responseHolder);
        } else {
            // Neither disk cache nor network is available
            DLog.log("Xray document is not on disk we don't have a data connection to download it. ASIN: ", asin);
            responseHolder.setPluginAvailability(PluginLoadStatus.Availability.AVAILABLE);
            responseHolder.setPluginSource(PluginLoadStatus.Source.NETWORK);
            // The content is still marked AVAILABLE; only the lack of connectivity cancels the
            // load.
            responseHolder.transitionToCancelled(PluginLoadStatus.CancellationReason.NO_DATA_CONNECTION);
            toReturn = responseHolder.getFinishedResult();
        }

        return toReturn;
    }

    private static void notifyProgressListener(@Nullable final XrayDataLoadListener dataLoadListener,
            @Nonnull final XrayIndexLoadStatus xrayIndexLoadStatus) {
        // The listener is optional; null skips the update.
        if (dataLoadListener != null) {
            dataLoadListener.onDataLoadProgressUpdate(xrayIndexLoadStatus);
        }
    }
}
