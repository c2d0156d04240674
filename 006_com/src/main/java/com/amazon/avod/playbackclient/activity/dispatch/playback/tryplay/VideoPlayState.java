/*
 * Base class for one step of the video dispatch state machine. Its setters must supply the
 * machine, factory, context, activity and data consumer before execute is called, since the
 * getters and transitions use these fields without null checks. execute wraps the subclass's
 * executeAction in a critical profiler trace. Subclasses move on by handing a new state to the
 * machine through goToAndExecute, or stop the flow through cancelVideoDispatch.
 */
package com.amazon.avod.playbackclient.activity.dispatch.playback.tryplay;

import android.app.Activity;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.playbackclient.activity.PlaybackDataConsumer;
import com.amazon.avod.playbackclient.activity.dispatch.playback.VideoDispatchContext;
import com.amazon.avod.playbackclient.utils.PlaybackActivityUtils;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import javax.annotation.Nonnull;

/**
 * A general state in the state machine that prepares content for playback.
 */
public abstract class VideoPlayState {
    /**
     * Combined with the subclass name, e.g.
     * "VideoDispatch:VideoPlayStateMachineExecute:PurchaseState".
     */
    private static final String VIDEO_DISPATCH_PREFIX = "VideoDispatch:VideoPlayStateMachineExecute:";

    private VideoPlayStateMachine mMachine;
    private VideoPlayStateFactory mStateFactory;
    private VideoDispatchContext mContext;
    /**
     * Held weakly so a pending state does not keep a finished activity in memory.
     */
    private Reference<Activity> mActivityRef;
    private PlaybackDataConsumer mPlaybackDataConsumer;

    /**
     * Runs this state's action inside a profiler trace.
     */
    public void execute() {
        final String tag = VIDEO_DISPATCH_PREFIX + getClass().getSimpleName();
        final TraceKey traceKey = Profiler.beginTrace(Profiler.TraceLevel.CRITICAL, tag);
        // The trace is ended in finally, so it closes even if executeAction throws.
        try {
            executeAction();
        } finally {
            Profiler.endTrace(traceKey);
        }
    }

    public abstract void executeAction();

    public void destroy() {
        // Base implementation, to be implemented by subclasses as needed
    }

    public void setContext(final VideoDispatchContext context) {
        mContext = context;
    }

    public void setActivity(final Activity activity) {
        mActivityRef = new WeakReference<>(activity);
    }

    public void setPlaybackDataConsumer(@Nonnull final PlaybackDataConsumer playbackDataConsumer) {
        mPlaybackDataConsumer = Preconditions.checkNotNull(playbackDataConsumer);
    }

    public void setFactory(final VideoPlayStateFactory factory) {
        mStateFactory = factory;
    }

    public void setMachine(final VideoPlayStateMachine machine) {
        mMachine = machine;
    }

    protected VideoPlayStateFactory getFactory() {
        return mStateFactory;
    }

    protected VideoDispatchContext getContext() {
        return mContext;
    }

    /**
     * Returns null when the activity has been collected or is no longer available. setActivity
     * must have been called first, or mActivityRef is null and this throws.
     */
    protected Activity getActivityIfAvailable() {
        final Activity activity = mActivityRef.get();
        return PlaybackActivityUtils.isActivityAvailable(activity) ? activity : null;
    }

    @Nonnull
    protected PlaybackDataConsumer getPlaybackDataConsumer() {
        return mPlaybackDataConsumer;
    }

    /**
     * Transitions go through the machine, which runs the given state; setMachine must have been
     * called.
     */
    protected void goToAndExecute(final VideoPlayState state) {
        mMachine.executeState(state);
    }

    protected void cancelVideoDispatch() {
        mMachine.cancelDispatch();
    }

    /**
     * Returns a toStringHelper for constructing the toString.
     *
     * Inheriting classes should override it to add fields to the output.
     */
    protected MoreObjects.ToStringHelper toStringHelper() {
        // Produces a name such as "PurchaseState@1b6d3586", using the identity-style hex hash so
        // instances of the same class can be told apart.
        return MoreObjects.toStringHelper(getClass().getSimpleName() + "@" + Integer.toHexString(hashCode()));
    }

    @Override
    public String toString() {
        return toStringHelper().toString();
    }
}
