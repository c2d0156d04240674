package com.amazon.avod.media.ads.internal.state;

import android.content.Context;

import com.amazon.avod.fsm.BlockingStateMachine;
import com.amazon.avod.fsm.SimpleTrigger;
import com.amazon.avod.fsm.State;
import com.amazon.avod.fsm.Trigger;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.ads.AdBreak;
import com.amazon.avod.media.ads.AdClip;
import com.amazon.avod.media.ads.AdEnabledVideoEventListener;
import com.amazon.avod.media.ads.AdError;
import com.amazon.avod.media.ads.AdPlan;
import com.amazon.avod.media.ads.internal.AdBreakSelector;
import com.amazon.avod.media.ads.internal.AdEnabledPlaybackManager;
import com.amazon.avod.media.ads.internal.AdManagerBasedAdClip;
import com.amazon.avod.media.ads.internal.AdPlanFactory;
import com.amazon.avod.media.ads.internal.AdTransitioner;
import com.amazon.avod.media.ads.internal.AdUriProxy;
import com.amazon.avod.media.ads.internal.config.AdsConfig;
import com.amazon.avod.media.diagnostics.DiagnosticsOverlayToggler;
import com.amazon.avod.media.error.MediaErrorCode;
import com.amazon.avod.media.framework.volume.VolumeManager;
import com.amazon.avod.media.playback.PlaybackDataSource;
import com.amazon.avod.media.playback.VideoPlayerLifecyleEventHandler;
import com.amazon.avod.media.playback.VideoPresentation;
import com.amazon.avod.media.playback.VideoPresentationEventListener;
import com.amazon.avod.media.playback.VideoRenderingSettings;
import com.amazon.avod.media.playback.monitoring.TimelineMonitor;
import com.amazon.avod.media.playback.state.PlayerStateType;
import com.amazon.avod.media.playback.state.StandardPlayerStateType;
import com.amazon.avod.media.playback.state.trigger.ErrorTrigger;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggerType;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggers;
import com.amazon.avod.media.playback.state.trigger.SeekTrigger;
import com.amazon.avod.media.playback.state.trigger.StandardPlayerTriggerType;
import com.amazon.avod.util.CastUtils;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;

import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * State machine that manages the transitions among concurrent presentations.
 */
public class AdEnabledPlaybackStateMachine
        extends BlockingStateMachine<PlayerStateType, PlayerTriggerType>
        implements VideoPresentationEventListener, AdEnabledPlaybackManager {

    /**
     * Synchronization mutex for handling state change events and user input to the player.
     */
    private final Object mStateChangeMutex = new Object();

    /**
     * The data shared across the set of states.
     */
    private final AdEnabledPlaybackSharedContext mContext;

    private final TimelineMonitor mTimelineMonitor;

    private final ExecutorService mExecutor;
    private final AdPlanFactory mPlanFactory;
    private final AdBreakSelector mBreakSelector;
    private final VolumeManager mVolumeManager;
    private final AdsConfig mConfig;
    private final DiagnosticsOverlayToggler mDiagnosticsToggler;

    /**
     * Create a new {@link AdEnabledPlaybackStateMachine}.
     *
     * @param context
     *            A data model that is shared across the set of states.
     * @param timelineManager
     *            A data model that provides information on the progress through the primary
     *            content.
     * @param executor
     *            A utility for submitting new asynchronous tasks
     * @param planFactory
     *            A factory method for creating a complete ad plan from the primary
     *            presentation's data source.
     * @param breakSelector
     *            A utility for choosing the right break when the user seeks through the
     *            primary content.
     * @param volumeManager
     *            Implements volume controls for in-content ad clips.
     * @param config
     *            Several {@link AdsConfig} parameters used to control the behavior of playback.
     */
    @VisibleForTesting
    AdEnabledPlaybackStateMachine(
            @Nonnull final AdEnabledPlaybackSharedContext context,
            @Nonnull final TimelineMonitor timelineManager,
            @Nonnull final ExecutorService executor,
            @Nonnull final AdPlanFactory planFactory,
            @Nonnull final AdBreakSelector breakSelector,
            @Nonnull final VolumeManager volumeManager,
            @Nonnull final AdsConfig config,
            @Nonnull final DiagnosticsOverlayToggler diagnosticsToggler) {
        // The name is passed to BlockingStateMachine unchanged; it does not depend on any
        // argument.
        super("AdEnabledPlayback");
        mContext = context;
        mTimelineMonitor = timelineManager;
        mExecutor = executor;
        mPlanFactory = planFactory;
        mBreakSelector = breakSelector;
        mVolumeManager = volumeManager;
        mConfig = config;
        mDiagnosticsToggler = diagnosticsToggler;
    }

    /**
     * Construct a normal {@link AdEnabledPlaybackStateMachine} with access to all of the
     * singleton resources.
     *
     * @param executor
     *            Background task processing facility.
     * @param planFactory
     *            Builds out-of-box ad plans.
     * @param uriProxy
     *            Converts internal URIs to playable content URIs.
     * @param volumeManager
     *            A volume control interface for in-content clips.
     * @param applicationContext
     *            The java context used by the state machine, needed to create ad overlay views.
     */
    public AdEnabledPlaybackStateMachine(
            @Nonnull final ExecutorService executor,
            @Nonnull final AdPlanFactory planFactory,
            @Nonnull final AdUriProxy uriProxy,
            @Nonnull final VolumeManager volumeManager,
            @Nonnull final DiagnosticsOverlayToggler diagnosticsToggler,
            @Nonnull final Context applicationContext) {
        // Production wiring. TimelineMonitor and AdsConfig come from their singletons, and the
        // same executor serves both the AdTransitioner and the ad plan request state.
        this(
                new AdEnabledPlaybackSharedContext(
                        new VideoPlayerLifecyleEventHandler(),
                        uriProxy,
                        new AdTransitioner(applicationContext, executor)),
                TimelineMonitor.getInstance(),
                executor,
                planFactory,
                new AdBreakSelector(),
                volumeManager,
                AdsConfig.getInstance(),
                diagnosticsToggler);
    }

    @Override
    public void setPresentationEventListener(
            @Nonnull final VideoPresentation activePresentation,
            @Nonnull final VideoPresentationEventListener listener) {
        mContext.getPresentationEventListener().setPresentation(activePresentation);
        mContext.getPresentationEventListener().setConcreteListener(listener);
    }

    @Override
    public void setAdEventListener(@Nonnull final AdEnabledVideoEventListener adListener) {
        mContext.setListener(adListener);
    }

    @Override
    @Nonnull
    public AdPlan getPlan() {
        return mContext.getPlan();
    }

    @Override
    public void setRenderingSettings(@Nonnull final VideoRenderingSettings settings) {
        // The transitioner is given the parent view group before the settings are stored in the
        // shared context.
        mContext.getAdTransitioner().initialize(settings.getParentViewGroup());
        mContext.setRenderingSettings(settings);
    }
    
    @Override
    public void setCustomerDirectedId(@Nullable final String customerDirectedId) {
        mContext.setCustomerDirectedId(customerDirectedId);
    }

    @Override
    public void initialize(
            @Nonnull final VideoPresentation primaryPresentation,
            @Nonnull final String requestedType) {
        // The shared context is initialized before any state is built from it, so every state
        // below gets a context that already holds this machine and the primary presentation.
        mContext.initialize(this, primaryPresentation);

        // Every call to initialize builds a fresh set of states. requestedType reaches only the ad
        // plan request state.
        final State<PlayerStateType, PlayerTriggerType> activeState =
                new ActiveState(mContext);
        final State<PlayerStateType, PlayerTriggerType> shutdownState =
                new ShutdownState(mContext);
        final State<PlayerStateType, PlayerTriggerType> uninitializedState =
                new AdEnabledPlaybackState(StandardPlayerStateType.UNINITIALIZED, mContext);
        final State<PlayerStateType, PlayerTriggerType> preparePrimaryState =
                new PreparingState(mContext);
        final State<PlayerStateType, PlayerTriggerType> prepareAdPlanState =
                new WaitingForAdPlanState(mContext, mExecutor, mPlanFactory, mConfig, requestedType);
        final State<PlayerStateType, PlayerTriggerType> adPlanResultsState =
                new AdPlanReadyState(mContext);
        final State<PlayerStateType, PlayerTriggerType> preparedState =
                new PreparedState(StandardPlayerStateType.PREPARED, mContext, mConfig.getPreInitAdPreloadingEnabled());
        final State<PlayerStateType, PlayerTriggerType> primaryContentSeekState =
                new PreparedSeekingState(mContext);
        final State<PlayerStateType, PlayerTriggerType> playState =
                new CheckPrerollState(mContext, mBreakSelector);
        final State<PlayerStateType, PlayerTriggerType> primaryContentActiveState =
                new PrimaryContentState(mContext);
        final State<PlayerStateType, PlayerTriggerType> monitoringState =
                new MonitoringPrimaryState(mContext, mTimelineMonitor, mBreakSelector);
        final State<PlayerStateType, PlayerTriggerType> seekState =
                new SeekState(mContext, mBreakSelector);
        final State<PlayerStateType, PlayerTriggerType> playerErrorState =
                new ErrorState(mContext);
        final State<PlayerStateType, PlayerTriggerType> adBreakState =
                new AdBreakState(mContext);
        final State<PlayerStateType, PlayerTriggerType> adBreakErrorState =
                new AdBreakErrorState(mContext);
        final State<PlayerStateType, PlayerTriggerType> adClipState =
                new AdClipState(mContext, mDiagnosticsToggler);
        final State<PlayerStateType, PlayerTriggerType> playingClipState =
                new PlayClipState(mContext, mConfig, mTimelineMonitor, mVolumeManager);
        final State<PlayerStateType, PlayerTriggerType> errorClipState =
                new ClipErrorState(mContext);
        final State<PlayerStateType, PlayerTriggerType> preparingAdState =
                new PreparingClipState(mContext, mConfig.getAdClipPrepareTimeout());
        final State<PlayerStateType, PlayerTriggerType> postPrimaryState =
                new PostPrimaryContentState(mContext, mBreakSelector);
        final State<PlayerStateType, PlayerTriggerType> playbackCompletedState =
                new CompletedState(mContext);
        final State<PlayerStateType, PlayerTriggerType> pauseState =
                new PausedState(mContext);
        // Four transition states are built as separate instances. Clip entry and primary entry are
        // both TRANSITION_IN, but they register different triggers, so sharing one instance would
        // merge their transition tables. Exit transitions use the configured out time and entry
        // transitions use the in time.
        final State<PlayerStateType, PlayerTriggerType> clipExitTransition =
                new TransitionState(mContext,
                        TransitionState.TransitionType.TRANSITION_OUT_FROM_CLIP,
                        mConfig.getAdTransitionOutTime());
        final State<PlayerStateType, PlayerTriggerType> clipEntryTransition =
                new TransitionState(
                        mContext,
                        TransitionState.TransitionType.TRANSITION_IN,
                        mConfig.getAdTransitionInTime());
        final State<PlayerStateType, PlayerTriggerType> primaryExitTransition =
                new TransitionState(mContext,
                        TransitionState.TransitionType.TRANSITION_OUT_FROM_PRIMARY,
                        mConfig.getAdTransitionOutTime());
        final State<PlayerStateType, PlayerTriggerType> primaryEntryTransition =
                new TransitionState(mContext,
                        TransitionState.TransitionType.TRANSITION_IN,
                        mConfig.getAdTransitionInTime());

        // The shutdown state is a transition target of the active state, so it is set up first.
        setupState(shutdownState);

        /*
         * Active State:
         *   (Shutdown) -> Shutdown
         *   (MediaError) -> Media Error
         *
         * This state represents that everything is operating normally.
         * It is the parent of the standard playback states.
         */
        setupState(activeState)
                .registerTransition(StandardPlayerTriggerType.SHUTDOWN, shutdownState)
                .registerTransition(StandardPlayerTriggerType.ERROR, playerErrorState);

        /*
         * Uninitialized State:
         *   (Prepare) -> Preparing Content Presentations
         *
         * This is the initial state of the state machine.
         */
        setupState(
                uninitializedState,
                activeState)
                .registerTransition(StandardPlayerTriggerType.PREPARE, preparePrimaryState);

        /*
         * Preparing Content State
         *   (Prepared) -> Prepare Ad Plan
         *
         * Waits for the primary content to be prepared.
         */
        setupState(
                preparePrimaryState,
                activeState)
                .registerTransition(StandardPlayerTriggerType.PREPARED, prepareAdPlanState);

        /*
         * Prepare Ad Plan State
         *   (AdPlanReady | AdPlanError) -> Ad Plan Results
         *
         *   This state waits for the asynchronous ad plan request to complete.
         */

        setupState(
                prepareAdPlanState,
                activeState)
                .registerTransition(AdEnabledPlayerTriggerType.AD_PLAN_ERROR, adPlanResultsState)
                .registerTransition(AdEnabledPlayerTriggerType.AD_PLAN_READY, adPlanResultsState);

        /*
         * AdPlanResultsState:
         *  (Prepared) ->  PreparedState
         *  This state waits for VideoPresentation.onPrepared to be called.
         */
        setupState(
                adPlanResultsState,
                activeState)
                .registerTransition(StandardPlayerTriggerType.PREPARED, preparedState);

        /*
         * Prepared State:
         *   (Seek)  -> Prepared Content Seeking
         *   (Play)  -> Play State
         *
         * This state indicates that both presentations have been prepared and are ready for
         * resource intensive operations such as seeking.
         */
        setupState(
                preparedState,
                activeState)
                .registerTransition(StandardPlayerTriggerType.SEEK, primaryContentSeekState)
                .registerTransition(StandardPlayerTriggerType.PLAY, playState);

        /*
         * Prepared Content Seeking State:
         *   (Prepared) -> Prepared
         *   (Seek)     -> Prepared Content Seeking
         *
         * Once the seek has been completed, this state will transition back into the prepared state.
         */
        setupState(
                primaryContentSeekState,
                activeState)
                .registerTransition(StandardPlayerTriggerType.SEEK, primaryContentSeekState)
                .registerTransition(StandardPlayerTriggerType.PREPARED, preparedState);

        /**
         * Play State:
         *   (Play) -> PrimaryContentState
         *   (BeginAdBreak) -> begin ad-break and transition to AdBreakState
         * <p/>
         * It represents the primary content entering the playing state.
         * Once in here, it determines whether the primary content is in an ad-break or not.
         * If it is, it enters into the AdBreakState. If not, it begins normal playback.
         */

        setupState(
                playState,
                activeState)
                .registerTransition(StandardPlayerTriggerType.PLAY, primaryContentActiveState)
                .registerTransition(AdEnabledPlayerTriggerType.BEGIN_AD_BREAK, adBreakState);

        /*
         * Ad Break State:
         *   (PlayAd) -> Primary Exit Transition
         *   (NoMoreAds | SkipCurrentAdBreak | AdClipError) -> Primary Entry Transition
         * <p/>
         * This state is only entered into when the primary content is in an ad-break
         */

        setupState(
                adBreakState,
                activeState)
                .registerTransition(AdEnabledPlayerTriggerType.PLAY_AD, primaryExitTransition)
                .registerTransition(AdEnabledPlayerTriggerType.NO_MORE_ADS, primaryEntryTransition)
                .registerTransition(AdEnabledPlayerTriggerType.SKIP_CURRENT_AD_BREAK, primaryEntryTransition)
                .registerTransition(AdEnabledPlayerTriggerType.AD_CLIP_ERROR, primaryEntryTransition);

        // This state registers no transitions of its own. Every trigger it receives falls back to
        // its parent, adBreakState, for example PLAY_AD or NO_MORE_ADS.
        setupState(
                adBreakErrorState,
                adBreakState);

        // Only PLAY_AD moves on to the clip state. NO_MORE_ADS, SKIP_CURRENT_AD_BREAK and
        // AD_CLIP_ERROR fall back to adBreakState, which sends them to primaryEntryTransition.
        setupState(
                primaryExitTransition,
                adBreakState)
                .registerTransition(AdEnabledPlayerTriggerType.PLAY_AD, adClipState);

        // Each of the three break-ending triggers completes the entry transition into primary
        // content. Because the parent is adBreakState, a PLAY_AD arriving here still goes to
        // primaryExitTransition.
        setupState(
                primaryEntryTransition,
                adBreakState)
                .registerTransition(AdEnabledPlayerTriggerType.NO_MORE_ADS, primaryContentActiveState)
                .registerTransition(AdEnabledPlayerTriggerType.SKIP_CURRENT_AD_BREAK, primaryContentActiveState)
                .registerTransition(AdEnabledPlayerTriggerType.AD_CLIP_ERROR, primaryContentActiveState);

        /*
         * Ad Clip State:
         *   (PrepareAd) -> Preparing Ad Clip
         *   (Completed) -> Ad Clip
         *   (SkipCurrentAdBreak) -> Primary Entry Transition
         *   (AdClipError) -> Clip Error
         */
        setupState(
                adClipState,
                adBreakState)
                .registerTransition(AdEnabledPlayerTriggerType.PREPARE_AD, preparingAdState)
                .registerTransition(StandardPlayerTriggerType.COMPLETED, adClipState)
                .registerTransition(AdEnabledPlayerTriggerType.SKIP_CURRENT_AD_BREAK, primaryEntryTransition)
                .registerTransition(AdEnabledPlayerTriggerType.AD_CLIP_ERROR, errorClipState);

        // Error and completion both leave the clip through clipExitTransition. A skip bypasses the
        // clip exit and goes straight to primaryEntryTransition.
        setupState(playingClipState, adClipState)
                .registerTransition(AdEnabledPlayerTriggerType.SKIP_CURRENT_AD_BREAK, primaryEntryTransition)
                .registerTransition(AdEnabledPlayerTriggerType.AD_CLIP_ERROR, clipExitTransition)
                .registerTransition(StandardPlayerTriggerType.COMPLETED, clipExitTransition);

        // The parent is playingClipState, not adClipState. COMPLETED returns to adClipState, which
        // moves on to the next clip. An AD_CLIP_ERROR during the exit goes to errorClipState,
        // whereas the same error while playing first goes through clipExitTransition.
        setupState(clipExitTransition, playingClipState)
                .registerTransition(StandardPlayerTriggerType.COMPLETED, adClipState)
                .registerTransition(AdEnabledPlayerTriggerType.SKIP_CURRENT_AD_BREAK, primaryEntryTransition)
                .registerTransition(AdEnabledPlayerTriggerType.AD_CLIP_ERROR, errorClipState);

        /*
         * Preparing Ad Clip State:
         *   (Prepared) -> Clip Entry Transition
         *   (SkipCurrentAdBreak) -> Primary Entry Transition
         *   (AdClipError) -> Clip Error
         */
        setupState(preparingAdState, adClipState)
                .registerTransition(StandardPlayerTriggerType.PREPARED, clipEntryTransition)
                .registerTransition(AdEnabledPlayerTriggerType.SKIP_CURRENT_AD_BREAK, primaryEntryTransition)
                .registerTransition(AdEnabledPlayerTriggerType.AD_CLIP_ERROR, errorClipState);

        // Only PREPARED advances to playback. A skip or a clip error during the transition falls
        // back to adClipState's handling.
        setupState(clipEntryTransition, adClipState)
                .registerTransition(StandardPlayerTriggerType.PREPARED, playingClipState);

        // A further AD_CLIP_ERROR escalates to adBreakErrorState, which in turn relies on
        // adBreakState for everything.
        setupState(errorClipState, adClipState)
                .registerTransition(AdEnabledPlayerTriggerType.AD_CLIP_ERROR, adBreakErrorState);

        /*
         * PrimaryContentState:
         *   (BeginAdBreak) -> Ad Break
         *   (MonitorPrimaryContent) -> Monitoring Primary Content
         *   (Seek) -> Seek
         *   (Complete) -> Post Primary Content
         *
         * This state is normal-running state for the primary content.
         */
        setupState(
                primaryContentActiveState,
                activeState)
                .registerTransition(AdEnabledPlayerTriggerType.BEGIN_AD_BREAK, adBreakState)
                .registerTransition(AdEnabledPlayerTriggerType.MONITOR_PRIMARY_CONTENT, monitoringState)
                .registerTransition(StandardPlayerTriggerType.SEEK, seekState)
                .registerTransition(StandardPlayerTriggerType.COMPLETED, postPrimaryState);

        /*
         * Seek State:
         *   (MonitorPrimaryContent) -> Monitoring Primary Content
         *   (BeginAdBreak) -> Ad Break
         */
        setupState(
                seekState,
                primaryContentActiveState)
                .registerTransition(AdEnabledPlayerTriggerType.MONITOR_PRIMARY_CONTENT, monitoringState)
                .registerTransition(AdEnabledPlayerTriggerType.BEGIN_AD_BREAK, adBreakState);

        /*
         * Monitoring Primary Content State:
         *   (Pause) -> Pause Monitoring Primary Content
         *   (Play) -> Primary Content
         *   <p/>
         *   A special state for watching the primary content's progress.
         */
        setupState(
                monitoringState,
                primaryContentActiveState)
                .registerTransition(StandardPlayerTriggerType.PAUSE, pauseState)
                .registerTransition(StandardPlayerTriggerType.PLAY, primaryContentActiveState);

        /*
         * Pause Monitoring Primary Content State:
         * <p/>
         * This state is the same as Monitoring Primary Content, but the primary
         * content is paused.
         */
        setupState(
                pauseState,
                monitoringState);

        /*
         * State Post Primary Content
         *   (Complete) -> CompletedState
         *   (BeginAdBreak) -> Ad Break
         */

        setupState(
                postPrimaryState,
                activeState)
                .registerTransition(StandardPlayerTriggerType.COMPLETED, playbackCompletedState)
                .registerTransition(AdEnabledPlayerTriggerType.BEGIN_AD_BREAK, adBreakState);

        /*
         * Media Error State:
         *
         * If an unrecoverable media error occurs.
         */
        setupState(
                playerErrorState,
                activeState);

        /*
         * PlaybackCompleted State:
         *
         * If a completed is triggered.
         */
        setupState(
                playbackCompletedState,
                activeState);

        // Start the state machine at the uninitialized state, and provide the primary content
        // to the state machine.
        start(uninitializedState);
        // The first trigger goes through doTrigger, so it is logged and serialized like every
        // other trigger. It hands the primary presentation to the uninitialized state, the only
        // state that accepts PREPARE.
        doTrigger(new PrepareTrigger(primaryPresentation));
    }

    /*
     * We need to be thread-safe since we are getting triggers in from multiple contexts including
     * the player's UI thread and various background threads, such as the onError handler.
     */
    @Override
    public boolean doTrigger(@Nonnull final Trigger<PlayerTriggerType> trigger) {
        // Every trigger is serialized on one mutex. The state read before and after
        // super.doTrigger therefore belongs to this trigger alone. Java monitors are reentrant, so
        // state code on the same thread can call doTrigger again without deadlocking.
        synchronized (mStateChangeMutex) {
            final State<PlayerStateType, PlayerTriggerType> originalState = this.getCurrentState();

            // false means no state in the current hierarchy handled the trigger. It is only
            // logged, never queued or retried.
            final boolean triggered = super.doTrigger(trigger);

            if (triggered) {
                final State<PlayerStateType, PlayerTriggerType> newState = this.getCurrentState();
                DLog.logf("Trigger %s caused transition from %s to %s.", trigger, originalState, newState);
            } else {
                DLog.logf("Trigger %s was ignored based on the current state (%s).", trigger, originalState);
            }

            return triggered;
        }
    }

    @Override
    public void shutdown() {
        // The primary content is terminated and the URI proxy cleaned up before SHUTDOWN fires, so
        // the shutdown state runs after both have happened.
        mContext.getPrimaryContent().terminate();
        mContext.getUriProxy().cleanup();
        doTrigger(PlayerTriggers.SHUTDOWN);
        // Base shutdown runs only after the SHUTDOWN trigger has been processed.
        super.shutdown();
    }

    @Override
    public void play()
    {
        // PLAY is registered only by the prepared, preroll check and monitoring states; the paused
        // state inherits it from monitoring. Elsewhere, for example during an ad break, it is
        // logged and ignored.
        doTrigger(PlayerTriggers.PLAY);
    }

    @Override
    public void pause()
    {
        // PAUSE is registered only on the monitoring state, and the paused state inherits it. In
        // other states a pause request is ignored.
        doTrigger(PlayerTriggers.PAUSE);
    }

    @Override
    public void skipCurrentAdBreak() {
        // Only the ad break sub-states register SKIP_CURRENT_AD_BREAK. During primary content the
        // request is ignored.
        doTrigger(new SimpleTrigger<PlayerTriggerType>(AdEnabledPlayerTriggerType.SKIP_CURRENT_AD_BREAK));
    }

    @Override
    public void seekTo(@Nonnull final TimeSpan value)
    {
        // SEEK is handled in the prepared, prepared seeking and primary content states, along with
        // their children. A seek during an ad break is ignored.
        doTrigger(new SeekTrigger(value));
    }

    @Override
    public void onCompletion(@Nonnull final VideoPresentation presentation) {
        // Primary content and ad clips produce the same COMPLETED trigger. The current state
        // decides whether it ends a clip, the primary content or the whole playback.
        doTrigger(PlayerTriggers.COMPLETED);
    }

    @Override
    public void onError(
            @Nonnull final VideoPresentation presentation,
            @Nonnull final MediaErrorCode errorCode) {
        // A presentation whose player belongs to a scheduled clip is routed as a clip error
        // through the ad states. Any other presentation raises a media ERROR, which the active
        // state sends to the error state.
        final AdManagerBasedAdClip adClip = findScheduledClip(presentation);
        if (adClip != null) {
            final String message = String.format("Ad playback error %s occured", errorCode);
            doTrigger(new ClipErrorTrigger(adClip, AdError.PLAYBACK_ERROR, message));
        } else {
            doTrigger(new ErrorTrigger(errorCode));
        }
    }

    @Override
    public void onPrepared(@Nonnull final VideoPresentation presentation, @Nonnull final PlaybackDataSource dataSource) {
        // The data source is compared by reference and recorded only for the primary presentation.
        if (presentation == mContext.getPrimaryContent()) {
            mContext.setPrimaryPresentationDataSource(dataSource);
        }

        // The clip is marked prepared before PREPARED fires, so the state that handles the trigger
        // already sees the flag set.
        final AdManagerBasedAdClip adClip = findScheduledClip(presentation);
        if (adClip != null) {
            adClip.setPrepared(true);
        }

        // A single PREPARED trigger serves both primary and clip presentations. The waiting state
        // determines which preparation it represents.
        doTrigger(PlayerTriggers.PREPARED);
    }

    @Nullable
    private AdManagerBasedAdClip findScheduledClip(@Nonnull final VideoPresentation presentation) {
        // Before a plan is set, no presentation matches a clip, so errors become media errors and
        // preparation marks no clip.
        if (mContext.getPlan() != null) {
            for (final AdBreak scheduledBreak : mContext.getPlan().getBreaks()) {
                for (final AdClip scheduledClip : scheduledBreak.getClips()) {
                    // Clips are matched by player identity, not by presentation. The first match
                    // in break and clip order wins, and each event scans the whole plan.
                    if (scheduledClip.getPlayer() == presentation.getPlayer()) {
                        return CastUtils.castTo(scheduledClip, AdManagerBasedAdClip.class);
                    }
                }
            }
        }

        return null;
    }
}
