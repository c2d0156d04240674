/*
 * Overriding bindings make ScreenModeProvider a new AospScreenModeProvider per request and make
 * L2CacheHelper the graph's PredictiveCacheHelper instance.
 */
package com.amazon.avod.guice;

import com.amazon.avod.playbackclient.whispercache.L2CacheHelper;
import com.amazon.avod.playbackclient.windows.AospScreenModeProvider;
import com.amazon.avod.playbackclient.windows.ScreenModeProvider;
import com.amazon.avod.predictivecache.PredictiveCacheHelper;

import dagger.Module;
import dagger.Provides;

@Module(overrides = true, library = true, complete = false)
public class EdModule_DaggerOverrides {
    @Provides
    ScreenModeProvider provideScreenModeProvider() {
        return new AospScreenModeProvider();
    }

    @Provides
    L2CacheHelper provideL2CacheHelper(final PredictiveCacheHelper helper) {
        // The helper is returned unchanged, so any scoping comes from the PredictiveCacheHelper
        // binding.
        return helper;
    }
}
