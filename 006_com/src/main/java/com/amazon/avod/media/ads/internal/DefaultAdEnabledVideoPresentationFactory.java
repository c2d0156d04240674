/*
 * Creates video presentations that play content with ads around it. Plain presentations come
 * straight from a wrapped factory. newAdEnabledVideoPresentation first checks its arguments and
 * then builds the primary presentation the same way. For that presentation it obtains an
 * ad-enabled player and a new playback state machine, which receives the executor, a plan factory,
 * the URI proxy, a volume manager, a shared diagnostics toggler and the context. It then wraps
 * them together and connects the player to the primary content's player. Providers are read on
 * each call, while the toggler is created once per factory and shared by every state machine it
 * makes.
 */
package com.amazon.avod.media.ads.internal;

import android.content.Context;

import com.amazon.avod.media.ads.AdEnabledVideoPresentation;
import com.amazon.avod.media.ads.AdEnabledVideoPresentationFactory;
import com.amazon.avod.media.ads.internal.state.AdEnabledPlaybackStateMachine;
import com.amazon.avod.media.diagnostics.DiagnosticsOverlayToggler;
import com.amazon.avod.media.framework.volume.VolumeManager;
import com.amazon.avod.media.playback.VideoOptions;
import com.amazon.avod.media.playback.VideoPresentation;
import com.amazon.avod.media.playback.VideoPresentationFactory;
import com.amazon.avod.media.playback.VideoPresentationFactoryBase;
import com.amazon.avod.media.playback.VideoSpecification;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Default implementation of AdEnabledVideoPresentationFactory
 */
class DefaultAdEnabledVideoPresentationFactory extends VideoPresentationFactoryBase implements AdEnabledVideoPresentationFactory {
    private final VideoPresentationFactory mPresentationFactory;
    /**
     * Providers are called once per ad-enabled presentation, not once at construction.
     */
    private final Provider<AdEnabledVideoPlayer> mPlayerProvider;
    private final Provider<AdPlanFactory> mAdPlanFactoryProvider;
    private final Provider<VolumeManager> mVolumeManagerProvider;
    /**
     * Created once here, so every ad-enabled presentation from this factory shares the same
     * toggler.
     */
    private final DiagnosticsOverlayToggler mDiagnosticsToggler;
    private final ExecutorService mExecutor;
    private final AdUriProxy mAdUriProxy;
    private final Context mContext;

    /**
     * Constructs an instance of {@link DefaultAdEnabledVideoPresentationFactory}.
     * @param playerFactory
     *            A {@link VideoPresentationFactory} instance. Must not be {@code null}.
     * @param playerProvider
     *            A {@link Provider} of {@link AdEnabledVideoPlayer} instances. Must not be
     *            {@code null}.
     * @param adPlanFactoryProvider
     *            A {@link Provider} of {@link AdPlanFactory} instances. Must not be {@code null}.
     * @param volumeManagerProvider
     *            A {@link Provider} of {@link VolumeManager} instances. Must not be {@code null}.
     */
    @Inject
    public DefaultAdEnabledVideoPresentationFactory(final VideoPresentationFactory playerFactory,
                                                    final Provider<AdEnabledVideoPlayer> playerProvider,
                                                    final Provider<AdPlanFactory> adPlanFactoryProvider,
                                                    final Provider<VolumeManager> volumeManagerProvider,
                                                    final ExecutorService executor,
                                                    final AdUriProxy adUriProxy,
                                                    final Context context) {
        // The base class is given a new empty list.
        super(new ArrayList<>());
        mPresentationFactory = playerFactory;
        mPlayerProvider = playerProvider;
        mAdPlanFactoryProvider = adPlanFactoryProvider;
        mVolumeManagerProvider = volumeManagerProvider;
        mExecutor = executor;
        mAdUriProxy = adUriProxy;
        mContext = context;
        mDiagnosticsToggler = new DiagnosticsOverlayToggler();
    }

    /**
     * Delegates to the wrapped factory without adding ads. Use newAdEnabledVideoPresentation for ad-enabled playback.
     */
    @Override
    public VideoPresentation newVideoPresentation(VideoSpecification spec, String userWatchSessionId) {
        // No ads are involved; the wrapped factory's result, including null, is returned
        // unchanged.
        return mPresentationFactory.newVideoPresentation(spec, userWatchSessionId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AdEnabledVideoPresentation newAdEnabledVideoPresentation(@Nonnull VideoSpecification spec, @Nonnull VideoOptions options) {
        Preconditions.checkNotNull(spec, "VideoSpecification cannot be null");
        Preconditions.checkNotNull(options, "VideoOptions cannot be null");
        // Options whose containsAds() is false fail with IllegalStateException before any
        // presentation is built.
        Preconditions.checkState(options.containsAds(), "Cannot create ad-enabled playback session for content that does not contain ads");

        AdEnabledVideoPresentation videoPresentation = null;
        // Goes through this class's own newVideoPresentation, which delegates to the wrapped
        // factory with the watch session id from the options.
        final VideoPresentation primaryPresentation = newVideoPresentation(spec, options.getUserWatchSessionId());

        // If the wrapped factory returns null, no player, plan factory or volume manager is
        // requested, and the method returns null.
        if (primaryPresentation != null) {
            final AdEnabledVideoPlayer adPlayer = mPlayerProvider.get();

            // Each presentation gets its own state machine. The plan factory and volume manager
            // providers are read here for every call.
            final AdEnabledPlaybackManager adEnabledManager =
                        new AdEnabledPlaybackStateMachine(mExecutor, mAdPlanFactoryProvider.get(), mAdUriProxy, mVolumeManagerProvider.get(),
                                mDiagnosticsToggler, mContext);

            // The customer's directed id is stored on the manager before the presentation is
            // built.
            adEnabledManager.setCustomerDirectedId(options.getCustomerDirectedId());

            videoPresentation = new AdEnabledVideoPresentation(primaryPresentation, adPlayer, adEnabledManager, options.getAdTreatment());
            // The ad player is connected to the primary content's player and the manager only
            // after the presentation wrapping them has been built.
            adPlayer.initialize(primaryPresentation.getPlayer(), adEnabledManager);
        }
        // Null here means the wrapped factory returned no primary presentation.
        return videoPresentation;
    }
}
