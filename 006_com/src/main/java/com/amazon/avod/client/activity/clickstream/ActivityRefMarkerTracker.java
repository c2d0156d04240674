package com.amazon.avod.client.activity.clickstream;

import amazon.android.di.activity.ActivityLifecycleDispatcher;
import amazon.android.di.activity.ActivityLifecycleListener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import com.amazon.avod.clickstream.util.RefMarkerUtils;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * ActivityRefMarkerTracker receives the RefMarker triggering the creation or restart of an Activity
 * and exposes it to the caller. If able, this class will resolve RefMarkers for navigation triggered
 * by the back button.
 *
 * <p/>Internally this class is a state machine driven by the Activity's lifecycle callbacks. Users
 * of this class should call either {@link #getRefMarkerOrFallback()} or {@link #getRefMarkerOrThrow()}
 * after {@link #initialize(Context)} has completed; before that both throw an exception.
 *
 * <p/>When the Activity is paused, the screen state is recorded. On a later revisit, the refMarker
 * received from the back button is used if present; otherwise a fallback for a revisit or for a
 * revisit after device sleep is chosen.
 */
public class ActivityRefMarkerTracker extends ActivityLifecycleDispatcher {

    /**
     * Null until initialize runs. After that it always holds the current state and is replaced
     * only through transitionTo.
     */
    private RefMarkerReceiptState mReceiptState;
    private PowerManager mPowerManager = null;
    private String mRefMarkerForFirstVisit = null;
    private String mRefMarkerForRevisit = null;
    private String mRefMarkerForRevisitAfterSleep = null;
    private String mRefMarkerForBackPress = null;
    private boolean mIsInitialized = false;
    private final BackButtonRefMarkerTracker mBackButtonTracker;

    @VisibleForTesting
    ActivityRefMarkerTracker(@Nonnull final BackButtonRefMarkerTracker backButtonTracker) {
        mBackButtonTracker = Preconditions.checkNotNull(backButtonTracker);

        // When its action runs, it throws "Not initialized" unless initialize has completed. It is
        // registered here, before any state listener exists.
        register(new SingleActionActivityLifecycleListener() {
            @Override
            protected void runAction() {
                ActivityRefMarkerTracker.this.ensureInitialized();
            }
        });
    }

    public ActivityRefMarkerTracker() {
        this(new BackButtonRefMarkerTracker());
    }

    /**
     * Builds all three incoming fallbacks from one suffix, joined after "visit", "revisit" and
     * "wakeup" respectively.
     */
    public void configureIncomingFallbackSuffix(@Nonnull final String fallbackSuffix) {
        configureIncomingFallbacks(
                RefMarkerUtils.join("visit", fallbackSuffix),
                RefMarkerUtils.join("revisit", fallbackSuffix),
                RefMarkerUtils.join("wakeup", fallbackSuffix));
    }

    public void configureIncomingFallbacks(@Nonnull final String refMarkerForFirstVisit,
            @Nonnull final String refMarkerForRevisit,
            @Nonnull final String refMarkerForRevisitAfterSleep) {
        // Configuration is frozen once initialize runs, because the states read these fields
        // whenever they resolve a marker.
        ensureNotInitialized();

        mRefMarkerForFirstVisit = Preconditions.checkNotNull(refMarkerForFirstVisit);
        mRefMarkerForRevisit = Preconditions.checkNotNull(refMarkerForRevisit);
        mRefMarkerForRevisitAfterSleep = Preconditions.checkNotNull(refMarkerForRevisitAfterSleep);
    }

    public void configureOutgoingBackPressPagePrefix(@Nonnull final String backPressPagePrefix) {
        // The default outgoing marker is the page prefix joined with "back".
        configureOutgoingBackPressDefault(RefMarkerUtils.join(backPressPagePrefix, "back"));
    }

    public void configureOutgoingBackPressDefault(@Nonnull final String refMarkerForBackPress) {
        ensureNotInitialized();

        mRefMarkerForBackPress = Preconditions.checkNotNull(refMarkerForBackPress);
    }

    /**
     * Call once, after both the incoming fallbacks and the outgoing back default are configured. A
     * second call or a missing value throws IllegalStateException.
     */
    public void initialize(@Nonnull final Context context) {
        ensureNotInitialized();
        ensureFullyConfigured();

        // Must be set before any PausedState is entered, because that state reads the screen state
        // on entry.
        mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        mReceiptState = new EntryState();
        mReceiptState.onEnter();

        // Registered ahead of the receipt state. The states call
        // determineRevisitFallbackRefMarker, which throws unless the Receiver has already taken
        // the mailbox value in the current foreground cycle.
        register(mBackButtonTracker);
        register(mReceiptState);

        // Set last, so the getters and onBackPressed keep throwing if any step above fails.
        mIsInitialized = true;
    }

    private void ensureFullyConfigured() {
        Preconditions.checkState(mRefMarkerForFirstVisit != null, "RefMarker fallback for first visit not configured");
        Preconditions.checkState(mRefMarkerForRevisit != null, "RefMarker fallback for revisit not configured");
        Preconditions.checkState(mRefMarkerForRevisitAfterSleep != null, "RefMarker fallback for revisit after device sleep not configured");
        Preconditions.checkState(mRefMarkerForBackPress != null, "Default back press refMarker not configured");
    }

    private void ensureNotInitialized() {
        Preconditions.checkState(!mIsInitialized, "Already initialized");
    }

    private void ensureInitialized() {
        Preconditions.checkState(mIsInitialized, "Not initialized");
    }

    /**
     * Consumes back press event by <b>caching</b> the configured default back press refMarker
     * for <b>future</b> use.
     */
    public void onBackPressedWithDefaultMarker() {
        onBackPressed(mRefMarkerForBackPress);
    }

    /**
     * Consumes back press event by <b>caching</b> a refMarker for <b>future</b> use.
     *
     * <p/>The cached value is handed over when this Activity pauses and can be received by the
     * Activity that comes to the foreground next.
     */
    public void onBackPressed(@Nonnull final String refMarker) {
        // The marker is only cached here. It reaches the shared mailbox when this Activity pauses.
        ensureInitialized();

        mBackButtonTracker.onBackPressed(refMarker);
    }


    /**
     * Retrieve the most recently received refMarker, falling back to best guess if
     * unknown.
     */
    @Nonnull
    public String getRefMarkerOrFallback() {
        ensureInitialized();

        // Throws only while in EntryState, before onCreate. Every later state holds either a
        // fallback or a resolved marker.
        return mReceiptState.getFallbackRefMarker();
    }

    /**
     * Retrieve the most recently received refMarker.
     *
     * @return received refMarker
     * @throws IllegalStateException if no refMarker has been received when called
     */
    @Nonnull
    public String getRefMarkerOrThrow() {
        ensureInitialized();

        // Throws in EntryState and PartiallyReceivedState, that is, after onCreate with saved
        // state or after onRestart, until onNewIntent, onActivityResult or onResume resolves the
        // marker.
        return mReceiptState.getResolvedRefMarker();
    }

    /**
     * Reads the refMarker from the intent extras. If no refMarker is present in the intent, the
     * given fallback is returned.
     */
    @Nonnull
    private static String readFromIntent(@Nullable final Intent intent, @Nonnull final String fallbackRefMarker) {
        // An explicit "refMarker" extra wins over any fallback, including one taken from the back
        // mailbox.
        final String refMarkerInIntent = intent == null ? null : intent.getStringExtra("refMarker");
        return MoreObjects.firstNonNull(refMarkerInIntent, fallbackRefMarker);
    }

    /**
     * Determines the fallback refMarker for revisits. It can either be one received from the back
     * button tracker, or a default that depends on whether the device was sleeping.
     */
    @Nonnull
    private String determineRevisitFallbackRefMarker(final boolean wasSleeping) {
        // A null result means no back marker was posted, or it was older than the configured
        // maximum age.
        final String refMarkerFromBackButtonMailbox = mBackButtonTracker.getReceivedRefMarker();
        // With no back marker, a screen that was off when the Activity paused gives the wakeup
        // fallback, and a screen that was on gives the revisit fallback.
        return MoreObjects.firstNonNull(refMarkerFromBackButtonMailbox, wasSleeping
                ? mRefMarkerForRevisitAfterSleep
                : mRefMarkerForRevisit);
    }

    /**
     * This state represents an Activity that has received its refMarker and is running. It holds
     * onto the accepted refMarker until the Activity is paused or stopped.
     */
    private class ResolvedState extends RefMarkerReceiptState {
        private final String mResolvedRefMarker;

        /**
         * @param resolvedRefMarker A refMarker that the Activity received upon start
         */
        public ResolvedState(@Nonnull final String resolvedRefMarker) {
            mResolvedRefMarker = Preconditions.checkNotNull(resolvedRefMarker);
        }

        /**
         * onCreate occurs once per instance and is handled by EntryState, so receiving it in any
         * later state throws.
         */
        @Override
        public void onCreate(final Activity activity, final Bundle savedInstanceState) {
            throw new IllegalStateException(String.format("Unsupported transition from [%s]", this));
        }

        /**
         * The resolved marker is kept; later intents or results in the same foreground cycle
         * cannot replace it.
         */
        @Override
        public void onNewIntent(final Activity activity, final Intent intent) {
            DLog.warn("Already resolved; ignoring.");
        }

        @Override
        public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
            DLog.warn("Already resolved; ignoring.");
        }

        @Override
        public void onRestart(Activity activity) {
            // Already resolved; nothing to do.
        }

        @Override
        public void onResume(final Activity activity) {
            // Already resolved; nothing to do.
        }

        @Override
        public void onPause(@Nonnull final Activity activity) {
            // Whichever of onPause or onStop arrives first moves to PausedState, which ignores a
            // following onStop.
            transitionTo(new PausedState(mResolvedRefMarker));
        }

        @Override
        public void onStop(@Nonnull final Activity activity) {
            transitionTo(new PausedState(mResolvedRefMarker));
        }

        @Override
        public String getFallbackRefMarker() {
            return mResolvedRefMarker;
        }

        @Override
        public String getResolvedRefMarker() {
            return mResolvedRefMarker;
        }

        @Override
        public String toString() {
            return super.toString() + "; resolved=" + mResolvedRefMarker;
        }
    }

    /**
     * Background state after a pause or stop. It keeps the last resolved marker for the getters
     * and picks the revisit fallback when the Activity returns.
     */
    private class PausedState extends RefMarkerReceiptState {
        private boolean mWasSleepingOnEntry = false;
        private final String mResolvedRefMarker;

        /**
         * @param resolvedRefMarker The last refMarker that was successfully received before this
         * Paused receipt state
         */
        public PausedState(@Nonnull final String resolvedRefMarker) {
            mResolvedRefMarker = Preconditions.checkNotNull(resolvedRefMarker);
        }

        @Override
        protected void onEnter() {
            // The screen state is sampled once, when this state is entered at pause or stop, not
            // when the Activity returns.
            mWasSleepingOnEntry = !mPowerManager.isScreenOn();
        }

        @Override
        public void onCreate(final Activity activity, final Bundle savedInstanceState) {
            throw new IllegalStateException(String.format("Unsupported transition from [%s]", this));
        }

        @Override
        public void onRestart(final Activity activity) {
            // A restart alone does not resolve the marker. A following onNewIntent,
            // onActivityResult or onResume in PartiallyReceivedState decides it.
            final String fallbackRefMarker = determineRevisitFallbackRefMarker(mWasSleepingOnEntry);
            transitionTo(new PartiallyReceivedState(fallbackRefMarker));
        }

        @Override
        public void onNewIntent(final Activity activity, final Intent intent) {
            final String fallbackRefMarker = determineRevisitFallbackRefMarker(mWasSleepingOnEntry);
            final String resolvedRefMarker = readFromIntent(intent, fallbackRefMarker);
            transitionTo(new ResolvedState(resolvedRefMarker));
        }

        @Override
        public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
            final String fallbackRefMarker = determineRevisitFallbackRefMarker(mWasSleepingOnEntry);
            final String resolvedRefMarker = readFromIntent(data, fallbackRefMarker);
            transitionTo(new ResolvedState(resolvedRefMarker));
        }

        @Override
        public void onResume(final Activity activity) {
            final String fallbackRefMarker = determineRevisitFallbackRefMarker(mWasSleepingOnEntry);
            // Reached on a resume with no restart before it, such as after a pause without a stop.
            // There is no intent to read, so the fallback resolves directly.
            transitionTo(new ResolvedState(fallbackRefMarker));
        }

        @Override
        public void onPause(@Nonnull final Activity activity) {
            throw new IllegalStateException(String.format("Unsupported transition from [%s]", this));
        }

        @Override
        public void onStop(@Nonnull final Activity activity) {
            // Still in background, still waiting...
        }

        @Override
        public String getFallbackRefMarker() {
            // While paused, both getters still answer with the previously resolved marker.
            return mResolvedRefMarker;
        }

        @Override
        public String getResolvedRefMarker() {
            return mResolvedRefMarker;
        }

        @Override
        public String toString() {
            return super.toString() + "; resolved=" + mResolvedRefMarker;
        }
    }

    /**
     * Initial state meaning the Activity is in the process of launching. The refMarker is either
     * read from the launch intent in onCreate, or resolved later when the instance state is restored.
     */
    private class EntryState extends RefMarkerReceiptState {
        @Override
        public void onCreate(final Activity activity, final Bundle savedInstanceState) {
            // A null bundle is a fresh launch, so it resolves at once from the launch intent's
            // extra or the first-visit fallback.
            if (savedInstanceState == null) {
                final String resolvedRefMarker = readFromIntent(activity.getIntent(),
                        mRefMarkerForFirstVisit);
                transitionTo(new ResolvedState(resolvedRefMarker));
            } else {
                // Recreated from saved state: treat as a revisit and wait for the refMarker.
                final boolean wasSleeping = false;
                // No screen state was recorded for a recreated instance, so the fallback without
                // sleep is the default.
                final String fallbackRefMarker = determineRevisitFallbackRefMarker(wasSleeping);
                transitionTo(new PartiallyReceivedState(fallbackRefMarker));
            }
        }

        @Override
        public void onRestart(final Activity activity) {
            throw new IllegalStateException(String.format("Unsupported transition from [%s]", this));
        }

        @Override
        public void onNewIntent(final Activity activity, final Intent intent) {
            throw new IllegalStateException(String.format("Unsupported transition from [%s]", this));
        }

        @Override
        public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
            throw new IllegalStateException(String.format("Unsupported transition from [%s]", this));
        }

        @Override
        public void onResume(final Activity activity) {
            throw new IllegalStateException(String.format("Unsupported transition from [%s]", this));
        }

        @Override
        public void onPause(@Nonnull final Activity activity) {
            throw new IllegalStateException(String.format("Unsupported transition from [%s]", this));
        }

        @Override
        public void onStop(@Nonnull final Activity activity) {
            throw new IllegalStateException(String.format("Unsupported transition from [%s]", this));
        }
    }

    /**
     * Waits for a marker after onCreate with saved state or after onRestart. It holds only a
     * fallback, so getRefMarkerOrThrow throws while in this state.
     */
    private class PartiallyReceivedState extends RefMarkerReceiptState {
        private final String mFallbackRefMarker;

        public PartiallyReceivedState(@Nonnull final String fallbackRefMarker) {
            mFallbackRefMarker = Preconditions.checkNotNull(fallbackRefMarker);
        }

        @Override
        public void onCreate(final Activity activity, final Bundle savedInstanceState) {
            throw new IllegalStateException(String.format("Unsupported transition from [%s]", this));
        }

        @Override
        public void onNewIntent(final Activity activity, final Intent intent) {
            final String resolvedRefMarker = readFromIntent(intent, mFallbackRefMarker);
            transitionTo(new ResolvedState(resolvedRefMarker));
        }

        @Override
        public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
            final String resolvedRefMarker = readFromIntent(data, mFallbackRefMarker);
            transitionTo(new ResolvedState(resolvedRefMarker));
        }

        @Override
        public void onRestart(final Activity activity) {
            // Wait for onNewIntent, onActivityResult or onResume to resolve the refMarker.
        }

        @Override
        public void onResume(final Activity activity) {
            // No refMarker was delivered by an intent, so the fallback is used.
            transitionTo(new ResolvedState(mFallbackRefMarker));
        }

        @Override
        public void onPause(@Nonnull final Activity activity) {
            throw new IllegalStateException(String.format("Unsupported transition from [%s]", this));
        }

        @Override
        public void onStop(@Nonnull final Activity activity) {
            // Stopping before any resolution keeps the fallback as the marker the getters report
            // while paused.
            transitionTo(new PausedState(mFallbackRefMarker));
        }

        @Override
        public String getFallbackRefMarker() {
            return mFallbackRefMarker;
        }

        @Override
        public String toString() {
            return super.toString() + "; fallback=" + mFallbackRefMarker;
        }
    }

    /**
     * Every state receives the full lifecycle. Callbacks no state uses are no-ops here, and states
     * throw for callbacks that must not occur in them.
     */
    private abstract class RefMarkerReceiptState implements ActivityLifecycleListener {
        @Override
        public void onStart(@Nonnull final Activity activity) {}

        @Override
        public void onRestoreInstanceState(@Nonnull final Activity activity, @Nullable final Bundle savedInstanceState) {}

        @Override
        public void onPostCreate(@Nonnull final Activity activity, @Nullable final Bundle savedInstanceState) {}

        @Override
        public void onSaveInstanceState(@Nonnull final Activity activity, @Nullable final Bundle outState) {}

        @Override
        public void onDestroy(@Nonnull final Activity activity) {}

        /** Get the refMarker value if current state is unable to resolve the value */
        public String getFallbackRefMarker() {
            throw new IllegalStateException(String.format("Fallback refMarker not present in [%s]", this));
        }

        /** Get the final resolved value, or die trying. */
        public String getResolvedRefMarker() {
            throw new IllegalStateException(String.format("Resolved refMarker not present in [%s]", this));
        }

        /**
         * Transitions to a new state, handling listener registrations automatically and calling
         * onExit()/onEnter() handlers on each state.
         */
        protected void transitionTo(@Nonnull final RefMarkerReceiptState nextState) {
            final RefMarkerReceiptState previousState = mReceiptState;
            DLog.devf("[%s] ==> [%s]", previousState, nextState);

            // The current state is swapped before listeners change and hooks run, so the getters
            // and any nested transition already see nextState. onEnter runs after the new state is
            // registered.
            mReceiptState = Preconditions.checkNotNull(nextState);
            unregister(previousState);
            register(nextState);
            previousState.onExit();
            nextState.onEnter();
        }

        /** Called when this state becomes current; see {@link #transitionTo(RefMarkerReceiptState)}. */
        protected void onEnter() {}

        /** Called when this state stops being current; see {@link #transitionTo(RefMarkerReceiptState)}. */
        protected void onExit() {}

        @Override
        public String toString() {
            // The simple class name shows up in the transition logs and in the
            // IllegalStateException messages.
            return this.getClass().getSimpleName();
        }
    }
}
