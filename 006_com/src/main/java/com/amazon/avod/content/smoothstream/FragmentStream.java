package com.amazon.avod.content.smoothstream;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.downloading.ContentAccessor;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.event.RetriableContentEventError;
import com.amazon.avod.content.exceptions.CorruptDataStreamException;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingStreamIndex;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.framework.memory.DoublingGrowableBuffer;
import com.amazon.avod.media.framework.memory.GrowableBuffer;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.playback.sampling.mp4.Fragment;
import com.amazon.avod.playback.sampling.mp4.FragmentParser;
import com.amazon.avod.threading.NamedExecutors;
import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.google.common.util.concurrent.Futures;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Provides an asynchronous read-ahead fragment stream for a given stream type in a piece of media
 * content. After calling {@link #start(TimeSpan)} to seek to the desired start time, clients can read
 * from the stream to receive a succession of consecutive {@link Fragment}s (unless a seek is performed
 * to move to another part within the stream). {@link #seekTo(TimeSpan)} can be invoked at any time to
 * move the stream to the desired part. Seeking is asynchronous, so clients should poll {@link #readNext()}
 * until a fragment becomes available.
 * <br/><br/>
 * The last fragment of the stream is denoted using {@link SmoothStreamingURI#isLastInStream()}; after it
 * has been read, no further fragment is requested and {@link #hasNext()} returns false.
 * When the internal thread that downloads and parses fragments encounters a corrupted fragment, an error
 * event is posted; if there is no data connection the failure is thrown as a
 * {@link CorruptDataStreamException}, otherwise the accessor is notified and the fragment is requested again.
 * </p><p>
 * This class implements a read-ahead mechanic which has a depth of one iteration. That is, when a seek
 * occurs, an asynchronous task is launched to download and parse the fragment data. Then, when a client
 * reads a fragment with {@link #readNext()}, a task is launched to prepare the following fragment, so that
 * both the downloading and the parsing of the next fragment may already be complete by the next read.
 * </p>
 */
@ThreadSafe
class FragmentStream {
    /**
     * Thread prefix for the single thread executor for running {@link FragmentTask}s.
     */
    private static final String EXECUTOR_PREFIX = "AIV.Player.FragmentStream.";
    
    /**
     * The time threshold for reading a fragment above which the timing is logged at a higher level.
     */
    private static final TimeSpan FRAGMENT_READ_WARNING_THRESHOLD = TimeSpan.fromMilliseconds(1500);
    
    /**
     * The time threshold for parsing a fragment above which the timing is logged at a higher level.
     */
    private static final TimeSpan FRAGMENT_PARSE_WARNING_THRESHOLD = TimeSpan.fromMilliseconds(500);

    /*
     * Guarded by mMutex.
     */
    
    /**
     * Contains a reference to the buffer for reading a fragment in bytes.
     * A growable buffer is used as fragment size varies significantly.
     * Each start makes a new one, because a task of the previous start may still be reading into the old one.
     */
    private GrowableBuffer mFragmentBuffer;

    /**
     * The single thread executor to run {@link FragmentTask}s on.
     */
    private ExecutorService mExecutor;
    
    /**
     * The pending {@link FragmentTask}, submitted by {@link #seekTo} or {@link #readNext()}, or a completed
     * future holding the fragment the task has handed over.
     * Set to null once its result has been read or it has been cancelled.
     */
    private Future<FragmentWrapper> mCurrentFragmentFuture;

    private final ContentManagementEventBus mEventBus;
    private final ContentAccessor mAccessor;
    private final DataConnection mDataConnection;
    private final FpsReporter mFpsReporter;
    private final SmoothStreamingStreamIndex mStream;
    private final FragmentParser mFragmentParser;
    private final ContentSessionContext mContext;
    
    /**
     * Guards the mutable state of this stream.
     */
    private final Object mMutex = new Object();
    
    @VisibleForTesting
    FragmentStream(
            final ContentSessionContext context,
            final SmoothStreamingStreamIndex stream,
            final FragmentParser fragmentParser,
            final ContentManagementEventBus eventBus,
            final ContentAccessor accessor,
            final DataConnection dataConnection,
            final FpsReporter fpsReporter) {
        mContext = context;
        mStream = stream;
        mFragmentParser = fragmentParser;
        mEventBus = eventBus;
        mAccessor = accessor;
        mDataConnection = dataConnection;
        mFpsReporter = fpsReporter;
    }
    
    /**
     * This constructor takes the accessor before the event bus, the reverse of the testing
     * constructor. It adds an FpsReporter that posts to the same event bus.
     */
    public FragmentStream(
            final ContentSessionContext context,
            final SmoothStreamingStreamIndex stream,
            final FragmentParser fragmentParser,
            final ContentAccessor accessor,
            final ContentManagementEventBus eventBus,
            final DataConnection dataConnection) {
        this(context, stream, fragmentParser, eventBus, accessor, dataConnection, new FpsReporter(eventBus));
    }
    
    /**
     * Starts reading this stream from the given start time (it'll seek to the location).
     * The caller must call {@link #stop()} to stop reading or receiving more data for this stream.
     * Invoking this method twice in a row will result in an {@link IllegalStateException}. After and only after
     * calling {@link #stop()} can this stream be {@link #start(TimeSpan)} again.
     * @param seekStartTime the starting time the fragment stream should seek to.
     * @throws IllegalStateException if this stream is already started.
     */
    public void start(final TimeSpan seekStartTime) {
        // Each start creates a new executor named after the stream type, because stop() shuts the
        // previous one down and a shut-down executor accepts no further tasks.
        start(seekStartTime, NamedExecutors.newSingleThreadExecutor(EXECUTOR_PREFIX + mStream.getType().toString(), Profiler.TRACE_LV_3));
    }
    
    /**
     * For testing purposes and to match mocked objects accordingly.
     * See {@link #start(TimeSpan)}.
     */
    @VisibleForTesting
    void start(TimeSpan seekStartTime, final ExecutorService executor) {
        synchronized (mMutex) {
            // The executor doubles as the running flag: non-null means started. seekTo re-enters
            // mMutex, which Java monitors allow.
            Preconditions.checkState(!isRunning(), "Can't call start() twice!");
            mExecutor = executor;
            mFragmentBuffer = new DoublingGrowableBuffer(0);
            seekTo(seekStartTime);
        }
    }
    
    /**
     * Stops reading from the stream. The stream may be started again by the caller
     * after this method returns.
     */
    public void stop() {
        synchronized (mMutex) {
            Preconditions.checkState(isRunning(), "Can't call stop() without start()!");
            // Cancelling clears mCurrentFragmentFuture and releases a fragment that had already
            // completed. shutdown() does not wait for a task that is still running, and nulling
            // the field is what marks the stream as stopped.
            cancelFuture();
            mExecutor.shutdown();
            mExecutor = null;
        }
    }
    
    /**
     * Cancels any pending fragment read and starts reading the fragment containing the given position.
     * This method does not block and makes no guarantees of data availability upon returning.
     * @param seekTarget The time to seek to.
     * @throws IllegalStateException if the stream is not started
     */
    public void seekTo(@Nonnull final TimeSpan seekTarget) {
        synchronized (mMutex) {
            Preconditions.checkState(isRunning());
            // cancelFuture always leaves mCurrentFragmentFuture null, because a cancelled Future
            // reports isDone(). submitFuture requires that.
            cancelFuture();
            
            // The seek target is turned into a chunk index of this stream, and the fragment URI
            // for that chunk is requested.
            SmoothStreamingURI seekUri = new SmoothStreamingURI(mContext.getManifest(), mStream, mStream.getChunkIndex(seekTarget));
            submitFuture(seekUri);
        }
    }

    /**
     * @throws IllegalStateException if the stream is not started.
     */
    public boolean hasNext() {
        // This is also false after a task returned no fragment or failed, since readFutureIfDone
        // clears the future in both cases and nothing is resubmitted.
        synchronized (mMutex) {
            Preconditions.checkState(isRunning());
            // mCurrentFragmentFuture is set to null after the last fragment in the stream has been read.
            return mCurrentFragmentFuture != null;  
        }
    }
    
    /**
     * Attempts to read the next fragment in the stream. If the fragment is not yet ready, then null will be returned
     * upon the current invocation. It's the caller's responsibility to ensure not to call this method after the
     * stream has reached the end. No more fragments will be provided once the end of the stream has been reached.
     * @throws IllegalStateException if the stream is not started or the stream has reached the end.
     * @return a {@link FragmentWrapper} encapsulating the data for the read result;
     *      or null if no data is yet available.
     * @throws CorruptDataStreamException if the fragment could not be parsed and there is no data connection.
     */
    @Nullable
    public FragmentWrapper readNext() throws ContentException {
        synchronized (mMutex) {
            Preconditions.checkState(isRunning());
            Preconditions.checkState(hasNext());
            // readFutureIfDone clears the future once it is done, so the submit below passes
            // submitFuture's null check. After the last fragment nothing is submitted, and that is
            // how hasNext() becomes false.
            FragmentWrapper nextFragment = readFutureIfDone();
            if (nextFragment != null) {
                // Read ahead the next fragment for the next readNext()
                if (!nextFragment.mUri.isLastInStream()) {
                    submitFuture(nextFragment.mUri.getNextURI());
                }
            }
            return nextFragment;
        }
    }
    
    /**
     * See {@link #start(TimeSpan)}.
     */
    private boolean isRunning() {
        // Every caller must already hold mMutex. The check throws instead of reading mExecutor
        // without the lock.
        Preconditions.checkState(Thread.holdsLock(mMutex));
        return mExecutor != null;
    }
    
    /**
     * Sets {@link #mCurrentFragmentFuture} to a new FragmentTask; the previous one must already have been consumed.
     * @param uri
     *    {@link SmoothStreamingURI} for FragmentTask
     */
    private void submitFuture(final SmoothStreamingURI uri) {
        Preconditions.checkState(Thread.holdsLock(mMutex));
        Preconditions.checkState(mCurrentFragmentFuture == null);
        Preconditions.checkNotNull(uri); 
        
        // After a shutdown no task is submitted and the future stays null, so hasNext() reports
        // the end of the stream.
        if (mExecutor.isShutdown()) {
            return;
        }
        
        // Every task of one start is handed the same mFragmentBuffer, so tasks must not run concurrently
        // on the executor. The task is given its own future so that a retry or a parsed fragment can tell whether it is still current.
        final FragmentTask task = new FragmentTask(uri, mFragmentBuffer);
        mCurrentFragmentFuture = mExecutor.submit(task);
        task.mFuture = mCurrentFragmentFuture;
    }
    
    /**
     * Called to cancel the current pending {@link FragmentTask} and release its fragment, if any.
     */
    private void cancelFuture() {
        Preconditions.checkState(Thread.holdsLock(mMutex));
        
        if (mCurrentFragmentFuture != null) {
            // cancel(true) may interrupt a running read. If the task had already finished, cancel
            // has no effect and readFutureIfDone returns its fragment. That fragment is released
            // here because no other caller will read it.
            mCurrentFragmentFuture.cancel(true);
            
            FragmentWrapper frag = null;
            try {
                frag = readFutureIfDone();
            } catch (CorruptDataStreamException e) {
                // Don't care error since we cancel the previous request anyway.
            }
            if (frag != null) {
                frag.mFragment.release(); 
            }
        }
    }
    
    /**
     * This method retrieves, if any, completed reads from this {@link FragmentStream}.
     * @returns - {@link FragmentWrapper} of the completed read, or
     * null if there is no completed fragment read.
     * @throws CorruptDataStreamException if the task failed with a {@link CorruptDataStreamException}.
     */
    private FragmentWrapper readFutureIfDone() throws CorruptDataStreamException {
        Preconditions.checkState(Thread.holdsLock(mMutex));
        FragmentWrapper result = null;
        if(mCurrentFragmentFuture == null) {
            return result;
        }
        // A task that is still running yields null and stays pending for a later call.
        if (mCurrentFragmentFuture.isDone()) {
            try {
                result = mCurrentFragmentFuture.get();
            } catch (final InterruptedException | CancellationException ex) {
                // Cancelled or interrupted reads yield no fragment.
            } catch (final ExecutionException ex) {
                // A corrupt-data failure is rethrown as it is, and any other failure becomes an
                // IllegalStateException. Either way the finally block clears the future, so no
                // further fragment is requested until the next seek.
                Throwable cause = ex.getCause();
                if (cause instanceof CorruptDataStreamException) {
                    throw (CorruptDataStreamException) cause;   
                }
                else {
                    throw new IllegalStateException("Callable is not CorruptDataStreamException!", cause);
                }
            } finally {
                // The current task is finished
                mCurrentFragmentFuture = null;
            }
        }
        
        return result;
    }
    
    /**
     * This task is executed to download and parse an individual {@link Fragment} while
     * encapsulating all dependent fields for clarity.
     *
     * <p>An instance of this task executes a synchronous IO read operation.  After
     * a task for a given {@link SmoothStreamingURI} no longer needs to execute,
     * {@link FragmentStream#cancelFuture()} terminates the task and releases the fragment
     * if it has already been handed over; a task cancelled before that releases its fragment itself.</p>
     */
    private class FragmentTask implements Callable<FragmentWrapper> {
        /**
         * One stopwatch times both the read and the parse, and it is reset between the two.
         */
        private final Stopwatch mTimer = Stopwatch.createUnstarted();
        private final SmoothStreamingURI mUri;
        private final GrowableBuffer mBuffer;
        /**
         * The future of this task, set by {@link FragmentStream#submitFuture} under mMutex.
         */
        private Future<FragmentWrapper> mFuture;

        /**
         * Constructor of {@link FragmentTask} which takes a URI of fragment for this task and a GrowableBuffer.
         * @param uri
         * @param buffer
         */
        public FragmentTask(final SmoothStreamingURI uri, final GrowableBuffer buffer) {
            mUri = uri;
            mBuffer = buffer;
        }

        @Override
        public FragmentWrapper call() throws CorruptDataStreamException {
            FragmentWrapper result = null;
            mTimer.start();
            // If the accessor returns null, the task returns null. readFutureIfDone then clears
            // the future without resubmitting, so the stream ends.
            FragmentStreamRequestResult streamReadResult = mAccessor.getFragmentStream(mUri, mBuffer);
            mTimer.stop();
            
            if (streamReadResult != null) {
                final SmoothStreamingURI responseUri = streamReadResult.getResponseURI();
                TimeSpan fragmentReadTime = new TimeSpan(mTimer);
                logTimer(String.format("Took %s to read fragment %s", fragmentReadTime, responseUri), fragmentReadTime, FRAGMENT_READ_WARNING_THRESHOLD);

                final Fragment returnFragment;
                try {
                    mTimer.reset().start();
                    // Only bytes 0 to the fragment length are parsed. The growable buffer may be
                    // larger than the fragment it holds.
                    returnFragment = mFragmentParser.parse(streamReadResult.getGrowableBuffer().getBuffer(), 0, streamReadResult.getFragmentLength());
                } catch (final MediaException me) {
                    // handleParseFailure either throws, which fails this future, or resubmits the
                    // same URI unless a seek or stop has superseded this task. Otherwise this task
                    // returns null and callers read the new future instead.
                    handleParseFailure(responseUri, me);
                    return result;
                } finally {
                    mTimer.stop();
                }
                
                TimeSpan fragmentParseTime = new TimeSpan(mTimer);
                logTimer(String.format("Took %s to parse fragment %s", fragmentParseTime, responseUri), fragmentParseTime, FRAGMENT_PARSE_WARNING_THRESHOLD);
                
                mFpsReporter.processFragment(mContext, mStream, returnFragment);
                result = new FragmentWrapper(responseUri, returnFragment);
                // A cancelled future drops the task's result, so a task that a seek or stop has superseded
                // releases its fragment. Otherwise it hands the fragment over under mMutex as a completed
                // future, which a later cancelFuture cannot drop but reads and releases.
                synchronized (mMutex) {
                    if (mCurrentFragmentFuture != mFuture) {
                        returnFragment.release();
                        return null;
                    }
                    mCurrentFragmentFuture = Futures.immediateFuture(result);
                }
            }
            return result;
        }
        
        /**
         * Logs the timing data for this fragment task to a particular level depending on how long each operation took.
         * For longer read and parse times, this will issue a normal log message to flag the issue. Otherwise, if reading
         * and parsing were swift, this will merely issue a DEV message.
         * 
         * @param message The message to write to the log.
         * @param timerResult the actual time taken as a result of the read and parse.
         * @param warningTime the threshold time which should elevate the log level.
         */
        private void logTimer(final String message, final TimeSpan timerResult, final TimeSpan warningTime) {
            // Example: a read of exactly 1500 ms or a parse of exactly 500 ms is already logged at
            // the normal level, because the comparison includes equality.
            if (timerResult.greaterThanEquals(warningTime)) {
                DLog.log(message);
            }
            else {
                DLog.dev(message);
            }
        }
        
        /**
         * Posts a retriable error event on bad fragment parsing, then either throws (no data connection)
         * or notifies the accessor and resubmits the request, unless this task is no longer the current one.
         * @param responseUri
         *  The response URI contained in {@link FragmentStreamRequestResult}.
         * @param me
         *  Exception thrown by the fragment parser for an invalid bitstream.
         * @throws CorruptDataStreamException if there is no data connection.
         */
        private void handleParseFailure(final SmoothStreamingURI responseUri, final MediaException me) throws CorruptDataStreamException {
            String errorMessage = String.format("Unable to parse fragment %s (this is a recoverable error)", responseUri);
            CorruptDataStreamException exception = new CorruptDataStreamException(errorMessage, me, responseUri);
            
            RetriableContentEventError nonRetryException =
                    new RetriableContentEventError(mContext.getContent(), mContext.getSessionType(), exception, responseUri, 1);
            
            // The event is posted for every parse failure, whether or not there is a data
            // connection.
            mEventBus.postEvent(nonRetryException);
            // Without a data connection the exception fails this task's future, and readNext()
            // rethrows it as a CorruptDataStreamException.
            if(!mDataConnection.hasDataConnection()) {
                throw exception;
            }
            // With a data connection, report the corrupt fragment and request it again.
            mAccessor.notifyFragmentStreamCorrupt(responseUri);
            // This runs on the executor thread, so it takes mMutex itself. Clearing the field
            // first satisfies submitFuture's check. The retry is queued behind the current task,
            // and it is skipped if a seek or stop has since replaced or cleared this task's future.
            synchronized (mMutex) {
                if (mCurrentFragmentFuture != mFuture) {
                    return;
                }
                mCurrentFragmentFuture = null;
                submitFuture(responseUri);
            }
        }
    }
    
    /**
     * Wraps a parsed {@link Fragment} together with the {@link SmoothStreamingURI} it was read from.
     */
    @Immutable
    public static class FragmentWrapper {
        private final SmoothStreamingURI mUri;
        private final Fragment mFragment;

        private FragmentWrapper(SmoothStreamingURI uri, Fragment fragment) {
            mUri = uri;
            mFragment = fragment;
        }
        
        public SmoothStreamingURI getURI() {
            return mUri;
        }
        
    	/*
    	 * Returns the Fragment that this class is wrapping.
    	 * @return 
    	 * 	The instance of the fragment wrapped by this class.
    	 */
        public Fragment getFragment() {
            return mFragment;
        }
    }
}
