package com.amazon.avod.threading;

import android.os.Handler;
import android.os.Looper;

import com.amazon.avod.perf.Profiler;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * {@link AsyncTask#onPostExecute(Object)} is ran on the main thread as are {@link AsyncTask#onCancelled(Object)}
 * and {@link AsyncTask#onCancelled()}. Example usages of this would be for updating the UI or a UI related
 * structure. This can be expanded to other types of similar non-async use cases where you would like
 * to post something to the main thread from a background thread. For example, if you're timer event has to
 * execute something that must be done on the main thread and not the timer thread.
 *
 */
public final class UIThreadUtils {

    /**
     * Expanded with the caller's class name, method name and line number.
     */
    @Deprecated
    private static final String DEPRECATED_RUNNABLE_PROFILE_FORMAT = "PostedToUIRunnable:%s:%s:line_%s";

    /**
     * Built when the class loads. Every post runs on the main thread whatever thread calls it.
     */
    private static final Handler POST_TO_MAIN_LOOPER = new Handler(Looper.getMainLooper());

    /**
     * Posts a runnable to the main thread. This method should be used sparingly. Users are encouraged
     * to create {@link ProfiledRunnable} instances and use {@link #postToUIThread(ProfiledRunnable)}.
     * 
     * @param runnable The runnable it post that will be converted to a {@link ProfiledRunnable}.
     * @return true if it was successful in posting the runnable on the main thread.
     * @deprecated Users should prefer to use {@link #postToUIThread(ProfiledRunnable)}.
     */
    @Deprecated
    public static boolean postToUIThread(final Runnable runnable) {
        // The stack is read on the posting thread, at post time.
        return postToUIThread(fromUnprofiledRunnable(runnable));
    }

    /**
     * Posts a runnable to the main thread after a given amount of time. This method should be used
     * sparingly. Users are encouraged to create {@link ProfiledRunnable} instances and use
     * {@link #postToUIThreadDelayed(ProfiledRunnable, long)}.
     * 
     * @param runnable The runnable it post that will be converted to a {@link ProfiledRunnable}.
     * @return true if it was successful in posting the runnable on the main thread.
     * @deprecated Users should prefer to use {@link #postToUIThreadDelayed(ProfiledRunnable, long)}.
     */
    @Deprecated
    public static boolean postToUIThreadDelayed(final Runnable runnable, final long delayMillis) {
        return postToUIThreadDelayed(fromUnprofiledRunnable(runnable), delayMillis);
    }
    
    /**
     * Instantiates a {@link ProfiledRunnable} with the specified {@link Runnable} with the given
     * {@link Profiler.TraceLevel} of {@link Profiler.TraceLevel#DEBUG}. This is deprecated and users should
     * prefer to use the constructor for {@link ProfiledRunnable} that takes in a {@link Runnable},
     * trace level, and parameters for a trace name.
     * 
     * @deprecated Use the {@link ProfiledRunnable} constructor that takes in a {@link Runnable}, trace level,
     *          and trace name parameters instead.
     * @param runnable The runnable to make a {@link ProfiledRunnable} out of..
     * @return The {@link ProfiledRunnable} that was created with a debug log level and a name
     *          that contains information from callee.
     */
    @Deprecated
    private static ProfiledRunnable fromUnprofiledRunnable(final Runnable runnable) {
        final StackTraceElement[] stack = new Throwable().getStackTrace();
        // Index 0 is fromUnprofiledRunnable, 1 is the deprecated post method and 2 is its caller.
        // A call from anywhere else, or an extra wrapper layer, names the wrong caller in the
        // trace.
        final StackTraceElement callingMethodTrace = stack[2];
        // A null runnable throws NullPointerException here, at post time, not when the task runs.
        return new ProfiledRunnable(runnable,
                                    Profiler.TraceLevel.DEBUG,
                                    DEPRECATED_RUNNABLE_PROFILE_FORMAT,
                                    callingMethodTrace.getClassName(),
                                    callingMethodTrace.getMethodName(),
                                    callingMethodTrace.getLineNumber());
    }

    /**
     * Posts the specified {@link ProfiledRunnable} to be run on the main thread. It is up to the caller
     * to ensure that the runnable instance is actually not useless since it will be posted on the main
     * thread as it should only be done so if there are minor changes required.
     * 
     * @param profiledRunnable The non-null runnable that should not be useless when posted on the main thread.
     * @return whether the {@code profiledRunnable} was successfully posted to the main thread.
     */
    public static boolean postToUIThread(final @Nonnull ProfiledRunnable profiledRunnable) {
        Preconditions.checkNotNull(profiledRunnable, "Can only post a non-null, profiled runnable");
        // Returns false when the message was not queued, usually because the main looper is
        // quitting.
        return POST_TO_MAIN_LOOPER.post(profiledRunnable);
    }

    /**
     * Posts the specified {@link ProfiledRunnable} to be run on the main thread after a given
     * time delay. It is up to the caller to ensure that the runnable instance is actually not
     * useless since it will be posted on the main thread as it should only be done so if there
     * are minor changes required.
     *
     * @param profiledRunnable The non-null runnable that should not be useless when posted on the main thread.
     * @param delayMillis The delay (in milliseconds) until the runnable will be run.
     * @return whether the {@code profiledRunnable} was successfully posted to the main thread.
     */
    public static boolean postToUIThreadDelayed(final @Nonnull ProfiledRunnable profiledRunnable, final long delayMillis) {
        Preconditions.checkNotNull(profiledRunnable, "Can only post a non-null, profiled runnable");
        // The delay counts uptime, so time in deep sleep does not count. A negative delay acts as
        // zero.
        return POST_TO_MAIN_LOOPER.postDelayed(profiledRunnable, delayMillis);
    }
}
