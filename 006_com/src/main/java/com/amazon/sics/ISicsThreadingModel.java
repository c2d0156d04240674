package com.amazon.sics;

import android.os.HandlerThread;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Supplies the threads a cache runs on: one overlord thread that tracks every image's state, and
 * thread pools that perform the transitions between states. Pools must order their queued tasks
 * by priority (the tasks are {@link Comparable}) and take them through execute().
 */
public interface ISicsThreadingModel {
    /**
     * Priority of the threads serving a cache.
     */
    enum ThreadPriority {
        Normal,
        Background
    }

    /**
     * Kinds of work a transition does, each served by its own pool.
     */
    enum TransitionType {
        /** Downloads. */
        Network,
        /** File reads and deletes. */
        Disk,
        /** Decoding and pixel copies. */
        Cpu,
        /** Work on the cold start ready (memory-mapped) file. */
        Mmf
    }

    /**
     * @return the pool for the given kind of work, or null to run it on the overlord thread.
     */
    ThreadPoolExecutor getTransitionExecutor(TransitionType transitionType);

    /**
     * @return the started overlord thread; available between onStart and onStop.
     */
    HandlerThread getOverlordThread();

    /**
     * A cache starts using this model; threads are started if needed.
     */
    void onStart(ISicsCache cache, ThreadPriority priority);

    /**
     * A cache asks for another thread priority.
     */
    void onThreadPriorityChanged(ISicsCache cache, ThreadPriority priority);

    /**
     * A cache stops using this model; threads stop once no cache uses them.
     */
    void onStop(ISicsCache cache);
}
