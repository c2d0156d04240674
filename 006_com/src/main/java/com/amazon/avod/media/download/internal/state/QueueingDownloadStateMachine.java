package com.amazon.avod.media.download.internal.state;

import com.amazon.avod.media.download.internal.QueueableDownloadInfo;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.util.DLog;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class is a state machine which holds the DownloadState machinery and the current state
 * of execution for queued, completed and in flight downloads.
 */
public class QueueingDownloadStateMachine implements DownloadStateMachineTransitionManager {

    // Milliseconds the state machine sleeps before trying to cycle over states again
    private static final int MACHINE_SLEEP_DELAY_MILLIS = 1000;

    /**
     * This is a plain list. Every access to it happens inside synchronized(mQueuedStates), so that
     * monitor guards both lists. It is the same mutex synchronizedList uses internally.
     */
    private final List<DownloadState> mDownloadedStates = new LinkedList<>();
    private final List<DownloadState> mQueuedStates =
            Collections.synchronizedList(new LinkedList<DownloadState>());

    private final DownloadStateFactory mStateFactory;
    /**
     * Only gates transitionNextStateToDownloadingState. The worker loop keeps executing the head
     * state whatever this value is.
     */
    private boolean mIsRunning;
    private final DataConnection mDataConnection;

    private Thread mWorkerThread;

    /**
     * Constructor for the state machine which takes in the state factory to generate states,
     * and also the flag indicating if the machine should start in a running state.
     *
     * @param stateFactory factory used to generate state objects
     * @param dataConnection the data connection reference to care about
     * @param startRunning flag to represent starting state of the state machine
     */
    public QueueingDownloadStateMachine(
            final DownloadStateFactory stateFactory,
            final DataConnection dataConnection,
            final boolean startRunning) {
        this.mStateFactory = stateFactory;
        // Registers with the factory before the worker starts, so every state the factory builds
        // refers back to this machine.
        this.mStateFactory.setStateMachine(this);
        this.mIsRunning = startRunning;
        this.mDataConnection = dataConnection;

        // The worker thread starts from the constructor even when startRunning is false.
        this.runStateMachineLoop();
    }

    /**
     * Transitions from an original state to the new state which has been sent and the transition
     * has been approved. Enters the new state, destroys the original, and replaces the new
     * state for the original.
     *
     * @param originalState    the state currently in this work queue to replace
     * @param stateNew the new state to be enqueued
     */
    @Override
    public void transitionState(final DownloadState originalState, final DownloadState stateNew) {
        DLog.logf("transitioning state from %s to %s ", originalState, stateNew);

        if (stateNew == null) {
            DLog.error("cannot replace null state");
            return;
        }

        synchronized (mQueuedStates) {
            // The transition is dropped silently when the original is not in the queue or refuses
            // the new state.
            if (!this.mQueuedStates.contains(originalState)
                    || !(originalState == null || originalState.canTransitionTo(stateNew))) {
                return;
            }

            if (originalState != null) {
                originalState.transitionOut();
            }

            if (originalState != null) {
                final int originalIndex = mQueuedStates.indexOf(originalState);
                if (originalIndex < 0) {
                    DLog.errorf("No original state %s in the queue", originalState);
                    return;
                }
                // The new state replaces the original at the same index, so it keeps its queue
                // position; a head state stays the current state.
                this.mQueuedStates.set(originalIndex, stateNew);
            } else {
                this.mQueuedStates.add(stateNew);
            }

            // transitionIn runs while the queue lock is held.
            stateNew.transitionIn();
        }
    }

    /**
     * Transitions from an original state to the a configured Queued state which is stored by this
     * factory. This is intended to be the common transition when a job is marked to be
     * waiting in the queue.
     *
     * @param newState the state currently in this work queue to replace
     */
    public void transitionToQueuedState(final DownloadState newState) {
        if (newState == null) {
            DLog.error("cannot queue a null state");
            return;
        }

        synchronized (mQueuedStates) {
            DLog.log("Current queued states: ", this.mQueuedStates);
            DLog.log("state change: queueing state ", newState);

            // Read before newState moves. If newState is already last, it gets its own position
            // plus one.
            final DownloadState lastState = this.getLastState();

            final QueueableDownloadInfo lastStateDownloadInfo = getDownloadInfo(lastState);
            final QueueableDownloadInfo newStateDownloadInfo = newState.getDownloadInfo();

            // Finished downloads go to the completed list and are never queued again.
            if (newStateDownloadInfo.isDownloaded()) {
                this.mDownloadedStates.add(newState);
                this.mQueuedStates.remove(newState);
            } else {
                // Example: the last state is at position 4, so the new one gets 5. An empty queue
                // gives 1.
                newStateDownloadInfo.setQueuePosition(
                        lastStateDownloadInfo != null ? lastStateDownloadInfo.getQueuePosition() + 1
                                : 1);

                if (this.mQueuedStates.contains(newState)) {
                    this.mQueuedStates.remove(newState);
                }
                // Appending after removal moves the state to the tail. When the head is requeued,
                // the queue rotates.
                this.mQueuedStates.add(newState);
                // newState was just added, so the queue check in transitionState passes and the
                // fresh queued state replaces it at the tail.
                this.transitionState(newState, mStateFactory.newQueuedState(newState.getDownloadInfo()));
            }
        }
    }

    /**
     * Pauses a DownloadState by transitioning to a new Queued state and setting the machine to
     * be stopped.
     * @param state the DownloadState to be paused
     */
    public void pauseState(final DownloadState state) {
        DLog.log("Current queued states: ", this.mQueuedStates);
        DLog.log("state change: pausing state ", state);

        // Stops automatic promotion of the next job. The paused state keeps its slot as a queued
        // state.
        mIsRunning = false;
        this.transitionState(state, mStateFactory.newQueuedState(state.getDownloadInfo()));
    }

    /**
     * Adds the provided download state to the list of queued states, if download is still
     * active, or the list of download states if the job is completed.
     * @param state the DownloadState to be inserted into the queue
     */
    public void addState(final DownloadState state) {
        if (state == null) {
            DLog.error("cannot add a null state");
            return;
        }

        synchronized (mQueuedStates) {
            if (state.getDownloadInfo().isDownloaded()) {
                this.mDownloadedStates.add(state);
                this.mQueuedStates.remove(state);
            } else {
                this.mQueuedStates.add(state);
            }
        }
    }

    /**
     * Seeks out the current executing state (there can only be one), downgrades it to the
     * waiting state and inserts this state into the queing positon. The input state is then
     * executed at top priority. The state machine is marked as running.
     *
     * @param newState the state which should be transitioned at top priority
     */
    public void transitionToDownloadingState(final DownloadState newState) {
        // Set before the null check, so even a null argument marks the machine as running.
        this.mIsRunning = true;
        if (newState == null) {
            DLog.error("cannot execute a null state");
            return;
        }

        DLog.log("Current queued states: ", this.mQueuedStates);
        DLog.log("state change: executing state ", newState);

        synchronized (mQueuedStates) {
            final DownloadState currentState = getCurrentState();
            // The old head is demoted in place at index 0. It shifts to index 1 when newState is
            // inserted below.
            if (currentState != null && currentState != newState) {
                this.transitionState(currentState, mStateFactory.newQueuedState(currentState.getDownloadInfo()));
            }

            final QueueableDownloadInfo currentStateDownloadInfo = getDownloadInfo(currentState);

            final QueueableDownloadInfo newStateDownloadInfo = newState.getDownloadInfo();

            // Example: the current head at position 1 gives the new state 0. An empty queue gives
            // 1.
            newStateDownloadInfo.setQueuePosition(
                    currentStateDownloadInfo != null
                            ? currentStateDownloadInfo.getQueuePosition() - 1 : 1);

            if (this.mQueuedStates.contains(newState)) {
                this.mQueuedStates.remove(newState);
            }
            // Inserting at index 0 makes newState the current state before it is swapped for a
            // downloading state.
            this.mQueuedStates.add(0, newState);
            final DownloadState downloadingState = mStateFactory.newDownloadingState(newState.getDownloadInfo());
            this.transitionState(newState, downloadingState);
        }
    }

    /**
     * Starts the executor thread for this state machine
     */
    private void runStateMachineLoop() {

        this.mWorkerThread =  new Thread(new Runnable() {
            @Override
            public void run() {
                // This loop never exits. Exceptions and interrupts are only logged, so one failing
                // state does not stop the worker.
                while (true) {
                    try {
                        QueueingDownloadStateMachine.this.processCurrentState();
                    } catch (final Exception ex) {
                        DLog.exception(ex, "Unknown exception. should never happen");
                    }
                    try {
                        // Heads are processed at most once per second.
                        Thread.sleep(MACHINE_SLEEP_DELAY_MILLIS);
                    } catch (final InterruptedException e) {
                        DLog.error(e);
                    }
                }
            }
        });

        // Set the name to the worker thread to make the logging more readable.
        this.mWorkerThread.setName("AIV.Player.DownloadStateMachine");
        this.mWorkerThread.start();
    }

    /**
     * Processes the current head of the download state queue by getting the current state. If the
     * current state is valid (not null) then the state is either executed (if it hasn't been
     * completed) or it is removed from the queue and added to the list of completed downloads.
     */
    private void processCurrentState() {
        // With no data connection the pass is skipped and the queue is left untouched.
        if (!this.mDataConnection.hasDataConnection()) {
            return;
        }

        synchronized (mQueuedStates) {
            final DownloadState currentState = this.getCurrentState();
            if (currentState != null) {
                final QueueableDownloadInfo downloadInfo = currentState.getDownloadInfo();
                // A finished head moves to the completed list and the next head is promoted, or
                // requeued if the machine is stopped.
                if (downloadInfo.isDownloaded()) {
                    this.mQueuedStates.remove(currentState);
                    this.mDownloadedStates.add(currentState);
                    this.transitionNextStateToDownloadingState();
                } else {
                    // execute runs under the queue lock, so every other transition waits until it
                    // returns.
                    currentState.execute();
                }
            }
        }
    }

    /**
     * Transitions the top of the queue from waiting to executing.
     */
    public void transitionNextStateToDownloadingState() {
        synchronized (mQueuedStates) {
            final DownloadState state = getCurrentState();
            if (state != null) {
                DLog.log("Refreshing download status with current job ", state.getDownloadInfo().getAsin());
                // When stopped or offline, the head is moved to the tail as a queued state instead
                // of downloading.
                if (this.mIsRunning && this.mDataConnection.hasDataConnection()) {
                    DLog.log("Downloads enabled; transitioning state");
                    this.transitionToDownloadingState(state);
                } else {
                    DLog.log("Downloads disabled; queueing state");
                    this.transitionToQueuedState(state);
                }
            }

        }
    }

    /**
     * Removes the state from the queue of pending downloads
     *
     * @param state the state to be removed
     */
    public void deleteState(final DownloadState state) {
        if (state != null) {
            synchronized (mQueuedStates) {
                DLog.log("Current queued states: ", this.mQueuedStates);
                DLog.log("state change: removing state ", state);
                // The state may sit in either list, so it is removed from both.
                this.mQueuedStates.remove(state);
                this.mDownloadedStates.remove(state);

                // Destroyed after removal, so the loop can no longer pick it up.
                state.destroy();
                this.transitionNextStateToDownloadingState();
            }
        }
    }

    /**
     * Retrieve the current state from the queue. Note: this state has nothing to do with the reported
     * state in {@link DownloadJob}.
     *
     * @return the current state of the download or null if there are no queued downloads
     */
    public DownloadState getCurrentState() {
        synchronized (mQueuedStates) {
            // Index 0 is always the current state.
            return this.mQueuedStates.isEmpty() ? null : this.mQueuedStates.get(0);
        }
    }

    /**
     * Retrieve the state from the queue associated with the Asin. Note: this state has nothing to
     * do with the reported state in {@link DownloadJob}. This method looks in both the queued states
     * and the completed states for the DownloadState object.
     *
     * @param asin the asin of the download job to search for
     * @return the state of the download or null if no such queued or completed download exists
     */
    @Nullable
    public DownloadState getState(@Nonnull final String asin) {
        synchronized (mQueuedStates) {
            DownloadState state = null;
            try {
                // Iterables.find throws NoSuchElementException when nothing matches. That is
                // caught so the search can go on to completed states.
                state = Iterables.find(this.mQueuedStates,
                        getFindStateByAsinPredicate(asin));
            } catch (final NoSuchElementException e) {
                DLog.log("No queued download state exists for asin ", asin);
            }

            if (state == null) {
                try {
                    state = Iterables.find(this.mDownloadedStates,
                            getFindStateByAsinPredicate(asin));
                } catch (final NoSuchElementException e) {
                    DLog.log("No completed download state exists for asin ", asin);
                }
            }

            return state;
        }
    }

    private DownloadState getLastState() {
        synchronized (mQueuedStates) {
            // The tail state is used to work out the next queue position.
            return this.mQueuedStates.isEmpty() ? null :
                    this.mQueuedStates.get(this.mQueuedStates.size() - 1);
        }
    }

    @Nullable private QueueableDownloadInfo getDownloadInfo(@Nullable final DownloadState state) {
        return state == null ? null : state.getDownloadInfo();
    }

    /**
     * Removes all states in the queue, setting this queue to have a zero length and null
     * current state.
     */
    public void clearStates() {
        synchronized (mQueuedStates) {
            // States are dropped without transitionOut or destroy being called on them.
            this.mQueuedStates.clear();
            this.mDownloadedStates.clear();
        }
    }

    /**
     *
     * @return Predicate which will find the download state in the queue with the matching asin
     */
    private Predicate<DownloadState> getFindStateByAsinPredicate(@Nonnull final String asin) {
        return new Predicate<DownloadState>() {

            @Override
            public boolean apply(@Nonnull final DownloadState state) {
                final QueueableDownloadInfo downloadInfo = state.getDownloadInfo();
                // Exact, case-sensitive match. A download info with a null asin throws here.
                return downloadInfo.getAsin().equals(asin);
            }
        };
    }
}
