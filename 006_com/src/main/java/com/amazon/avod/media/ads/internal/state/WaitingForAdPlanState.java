/*
 * Waits for an ad plan while it is built off the calling thread. enter syncs the URI proxy and
 * starts a timeout timer. It then hands a job to the executor, which asks the plan factory for a
 * plan from the primary content, the customer id and the ad type. The job turns its result into an
 * AdPlanTrigger, either success or error. The timer task raises an error trigger if the timeout
 * expires first, and exit stops the timer.
 */
package com.amazon.avod.media.ads.internal.state;

import com.amazon.avod.fsm.Trigger;
import com.amazon.avod.media.ads.AdPlan;
import com.amazon.avod.media.ads.internal.AdPlanFactory;
import com.amazon.avod.media.ads.internal.config.AdsConfig;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.state.trigger.PlayerTriggerType;
import com.google.common.annotations.VisibleForTesting;

import java.util.TimerTask;
import java.util.concurrent.ExecutorService;

class WaitingForAdPlanState extends AdEnabledPlaybackState {
    // Runs in our background thread Executor.
    private final Runnable mAcquireRunnable = new Runnable() {
        @Override
        public void run() {
            // The result and any exception are kept apart, so exactly one trigger is sent after
            // the try, whichever way the call ended.
            AdPlan plan = null;
            MediaException caughtException = null;
            try {
                plan = mPlanFactory.newAdPlan(getContext().getPrimaryContent(),
                                              getContext().getCustomerDirectedId(),
                                              mAdType);
            } catch (final MediaException e) {
                caughtException = e;
            }

            if (caughtException != null) {
                // Only the exception's message travels on; the exception itself is not passed to
                // the trigger.
                doTrigger(AdPlanTrigger.newErrorTrigger(caughtException.getMessage()));
            } else {
                doTrigger(AdPlanTrigger.newSuccessTrigger(plan));
            }
        }
    };

    // Called by our timer if we haven't received a callback from our background job (within the timeout period set when we enter this state).
    private final TimerTask mTimeoutTask = new TimerTask() {
        @Override
        public void run() {
            doTrigger(AdPlanTrigger.newErrorTrigger(String.format("Timed out download ad plan after %s", mTimer.getTimeout())));
        }
    };

    private final AdPlanFactory mPlanFactory;
    private final ExecutorService mExecutor;
    private final AdEnabledPlaybackTimer mTimer;
    private final String mAdType;

    public WaitingForAdPlanState(final AdEnabledPlaybackSharedContext context,
                                 final ExecutorService executor,
                                 final AdPlanFactory planFactory,
                                 final AdsConfig config,
                                 final String adType) {
        // The plan wait uses the clip prepare timeout from the config as its limit.
        this(context, planFactory, executor, new AdEnabledPlaybackTimer(config.getAdClipPrepareTimeout()), adType);
    }

    @VisibleForTesting
    WaitingForAdPlanState(final AdEnabledPlaybackSharedContext context, final AdPlanFactory planFactory, final ExecutorService executor, final AdEnabledPlaybackTimer timer, final String adType) {
        super(AdEnabledPlayerStateType.WAITING_FOR_AD_PLAN, context);
        mPlanFactory = planFactory;
        mExecutor = executor;
        mTimer = timer;
        mAdType = adType;
    }

    @Override
    public void enter(final Trigger<PlayerTriggerType> trigger) {
        // The proxy is synced before the timeout and the fetch start.
        getContext().getUriProxy().sync();
        
        // Starting the timer before handing off the job means the timeout covers the whole fetch,
        // including the wait in the executor's queue.
        mTimer.start(mTimeoutTask);
        // Fetch the ad plan on our background thread; if it doesn't finish in time,
        // mTimeoutTask pushes an error trigger into the state machine.
        mExecutor.execute(mAcquireRunnable);
    }

    @Override
    public void exit(final Trigger<PlayerTriggerType> trigger) {
        // Stops the timeout started in enter; the executor job itself is not cancelled here.
        mTimer.stop();
    }
}
