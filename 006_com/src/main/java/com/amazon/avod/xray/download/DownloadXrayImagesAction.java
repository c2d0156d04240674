/*
 * Downloads the images named by the presenter image provider into the title's X-Ray picture
 * folder, retrying up to the configured count. It records the total, the failures, the number of
 * tries and the elapsed time in the shared plugin log builder. When the provider is
 * DefaultXrayPresenterImageProvider, its index must have been set before call runs. The result is
 * Success when every image downloaded or none were needed, and Failure carrying the count of
 * images still missing otherwise.
 */
package com.amazon.avod.xray.download;

import com.amazon.avod.graphics.download.ImageDownloadManager;
import com.amazon.avod.media.download.plugin.action.ContentFetcherPluginActionBase;
import com.amazon.avod.media.download.plugin.action.ContentPluginActionResult;
import com.amazon.avod.media.download.plugin.action.ContentPluginActionResult.ResultStatus;
import com.amazon.avod.util.DLog;
import com.amazon.avod.xray.XrayConfig;
import com.amazon.avod.xray.internal.XrayDiskUtils;
import com.amazon.sics.IFileIdentifier;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.google.common.collect.ImmutableSet;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

class DownloadXrayImagesAction extends ContentFetcherPluginActionBase {
    private final XrayPresenterImageProvider mXrayPresenterImageProvider;
    private final ImageDownloadManager mImageDownloadManager;
    private final XrayDiskUtils mXrayDiskUtils;
    private final XrayConfig mXrayConfig;
    private final XrayPluginResponseHolder mXrayResponseHolder;
    
    DownloadXrayImagesAction(@Nonnull final XrayPresenterImageProvider xrayPresenterImageProvider,
                             @Nonnull final XrayDiskUtils xrayDiskUtils,
                             @Nonnull final XrayPluginResponseHolder responseHolder) {
        this(ImageDownloadManager.getInstance(), xrayPresenterImageProvider, xrayDiskUtils, XrayConfig.getInstance(), responseHolder);
    }
        
    @VisibleForTesting
    DownloadXrayImagesAction(@Nonnull final ImageDownloadManager imageDownloadManager,
                             @Nonnull final XrayPresenterImageProvider xrayPresenterImageProvider,
                             @Nonnull final XrayDiskUtils xrayDiskUtils,
                             @Nonnull final XrayConfig xrayConfig,
                             @Nonnull final XrayPluginResponseHolder responseHolder) {
        mImageDownloadManager = Preconditions.checkNotNull(imageDownloadManager, "imageDownloadManager");
        mXrayPresenterImageProvider = Preconditions.checkNotNull(xrayPresenterImageProvider, "xrayPresenterImageProvider");
        mXrayDiskUtils = Preconditions.checkNotNull(xrayDiskUtils, "XrayDiskUtils");
        mXrayConfig = Preconditions.checkNotNull(xrayConfig, "XrayConfig");
        mXrayResponseHolder = Preconditions.checkNotNull(responseHolder, "Xray response holder cannot be null");
    }
        
    @Override
    public ContentPluginActionResult call() {
        final Stopwatch stopwatch = Stopwatch.createStarted();

        final XrayPluginLog.Builder logBuilder = mXrayResponseHolder.getXrayLogBuilder();
        // The folder is keyed by the title id from the plugin context, the same id other actions
        // use for this title.
        final String fullFilePath = mXrayDiskUtils.getXrayInnerPictureFolderLocation(getPluginContext().getTitleId());

        ImmutableSet<IFileIdentifier> notDownloadedImages = mXrayPresenterImageProvider.getImageFileIdsToDownload();

        // Records the count before any attempt, so the log keeps the original total even after the
        // pending set shrinks.
        logBuilder.withTotalImages(notDownloadedImages.size());

        int imageAttempt = 0;
        // An empty set counts as success up front, so the loop never runs and the download manager
        // is not called.
        boolean wasDownloadSuccessful = notDownloadedImages.isEmpty();
        final int maxImageRetryAttempts = mXrayConfig.getXrayImageRetryCount();

        // Try the image download at least once plus the number of image retry attempts as specified by XrayConfig.
        // However stop the retry as soon as download is successful.
        while((imageAttempt < (maxImageRetryAttempts + 1)) && !wasDownloadSuccessful) {
            // The returned set replaces the pending one, so each later attempt asks only for what
            // the previous attempt reported. For example, with a retry count of 2 and 5 images, an
            // attempt returning 2 leads to a second attempt for those 2, and at most 3 attempts
            // run.
            notDownloadedImages = mImageDownloadManager.downloadAndWaitForAllImages(
                    notDownloadedImages, fullFilePath);
            wasDownloadSuccessful = notDownloadedImages.isEmpty();
            imageAttempt++;
        }

        // Tries is 0 when nothing needed downloading; on success the failed set logged here is
        // empty.
        logBuilder
            .withFailedToDownloadImages(notDownloadedImages)
            .withTries(imageAttempt)
            .withImageDownloadTime(stopwatch.stop().elapsed(TimeUnit.MILLISECONDS));

        ContentPluginActionResult result;
        if (wasDownloadSuccessful) {
            result = new ContentPluginActionResult(ResultStatus.Success, 
                                                   getClass().getSimpleName() + " was successful");
        } else {
            DLog.logf("did not download %d xray images correctly", notDownloadedImages.size());
            result = new ContentPluginActionResult(ResultStatus.Failure, 
                                                   getClass().getSimpleName() + " did not download " + notDownloadedImages.size() + " images correctly");
        }

        return result;
    }
}
