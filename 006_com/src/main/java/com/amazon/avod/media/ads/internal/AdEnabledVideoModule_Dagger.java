package com.amazon.avod.media.ads.internal;

import com.amazon.avod.media.ads.AdEnabledVideoPresentationFactory;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * Ad-enabled video: the factory of ad-enabled presentations, the ad plans they get from the ad
 * server and the players that route their controls through the ad state machine.
 */
@Module(injects = AdEnabledVideoPresentationFactory.class,
        complete = false,
        library = true)
public class AdEnabledVideoModule_Dagger {
    @Provides @Singleton
    AdEnabledVideoPresentationFactory provideAdEnabledVideoPresentationFactory(
            final DefaultAdEnabledVideoPresentationFactory factory) {
        return factory;
    }

    @Provides
    AdPlanFactory provideAdPlanFactory(final AdManagerBasedAdPlanFactory factory) {
        return factory;
    }

    @Provides
    AdEnabledVideoPlayer provideAdEnabledVideoPlayer() {
        return new AdEnabledVideoPlayer();
    }
}
