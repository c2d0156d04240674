/*
 * Runs a player through idle, preparing, active and teardown states. The public methods wrap each
 * request in a trigger and queue it on mExecutor, so transitions run off the caller's thread. All
 * four states share one dependencies object and one context object, and the context carries the
 * session, engine and settings from one state to the next until Idle clears it on entry. Callers
 * use prepareAsync before makeActiveAsync. terminate queues a final teardown and then shuts the
 * executor down, after which every trigger is silently dropped.
 */
package com.amazon.avod.media.internal.playback.smoothstream.fsm;

import com.amazon.avod.content.ContentSession;
import com.amazon.avod.content.ContentSessionFactory;
import com.amazon.avod.event.PlaybackEventTransport;
import com.amazon.avod.fsm.BlockingStateMachine;
import com.amazon.avod.fsm.Trigger;
import com.amazon.avod.media.contentcache.VideoCacheManager;
import com.amazon.avod.media.download.internal.DownloadQueueManager;
import com.amazon.avod.media.downloadservice.DownloadService;
import com.amazon.avod.media.framework.profiling.MediaProfiler;
import com.amazon.avod.media.playback.PlaybackDataSource;
import com.amazon.avod.media.playback.VideoRenderingSettings;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.support.PlaybackSupportEvaluator;
import com.amazon.avod.media.service.AVODContentUrlPolicyManager;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playback.player.VideoPlaybackEngine;
import com.amazon.avod.playback.smoothstream.SmoothStreamingBitrateChangeAdapter;
import com.amazon.avod.playback.smoothstream.diagnostics.DiagnosticDataCollector;
import com.amazon.avod.qos.SmoothStreamingVideoPresentationEventReporter;
import com.amazon.avod.threading.NamedExecutors;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Provider;

/**
 *
 * Blocking state machine that provides the business logic of a player life-cycle. Handles transitions between:
 * <ul>
 *     <li>{@link IdleState}</li>
 *     <li>{@link PreparingState}</li>
 *     <li>{@link ActiveState}</li>
 *     <li>{@link TeardownState}</li>
 * </ul>
 */
public class PlayerLifecycleStateMachine extends BlockingStateMachine<PlayerLifecycleState.Type, Triggers.Type> {

    // Constants
    private static final String EXECUTOR_NAME = "AIV.Player.PlayerLifecycleStateMachine";
    /* Timeout specified to attempt termination of underlying executor. */
    private static final long TERMINATE_TIMEOUT_MILLIS = 1000;

    /**
     * Shared with every state. Transitions write it on the executor thread, and the public getters
     * read it from the caller's thread.
     */
    private final PlayerLifecycleStateDependencies mPlayerDependencies;
    private final PlayerLifecycleStateContext mPlayerState;

    /**
     * Besides queuing triggers, this executor serves as the lock that keeps the shutdown check and
     * the submission together.
     */
    private final ExecutorService mExecutor;
    
    /**
     * The executor argument goes into the dependencies for the states to use. Triggers run on a
     * second, single-thread executor created here.
     */
    public PlayerLifecycleStateMachine(
            final ExecutorService executor,
            final ContentSessionFactory contentSessionFactory,
            final DownloadQueueManager downloadManager,
            final MediaProfiler profiler,
            final Provider<VideoPlaybackEngine> playbackProvider,
            final PlaybackEventTransport playbackEventTransport,
            final DiagnosticDataCollector dataCollector,
            final SmoothStreamingBitrateChangeAdapter bitrateChangeAdapter,
            final AVODContentUrlPolicyManager contentUrlPolicyManager,
            final VideoCacheManager cacheManager,
            final DownloadService downloadService,
            final SmoothStreamingVideoPresentationEventReporter eventReporter,
            final PlaybackSupportEvaluator playbackEvaluator) {
        this(new PlayerLifecycleStateDependencies(executor, contentSessionFactory, downloadManager, profiler, playbackProvider, playbackEventTransport, 
                dataCollector, bitrateChangeAdapter, contentUrlPolicyManager, cacheManager, downloadService, eventReporter, playbackEvaluator), 
                new PlayerLifecycleStateContext(), 
                NamedExecutors.newSingleThreadExecutor(EXECUTOR_NAME, Profiler.TRACE_LV_3));
    }

    /**
     * Lets tests supply their own context and trigger executor.
     */
    @VisibleForTesting
    PlayerLifecycleStateMachine(PlayerLifecycleStateDependencies dependencies,
                                PlayerLifecycleStateContext data,
                                ExecutorService executor) {
        super(EXECUTOR_NAME);
        mPlayerDependencies = dependencies;
        mPlayerState = data;
        mExecutor = executor;

        // Every state receives the same dependencies and context instances, so values set in one
        // state are visible to the others.
        final PlayerLifecycleState idleState = new IdleState(this, mPlayerDependencies, mPlayerState);
        final PlayerLifecycleState preparingState = new PreparingState(this, mPlayerDependencies, mPlayerState);
        final PlayerLifecycleState activeState = new ActiveState(this, mPlayerDependencies, mPlayerState);
        final PlayerLifecycleState teardownState = new TeardownState(this, mPlayerDependencies, mPlayerState);

        // RESTART and TEARDOWN both lead to teardown from idle, preparing and active, and
        // handleError fires TEARDOWN from any state. Teardown can only leave through
        // TEARDOWN_COMPLETE, which returns to idle and clears the context.
        setupState(idleState).registerTransition(Triggers.Type.PREPARE, preparingState)
                .registerTransition(Triggers.Type.RESTART, teardownState)
                .registerTransition(Triggers.Type.TEARDOWN, teardownState);
        setupState(preparingState).registerTransition(Triggers.Type.ACTIVATE, activeState)
                .registerTransition(Triggers.Type.RESTART, teardownState)
                .registerTransition(Triggers.Type.TEARDOWN, teardownState);
        setupState(activeState).registerTransition(Triggers.Type.RESTART, teardownState)
                .registerTransition(Triggers.Type.TEARDOWN, teardownState);
        setupState(teardownState).registerTransition(Triggers.Type.TEARDOWN_COMPLETE, idleState);

        // Idle is the initial state.
        start(idleState);
    }

    /**
     * Prepares playback asynchronously.
     */
    public void prepareAsync(@Nonnull final VideoSpecification spec) {
        Preconditions.checkNotNull(spec, "spec");
        // The check runs on the caller's thread before anything is queued. For example, a spec
        // with two audio track ids throws IllegalArgumentException immediately.
        Preconditions.checkArgument(spec.getAudioTrackIds().size() <= 1,
                "Video specifications for playback need 0 or 1 audio track ids.");

        // The method returns before preparation happens.
        doTriggerAsync(new Triggers.Prepare(spec));
    }

    /**
     * Starts the playback section functioning, asynchronously, after successfully calling
     * {@link #prepareAsync(VideoSpecification)}.
     */
    public void makeActiveAsync(final VideoRenderingSettings settings) {
        // This call runs synchronously, before the activation is queued, and still runs after
        // terminate, when the trigger itself is dropped.
        mPlayerDependencies.getContentUrlPolicyManager().notifyPlaybackLaunched();
        // ActiveState reads these settings from the trigger and stores them in the context for
        // later restarts.
        doTriggerAsync(new Triggers.Activate(settings));
    }

    /**
     * Tears down the underlying player and resources used to perform playback.
     */
    public void terminate() {
        /* Queue the teardown before shutting down the executor. */
        doTriggerAsync(Triggers.TEARDOWN_TRIGGER);

        // Holding the same lock as doTriggerAsync means no task can be submitted between its
        // isShutdown check and this shutdown, so a submission is never rejected by a shut-down
        // executor.
        synchronized (mExecutor) {
            try {
                // shutdown still lets already queued tasks run, including the teardown queued
                // above. The wait is capped at 1000 ms and its result is ignored, so terminate
                // returns after about a second at most whether or not teardown has finished.
                mExecutor.shutdown();
                mExecutor.awaitTermination(TERMINATE_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
            } catch (final InterruptedException e) {
                // Interruption is only logged, and the method returns normally.
                DLog.warn(e);
            }
        }
    }

    /**
     * Restarts playback with the given specification, keeping the current output settings.
     */
    public void restartAsync(@Nonnull final VideoSpecification spec) {
        Preconditions.checkNotNull(spec, "spec");
        Preconditions.checkArgument(spec.getAudioTrackIds().size() <= 1,  "Video specifications for playback need 0 or 1 audio track ids.");

        // Read now, on the caller's thread. Once the queued restart passes through teardown back
        // to idle, the context is cleared, so reading it later would give null.
        final VideoRenderingSettings setting = mPlayerState.getOutputSettings();

        // Queue the restart, then prepare and activate again with the previous settings.
        doTriggerAsync(new Triggers.Restart(spec));
        
        // The three triggers queue in order: restart, prepare, activate. They take effect in that
        // order only if the executor runs tasks one at a time in submission order.
        prepareAsync(spec);
        makeActiveAsync(setting);
    }

    /**
     * After terminate, triggers are silently discarded instead of throwing.
     */
    private void doTriggerAsync(@Nonnull final Trigger<Triggers.Type> trigger) {
        synchronized (mExecutor) {
            if (!mExecutor.isShutdown()) {
                mExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the executor thread, not the caller's.
                        doTrigger(trigger);
                    }
                });
            }
        }
    }

    /**
     * Returns the current session or <code>null</code> if not available.
     */
    public
    @Nullable
    ContentSession getSession() {
        // Returns null whenever the context holds no session, for example after idle's entry
        // reset.
        return mPlayerState.getSession();
    }

    /**
     * Returns the player data source associated with this state machine, or <code>null</code> if it has been reset.
     */
    public
    @Nullable
    PlaybackDataSource getDataSource() {
        return mPlayerState.getDataSource();
    }

    /**
     * Returns the player with this state machine, or <code>null</code> if it has been reset.
     */
    public
    @Nullable
    VideoPlaybackEngine getPlayer() {
        return mPlayerState.getPlaybackEngine();
    }

}
