package com.amazon.avod.content.smoothstream.manifest.acquisition;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.PlayableContent;
import com.amazon.avod.content.smoothstream.downloading.SmoothStreamingDownloadExceptionUtils;
import com.amazon.avod.content.smoothstream.storage.SmoothStreamingContentStore;
import com.amazon.avod.content.urlvending.ContentUrl;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.downloadservice.BasicDownloadRequest;
import com.amazon.avod.media.downloadservice.BlockingDownloadAdapter;
import com.amazon.avod.media.downloadservice.DownloadRequestPriority;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.downloadservice.PriorityTier;
import com.amazon.avod.media.downloadservice.SaveCallback;
import com.google.common.base.Preconditions;

import java.util.Arrays;

import javax.annotation.Nonnull;

/**
 * Downloads a manifest through the download service, blocking until it arrives, and stores it in
 * the content store so that later attempts of the session (and later sessions of downloads) read
 * it from there.
 */
class ManifestDownloader {
    private final DownloadService mDownloadService;
    private final SmoothStreamingContentStore mContentStore;
    private final SmoothStreamingDownloadExceptionUtils mExceptionUtils = new SmoothStreamingDownloadExceptionUtils();

    ManifestDownloader(@Nonnull final DownloadService downloadService, @Nonnull final SmoothStreamingContentStore contentStore) {
        mDownloadService = Preconditions.checkNotNull(downloadService, "downloadService");
        mContentStore = Preconditions.checkNotNull(contentStore, "contentStore");
    }

    /**
     * @param url The content URL whose manifest to download.
     * @return The bytes of the manifest.
     * @throws ContentException if the download fails or is cancelled, or the manifest cannot be stored.
     */
    @Nonnull
    public byte[] getManifest(@Nonnull final ContentUrl url, @Nonnull final PlayableContent content,
            @Nonnull final ContentSessionType sessionType) throws ContentException {
        final ManifestSaveCallback saveCallback = new ManifestSaveCallback();
        final BlockingDownloadAdapter blockingAdapter = new BlockingDownloadAdapter(mDownloadService);
        final BasicDownloadRequest request = new BasicDownloadRequest(url.getUrl(), saveCallback, blockingAdapter, null,
                new DownloadRequestPriority(PriorityTier.PRIMARY, 0, TimeSpan.ZERO));

        final BlockingDownloadAdapter.BlockingDownloadResult result = blockingAdapter.submitRequestAndBlock(request);
        if (result.isFailure()) {
            throw mExceptionUtils.translateException(result.getException());
        }
        if (!result.isSuccess()) {
            throw new ContentException(ContentException.ContentError.UNKNOWN_ERROR,
                    String.format("Download of the manifest for %s was cancelled", content));
        }

        final byte[] manifest = saveCallback.getData();
        mContentStore.storeManifest(sessionType, content, url.getEncodeId(), manifest, manifest.length);
        return manifest;
    }

    /**
     * Keeps the downloaded bytes.
     */
    private static final class ManifestSaveCallback implements SaveCallback {
        private byte[] mData = new byte[0];

        @Override
        public synchronized void save(@Nonnull final byte[] data, final int length) {
            mData = Arrays.copyOf(data, length);
        }

        synchronized byte[] getData() {
            return mData;
        }
    }
}
