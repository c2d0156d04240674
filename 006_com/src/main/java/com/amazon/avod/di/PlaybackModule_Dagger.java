/*
 * Supplies playback dependencies for injection into WhisperCachingService and PlaybackSdkService.
 * It provides the AOSP screen-mode provider, a null user-controls window factory, a no-op L2 cache
 * helper and playback-only SDK feature support.
 */
package com.amazon.avod.di;

import com.amazon.avod.playbackclient.creators.PlaybackUserControlsWindowFactory;
import com.amazon.avod.playbackclient.sdk.PlaybackSdkService;
import com.amazon.avod.playbackclient.sdk.SdkFeatureSupportProvider;
import com.amazon.avod.playbackclient.whispercache.L2CacheHelper;
import com.amazon.avod.playbackclient.whispercache.NoopL2CacheHelper;
import com.amazon.avod.playbackclient.whispercache.WhisperCachingService;
import com.amazon.avod.playbackclient.windows.AospScreenModeProvider;
import com.amazon.avod.playbackclient.windows.ScreenModeProvider;

import dagger.Module;
import dagger.Provides;

/**
 * complete = false lets these bindings depend on types supplied by other modules, and library =
 * true stops unused provide methods from being reported.
 */
@Module(complete = false, library = true, injects = {
        WhisperCachingService.class,
        PlaybackSdkService.class
})
public class PlaybackModule_Dagger {
    @Provides
    ScreenModeProvider provideScreenModeProvider() {
        return new AospScreenModeProvider();
    }

    @Provides
    PlaybackUserControlsWindowFactory providePlaybackUserControlsWindowFactory() {
        return new PlaybackUserControlsWindowFactory.NullUserControlsWindowFactory();
    }

    @Provides
    L2CacheHelper provideL2CacheHelper() {
        return new NoopL2CacheHelper();
    }

    @Provides
    SdkFeatureSupportProvider provideSdkFeatureSupportProvider() {
        // Returns a shared constant, so callers get the same instance on every lookup.
        return SdkFeatureSupportProvider.PLAYBACK_ONLY_SUPPORT;
    }
}
