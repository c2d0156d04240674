/*
 * Builds each state of the video play state machine and hands every state the shared collaborators
 * it needs, so states never look those up themselves. The injected constructor takes the four
 * Providers and the Context from the generated adapter, fills the connection, user config and
 * account manager from process-wide singletons, and delegates to the wide constructor. The
 * executor is not a constructor argument: it is stored later by setExecutor and is passed on only
 * to the prepare state, so setExecutor should be called before newPreparePlayState. All error
 * states share the same data connection and dialogs-factory Provider and differ only in how much
 * error detail they carry.
 */
package com.amazon.avod.playbackclient.activity.dispatch.playback.tryplay;

import android.content.Context;

import com.amazon.avod.client.dialog.UnifiedDialogsFactory;
import com.amazon.avod.config.UserConfig;
import com.amazon.avod.connectivity.NetworkConnectionManager;
import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.identity.Identity;
import com.amazon.avod.media.playback.VideoOptions;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.playbackclient.MediaPlayerContext;
import com.amazon.avod.playbackclient.PlaybackManager;
import com.amazon.avod.playbackclient.activity.dispatch.playback.VideoDispatchData;
import com.amazon.avod.playbackclient.stage.PlaybackStageChainFactory;
import com.amazon.avod.service.GetAsinDetailsServiceClient;
import com.google.common.annotations.VisibleForTesting;

import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;
import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Creates the video play states; a purchase request leads to a NOT_ENTITLED error state.
 */
public class NoPurchaseVideoPlayStateFactory implements VideoPlayStateFactory {

    /**
     * Not final and not set by either constructor; it stays null until setExecutor runs, and each
     * newPreparePlayState call passes whatever value it holds at that moment.
     */
    private ExecutorService mExecutor;
    private final DataConnection mDataConnection;
    private final Provider<PlaybackManager> mPlaybackManagerProvider;
    private final Provider<PlaybackStageChainFactory> mStageChainFactoryProvider;
    private final Provider<GetAsinDetailsServiceClient> mGetAsinDetailsServiceClientProvider;
    private final Provider<UnifiedDialogsFactory> mUnifiedDialogsFactoryProvider;
    private final UserConfig mUserConfig;
    private final AccountManager mAccountManager;
    /**
     * Built once from the injected Context and shared by every AsinPlayState this factory creates.
     */
    private final VideoDispatchData.InternalFactory mVideoDispatchDataFactory;

    /**
     * Only the four Providers and the Context come from the injector; the remaining collaborators
     * come from getInstance singletons at construction time.
     */
    @Inject
    NoPurchaseVideoPlayStateFactory(final Provider<PlaybackManager> playbackManagerProvider,
                                    final Provider<PlaybackStageChainFactory> stageChainFactoryProvider,
                                    final Provider<GetAsinDetailsServiceClient> getAsinDetailsServiceClientProvider,
                                    final Provider<UnifiedDialogsFactory> unifiedDialogsFactoryProvider,
                                    final Context context) {
        this(NetworkConnectionManager.getInstance(),
            playbackManagerProvider,
            stageChainFactoryProvider,
            getAsinDetailsServiceClientProvider,
            unifiedDialogsFactoryProvider,
            UserConfig.getInstance(),
            Identity.getInstance().getAccountManager(),
            context);
    }

    /**
     * Takes every collaborator explicitly, so a test can pass substitutes for the connection, user
     * config and account manager instead of the singletons.
     */
    @VisibleForTesting
    NoPurchaseVideoPlayStateFactory(final DataConnection dataConnection,
                                    final Provider<PlaybackManager> playbackManagerProvider,
                                    final Provider<PlaybackStageChainFactory> stageChainFactoryProvider,
                                    final Provider<GetAsinDetailsServiceClient> getAsinDetailsServiceClientProvider,
                                    final Provider<UnifiedDialogsFactory> unifiedDialogsFactoryProvider,
                                    final UserConfig userConfig,
                                    final AccountManager accountManager,
                                    final Context context) {
        // Every field except the executor is assigned here, so all states built by this factory
        // share these same instances.
        mDataConnection = dataConnection;
        mPlaybackManagerProvider = playbackManagerProvider;
        mStageChainFactoryProvider = stageChainFactoryProvider;
        mGetAsinDetailsServiceClientProvider = getAsinDetailsServiceClientProvider;
        mUnifiedDialogsFactoryProvider = unifiedDialogsFactoryProvider;
        mUserConfig = userConfig;
        mAccountManager = accountManager;
        // The Context is used only to build this factory and is not kept as a field.
        mVideoDispatchDataFactory = new VideoDispatchData.InternalFactory(context);
    }

    @Override
    public void setExecutor(ExecutorService executor) {
        mExecutor = executor;
    }

    @Override
    public VideoPlayState newItemPlayState() {
        // Builds a new request manager for each call, so item states never share one.
        return new ItemPlayState(new AsinItemRequestManager());
    }

    @Override
    public VideoPlayState newAsinPlayState(final String asin) {
        return new AsinPlayState(mDataConnection, mGetAsinDetailsServiceClientProvider, mVideoDispatchDataFactory);
    }

    @Override
    public VideoPlayState newPreparePlayState() {
        // Uses the six-argument constructor, so the prepare state fills its remaining
        // collaborators such as the stage runner factory and subtitle config itself.
        return new PreparePlayState(
                mExecutor,
                mDataConnection,
                mPlaybackManagerProvider,
                mStageChainFactoryProvider,
                mUserConfig,
                mAccountManager);
    }

    @Override
    public VideoPlayState newLocalPlaybackLaunchingState(@Nonnull final MediaPlayerContext playerContext,
                                                         @Nonnull final VideoSpecification videoSpec,
                                                         @Nonnull final VideoOptions videoOptions,
                                                         @Nonnull final VideoDispatchData dispatchData) {
        // The launching state gets the Provider rather than a PlaybackManager instance, the same
        // Provider the prepare state receives.
        return new LocalPlaybackLaunchingState(
                playerContext,
                videoSpec,
                videoOptions,
                dispatchData,
                mPlaybackManagerProvider
        );
    }

    @Override
    @Nonnull
    public VideoPlayState newRemotePlaybackLaunchingState(@Nonnull final MediaPlayerContext playerContext) {
        // Remote launching needs only the player context; the spec, options and dispatch data go
        // only to the local state.
        return new RemotePlaybackLaunchingState(playerContext, mPlaybackManagerProvider);
    }

    @Override
    public VideoPlayState newPurchaseState() {
        // Goes through the one-argument overload, so the resulting state has a null error code and
        // a null description.
        return newErrorState(ErrorState.Error.NOT_ENTITLED);
    }

    @Override
    public VideoPlayState newErrorState(final ErrorState.Error error) {
        // Both detail slots are null; the three overloads differ only in how many of the code and
        // description slots they fill, left to right.
        return new ErrorState(
                error,
                null,
                null,
                mDataConnection,
                mUnifiedDialogsFactoryProvider);
    }

    @Override
    public VideoPlayState newErrorState(final ErrorState.Error error, final String errorCode) {
        // The code is filled but the description stays null.
        return new ErrorState(
                error,
                errorCode,
                null,
                mDataConnection,
                mUnifiedDialogsFactoryProvider);
    }

    @Override
    public VideoPlayState newErrorState(final ErrorState.Error error, final String errorCode, final String errorDescription) {
        // Both detail slots are filled from the caller, and either may still be null if the caller
        // passes null.
        return new ErrorState(
                error,
                errorCode,
                errorDescription,
                mDataConnection,
                mUnifiedDialogsFactoryProvider);
    }

}
