package com.amazon.avod.media.ads.internal;

import com.amazon.avod.media.ads.internal.config.AdsConfig;
import com.amazon.avod.media.playback.VideoPresentationFactory;
import com.google.common.base.Preconditions;

import java.util.concurrent.ExecutorService;

/**
 * A class for creating new instances of the AdManagerBased portions of the ads implementation.
 */
public class AdManagerBasedFactory {

    private final VideoPresentationFactory mVideoPresentationFactory;
    private final ExecutorService mExecutor;
    private final AdUriProxy mUriProxy;
    private final AdsConfig mAdsConfig;
    private final AdClipMediaFileChooser mMediaFileChooser;

    /**
     * Constructor.
     *
     * @param videoPresentationFactory An object central to generation of ad clip playback sessions.
     * @param executor The executor where ad plan work is performed.
     * @param uriProxy URI proxy for ad clip video content.
     * @param config config for ads
     * @param mediaFileChooser the utility to select media file
     */
    public AdManagerBasedFactory(final VideoPresentationFactory videoPresentationFactory, final ExecutorService executor,
                                 final AdUriProxy uriProxy, final AdsConfig config, final AdClipMediaFileChooser mediaFileChooser) {
        // Only the presentation factory is checked here. Null executor, proxy, config or chooser
        // values are stored as given.
        mVideoPresentationFactory = Preconditions.checkNotNull(videoPresentationFactory);
        mExecutor = executor;
        mUriProxy = uriProxy;
        mAdsConfig = config;
        mMediaFileChooser = mediaFileChooser;
    }

    /**
     * @param adType the type of the ad plan
     * @return a new instance of an AdManagerBasedAdPlan.
     */
    public AdManagerBasedAdPlan newAdPlan(final String adType) {
        // Each plan gets this factory and the shared executor. Plans, breaks and clips from one
        // factory all run work on the same executor.
        return new AdManagerBasedAdPlan(this, mExecutor, adType);
    }

    /**
     * @return a new instance of an AdManagerBasedAdBreak
     */
    public AdManagerBasedAdBreak newAdBreak() {
        // Breaks also get the media file chooser, the same instance that newAdClip() passes on.
        return new AdManagerBasedAdBreak(this, mExecutor, mMediaFileChooser);
    }

    /**
     * @return a new instance of an AdManagerBasedAdClip
     */
    public AdManagerBasedAdClip newAdClip() {
        // Every clip shares the presentation factory, URI proxy, config and chooser held here.
        return new AdManagerBasedAdClip(mVideoPresentationFactory, mExecutor, mUriProxy, mAdsConfig, mMediaFileChooser);
    }
}
