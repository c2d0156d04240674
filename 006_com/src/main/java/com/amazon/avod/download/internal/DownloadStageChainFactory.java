/*
 * Builds the stage chain that a download passes through, holding the two injected stage instances
 * and appending them in a fixed order each time a chain is requested.
 */
package com.amazon.avod.download.internal;

import com.amazon.avod.actionchain.StageChain;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Factory for the download stage chain.
 */
@Singleton
public class DownloadStageChainFactory
{
    private final DownloadWifiWarningStage mDownloadWifiWarningStage;
    private final ContentRestrictionCheckStage mContentRestrictionCheckStage;


    @Inject
    public DownloadStageChainFactory(final DownloadWifiWarningStage downloadWifiWarningStage,
            final ContentRestrictionCheckStage contentRestrictionCheckStage)
    {
        mDownloadWifiWarningStage = downloadWifiWarningStage;
        mContentRestrictionCheckStage = contentRestrictionCheckStage;
    }

    /**
     * Returns a new chain on every call, but the stage objects inside are shared between chains.
     * The wifi warning stage is appended before the content restriction check.
     */
    public StageChain<DownloadChainContext> getDownloadStages()
    {
        StageChain<DownloadChainContext> downloadCheckChain = new StageChain<DownloadChainContext>();

        downloadCheckChain
                .append(mDownloadWifiWarningStage)
                .append(mContentRestrictionCheckStage);

        return downloadCheckChain;
    }
}
