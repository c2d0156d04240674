/*
 * Runs a ContentSession's begin and end on a background executor while forwarding every other call
 * straight to the wrapped session. mMutex guards both mIsActive and the delegate's begin and end
 * calls, so isActive always sees either the state before or after a full begin or end. beginAsync
 * reports its result through AsyncSessionCallback. endAsync queues the end and then shuts the
 * executor down, so it is meant to be the last asynchronous call on an instance.
 */
package com.amazon.avod.content;

import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.readytowatch.ReadyToWatch;
import com.amazon.avod.media.MediaQuality;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playback.PlaybackPerformanceReport;
import com.amazon.avod.playback.PlaybackSessionProtocol;
import com.amazon.avod.threading.NamedExecutors;
import com.google.common.annotations.VisibleForTesting;

import java.util.concurrent.ExecutorService;

public class AsyncContentSession implements ContentSession
{
    /**
     * Receives the result of beginAsync on the executor thread while mMutex is still held, so
     * isActive callers wait until the callback returns.
     */
    public interface AsyncSessionCallback
    {
        public void onSuccess();

        public void onFailure(MediaException exception);
    }

    private final Object mMutex = new Object();

    private final ContentSession mDelegate;
    private final ExecutorService mExecutor;

    /**
     * True only between a successful begin and the next end, and read and written only under
     * mMutex.
     */
    private boolean mIsActive;

    @VisibleForTesting
    AsyncContentSession(final ContentSession delegate, final ExecutorService executor)
    {
        mDelegate = delegate;
        mExecutor = executor;
    }

    public AsyncContentSession(final ContentSession delegate)
    {
        // Each wrapper owns its own executor, named for tracing, which endAsync shuts down.
        this(delegate, NamedExecutors.newSingleThreadExecutor("AIV.AsyncContentSession", Profiler.TRACE_LV_3));
    }

    public void beginAsync(final AsyncSessionCallback callback)
    {
        mExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // begin takes the same monitor again, which Java allows because monitors are
                // reentrant; holding it here keeps begin and the callback in one critical section.
                synchronized (mMutex)
                {
                    try
                    {
                        begin();
                        callback.onSuccess();
                    }
                    catch (MediaException exception)
                    {
                        // Only MediaException goes to onFailure; any other exception from begin or
                        // onSuccess escapes the task on the executor thread.
                        callback.onFailure(exception);
                    }
                }
            }
        });
    }

    public void endAsync()
    {
        mExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                end();
            }
        });

        // shutdown still lets the queued end task run but makes the executor refuse new tasks, so
        // a beginAsync or endAsync call after this one is rejected.
        mExecutor.shutdown();
    }

    public boolean isActive()
    {
        synchronized (mMutex)
        {
            return mIsActive;
        }
    }

    @Override
    public void begin() throws MediaException
    {
        synchronized (mMutex)
        {
            mDelegate.begin();
            // Set only after the delegate's begin returns, so a thrown MediaException leaves the
            // session inactive.
            mIsActive = true;
        }
    }

    @Override
    public void end()
    {
        synchronized (mMutex)
        {
            // Cleared before the delegate's end runs, so the session already reads as inactive
            // even if that call throws.
            mIsActive = false;
            mDelegate.end();
        }
    }

    /*
     * The following methods are delegated with no locking.
     */

    @Override
    public void doLicensing() throws MediaException
    {
        mDelegate.doLicensing();
    }

    @Override
    public void setListener(final ContentSessionEventListener listener)
    {
        mDelegate.setListener(listener);
    }

    @Override
    public ContentManagementEventBus getEventDispatcher()
    {
        return mDelegate.getEventDispatcher();
    }

    @Override
    public ContentSessionContext getContext()
    {
        return mDelegate.getContext();
    }

    @Override
    public PlaybackSessionProtocol getProtocol()
    {
        return mDelegate.getProtocol();
    }

    @Override
    public ReadyToWatch getReadyToWatch()
    {
        return mDelegate.getReadyToWatch();
    }

    @Override
    public void setPlaybackRestrictedToBufferedContent(boolean isBufferedOnlyPlayback)
    {
        mDelegate.setPlaybackRestrictedToBufferedContent(isBufferedOnlyPlayback);
    }

    @Override
    public void setMediaQuality(final MediaQuality mediaQuality)
    {
        mDelegate.setMediaQuality(mediaQuality);
    }

    @Override
    public void setPlaybackPerformanceReport(final PlaybackPerformanceReport playbackPerformanceReport)
    {
        mDelegate.setPlaybackPerformanceReport(playbackPerformanceReport);
    }

    @Override
    public TimeSpan getDownloadedTimeAfterPosition(final TimeSpan filePosition)
    {
        return mDelegate.getDownloadedTimeAfterPosition(filePosition);
    }

    @Override
    public boolean isFullyDownloadedFrom(TimeSpan playFrom)
    {
        return mDelegate.isFullyDownloadedFrom(playFrom);
    }

    @Override
    public long getRemainingNeededSizeInBytes()
    {
        return mDelegate.getRemainingNeededSizeInBytes();
    }

    @Override
    public long getTotalNeededSizeInBytes()
    {
        return mDelegate.getTotalNeededSizeInBytes();
    }

    
    @Override
    public TimeSpan getLastAvailableTime() 
    {
        return mDelegate.getLastAvailableTime();
    }
}
