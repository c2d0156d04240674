package com.amazon.avod.playbackclient.activity.dispatch.playback;

import android.app.Activity;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.TraceKey;
import com.amazon.avod.playbackclient.activity.PlaybackDataConsumer;
import com.amazon.avod.threading.UIThreadUtils;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * A state of the video dispatch state machine.
 */
public abstract class VideoDispatchState {
    private static final String VIDEO_DISPATCH_PREFIX = "VideoDispatch:VideoDispatchStateMachineExecute:";
    private VideoDispatchCancelExecutor mCancelActionExecutor;
    private VideoDispatchContext mContext;
    private PlaybackDataConsumer mPlaybackDataConsumer;

    /**
     * Runs {@link #executeAction(Activity)} inside a profiler trace named after this state.
     */
    public void execute(final Activity activity) {
        // Each subclass gets its own trace name, built from the prefix plus its simple class name.
        final String traceName = VIDEO_DISPATCH_PREFIX
            + this.getClass().getSimpleName();
        final TraceKey traceKey = Profiler.beginTrace(
            Profiler.TraceLevel.INFO,
            traceName);
        // The finally block ends the trace even when executeAction throws, so no trace is left
        // open.
        try {
            executeAction(activity);
        } finally {
            Profiler.endTrace(traceKey);
        }
    }

    /**
     * No-op by default; subclasses may override.
     */
    public void cleanup() {
    }

    /**
     * @return indicates whether this state is ready to receive a PIN from the user.
     */
    public boolean expectingPinEntry() {
        return false;
    }

    /**
     * @return indicates whether this state machine should be reset upon receiving a new intent.
     */
    public abstract boolean shouldResetOnNewIntent();

    public void setCancelActionExecutor(VideoDispatchCancelExecutor cancelActionExecutor) {
        mCancelActionExecutor = cancelActionExecutor;
    }
    
    public void setContext(final VideoDispatchContext context) {
        this.mContext = context;
    }

    /**
     * Sets the PlaybackDataConsumer to be used by this state.
     * 
     * @param playbackDataConsumer the {@link PlaybackDataConsumer} to be set. Cannot
     * be {@code null}.
     */
    public void setPlaybackDataConsumer(@Nonnull final PlaybackDataConsumer playbackDataConsumer) {
        // Rejects null with an exception at set time rather than when a state first uses the
        // consumer.
        mPlaybackDataConsumer = Preconditions.checkNotNull(playbackDataConsumer);
    }

    protected VideoDispatchContext getContext() {
        return mContext;
    }

    /**
     * @return the {@link PlaybackDataConsumer}.
     */
    @Nonnull
    protected PlaybackDataConsumer getPlaybackDataConsumer() {
        // Returns null until setPlaybackDataConsumer has been called, despite the annotation.
        return this.mPlaybackDataConsumer;
    }
    
    protected void cancelVideoDispatch(final Activity activity) {
        // The cancel runs later on the UI thread. mContext and mCancelActionExecutor are read when
        // it runs, not when it is posted. The executor must be set by then.
        UIThreadUtils.postToUIThread(new Runnable() {
            @Override
            public void run() {
                mCancelActionExecutor.executeAction(mContext, activity);
            }
        });
    }

    public abstract void executeAction(Activity activity);
    
    protected MoreObjects.ToStringHelper toStringHelper() {
        // The hex hash code tells apart instances of the same state class in log output.
        return MoreObjects.toStringHelper(getClass().getSimpleName() + "@" + Integer.toHexString(hashCode()));
    }
    
    @Override
    public String toString() {
        return toStringHelper().toString();
    }
}
