package com.amazon.avod.download;

import com.amazon.avod.download.internal.DownloadJobSequentialOrdering;
import com.amazon.avod.download.internal.DownloadJobStatusOrdering;
import com.google.common.collect.Ordering;

import javax.annotation.Nullable;

/**
 * Holder for static factories only; the private constructor prevents instances.
 */
public class ClientDownloadInfoOrdering {
    
    /**
     * A single shared instance, so newSequentialOrdering returns the same object on every call.
     */
    private static final DownloadJobSequentialOrdering SEQUENTIAL_ORDERING =
        new DownloadJobSequentialOrdering();
    
    private ClientDownloadInfoOrdering() { }

    /**
     * Creates a new instance of {@link Ordering} for {@link ClientDownloadInfo}.
     * Orders items based on their status, taking the current download item into account.
     * @param currentDownloadInfo The current {@link ClientDownloadInfo}, may be null.
     * @return The new orderer.
     */
    public static Ordering<ClientDownloadInfo> newStatusOrdering(
            @Nullable final ClientDownloadInfo currentDownloadInfo) {
        // A new instance per call, because each one captures the given current item, which may be
        // null.
        return new DownloadJobStatusOrdering(currentDownloadInfo);
    }
    
    /**
     * Returns the shared sequential {@link Ordering} for {@link ClientDownloadInfo}.
     * @return The sequential orderer.
     */
    public static Ordering<ClientDownloadInfo> newSequentialOrdering() {
        return SEQUENTIAL_ORDERING;
    }
}
