/*
 * Declares what the Ed application's graph provides: the Context the module was built with, plus
 * bindings that map dialog, parental-control, FSK, soft-key, play-state, click-listener and
 * sign-up interfaces to concrete implementations. It lists the classes the graph injects into and
 * pulls in ApplicationModule_Dagger and the overrides module. It leaves unresolved keys to other
 * modules (complete = false) and tolerates unused bindings (library = true). Most methods take an
 * implementation resolved elsewhere in the graph and return it under its interface type.
 */
package com.amazon.avod.guice;

import android.content.Context;

import com.amazon.avod.TVApplication;
import com.amazon.avod.client.clicklistener.EdPersonalVideosClickListenerFactory;
import com.amazon.avod.client.clicklistener.PersonalVideosClickListenerFactory;
import com.amazon.avod.client.dialog.BigScreenUnifiedDialogsUnavailableFactory;
import com.amazon.avod.client.dialog.PrimeDialogBuilderFactory;
import com.amazon.avod.client.dialog.UnifiedDialogsFactory;
import com.amazon.avod.contentrestriction.FSKControls;
import com.amazon.avod.contentrestriction.ParentalControls;
import com.amazon.avod.contentrestriction.impl.NoParentalControls;
import com.amazon.avod.core.ItemCache;
import com.amazon.avod.device.ISoftkeysBuilder;
import com.amazon.avod.device.impl.DefaultSoftkeysBuilder;
import com.amazon.avod.playback.contentrestriction.impl.DefaultFSKControls;
import com.amazon.avod.playbackclient.EdPlaybackActivity;
import com.amazon.avod.playbackclient.activity.dispatch.playback.tryplay.NoPurchaseVideoPlayStateFactory;
import com.amazon.avod.playbackclient.activity.dispatch.playback.tryplay.VideoPlayStateFactory;
import com.amazon.avod.playbackclient.test.EdTestPlaybackActivity;
import com.amazon.avod.prime.DefaultPrimeSignUpLauncher;
import com.amazon.avod.prime.PrimeSignUpLauncher;
import com.amazon.avod.purchase.PurchaseResolver;
import com.amazon.avod.service.AddToWatchlistServiceClient;
import com.amazon.avod.service.RemoveFromWatchlistServiceClient;
import com.amazon.avod.syncservice.AndroidTVNetworkInfoIntentService;
import com.amazon.avod.syncservice.SyncService;

import dagger.Module;
import dagger.Provides;

import javax.inject.Provider;

@Module(injects = {
        TVApplication.class,
        EdPlaybackActivity.class,
        EdTestPlaybackActivity.class,
        AndroidTVNetworkInfoIntentService.class,
        PurchaseResolver.class,
        SyncService.class,
        ItemCache.class,
        AddToWatchlistServiceClient.class,
        RemoveFromWatchlistServiceClient.class
},
        includes = {
                ApplicationModule_Dagger.class,
                EdModule_DaggerOverrides.class
        },
        complete = false,
        library = true)
public class EdModule_Dagger {
    // The module keeps this reference for its whole life and returns it unchanged to every Context
    // injection.
    private final Context mContext;

    public EdModule_Dagger(final Context context) {
        mContext = context;
    }

    @Provides
    Context provideContext() {
        return mContext;
    }

    // Receives the implementation from the graph and returns it, so the interface resolves to
    // whatever the BigScreenUnifiedDialogsUnavailableFactory binding yields.
    @Provides
    UnifiedDialogsFactory provideUnifiedDialogsFactory(final BigScreenUnifiedDialogsUnavailableFactory factory) {
        return factory;
    }

    // Returns the NoParentalControls instance as ParentalControls, so content restriction in this
    // graph resolves to that implementation.
    @Provides
    ParentalControls provideParentalControls(final NoParentalControls controls) {
        return controls;
    }

    @Provides
    FSKControls provideFSKControls(final DefaultFSKControls controls) {
        return controls;
    }

    @Provides
    ISoftkeysBuilder provideISoftkeysBuilder() {
        // No dependency is needed, and a new builder is created on each call because the binding
        // is not a singleton.
        return new DefaultSoftkeysBuilder();
    }

    @Provides
    public VideoPlayStateFactory provideVideoPlayStateFactory(final NoPurchaseVideoPlayStateFactory factory) {
        return factory;
    }

    @Provides
    public PersonalVideosClickListenerFactory providePersonalVideosClickListenerFactory() {
        return new EdPersonalVideosClickListenerFactory();
    }

    @Provides
    public PrimeSignUpLauncher providePrimeSignUpLauncher(final Provider<PrimeDialogBuilderFactory> primeDialogBuilderFactoryProvider) {
        // The launcher receives the Provider itself, so each PrimeDialogBuilderFactory is obtained
        // only when the launcher asks for one.
        return new DefaultPrimeSignUpLauncher(primeDialogBuilderFactoryProvider);
    }
}
