package com.amazon.avod.drm;

import com.amazon.avod.media.download.DownloadInfo;
import com.amazon.avod.media.download.internal.DownloadQueueManager;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.network.DataConnection;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * Creates {@link DrmDecryptionContext}s on a {@link BaseDrmSystem}. A title that is not a trailer
 * and has a download is played under its download license; every other title is streamed.
 */
public class DrmDecryptionContextFactory implements DecryptionContextFactory {
    private final BaseDrmSystem mBaseDrmSystem;
    private final DownloadQueueManager mDownloadManager;
    private final DataConnection mDataConnection;

    public DrmDecryptionContextFactory(@Nonnull final BaseDrmSystem baseDrmSystem,
                                       @Nonnull final DownloadQueueManager downloadManager,
                                       @Nonnull final DataConnection dataConnection) {
        mBaseDrmSystem = Preconditions.checkNotNull(baseDrmSystem, "baseDrmSystem");
        mDownloadManager = Preconditions.checkNotNull(downloadManager, "downloadManager");
        mDataConnection = Preconditions.checkNotNull(dataConnection, "dataConnection");
    }

    @Nonnull
    @Override
    public DecryptionContext newDecryptionContext(@Nonnull final VideoSpecification videoSpecification,
                                                  @Nonnull final String encodedEncryptionHeader) {
        Preconditions.checkNotNull(videoSpecification, "videoSpecification");
        Preconditions.checkNotNull(encodedEncryptionHeader, "encodedEncryptionHeader");

        final String titleId = videoSpecification.getTitleId();
        final DownloadInfo downloadInfo = videoSpecification.isTrailer() ? null : mDownloadManager.getDownloadInfo(titleId);
        final BaseDrmSystem.ConsumptionType consumptionType = (downloadInfo != null)
                ? BaseDrmSystem.ConsumptionType.Download
                : BaseDrmSystem.ConsumptionType.Streaming;

        return new DrmDecryptionContext(mBaseDrmSystem, consumptionType, mDataConnection, titleId, encodedEncryptionHeader);
    }
}
