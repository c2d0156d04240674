package com.amazon.avod.client.activity.clickstream;

import amazon.android.di.activity.ActivityLifecycleDispatcher;
import amazon.android.di.activity.BaseActivityLifecycleListener;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.amazon.avod.config.ClickstreamConfig;
import com.amazon.avod.config.ClickstreamConfigSupplier;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * BackButtonRefMarkerTracker hands a refMarker from a back press in an exiting Activity over to
 * the incoming Activity.
 *
 * <p/>When the exiting Activity pauses, the refMarker is posted to a shared mailbox together with
 * a time-stamp. The incoming Activity takes it out of the mailbox once per foreground cycle and
 * discards it if it is older than the configured maximum age. Taking the value is destructive, so
 * subsequent reads of the mailbox yield null.
 */
class BackButtonRefMarkerTracker extends ActivityLifecycleDispatcher {

    /** This is how the most recent back press refMarker is handed to incoming activities. */
    private static final AtomicReference<RefData> sRefMailbox = new AtomicReference<>(null);

    private final Sender mSender;
    private final Receiver mReceiver;

    public BackButtonRefMarkerTracker() {
        // The default constructor shares the static mailbox, so every tracker built this way
        // exchanges markers through the same reference.
        this(ClickstreamConfigSupplier.getInstance().get(), sRefMailbox);
    }

    @VisibleForTesting
    BackButtonRefMarkerTracker(@Nonnull final ClickstreamConfig config, @Nonnull final AtomicReference<RefData> refMailbox) {
        mSender = new Sender(refMailbox);
        mReceiver = new Receiver(config, refMailbox);
        register(mSender);
        register(mReceiver);
    }

    /**
     * Track a RefMarker for the subsequent Activity to consume when entering the next page by
     * means of back press.
     */
    public void onBackPressed(@Nonnull final String refMarker) {
        mSender.onBackPressed(refMarker);
    }

    /**
     * Returns the back-button RefMarker received by a transition into an Activity
     */
    @Nullable
    public String getReceivedRefMarker() {
        return mReceiver.getReceivedRefMarker();
    }

    /** Posts the outgoing refMarker to the mailbox when the Activity pauses. */
    private static class Sender extends BaseActivityLifecycleListener {
        private String mOutgoingRefMarker = null;
        /**
         * Remembers exactly what this Activity posted, so that onStop clears only its own entry.
         */
        private RefData mMailedRefData = null;
        private final AtomicReference<RefData> mRefMailbox;

        public Sender(@Nonnull final AtomicReference<RefData> refMailbox) {
            mRefMailbox = Preconditions.checkNotNull(refMailbox);
        }

        public void onBackPressed(@Nonnull final String refMarker) {
            mOutgoingRefMarker = Preconditions.checkNotNull(refMarker);
        }

        @Override
        public void onPause(@Nonnull final Activity activity) {
            // Activity is exiting, set up the stored RefData in mailbox
            final RefData refData = new RefData(mOutgoingRefMarker, SystemClock.elapsedRealtime());

            // Posted on every pause, even without a back press. A RefData holding a null marker
            // then replaces any older entry, so the next Activity receives no back marker rather
            // than a stale one.
            mRefMailbox.set(refData);

            mMailedRefData = refData;
            // A back press is handed over at one pause only.
            mOutgoingRefMarker = null;
        }

        @Override
        public void onStop(@Nonnull final Activity activity) {
            // Clear the mailbox only if it still holds the data this Activity posted and no
            // incoming Activity has taken it yet.
            mRefMailbox.compareAndSet(mMailedRefData, null);
            mMailedRefData = null;
        }
    }

    /** Takes the refMarker out of the mailbox once per foreground cycle of the Activity. */
    private static class Receiver extends BaseActivityLifecycleListener {
        /**
         * Null means the mailbox has not been read in this foreground cycle. Absent means it was
         * read and held nothing valid. Present holds the accepted marker.
         */
        private Optional<String> mReceivedRefMarker = null;

        private final ClickstreamConfig mConfig;
        private final AtomicReference<RefData> mRefMailbox;

        public Receiver(@Nonnull final ClickstreamConfig config, @Nonnull final AtomicReference<RefData> refMailbox) {
            mConfig = Preconditions.checkNotNull(config);
            mRefMailbox = Preconditions.checkNotNull(refMailbox);
        }

        /** Fetch value previously read during the current foreground cycle. */
        @Nullable
        public String getReceivedRefMarker() {
            // Throws before the first retrieval callback of the cycle and again after onPause.
            Preconditions.checkState(mReceivedRefMarker != null, "This method should only be called between onResume() and onPause()");

            return mReceivedRefMarker.orNull();
        }

        /*
         * The refMarker is fetched from the mailbox at the first of these lifecycle callbacks, so
         * it is available no matter which of them the client uses.
         */

        @Override
        public void onCreate(final Activity activity, final Bundle savedInstanceState) {
            retrieveRefDataOnce("onCreate");
        }

        @Override
        public void onRestart(final Activity activity) {
            retrieveRefDataOnce("onRestart");
        }

        @Override
        public void onNewIntent(final Activity activity, final Intent intent) {
            retrieveRefDataOnce("onNewIntent");
        }

        @Override
        public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
            retrieveRefDataOnce("onActivityResult");
        }

        @Override
        public void onStart(final Activity activity) {
            retrieveRefDataOnce("onStart");
        }

        @Override
        public void onResume(@Nonnull final Activity activity) {
            retrieveRefDataOnce("onResume");
        }

        @Override
        public void onPause(@Nonnull final Activity activity) {
            // Flush value upon end of current lifecycle
            mReceivedRefMarker = null;
        }

        private void retrieveRefDataOnce(final String message) {
            if (mReceivedRefMarker == null) {
                // getAndSet takes the entry destructively, so only one Receiver gets a given post.
                // The null check above blocks a second read in the same cycle.
                final RefData refData = mRefMailbox.getAndSet(null);
                final String refMarker = readRefData(refData);
                mReceivedRefMarker = Optional.fromNullable(refMarker);
                DLog.devf("%s: received ref marker [%s]", message, refMarker);
            }
        }

        /**
         * Read a previously stored refMarker, and determine whether it is still valid by
         * checking the time.
         */
        private String readRefData(@Nullable final RefData refData) {
            String refMarker = null;

            if (refData == null) {
                // This session is not a back press
                DLog.dev("Nothing in mailbox - likely a first or external launch.");
            } else {
                // Both timestamps come from elapsedRealtime, which keeps counting during device
                // sleep. For example, a post at 10000 read at 12500 is 2500 ms old: with a 2000 ms
                // maximum it is discarded. An age exactly equal to the maximum is kept.
                final long ageMillis = SystemClock.elapsedRealtime() - refData.mTimestampMillis;
                final long maxAgeMillis = mConfig.getBackButtonMaxAgeMillis();
                final boolean timedOut = ageMillis > maxAgeMillis;

                if (!timedOut) {
                    refMarker = refData.mRefMarker;
                }

                // Entries posted by a pause without a back press carry a null marker and are not
                // counted.
                if (refData.mRefMarker != null) {
                    DLog.devf("Ref age %dms, max allowed age %dms. %s.", ageMillis, maxAgeMillis,
                            timedOut ? "Discarding" : "Keeping");
                    Profiler.incrementCounter(timedOut ? ProfilerTags.TIMED_OUT : ProfilerTags.ACCEPTED);
                }
            }

            return refMarker;
        }
    }

    @VisibleForTesting
    static class RefData {
        public final String mRefMarker;
        public final long mTimestampMillis;

        /**
         * A null refMarker marks a pause that had no back press.
         */
        public RefData(@Nullable final String refMarker, final long timestampMillis) {
            mRefMarker = refMarker;
            mTimestampMillis = timestampMillis;
        }
    }

    private static class ProfilerTags {
        private static final String PREFIX = "ClickstreamBackButtonMarker-";
        public static final String TIMED_OUT = PREFIX + "TimedOut";
        public static final String ACCEPTED = PREFIX + "Accepted";
    }

    interface OnBackButtonRefMarkerReceivedListener {
        /**
         * Client should do something with the back button refMarker
         * @param refMarker The refMarker, or null if not present, or rejected due to invalidity.
         */
        void onBackButtonRefMarkerReceived(@Nullable String refMarker);
    }
}
