/*
 * Creates each state of the try-play dispatch sequence and hands every new state the shared
 * connectivity source, service providers, dialog factories and broadcaster it needs. Services are
 * held as providers and passed through, so states resolve them when they run rather than when the
 * factory is built. The executor is the only mutable field and is null until set, so setExecutor
 * must be called before newPreparePlayState or newPurchaseState for those states to receive one.
 * Each creation method returns a new instance, so no state object is shared between calls.
 */
package com.amazon.avod.playbackclient.activity.dispatch.playback.tryplay;

import android.content.Context;

import com.amazon.avod.client.dialog.UnifiedDialogsFactory;
import com.amazon.avod.config.UserConfig;
import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.db.DBOpenHelperFactory;
import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.identity.Identity;
import com.amazon.avod.media.playback.VideoOptions;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.playbackclient.MediaPlayerContext;
import com.amazon.avod.playbackclient.PlaybackEventBroadcaster;
import com.amazon.avod.playbackclient.PlaybackManager;
import com.amazon.avod.playbackclient.activity.dispatch.playback.VideoDispatchData;
import com.amazon.avod.playbackclient.dialog.PurchaseDialogFactory;
import com.amazon.avod.playbackclient.stage.PlaybackStageChainFactory;
import com.amazon.avod.purchase.PurchaseInitiator;
import com.amazon.avod.service.GetAsinDetailsServiceClient;
import com.amazon.avod.util.MarketplaceAwarePriceFormatter;
import com.google.common.annotations.VisibleForTesting;

import java.util.concurrent.ExecutorService;

import javax.inject.Inject;
import javax.inject.Provider;

public class DefaultVideoPlayStateFactory implements VideoPlayStateFactory {
    
    /**
     * Shared by the asin, prepare and error states, so they all read connectivity from the same
     * source.
     */
    private final DataConnection mDataConnection;
    /**
     * Built once from the context in the constructor and reused by every asin play state this
     * factory creates.
     */
    private final VideoDispatchData.InternalFactory mVideoDispatchDataFactory;
    private final Provider<PlaybackManager> mPlaybackManagerProvider;
    private final Provider<PlaybackStageChainFactory> mStageChainFactoryProvider;
    private final Provider<PurchaseInitiator> mPurchaseInitiatorProvider;
    private final Provider<GetAsinDetailsServiceClient> mGetAsinDetailsServiceClientProvider;
    private final Provider<UnifiedDialogsFactory> mUnifiedDialogsFactoryProvider;
    private final UserConfig mUserConfig;
    private final AccountManager mAccountManager;
    private final PurchaseDialogFactory mPurchaseDialogFactory;
    private final PlaybackEventBroadcaster mPlaybackEventBroadcaster;

    /**
     * Read at the moment a prepare or purchase state is created, so a later setExecutor call does
     * not reach states already built.
     */
    private ExecutorService mExecutor;

    /**
     * Injected entry point that fills in process-wide singletons for connectivity, user config and
     * the account manager, creates a dialog factory and an event broadcaster bound to the given
     * context, then delegates.
     */
    @Inject
    DefaultVideoPlayStateFactory(Provider<PlaybackManager> playbackManagerPrivoder, 
            Provider<PlaybackStageChainFactory> stageChainFactoryProvider,
            Provider<PurchaseInitiator> purchaseInitiatorProvider,
            Provider<GetAsinDetailsServiceClient> getAsinDetailsServiceClientProvider,
            Provider<UnifiedDialogsFactory> unifiedDialogsFactoryProvider,
            Provider<DBOpenHelperFactory> dbOpenHelperFactoryProvider,
            Context context,
            final MarketplaceAwarePriceFormatter marketplaceAwarePriceFormatter) {
        this(NetworkConnectionManager.getInstance(), playbackManagerPrivoder, stageChainFactoryProvider,
                purchaseInitiatorProvider, getAsinDetailsServiceClientProvider, unifiedDialogsFactoryProvider,
                UserConfig.getInstance(), Identity.getInstance().getAccountManager(), 
                dbOpenHelperFactoryProvider, context, new PurchaseDialogFactory(),
                new PlaybackEventBroadcaster(context));
    }
    
    /**
     * Takes every collaborator explicitly so tests can replace the singletons and the
     * context-bound helpers.
     */
    @VisibleForTesting
    DefaultVideoPlayStateFactory(DataConnection dataConnection, Provider<PlaybackManager> playbackManagerPrivoder, 
            Provider<PlaybackStageChainFactory> stageChainFactoryPrivoder, 
            Provider<PurchaseInitiator> purchaseInitiatorProvider,
            Provider<GetAsinDetailsServiceClient> getAsinDetailsServiceClientProvider,
            Provider<UnifiedDialogsFactory> unifiedDialogsFactoryProvider,
            UserConfig userConfig,
            AccountManager accountManager,
            Provider<DBOpenHelperFactory> dbOpenHelperFactoryProvider,
            Context context,
            PurchaseDialogFactory purchaseDialogFactory,
            PlaybackEventBroadcaster playbackEventBroadcaster) {
        mDataConnection = dataConnection;
        mPlaybackManagerProvider = playbackManagerPrivoder;
        mStageChainFactoryProvider = stageChainFactoryPrivoder;
        mPurchaseInitiatorProvider = purchaseInitiatorProvider;
        mGetAsinDetailsServiceClientProvider = getAsinDetailsServiceClientProvider;
        mUnifiedDialogsFactoryProvider = unifiedDialogsFactoryProvider;
        mUserConfig = userConfig;
        mAccountManager = accountManager;
        // The dispatch data factory is the one collaborator created here rather than passed in, so
        // tests can shape it only through the context.
        mVideoDispatchDataFactory = new VideoDispatchData.InternalFactory(context);
        mPurchaseDialogFactory = purchaseDialogFactory;
        mPlaybackEventBroadcaster = playbackEventBroadcaster;
    }

    @Override
    public void setExecutor(ExecutorService executor) {
        mExecutor = executor;
    }
    
    @Override
    public VideoPlayState newItemPlayState() {
        // Each item state gets a fresh request manager, so the same-asin count starts at zero:
        // requests for one asin pass four times in a row (counts 0, 1, 2, 3), and the fifth is
        // refused once the count reaches 4, above the limit of 3.
        return new ItemPlayState(new AsinItemRequestManager());
    }
    
    @Override
    public VideoPlayState newAsinPlayState(final String asin) {
        // Uses only the shared connection, the lookup client provider and the dispatch data
        // factory, and the state takes the asin to look up from the dispatch context.
        return new AsinPlayState(mDataConnection,
                mGetAsinDetailsServiceClientProvider,
                mVideoDispatchDataFactory);
    }

    @Override
    public VideoPlayState newPreparePlayState() {
        // Receives the current executor value, which is null if setExecutor has not run yet.
        return new PreparePlayState(mExecutor, mDataConnection, mPlaybackManagerProvider,
                mStageChainFactoryProvider, mUserConfig, mAccountManager);
    }

    @Override
    public VideoPlayState newLocalPlaybackLaunchingState(final MediaPlayerContext mediaPlayerContext,
            final VideoSpecification videoSpec, final VideoOptions videoOptions, final VideoDispatchData readOnlyVideoDispatchData) {
        // The read-only dispatch data is passed through unchanged, along with the video spec and
        // options chosen by the caller.
        return new LocalPlaybackLaunchingState(mediaPlayerContext, videoSpec, videoOptions,
                readOnlyVideoDispatchData,
                mPlaybackManagerProvider);
    }

    @Override
    public VideoPlayState newRemotePlaybackLaunchingState(final MediaPlayerContext mediaPlayerContext) {
        // Remote launch needs only the player context and the playback manager provider.
        return new RemotePlaybackLaunchingState(mediaPlayerContext, mPlaybackManagerProvider);
    }

    @Override
    public VideoPlayState newPurchaseState() {
        // Shares the executor and the lookup client provider with the other states, and adds the
        // purchase initiator, dialog factory and broadcaster built in the constructor.
        return new PurchaseState(mExecutor, mPurchaseInitiatorProvider, mPurchaseDialogFactory,
                mGetAsinDetailsServiceClientProvider, mPlaybackEventBroadcaster);
    }

    @Override
    public VideoPlayState newErrorState(final ErrorState.Error error) {
        // The shorter overloads pass null for the missing error code and detail message, so all
        // three build the same state type with the same connection and dialog provider.
        return new ErrorState(error, null, null, mDataConnection, mUnifiedDialogsFactoryProvider);
    }

    @Override
    public VideoPlayState newErrorState(final ErrorState.Error error, final String errorCode) {
        return new ErrorState(error, errorCode, null, mDataConnection, mUnifiedDialogsFactoryProvider);
    }

    @Override
    public VideoPlayState newErrorState(final ErrorState.Error error, final String errorCode, final String detailMessage) {
        return new ErrorState(error, errorCode, detailMessage, mDataConnection, mUnifiedDialogsFactoryProvider);
    }
    
}
