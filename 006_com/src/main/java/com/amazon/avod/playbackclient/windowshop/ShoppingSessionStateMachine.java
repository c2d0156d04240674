package com.amazon.avod.playbackclient.windowshop;

import android.app.Activity;
import android.content.ActivityNotFoundException;

import com.amazon.avod.fsm.BlockingStateMachine;
import com.amazon.avod.fsm.SimpleTrigger;
import com.amazon.avod.fsm.StateBase;
import com.amazon.avod.fsm.Trigger;
import com.amazon.avod.playbackclient.launcher.ExternalStoreLauncher;
import com.amazon.avod.threading.NamedExecutors;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.concurrent.ExecutorService;

/**
 * Provides a state machine representation of the behavior required to launch the shopping
 * application and notify the user of events that occur after the shopping application is
 * launched. The client can easily track progress by registering for updates. This also provides
 * a reliable way to track the sequence of events.
 */
class ShoppingSessionStateMachine extends BlockingStateMachine<
        ShoppingSessionStateMachine.ShoppingSessionState, ShoppingSessionStateMachine.ShoppingSessionAction> {

    /**
     * Initializes the state machine and performs the basic construction of the state graph.
     * Only the state machine should ever call this constructor - all other clients should use the
     * ShoppingSession api.
     */
    public ShoppingSessionStateMachine(final Activity callingActivity,
                                       final ExternalStoreLauncher launcher,
                                       final String url,
                                       final String refMarker,
                                       final ShoppingSession.ShoppingSessionListener listener) {
        super("ShoppingSession");
        // Passing this here lets every state reach the machine through the context. The executor
        // has a single thread, so asin resolution, launch polling and foreground waits run one at
        // a time, in the order submitted. A task still blocked in a wait holds up any task queued
        // after it.
        final ShoppingSessionStateContext context = new ShoppingSessionStateContext(this,
                                                                                   callingActivity,
                                                                                   new ShoppingApplicationMonitor(callingActivity),
                                                                                   launcher,
                                                                                   NamedExecutors.newSingleThreadExecutor("AIV.ShoppingSession", false),
                                                                                   url,
                                                                                   refMarker,
                                                                                   listener);

        /*
         * Note that we configure the state machine such that the application checks whether mShop
         * is actually installed through the launch attempt and any error handling that occurs
         * there instead of explicitly checking up-front.
         */

        final IdleState initialState = new IdleState(context);
        final ResolvingAsinState resolveState = new ResolvingAsinState(context);
        final LaunchingAppState launchingAppState = new LaunchingAppState(context);
        final AppForegroundState appFgState = new AppForegroundState(context);
        final AppTransitioningState appTransitionState = new AppTransitioningState(context);
        final AppForegroundFinalizedState appFgFinalizedState = new AppForegroundFinalizedState(context);
        final CancelledState cancelledState = new CancelledState(context);
        final ErrorState errorState = new ErrorState(context);
        final ClosedState closedState = new ClosedState(context);

        // While idle, only START and CANCEL are accepted. Any other action has no transition
        // registered here.
        setupState(initialState).registerTransition(ShoppingSessionAction.START, resolveState)
                                .registerTransition(ShoppingSessionAction.CANCEL, cancelledState);
        setupState(resolveState).registerTransition(ShoppingSessionAction.ASIN_RESOLVED, launchingAppState)
                                .registerTransition(ShoppingSessionAction.ERROR, errorState)
                                .registerTransition(ShoppingSessionAction.CANCEL, cancelledState);
        // No CANCEL is registered from here on. Once the launch begins, the session can end only
        // in ERROR or CLOSED.
        setupState(launchingAppState).registerTransition(ShoppingSessionAction.APPLICATION_OPENED, appFgState)
                                     .registerTransition(ShoppingSessionAction.ERROR, errorState)
                                     .registerTransition(ShoppingSessionAction.APPLICATION_CLOSED, appTransitionState);
        // If the app was already in fg, we can skip the applicationOpened trigger and go right into transitioning
        // to avoid a race condition with waiting for the same application.
        setupState(appFgState).registerTransition(ShoppingSessionAction.APPLICATION_CLOSED, appTransitionState);
        // The transitioning state decides between a return to the foreground and a final close.
        setupState(appTransitionState).registerTransition(ShoppingSessionAction.APPLICATION_OPENED, appFgFinalizedState)
                                      .registerTransition(ShoppingSessionAction.APPLICATION_CLOSED, closedState);
        /* This path tracks when the mShop app was already in the fg. We pause briefly to allow the
         * onStart lifecycle events to be fired for the now interactive activity
         */
        setupState(appFgFinalizedState).registerTransition(ShoppingSessionAction.APPLICATION_CLOSED, closedState);

        setupState(cancelledState); // Set up but never transition out
        setupState(errorState); // Set up but never transition out
        setupState(closedState); // Set up but never transition out

        // The machine starts in IDLE and does nothing until START arrives.
        start(initialState);
    }

    /**
     * There is no separate value for the finalized foreground state; it reports
     * APPLICATION_FOREGROUND.
     */
    enum ShoppingSessionState {
        IDLE,
        RESOLVING_ASIN,
        LAUNCHING_APPLICATION,
        APPLICATION_FOREGROUND,
        APPLICATION_TRANSITIONING,
        CANCELLED,
        ERROR,
        CLOSED
    }

    enum ShoppingSessionAction {
        START,
        ASIN_RESOLVED,
        ERROR,
        APPLICATION_OPENED,
        APPLICATION_CLOSED,
        CANCEL
    }

    /**
     * Common state implementation. Provides access to the context class and the holder for the
     * state machine.
     */
    private static class ShoppingSessionStateBase extends StateBase<ShoppingSessionState, ShoppingSessionAction> {

        private final ShoppingSessionState mState;
        private final ShoppingSessionStateContext mContext;

        public ShoppingSessionStateBase(final ShoppingSessionState state, final ShoppingSessionStateContext context) {
            // The machine is read from the context, so the context must hold the machine before
            // any state is built. The constructor above follows that order.
            super(context.getStateMachine());
            this.mState = state;
            this.mContext = context;
        }

        protected ShoppingSessionStateContext getContext() {
            return mContext;
        }

        @Override
        public ShoppingSessionState getType() {
            return mState;
        }
    }

    /**
     * State used to hold the stateMachine information for the initial state of the shopping session.
     */
    @VisibleForTesting static class IdleState extends ShoppingSessionStateBase {

        public IdleState(final ShoppingSessionStateContext context) {
            super(ShoppingSessionState.IDLE, context);
        }
    }

    /**
     * Launching the application resulted in an error that prevents tracking of the actual app status.
     * We can't continue to monitor any further (e.g. the asin can't be resolved or the shopping
     * application isn't found).
     */
    @VisibleForTesting static class ErrorState extends ShoppingSessionStateBase {

        public ErrorState(final ShoppingSessionStateContext context) {
            super(ShoppingSessionState.ERROR, context);
        }

        @Override
        public void enter(final Trigger<ShoppingSessionAction> trigger) {
            // The failure callback carries the clickthrough url, since on the resolving path no
            // asin exists yet.
            getContext().getListener().onFailureLaunching(getContext().getUrl());
            getContext().getExecutorService().shutdown();
        }
    }

    /**
     * Terminal state that indicates that the shopping application transitioned to the bg.
     */
    @VisibleForTesting static class ClosedState extends ShoppingSessionStateBase {

        public ClosedState(final ShoppingSessionStateContext context) {
            super(ShoppingSessionState.CLOSED, context);
        }

        @Override
        public void enter(final Trigger<ShoppingSessionAction> trigger) {
            // Visibility is sampled once, on entry, and that value is what onClosed receives.
            final boolean isCallingActivityVisible = getContext().getMonitor().isCallingActivityVisible();
            DLog.logf("Shopping application closed detected. Calling activity visible %s.",
                              isCallingActivityVisible);
            getContext().getListener().onClosed(isCallingActivityVisible);
            // Every terminal state notifies the listener first and then shuts the executor down.
            // Tasks already submitted still run, but no new ones are accepted.
            getContext().getExecutorService().shutdown();
        }
    }

    /**
     * Terminal state that indicates something user-initiated caused the session to terminate, such
     * as pressing back.
     */
    @VisibleForTesting static class CancelledState extends ShoppingSessionStateBase {

        public CancelledState(final ShoppingSessionStateContext context) {
            super(ShoppingSessionState.CANCELLED, context);
        }

        @Override
        public void enter(final Trigger<ShoppingSessionAction> trigger) {
            getContext().getListener().onCancelledLaunching();
            getContext().getExecutorService().shutdown();
        }

    }

    /**
     * This state represents that the shopping application is now in the foreground AFTER we
     * successfully launched it. This transition requires a small amount of time for the shopping
     * activity to transition to an interactive page (as it has no bearing on the recognition of this
     * activitys transition to the bg). This allows for that to take place.
     *
     * If the shopping activity was actually launched or has transitioned to the foreground during
     * the timed wait state, the state machine will patch back up with a normal fg transition.
     *
     * This class is expressly written to rely on some state behavior from appFgState and only
     * overrides the necessary behavior in the enter(..) method.
     *
     */
    @VisibleForTesting static class AppForegroundFinalizedState extends AppForegroundState {

        public AppForegroundFinalizedState(final ShoppingSessionStateContext context) {
            super(context);
        }

        /**
         * Unlike the parent, this neither checks the asin nor calls onSuccessLaunching. On the
         * path launching, closed, transitioning, opened, onSuccessLaunching is not called. The
         * type comes from the parent constructor, so this state also reports
         * APPLICATION_FOREGROUND.
         */
        @Override
        public void enter(final Trigger<ShoppingSessionAction> trigger) {
            DLog.log("Shopping application in foreground after transition.");
            // Only the wait runs here, so this state leaves only through APPLICATION_CLOSED, which
            // leads to CLOSED.
            waitForTransition();
        }
    }

    /**
     * This state indicates that the shopping application was either already transitioning or that
     * we have transitioned back to the application when launching it. Unlike the state above,
     * we can safely enable polling of the shopping app for bg state.
     */
    @VisibleForTesting static class AppTransitioningState extends ShoppingSessionStateBase {

        public AppTransitioningState(final ShoppingSessionStateContext context) {
            super(ShoppingSessionState.APPLICATION_TRANSITIONING, context);
        }

        @Override
        public void enter(final Trigger<ShoppingSessionAction> trigger) {
            final String asin = getContext().getAsin();
            // Throws IllegalStateException if the asin is null or empty. This state is reached
            // only after ASIN_RESOLVED, which always follows a non-empty asin.
            Preconditions.checkState(!Strings.isNullOrEmpty(asin), "Incorrectly entered this state without an asin");

            DLog.logf("Shopping application transitioning out of foreground. Shopping activity visible %s.",
                              getContext().getMonitor().isShoppingApplicationVisible());

            /* Since there is transitioning between the first launch and this state, we need to
             * re-check to know that we have actually transitioned to the background.
             */
            getContext().getExecutorService().execute(new Runnable() {
                @Override
                public void run() {
                    // True means the app came back to the foreground and leads to the finalized
                    // state. False ends the session in CLOSED. These two triggers are the only
                    // exits from this state.
                    if (getContext().getMonitor().waitAndCheckShoppingApplicationInForeground()) {
                        doTrigger(new SimpleTrigger<>(ShoppingSessionAction.APPLICATION_OPENED));
                    } else {
                        doTrigger(new SimpleTrigger<>(ShoppingSessionAction.APPLICATION_CLOSED));
                    }
                }
            });
        }
    }

    /**
     * This state represents that the shopping application is confirmed as opened in the foreground
     * which is the path that would execute after we successfully request our app to open. If a
     * previously opened app was already in the fg, the state machine will go directly into the
     * appTransitionState to avoid a race condition with multiple monitor asynchronously polling.
     */
    @VisibleForTesting static class AppForegroundState extends ShoppingSessionStateBase {

        public AppForegroundState(final ShoppingSessionStateContext context) {
            super(ShoppingSessionState.APPLICATION_FOREGROUND, context);
        }

        @Override
        public void enter(final Trigger<ShoppingSessionAction> trigger) {
            final String asin = getContext().getAsin();
            // Same guard as the transitioning state. The success callback below receives the
            // resolved asin, not the url.
            Preconditions.checkState(!Strings.isNullOrEmpty(asin), "Incorrectly entered this state without an asin");

            DLog.log("Shopping application currently in foreground.");
            getContext().getListener().onSuccessLaunching(asin);
            waitForTransition();
        }

        /**
         * This is final so the finalized subclass reuses exactly this wait. The task fires
         * APPLICATION_CLOSED whenever the wait returns, with no further check. Both foreground
         * states send that action to the transitioning state, which checks again.
         */
        protected final void waitForTransition() {
            // Wait for the shopping application to leave the foreground and report as such
            getContext().getExecutorService().execute(new Runnable() {
                @Override
                public void run() {
                    getContext().getMonitor().waitForShoppingApplicationNotInForeground();
                    doTrigger(new SimpleTrigger<>(ShoppingSessionAction.APPLICATION_CLOSED));
                }
            });
        }

    }

    /**
     * We are launching the shopping application.
     */
    @VisibleForTesting static class LaunchingAppState extends ShoppingSessionStateBase {
        public LaunchingAppState(final ShoppingSessionStateContext context) {
            super(ShoppingSessionState.LAUNCHING_APPLICATION, context);
        }

        @Override
        public void enter(final Trigger<ShoppingSessionAction> trigger) {
            // Only null is rejected here. An empty asin cannot reach this point, because the
            // resolving state fires ASIN_RESOLVED only for a non-empty value.
            Preconditions.checkNotNull(getContext().getAsin());
            DLog.logf("Launching shopping application for asin %s, refMarker %s", getContext().getAsin(),
                      getContext().getRefMarker());

            try {
                // A missing shopping application shows up here as ActivityNotFoundException. That
                // is the only install check made.
                getContext().getExternalStoreLauncher().launchInMShopPopup(getContext().getActivity(), getContext().getAsin(),
                                                                           getContext().getRefMarker());
            } catch (final ActivityNotFoundException e) {
                /* The shopping activity isn't found - therefore additional tracking
                 * will not be able to continue.
                 */
                DLog.exceptionf(e, "Unable to launch shopping activity %s", ExternalStoreLauncher.getMShopPackageName());
                // ERROR leads to the error state, which notifies the listener and shuts the
                // executor down.
                doTrigger(new SimpleTrigger<>(ShoppingSessionAction.ERROR));
                // Returning here keeps the open-polling task from being submitted after a failed
                // launch.
                return;
            }

            // Start asynchronously polling to wait for the shopping application to open
            getContext().getExecutorService().execute(new Runnable() {
                @Override
                public void run() {
                    // A failed open wait is not treated as an error. APPLICATION_CLOSED moves to
                    // the transitioning state, which polls once more before deciding.
                    if (getContext().getMonitor().waitForShoppingApplicationOpened()) {
                        doTrigger(new SimpleTrigger<>(ShoppingSessionAction.APPLICATION_OPENED));
                    } else {
                        doTrigger(new SimpleTrigger<>(ShoppingSessionAction.APPLICATION_CLOSED));
                    }
                }
            });
        }

    }

    /**
     * State representing that a shopping session has started and we are resolving the asin from
     * our specified product clickthrough url.
     */
    @VisibleForTesting static class ResolvingAsinState extends ShoppingSessionStateBase {
        private final ProductAsinExtractor mAsinExtractor;

        public ResolvingAsinState(final ShoppingSessionStateContext context) {
            // Uses the default extractor; the two-argument constructor lets tests supply their
            // own.
            this(context, new ProductAsinExtractor());
        }

        @VisibleForTesting
        public ResolvingAsinState(final ShoppingSessionStateContext context, final ProductAsinExtractor asinExtractor) {
            super(ShoppingSessionState.RESOLVING_ASIN, context);
            this.mAsinExtractor = asinExtractor;
        }

        @Override
        public void enter(final Trigger<ShoppingSessionAction> trigger) {
            /* If the asin is already set, we can proceed ahead with the transition. This allows us
             * to cheaply construct a ShoppingSessionStateMachine and still leverage its code paths
             * rather than duplicating code into the API.
             */
            if (!Strings.isNullOrEmpty(getContext().getAsin())) {
                // An asin set through setAsin before START skips extraction and never touches the
                // executor.
                doTrigger(new SimpleTrigger<>(ShoppingSessionAction.ASIN_RESOLVED));
            } else {
                DLog.logf("Attempting to extract asin from url %s", getContext().getUrl());

                // Searching the url may take a while, so don't block our state machine
                getContext().getExecutorService().execute(new Runnable() {
                    @Override
                    public void run() {
                        final String[] resolvedAsin = new String[1];
                        // Extraction runs on the executor thread because it may be slow.
                        resolvedAsin[0] = mAsinExtractor.getAsinFromUrl(getContext().getUrl());

                        if (!Strings.isNullOrEmpty(resolvedAsin[0])) {
                            // The asin must be stored before ASIN_RESOLVED fires, since the
                            // launching state reads it on entry.
                            getContext().setAsin(resolvedAsin[0]);
                            doTrigger(new SimpleTrigger<>(ShoppingSessionAction.ASIN_RESOLVED));
                        } else {
                            // A null or empty extraction result ends the session in the error
                            // state.
                            doTrigger(new SimpleTrigger<>(ShoppingSessionAction.ERROR));
                        }
                    }
                });
            }
        }
    }

    /**
     * State context (for all intents and purposes, the mutable data) associated with a
     * ShoppingSessionStateMachine.
     */
    @VisibleForTesting static class ShoppingSessionStateContext {

        private final ShoppingSessionStateMachine mStateMachine;
        private final Activity mActivity;
        private final ShoppingApplicationMonitor mMonitor;
        private final ExternalStoreLauncher mStoreLauncher;
        private final ExecutorService mExecutor;
        private final ShoppingSession.ShoppingSessionListener mListener;
        private final String mClickthroughUrl;
        private final String mRefMarker;
        /**
         * This is the only mutable field. It stays null until resolution succeeds or setAsin is
         * called.
         */
        private String mAsin;

        public ShoppingSessionStateContext(final ShoppingSessionStateMachine stateMachine,
                                           final Activity callingActivity,
                                           final ShoppingApplicationMonitor monitor,
                                           final ExternalStoreLauncher launcher,
                                           final ExecutorService executor,
                                           final String url,
                                           final String refMarker,
                                           final ShoppingSession.ShoppingSessionListener listener) {
            // Every argument is required, and a null one throws NullPointerException here. An
            // empty url or refMarker passes these checks.
            this.mStateMachine = Preconditions.checkNotNull(stateMachine);
            this.mActivity = Preconditions.checkNotNull(callingActivity);
            this.mListener = Preconditions.checkNotNull(listener);
            this.mMonitor = Preconditions.checkNotNull(monitor);
            this.mStoreLauncher = Preconditions.checkNotNull(launcher);
            this.mExecutor = Preconditions.checkNotNull(executor);
            this.mClickthroughUrl = Preconditions.checkNotNull(url);
            this.mRefMarker = Preconditions.checkNotNull(refMarker);
        }

        public ShoppingSessionStateMachine getStateMachine() {
            return mStateMachine;
        }

        public String getAsin() {
            return mAsin;
        }

        public String getUrl() {
            return mClickthroughUrl;
        }

        public String getRefMarker() {
            return mRefMarker;
        }

        public ShoppingSession.ShoppingSessionListener getListener() {
            return mListener;
        }

        public Activity getActivity() {
            return mActivity;
        }

        public ExternalStoreLauncher getExternalStoreLauncher() {
            return mStoreLauncher;
        }

        public ShoppingApplicationMonitor getMonitor() {
            return mMonitor;
        }

        public ExecutorService getExecutorService() {
            return mExecutor;
        }

        public void setAsin(final String asin) {
            this.mAsin = asin;
        }

    }

}
