/*
 * Looks up the X-Ray document URL for the title, stores it in the shared response holder and picks
 * the pipeline's next step. A null URL marks the plugin unavailable and returns Failure. An empty
 * URL marks it unavailable, moves the holder to cancelled with CONTENT_UNAVAILABLE and still
 * returns Success. Any other URL chains a BuildXrayIndexAction whose document loader uses
 * XraySaveToDiskParser, which downloads the document to the title's disk location and parses it
 * from that file. Timing and any URL error go to the shared log builder in every branch.
 */
package com.amazon.avod.xray.download;

import android.content.Context;

import com.amazon.avod.imdb.xray.XrayDocumentLoader;
import com.amazon.avod.imdb.xray.XrayIndex;
import com.amazon.avod.imdb.xray.XrayIndexParser;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.download.plugin.PluginLoadStatus.Availability;
import com.amazon.avod.media.download.plugin.PluginLoadStatus.CancellationReason;
import com.amazon.avod.media.download.plugin.PluginLogConstants.DownloadError;
import com.amazon.avod.media.download.plugin.action.ContentFetcherPluginActionBase;
import com.amazon.avod.media.download.plugin.action.ContentPluginActionGetFileFromURL;
import com.amazon.avod.media.download.plugin.action.ContentPluginActionResult;
import com.amazon.avod.media.download.plugin.action.ContentPluginActionResult.ResultStatus;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.service.GetAsinDetailsServiceClient;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.DataUnit;
import com.amazon.avod.util.io.Closer;
import com.amazon.avod.xray.XrayConfig;
import com.amazon.avod.xray.internal.XrayDiskUtils;
import com.amazon.org.codehaus.jackson.JsonParseException;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

class XrayDocumentUrlAction extends ContentPluginActionGetFileFromURL {
    /**
     * Passed to downloadFromURL as the limit for fetching the document file.
     */
    private static final TimeSpan TIME_OUT = TimeSpan.fromMinutes(5);

    // Estimated size of the downloaded file: 300KB.
    private static final int ESTIMATED_FILE_SIZE = (int) DataUnit.KILOBYTES.toBytes(300f);

    private final Context mContext;
    private final XrayDiskUtils mXrayDiskUtils;
    private final XrayUrlFetcher mXrayUrlFetcher;
    private final DataConnection mDataConnection;
    private final XrayPresenterImageProvider mXrayPresenterImageProvider;
    private final XrayPluginResponseHolder mResponseHolder;

    XrayDocumentUrlAction(@Nonnull final Context context, @Nonnull final DownloadService downloadService, 
                          @Nonnull final XrayDiskUtils xrayDiskUtils, @Nonnull final DataConnection dataConnection,
                          @Nonnull final GetAsinDetailsServiceClient getAsinDetailsServiceClient,
                          @Nonnull final XrayPresenterImageProvider xrayPresenterImageProvider,
                          @Nonnull final XrayPluginResponseHolder responseHolder) {
        // Wraps the service client in an XrayUrlFetcher; this null check carries no message,
        // unlike the other checks.
        this(context, downloadService, xrayDiskUtils, dataConnection, new XrayUrlFetcher(
                Preconditions.checkNotNull(getAsinDetailsServiceClient)), xrayPresenterImageProvider, responseHolder);
    }

    @VisibleForTesting
    XrayDocumentUrlAction(@Nonnull final Context context, @Nonnull final DownloadService downloadService, 
                          @Nonnull final XrayDiskUtils xrayDiskUtils, @Nonnull final DataConnection dataConnection, 
                          @Nonnull final XrayUrlFetcher xFetcher, @Nonnull final XrayPresenterImageProvider xrayPresenterImageProvider,
                          @Nonnull final XrayPluginResponseHolder responseHolder) {
        super(Preconditions.checkNotNull(downloadService, "DownloadService"));
        mContext = Preconditions.checkNotNull(context, "Context");
        mXrayDiskUtils = Preconditions.checkNotNull(xrayDiskUtils, "XrayDiskUtils");
        mDataConnection = Preconditions.checkNotNull(dataConnection, "DataConnection");
        mXrayUrlFetcher = Preconditions.checkNotNull(xFetcher, "XrayUrlFetcher");
        mXrayPresenterImageProvider = Preconditions.checkNotNull(xrayPresenterImageProvider, "XrayPresernterImageProvider");
        mResponseHolder = Preconditions.checkNotNull(responseHolder, "ResponseHolder");
    }

    /**
     * Retrieves the download URL for Xray. If there is an error it will not be able to retrieve the URL for Xray.  
     * If the download URL is empty, then the movie does not have Xray.  In either of these cases the pipeline's logic should 
     * stop here.
     */
    @Override
    public ContentPluginActionResult call() {
        final Stopwatch stopwatch = Stopwatch.createStarted();

        final XrayPluginLog.Builder logBuilder = mResponseHolder.getXrayLogBuilder();
        // The title id serves as the key for both the URL lookup and the disk paths of the parser
        // below.
        final String asin = getPluginContext().getTitleId();

        final String url = mXrayUrlFetcher.getUrl(asin);

        // Stored before the checks, so a null or empty URL is also recorded in the holder.
        mResponseHolder.setURL(url);

        ContentPluginActionResult result;
        if (url == null) {
            // Error -> Indicate url is unavailable, and terminate pipeline gracefully
            mResponseHolder.setPluginAvailability(Availability.UNAVAILABLE);

            logBuilder
                .withDocumentUrlError(DownloadError.NULL_URL)
                .withDocumentUrlTime(stopwatch.stop().elapsed(TimeUnit.MILLISECONDS));

            DLog.error("Experienced an error trying to find the document download url for %s", asin);
            result = new ContentPluginActionResult(ResultStatus.Failure, 
                                                   getClass().getSimpleName() + " experienced an error trying to find " + 
		                                   "the document download url for " + asin);
        } else if(url.isEmpty()) {
            // Error -> Not supported so cancel download, and terminate pipeline gracefully
            mResponseHolder.setPluginAvailability(Availability.UNAVAILABLE);
            // Only the empty-URL case transitions to cancelled; the null case reports Failure
            // without cancelling, and neither error branch sets a next action.
            mResponseHolder.transitionToCancelled(CancellationReason.CONTENT_UNAVAILABLE);

            logBuilder
                .withDocumentUrlError(DownloadError.EMPTY_URL)
                .withDocumentUrlTime(stopwatch.stop().elapsed(TimeUnit.MILLISECONDS));

            DLog.logf("%s does not support Xray", asin);
            result = new ContentPluginActionResult(ResultStatus.Success, asin + " does not have a url for xray.");
        } else { 
            // Success -> Continue processing as usual
            logBuilder
                .withDocumentUrlTime(stopwatch.stop().elapsed(TimeUnit.MILLISECONDS))
                .withDocumentURL(url);

            // The parser captures this asin, so the document fetched for this URL is saved under
            // this title's document path.
            final XrayDocumentLoader xrayOfflineDocumentLoader = new XrayDocumentLoader(mContext, mDataConnection, 
                                                                                        XrayConfig.getInstance(), 
                                                                                        new XraySaveToDiskParser(asin));
            final ContentFetcherPluginActionBase nextAction
                = new BuildXrayIndexAction(mXrayPresenterImageProvider, mXrayDiskUtils, mResponseHolder,
                                new XrayPluginContext(url, xrayOfflineDocumentLoader, null));
            // The next action is initialised with this action's plugin context so it sees the same
            // title id.
            nextAction.init(getPluginContext());
            setNextAction(nextAction);
            result = new ContentPluginActionResult(ResultStatus.Success, 
                                                   getClass().getSimpleName() + " was successfully found, moving on to " +
                                                   nextAction.getClass().getSimpleName());
        }

        return result;
    }

    @VisibleForTesting
    class XraySaveToDiskParser extends XrayIndexParser {
        private final String mAsin;

        public XraySaveToDiskParser(@Nonnull final String asin) {
            mAsin = Preconditions.checkNotNull(asin, "Asin");
        }

        @Override
        @Nullable
        public XrayIndex tryToCreateIndex(@Nonnull final URL xrayUrl) throws IOException, JsonParseException {
            Preconditions.checkNotNull(xrayUrl);

            String xrayFilePath = mXrayDiskUtils.getXrayDocument(mAsin).getAbsolutePath();
            // A null file is treated as a failed download, and the method then returns a null
            // index instead of throwing.
            File downloadedXrayFile = downloadFromURL(xrayFilePath, xrayUrl.toString(), TIME_OUT, ESTIMATED_FILE_SIZE);

            XrayIndex index = null;
            if (downloadedXrayFile != null) {
                // The Closer closes the stream in the finally block even when parse throws;
                // IOException and JsonParseException still propagate to the caller.
                Closer closer = new Closer();
                try {
                    FileInputStream inputStream = closer.add(new FileInputStream(downloadedXrayFile));
                    index = parse(inputStream);
                } finally {
                    closer.close();
                }
            }
            
            return index;
        }
    }
}
