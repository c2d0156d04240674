package com.amazon.avod.threading;

import android.app.Application;
import android.os.Looper;
import android.util.Printer;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.perf.Profiler.TraceLevel;
import com.google.common.annotations.VisibleForTesting;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Provides a utility class that will trace the message dispatching operations of a {@link Looper}
 * object. The trace information will include the Handler objects and the Message 
 * objects processed by the {@link Looper}.
 * 
 * In particular, when the Looper executes dispatchMessage for a Message object, a new trace 
 * will be opened with the name as "<Handler>:<Message>", i.e.
 *  "android.os.Handler:com.amazon.avod.Runnable1"
 *  "android.os.Handler:android.view.Choregrapher$FrameDisplayEventReceiver"
 */
public class LooperTracer {
    /**
     * The trace level in which the message dispatching traces will be recorded.
     */
    private final TraceLevel mLevel;
    
    /**
     * The message printer object that will receive the trace message from 
     * {@link android.os.Looper#setMessageLogging(Printer)}
     */
    @VisibleForTesting
    final Printer mPrinter = new TracePrinter();

    /**
     * The pattern to identify the Message-to-Handler dispatch line from the Looper log string.
     * This line contains two portions we care about: the handler name and the message name
     * sample log lines:
     * {@code ">>>>> Dispatching to Handler (android.os.Handler) {1f52f1cc} com.amazon.avod.Runnable1"}
     * The message name can be followed by a colon and a number
     * {@code "<<<<< Finished to Handler (android.os.Handler) {1f52f1cc} com.amazon.avod.Runnable1: 27"}
     */
    @VisibleForTesting
    static final Pattern PATTERN = Pattern.compile(".+ (\\w+) to Handler \\((\\S+)\\) \\{\\w+\\} (\\S+)(: \\d+)?");
    
    /**
     * The ProfiledRunnable class name, used to check and filter out the unnecessary Runnable traces.
     */
    private static final String PROFILED_RUNNABLE_CLASS_NAME = ProfiledRunnable.class.getName();
    
    /**
     * The name for the default dispatch trace, which is for message does not match the {@link #PATTERN}.
     */
    @VisibleForTesting
    static final String DEFAULT_TRACE_NAME = "Looper:dispatchMessage";
    
    /**
     * The prefixes for the begin and end dispatch messages printed by {@link android.os.Looper}.
     */
    private static final String BEGIN_TRACE_STARTING_STRING = ">";
    /**
     * Looper prefixes begin lines with ">>>>>" and end lines with "<<<<<", so only the first
     * character is compared.
     */
    private static final String END_TRACE_STARTING_STRING = "<";

    /** Special treatment of Service in  {@link #trackServiceDispatcher}. */
    private static String SERVICE_DISPATCHER_STRING = "ServiceDispatcher";
    /**
     * Stays null unless trackServiceDispatcher succeeded; every service-dispatcher step is skipped
     * while it is null.
     */
    private Map<?, Map<?, ?>> mServices;
    private Field mConnectionsField;
    /**
     * Connections present when a service-dispatcher message began, compared at its end to find the
     * one that was added.
     */
    private final Set<Object> mActiveConnections = new HashSet<Object>();
    
    /**
     * Enables the Looper tracing on the Looper object.
     * 
     * @param traceLevel   the trace level used by the trace in the Looper messages
     * @param looper       the target Looper object
     * @return the LooperTracer instance created for the looper
     */
    public static LooperTracer enableTracing(final TraceLevel traceLevel, final Looper looper) {
        return new LooperTracer(traceLevel, looper);
    }
    
    /**
     * Disables the looper tracing.
     * 
     * @param looper  the target Looper object
     */
    public static void disableTracing(final Looper looper) {
        // Removes whatever printer the looper has, not only one set by a LooperTracer.
        looper.setMessageLogging(null);
    }
    
    private LooperTracer(final TraceLevel level, final Looper looper) {
        mLevel = level;
        // The printer is installed only if the level is enabled now; enabling it later has no
        // effect on this looper.
        if (Profiler.isTraceLevelEnabled(level)) {
            looper.setMessageLogging(mPrinter);
        }
    }
    
    public void trackServiceDispatcher(final Application app) {
        if (!Profiler.isTraceLevelEnabled(mLevel)) {
            return;
        }
        try {
            // Reads framework fields by reflection. Any failure is printed and leaves mServices
            // null, which turns service-dispatcher naming off.
            Field fLoadedApk = Application.class.getField("mLoadedApk");
            fLoadedApk.setAccessible(true);
            final Object loadedApk = fLoadedApk.get(app);
            Field fServices = loadedApk.getClass().getDeclaredField("mServices");
            fServices.setAccessible(true);
            mServices = (Map<?, Map<?, ?>>) fServices.get(loadedApk);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
    
    private void beginServiceDispatcher() {
        // Rebuilds the snapshot on every begin, so each begin/end pair compares against its own
        // starting state.
        mActiveConnections.clear();
        try {
            // Iteration holds the map's own monitor, so writers locking the same object cannot
            // change it mid-loop.
            synchronized (mServices) {
                for (final Map<?, ?> array : mServices.values()) {
                    for (final Object dispatcher : array.values()) {
                        findConnectionField(dispatcher);
                        final Map<?, ?> connections = (Map<?, ?>) mConnectionsField.get(dispatcher);
                        mActiveConnections.addAll(connections.values());
                    }
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the key of the first connection absent from the begin snapshot, or null if none was
     * added.
     */
    private String endServiceDispatcher() {
        try {
            synchronized (mServices) {
                for (final Map<?, ?> array : mServices.values()) {
                    for (final Object dispatcher : array.values()) {
                        findConnectionField(dispatcher);
                        final Map<?, ?> connections = (Map<?, ?>) mConnectionsField.get(dispatcher);
                        for (Map.Entry<?, ?> entry : connections.entrySet()) {
                            if (!mActiveConnections.contains(entry.getValue())) {
                                return entry.getKey().toString();
                            }
                        }
                    }
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Looked up from the first dispatcher seen and reused for all, so all dispatchers must share
     * that class.
     */
    private void findConnectionField(Object dispatcher) throws SecurityException, NoSuchFieldException {
        if (mConnectionsField == null) {
            mConnectionsField = dispatcher.getClass().getDeclaredField("mActiveConnections");
            mConnectionsField.setAccessible(true);
        }
    }
    
    /**
     * The TracePrinter is called before and after the Looper#dispatchMessage, which allows for 
     * implementing tracing functionality to the messages in the Looper. It parses the Looper 
     * output messages and starts trace sessions on every dispatchMessage() with trace names 
     * appropriate to the Message and Handler objects. 
     * 
     * You can see the looper messages by executing "adb logcat -v time ActivityManager:I Looper:V *:S" 
     * using the Android SDK's adb to see the looper message:
     * 
     * {@code 
     *
     * E/EGL_emulation( 1566): tid 14680: eglDestroySurface(973): surface 0x12190010 (deleted)
     * E/EGL_emulation( 1566): tid 14680: eglDestroySurface(1053): error 0x3006 (EGL_BAD_SURFACE)
     * >>>>> Dispatching to Handler (android.view.ViewRootImpl$ViewRootHandler) {41be13c8} null: 113
     * <<<<< Finished to Handler (android.view.ViewRootImpl$ViewRootHandler) {41be13c8} null
     * >>>>> Dispatching to Handler (android.view.ViewRootImpl$ViewRootHandler) {41be3de8} null: 114
     * <<<<< Finished to Handler (android.view.ViewRootImpl$ViewRootHandler) {41be3de8} null
     * >>>>> Dispatching to Handler (android.view.ViewRootImpl$ViewRootHandler) {41be13c8} null: 1
     * <<<<< Finished to Handler (android.view.ViewRootImpl$ViewRootHandler) {41be13c8} null
     *               
     * }
     */
    private class TracePrinter implements Printer {
        @Override
        public void println(final String string) {
            // Null or empty lines carry nothing to trace.
            if (null == string || string.isEmpty()) {
                return;
            }
            
            final boolean isBeginTrace = string.startsWith(BEGIN_TRACE_STARTING_STRING);

            final boolean isEndTrace = string.startsWith(END_TRACE_STARTING_STRING);

            // A line starting with neither prefix still computes a name, but neither branch below
            // records anything.
            final String traceName;
            final Matcher matcher = PATTERN.matcher(string);
            // Group 2 is the handler class and group 3 is the message, or "null" when there is
            // none. The optional ": 113" suffix falls into group 4. E.g. "(android.os.Handler)
            // {1f52f1cc} com.amazon.avod.Runnable1" gives
            // "android.os.Handler:com.amazon.avod.Runnable1".
            if (matcher.matches()) {
                final String handlerName = matcher.group(2);
                final String messageName = matcher.group(3);

                // Skipped on both begin and end, so begin/end pairs stay balanced.
                // ProfiledRunnable work is left out of these dispatch traces.
                if (!shouldRecordTrace(handlerName, messageName)) {
                    return;
                }

                traceName = getTraceName(handlerName, messageName);
            } else {
                // Unmatched begin and end lines share this name, so they still pair up.
                traceName = DEFAULT_TRACE_NAME;
            }

            if (isBeginTrace) {
                if (mServices != null && traceName.contains(SERVICE_DISPATCHER_STRING)) {
                    LooperTracer.this.beginServiceDispatcher();
                }
                Profiler.beginTrace(mLevel, traceName);
            } else if (isEndTrace) {
                String overriddenName = null;
                if (mServices != null && traceName.contains(SERVICE_DISPATCHER_STRING)) {
                    // If no new connection was found, the name ends in "null" through string
                    // concatenation.
                    overriddenName = traceName + LooperTracer.this.endServiceDispatcher();
                }
                // overriddenName is null for every trace that is not a service dispatcher.
                Profiler.endTrace(traceName, overriddenName);
            }
        }
        
        private boolean shouldRecordTrace(final String handlerName, final String messageName) {
            // Only record the trace if it is not a ProfiledRunnable trace.
            return !messageName.startsWith(PROFILED_RUNNABLE_CLASS_NAME);
        }
        
        private String getTraceName(final String handlerName, final String messageName) {
            // Looper prints "null" when a message has no callback, and then the handler name alone
            // is used.
            return !messageName.equals("null") ? handlerName + ":" + messageName : handlerName; 
        }
    }
}
