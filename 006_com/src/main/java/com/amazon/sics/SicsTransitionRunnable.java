/*
 * Runs one state transition of an image on an executor thread and reports the outcome to the
 * overlord as a message. It sends what 2 with the apply result when the transition still matches
 * the graph, 3 when it no longer does, and 4 with the exception and current state when preapply or
 * apply throws. A SkipSilently result from preapply returns the payload and sends nothing.
 * Runnables are ordered by the priority captured at construction, highest first, with ties going
 * to the lower sequence number.
 */
package com.amazon.sics;

import android.os.Message;

import com.amazon.sau.logging.Logger;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicLong;

final class SicsTransitionRunnable implements Runnable, Comparable<SicsTransitionRunnable> {
    static final AtomicLong sequence = new AtomicLong(0);
    private final SicsOverlord overlord;
    private final SicsInternalStateTracker image;
    private final SicsTransitionBase transition;
    private final ThreadPoolExecutor executor;
    private final Logger log;
    private final long initialPriority;
    private final long sequenceNumber;

    SicsTransitionRunnable(SicsOverlord overlord, SicsInternalStateTracker image, SicsTransitionBase transition, ThreadPoolExecutor executor, Logger log) {
        this.overlord = overlord;
        this.image = image;
        this.transition = transition;
        this.executor = executor;
        this.log = log;
        // The priority is fixed here, so later priority changes on the image do not affect
        // ordering. clone builds a new instance that reads the current priority and takes a new
        // sequence number.
        this.initialPriority = image.getPriority();
        this.sequenceNumber = sequence.getAndIncrement(); // breaks ties between runnables of equal priority.
    }

    @Override
    public void run() {
        // The payload comes from the overlord and travels back inside the message. On the skip
        // path no message carries it, so it is reset and returned directly.
        SicsOverlord.CommandRequestPayload payload = overlord.obtainPayload();
        payload.fileIdentifier = image.getFileIdentifier();
        int messageType = 2;

        try {

            if (getStillValid()) {
                SicsTransitionBase.Execution executionAction = transition.preapply(image);
                if (executionAction == SicsTransitionBase.Execution.SkipSilently) {
                    overlord.releasePayload(payload.reset());
                    return;
                }

                payload.extra = transition.apply(image);
            } else {
                // The graph now resolves a different transition for this image, so nothing is
                // applied.
                messageType = 3;
            }
        } catch (SicsInternalException e) {
            messageType = 4;
            payload.extra = e;
            payload.targetState = image.getState(); // this is the current state.

            log.e(e, "Failed to apply transition %s to image %s. Exception:", transition, image.getFileIdentifier());
            log.d("Previous transition: %s.", image.debugGetPrevTransition());
            log.d("Previous state:      %s.", image.debugGetPrevState());
            log.d("Target state:        %s.", image.getTargetState());

        } catch (Throwable e) {
            messageType = 4;
            payload.targetState = image.getState(); // this is the current state.
            payload.extra = new SicsInternalException(SicsError.Type.Other, "Unknown internal error", e);

            log.e(e, "Failed to apply transition %s to image %s. Exception:", transition, image.getFileIdentifier());
            log.d("Previous transition: %s.", image.debugGetPrevTransition());
            log.d("Previous state:      %s.", image.debugGetPrevState());
            log.d("Target state:        %s.", image.getTargetState());

        }


        Message msg = overlord.obtainMessage(messageType, payload);
        msg.sendToTarget();
    }

    public boolean getStillValid() {
        // Compares by reference against the transition the resolver picks for the current and
        // target states. A change in either state since queuing makes this false.
        return transition == overlord.getGraph().getResolver().get(image.getState(), image.getTargetState());
    }

    public long getPriority() {
        return initialPriority;
    }

    public ThreadPoolExecutor getExecutor() {
        return executor;
    }

    @Override
    public SicsTransitionRunnable clone() {
        return new SicsTransitionRunnable(overlord, image, transition, executor, log);
    }

    @Override
    public int compareTo(SicsTransitionRunnable that) {
        // higher priority come first in list.
        int res;
        if (this.initialPriority > that.initialPriority) {
            res=-1;
        } else if (this.initialPriority == that.initialPriority){
            res=0;
        } else {
            res=1;
        }

        if (res == 0) {
            if (this.sequenceNumber < that.sequenceNumber) {
                res=-1;
            } else {
                res=1;
            }
        }

        return res;
    }
}
