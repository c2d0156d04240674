package com.amazon.avod.playbackclient.stage;

import com.amazon.avod.actionchain.StageChain;
import com.amazon.avod.core.constants.UrlType;
import com.amazon.avod.playbackclient.actionchain.LicenseWarningStage;
import com.amazon.avod.playbackclient.actionchain.ResumeAlertStage;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.inject.Inject;

/**
 * Builds the stages run before a playback starts.
 */
public class PlaybackStageChainFactory {
    private final LicenseWarningStage mLicenseWarningStage;
    private final ResumeAlertStage mResumeAlertStage;

    @Inject
    public PlaybackStageChainFactory(@Nonnull final LicenseWarningStage licenseWarningStage,
                                     @Nonnull final ResumeAlertStage resumeAlertStage) {
        mLicenseWarningStage = Preconditions.checkNotNull(licenseWarningStage, "licenseWarningStage");
        mResumeAlertStage = Preconditions.checkNotNull(resumeAlertStage, "resumeAlertStage");
    }

    /**
     * A title's content first warns about a license clock the playback would start, then checks
     * that a downloaded copy can start at the requested position. A trailer has neither a license
     * nor a download, so its chain is empty.
     *
     * @param urlType Whether the content or the trailer is played.
     * @return The stages.
     */
    @Nonnull
    public StageChain<PlaybackChainContext> createPlaybackStageChain(@Nonnull final UrlType urlType) {
        Preconditions.checkNotNull(urlType, "urlType");
        final StageChain<PlaybackChainContext> chain = new StageChain<>();
        if (!UrlType.isTrailer(urlType)) {
            chain.append(mLicenseWarningStage).append(mResumeAlertStage);
        }
        return chain;
    }
}
