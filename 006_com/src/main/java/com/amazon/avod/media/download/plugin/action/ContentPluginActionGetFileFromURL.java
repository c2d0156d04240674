package com.amazon.avod.media.download.plugin.action;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.downloadservice.BasicDownloadRequest;
import com.amazon.avod.media.downloadservice.BlockingDownloadAdapter;
import com.amazon.avod.media.downloadservice.BlockingDownloadAdapter.BlockingDownloadResult;
import com.amazon.avod.media.downloadservice.DownloadRequestPriority;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.downloadservice.PriorityTier;
import com.amazon.avod.media.downloadservice.SaveCallback;
import com.amazon.avod.media.framework.error.GenericMediaException;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base class for plugin actions that download a file through the {@link DownloadService}.
 */
public abstract class ContentPluginActionGetFileFromURL extends ContentFetcherPluginActionBase {
    private final DownloadService mDownloadService;

    protected ContentPluginActionGetFileFromURL(@Nonnull final DownloadService downloadService) {
        mDownloadService = Preconditions.checkNotNull(downloadService, "downloadService");
    }

    /**
     * Downloads the URL into the file at the given path, replacing whatever the path held, and
     * blocks until the download has ended.
     *
     * @param filePath where to save the file.
     * @param url what to download.
     * @param timeout how long the download may take.
     * @param estimatedSizeBytes expected size of the file, used to prioritize the download.
     * @return the saved file, or null if the download or the save failed.
     */
    @Nullable
    protected File downloadFromURL(@Nonnull final String filePath, @Nonnull final String url,
            @Nonnull final TimeSpan timeout, final int estimatedSizeBytes) {
        final File file = new File(filePath);
        final SaveCallback saveToFile = new SaveCallback() {
            @Override
            public void save(final byte[] data, final int length) throws MediaException {
                try {
                    Files.createParentDirs(file);
                    Files.asByteSink(file).write(Arrays.copyOf(data, length));
                } catch (final IOException e) {
                    throw GenericMediaException.wrapIfNeeded(e);
                }
            }
        };

        final BlockingDownloadAdapter adapter = new BlockingDownloadAdapter(mDownloadService);
        final BasicDownloadRequest request = new BasicDownloadRequest(url, saveToFile, adapter, timeout,
                new DownloadRequestPriority(PriorityTier.AUXILIARY, estimatedSizeBytes, TimeSpan.ZERO));
        final BlockingDownloadResult result = adapter.submitRequestAndBlock(request);

        if (!result.isSuccess()) {
            DLog.warnf("Download of %s to %s ended with %s: %s", url, filePath, result.getType(),
                    result.isFailure() ? result.getException() : null);
            return null;
        }
        return file;
    }
}
