/*
 * Prepares a title for playback in two phases. executeAction reads the dispatch data, rejects
 * non-trailer content whose license clock type is unknown and rejects a missing activity, then
 * builds a PlaybackChainContext and starts the stage chain chosen by URL type on the given
 * executor. When the whole chain completes, preparePlayback works out the ad treatment, the audio
 * language list and the subtitle preferences, builds the VideoSpecification, VideoOptions and
 * MediaPlayerContext, and hands over to a local or remote launching state from the factory. If a
 * stage cancels the chain, or if destroy was called before the chain completes, the video dispatch
 * is cancelled instead. Every failure path moves to an ErrorState with goToAndExecute and returns
 * at once.
 */
package com.amazon.avod.playbackclient.activity.dispatch.playback.tryplay;

import android.app.Activity;

import com.amazon.avod.actionchain.Stage;
import com.amazon.avod.actionchain.StageChain;
import com.amazon.avod.actionchain.StageRunner;
import com.amazon.avod.config.DeviceCapabilityConfig;
import com.amazon.avod.config.UserConfig;
import com.amazon.avod.core.AsinResolver;
import com.amazon.avod.core.Item;
import com.amazon.avod.core.constants.UrlType;
import com.amazon.avod.identity.AccountManager;
import com.amazon.avod.media.AudioFormat;
import com.amazon.avod.media.playback.VideoOptions;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.playbackclient.MediaPlayerContext;
import com.amazon.avod.playbackclient.PlaybackManager;
import com.amazon.avod.playbackclient.activity.dispatch.playback.VideoDispatchContext;
import com.amazon.avod.playbackclient.activity.dispatch.playback.VideoDispatchData;
import com.amazon.avod.playbackclient.licensing.LicenseClockType;
import com.amazon.avod.playbackclient.stage.PlaybackChainContext;
import com.amazon.avod.playbackclient.stage.PlaybackStageChainFactory;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitleConfig;
import com.amazon.avod.playbackclient.subtitle.internal.SubtitlePreferences;
import com.amazon.avod.playbackclient.utils.ConfigHelper;
import com.amazon.avod.playbackclient.utils.MultiTrackAudioUtils;
import com.amazon.avod.playbackclient.utils.PlaybackUtils;
import com.amazon.avod.util.DLog;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.util.concurrent.ExecutorService;

import javax.inject.Provider;

/**
 * Runs the playback stage chain, then builds the video specification and moves on to a launching state.
 */
public class PreparePlayState extends VideoPlayState {
    /**
     * Used only to build the stage runner; the factory passes its own executor through, which is
     * null if setExecutor was never called there.
     */
    private final ExecutorService mExecutor;
    private final DataConnection mDataConnection;
    private final Provider<PlaybackManager> mPlaybackManagerProvider;
    private final Provider<PlaybackStageChainFactory> mStageChainFactoryProvider;
    private final StageRunner.Factory mStageRunnerFactory;
    private final UserConfig mUserConfig;
    private final AccountManager mAccountManager;
    private final DeviceCapabilityConfig mDeviceCapabilityConfig;
    private final AsinResolver mAsinResolver;
    private final MultiTrackAudioUtils mMultiTrackAudioUtils;
    private final SubtitleConfig mSubtitleConfig;

    /**
     * Set by destroy and read only in preparePlayback, so a chain that finishes after destroy
     * cancels the dispatch instead of launching playback.
     */
    private boolean mIsDestroying = false;

    /**
     * Takes every collaborator explicitly; the six-argument constructor fills the last five with
     * new instances or singletons.
     */
    PreparePlayState(final ExecutorService executor,
                     final DataConnection dataConnection,
                     final Provider<PlaybackManager> playbackManagerProvider,
                     final Provider<PlaybackStageChainFactory> stageChainFactoryProvider,
                     final UserConfig userConfig,
                     final AccountManager accountManager,
                     final StageRunner.Factory stageRunnerFactory,
                     final DeviceCapabilityConfig deviceCapabilityConfig,
                     final AsinResolver asinResolver,
                     final MultiTrackAudioUtils multiTrackAudioUtils,
                     final SubtitleConfig subtitleConfig) {
        mExecutor = executor;
        mDataConnection = dataConnection;
        mPlaybackManagerProvider = playbackManagerProvider;
        mStageChainFactoryProvider = stageChainFactoryProvider;
        mUserConfig = userConfig;
        mAccountManager = accountManager;
        mStageRunnerFactory = stageRunnerFactory;
        mDeviceCapabilityConfig = deviceCapabilityConfig;
        mAsinResolver = asinResolver;
        mMultiTrackAudioUtils = multiTrackAudioUtils;
        mSubtitleConfig = subtitleConfig;
    }

    PreparePlayState(final ExecutorService executor,
                     final DataConnection dataConnection,
                     final Provider<PlaybackManager> playbackManagerProvider,
                     final Provider<PlaybackStageChainFactory> stageChainFactoryProvider,
                     final UserConfig userConfig,
                     final AccountManager accountManager) {
        this(
                executor,
                dataConnection,
                playbackManagerProvider,
                stageChainFactoryProvider,
                userConfig,
                accountManager,
                new StageRunner.Factory(),
                DeviceCapabilityConfig.getInstance(),
                new AsinResolver(),
                new MultiTrackAudioUtils(),
                SubtitleConfig.getInstance()
        );
    }

    @Override
    public void executeAction() {
        final VideoDispatchContext context = getContext();

        // Read once here; it picks which timecode the dispatch context reports and sets the
        // offline flag (!isOnline) given to the chain context.
        final boolean isOnline = mDataConnection.hasDataConnection();
        final long timecode = context.getTimecode(isOnline);
        final VideoDispatchData dispatch = context.getDispatchData();
        final Item item = dispatch.getItem();
        final String asin = dispatch.getAsin();
        final LicenseClockType licenseClockType = dispatch.getLicenseClockType();
        final boolean isTrailer = UrlType.isTrailer(dispatch.getUrlType());

        // Non-trailer content needs a known license clock type
        if (!isTrailer && licenseClockType == LicenseClockType.UNKNOWN) {
            // For example, a trailer with an UNKNOWN clock type goes on, but a feature with
            // UNKNOWN ends here and no stage chain is started.
            goToAndExecute(getFactory().newErrorState(ErrorState.Error.OFFER_UNAVAILABLE));
            return;
        }

        // The activity is checked here and again in preparePlayback, because the stage chain runs
        // between the two checks.
        final Activity activity = getActivityIfAvailable();
        if (activity == null) {
            goToAndExecute(getFactory().newErrorState(ErrorState.Error.ACTIVITY_UNAVAILABLE));
            return;
        }

        final boolean supportsDownloading = mDeviceCapabilityConfig.supportsDownloading();
        final boolean isFling = dispatch.isFling();
        final boolean isLocalPlayback = dispatch.isLocalPlayback();
        // The chain context records the online state inverted as an offline flag, and it carries
        // the asin, item and timecode that preparePlayback reads back later.
        final PlaybackChainContext chainContext = PlaybackChainContext.forItemAndAsin(activity, asin, item, licenseClockType, isFling, timecode, !isOnline, supportsDownloading, isLocalPlayback);

        startPlaybackChain(dispatch, chainContext);
    }

    private void startPlaybackChain(final VideoDispatchData dispatch,
                                    final PlaybackChainContext chainContext) {
        // A new chain is made for each dispatch and chosen by its URL type, so trailers and other
        // content can run different stages.
        final StageChain<PlaybackChainContext> stageChain = mStageChainFactoryProvider.get().createPlaybackStageChain(dispatch.getUrlType());

        final StageRunner.OnProcessCompleteListener<PlaybackChainContext> completeListener =
                new StageRunner.OnProcessCompleteListener<PlaybackChainContext>() {
                    @Override
                    public void onComplete() {
                        // Runs only after every stage has completed; preparePlayback still checks
                        // for destroy and for the activity before doing any work.
                        preparePlayback(dispatch, chainContext);
                    }
                };

        final StageRunner.OnProcessCancelListener<PlaybackChainContext> cancelListener =
                new StageRunner.OnProcessCancelListener<PlaybackChainContext>() {
                    @Override
                    public void onCancel(final Stage<? super PlaybackChainContext> cancellingStage, final String message) {
                        // Whichever stage cancels and whatever message it gives, the result is the
                        // same: the dispatch is cancelled and the stage and message are ignored.
                        cancelVideoDispatch();
                    }
                };

        // The runner gets the same chainContext object that the completion listener later passes
        // to preparePlayback.
        mStageRunnerFactory.createWithExecutor(chainContext, stageChain, mExecutor)
                .start(completeListener, cancelListener);
    }

    private void preparePlayback(final VideoDispatchData dispatch,
                                 final PlaybackChainContext context) {
        // Covers a destroy that happened while the stage chain was still running.
        if (mIsDestroying) {
            cancelVideoDispatch();
            return;
        }

        final Activity activity = getActivityIfAvailable();
        if (activity == null) {
            goToAndExecute(getFactory().newErrorState(ErrorState.Error.ACTIVITY_UNAVAILABLE));
            return;
        }

        DLog.logf("%s: Starting playback of %s at position %sms", "VDSM", context.getAsin(), context.getTimecode());
        // Download versus streaming is decided from the dispatch context's download info, not from
        // the chain context.
        final boolean isDownload = getContext().getDownloadInfo().isPresent();
        final String customerDirectedId = mAccountManager.getLoggedInAccountIDFromCache();
        final Item item = context.getItem();
        final String asin = context.getAsin();
        final AudioFormat audioFormat = ConfigHelper.getAudioFormat(mUserConfig);
        final Optional<String> maybeAdTreatment;
        final ImmutableList<String> audioLanguageList;

        // Three cases: with no item, there is no ad treatment and the language list is empty; for
        // a download, the download ad treatment is used and the list is still empty; only
        // streaming builds a language list.
        if (item == null) {
            maybeAdTreatment = Optional.absent();
            audioLanguageList = ImmutableList.of();
        } else if (isDownload) {
            maybeAdTreatment = mAsinResolver.getDownloadAdTreatmentToUse(item);
            audioLanguageList = ImmutableList.of();
        } else {
            // Streaming: build the audio language list, preferring the requested language
            maybeAdTreatment = mAsinResolver.getPlaybackAdTreatmentToUse(item);
            // A requested audio code wins over the user setting; for example, if the dispatch
            // gives no code and the user setting is "de", then "de" becomes the default language.
            String defaultLanguageCode = dispatch.getAudioLanguageCode().or(mUserConfig.getAudioLanguageToDownload());
            audioLanguageList = mMultiTrackAudioUtils.createStreamingLanguageList(asin, item, audioFormat, defaultLanguageCode);
        }

        // Enable subtitles in the requested language, if one was given
        Optional<String> subtitleLanguageCode = dispatch.getSubtitleLanguageCode();
        // Reads the stored preferences, turns subtitles on with the given language and writes them
        // back; with no code given, the stored preferences stay as they were.
        if (subtitleLanguageCode.isPresent()) {
            SubtitlePreferences prefs = mSubtitleConfig.getSubtitlePreferences();
            prefs.setSubtitlesEnabled(true);
            prefs.setLanguageCode(subtitleLanguageCode.get());
            mSubtitleConfig.setSubtitlePreferences(prefs);
        }

        // The start position comes from the chain context's timecode, not from the dispatch
        // context.
        final VideoSpecification videoSpec = PlaybackUtils.createVideoSpec(
                asin,
                dispatch.getUrlType(),
                audioFormat,
                audioLanguageList,
                context.getTimecode());

        final VideoOptions videoOptions = PlaybackUtils.createVideoOptions(
                maybeAdTreatment,
                customerDirectedId,
                dispatch.getUserWatchSessionId());

        // The ad-supported flag comes from videoOptions, so it follows the ad treatment chosen
        // above; the item here comes from the dispatch, not from the chain context.
        final MediaPlayerContext playerContext = new MediaPlayerContext.MediaPlayerContextBuilder()
                .setTitle(dispatch.getTitle())
                .setSecondaryTitle(dispatch.getSecondaryTitle())
                .setContentType(dispatch.getContentType())
                .setIsDownload(isDownload)
                .setIsAdSupported(videoOptions.containsAds())
                .setIsContinuousPlay(dispatch.isContinuousPlay())
                .setItem(dispatch.getItem())
                .setIsFling(dispatch.isFling())
                .build(videoSpec);

        final VideoPlayState playState;
        // Both launching states are built through the factory, so the factory that built this
        // state decides which concrete launching state is used.
        if (dispatch.isLocalPlayback()) {
            playState = getFactory().newLocalPlaybackLaunchingState(
                    playerContext,
                    videoSpec,
                    videoOptions,
                    dispatch);
        } else {
            playState = getFactory().newRemotePlaybackLaunchingState(playerContext);
        }
        goToAndExecute(playState);
    }

    @Override
    public void destroy() {
        // This only sets the flag: a running stage chain is not stopped, and the flag takes effect
        // when the chain completes.
        mIsDestroying = true;
    }

}
