package com.amazon.avod.graphics.threading;

import android.app.Activity;
import android.content.res.Resources;
import android.os.HandlerThread;

import com.amazon.avod.R;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.threading.NamedExecutors;
import com.amazon.avod.threading.ProfiledHandlerThread;
import com.amazon.avod.util.DLog;
import com.amazon.sics.ISicsCache;
import com.amazon.sics.ISicsThreadingModel;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A threading model strategy which matches the configuration of threads to the lifecycle of the Android Activity.
 *
 * All instances share one "Network" executor.
 */
public class SicsActivityThreadingModel implements ISicsThreadingModel {

    /**
     * Time to wait for thread pools to terminate during cleanup.
     */
    private static final long TERMINATION_TIMEOUT_MS = 1_000;

    /**
     * Counts the number of instances of these so we can name them uniquely.
     */
    private static final AtomicInteger THREADING_MODEL_COUNT = new AtomicInteger(0);

    /**
     * Thread pools to process transitions between states, available only while threads are started.
     */
    private final Map<TransitionType, ThreadPoolExecutor> mExecutors;

    /**
     * Caches currently started with this threading model.
     */
    private final Set<ISicsCache> mCaches;

    /**
     * The number of threads dedicated for network operations.
     */
    private final int mNetworkThreads;

    /**
     * The number of threads dedicated for cpu operations.
     */
    private final int mCpuThreads;

    /**
     * The number of threads dedicated for disk operations.
     */
    private final int mDiskThreads;

    /**
     * The number of threads dedicated for MMfObject operations.
     */
    private final int mMmfThreads;

    /**
     * Thread which handles entry to and transitions within SICS.
     */
    private HandlerThread mOverlordThread;

    /**
     * Name of the owner of this threading model to be used for child threads.
     */
    private final String mModelName;

    /**
     * Network executor which is shared between all instances.
     */
    private static final AtomicReference<ThreadPoolExecutor> SHARED_NETWORK_EXECUTOR = new AtomicReference<>(null);

    /**
     * Creates a new threading model for the given activity, with thread counts read from resources.
     *
     * @param owner the activity owning this threading model; its class name is used to name the threads.
     */
    public static SicsActivityThreadingModel newThreadingModel(final Activity owner) {
        final Resources resources = owner.getResources();

        final int numNetworkThreads = resources.getInteger(R.integer.sics_num_network_threads);
        final int numCpuThreads = resources.getInteger(R.integer.sics_num_cpu_threads);
        final int numDiskThreads = resources.getInteger(R.integer.sics_num_disk_threads);
        final int numMmfThreads = resources.getInteger(R.integer.sics_num_mmf_threads);

        // The counter makes names unique across instances. For example, the second model created
        // for an owner class Foo is named "Foo_2".
        final String modelName = String.format("%s_%d", owner.getClass().getSimpleName(), THREADING_MODEL_COUNT.incrementAndGet());

        return new SicsActivityThreadingModel(modelName, numNetworkThreads, numCpuThreads, numDiskThreads, numMmfThreads);
    }

    SicsActivityThreadingModel(final String modelName, final int numNetworkThreads, final int numCpuThreads, final int numDiskThreads,
                                       final int numMmfThreads) {
        // A count of zero passes these checks; how a pool behaves with zero threads is up to
        // NamedExecutors.
        Preconditions.checkArgument(numNetworkThreads >= 0, "Negative network thread count not allowed");
        Preconditions.checkArgument(numCpuThreads >= 0, "Negative CPU thread count not allowed");
        Preconditions.checkArgument(numDiskThreads >= 0, "Negative disk thread count not allowed");
        Preconditions.checkArgument(numMmfThreads >= 0, "Negative MMF thread count not allowed");

        mExecutors = Maps.newHashMap();
        mCaches = Sets.newHashSet();

        mNetworkThreads = numNetworkThreads;
        mCpuThreads = numCpuThreads;
        mDiskThreads = numDiskThreads;
        mMmfThreads = numMmfThreads;

        mOverlordThread = null;

        mModelName = modelName;

        DLog.devf("Creating threading model. Network threads=%d, CPU thread=%d, Disk threads=%d, MMF threads=%d", numNetworkThreads, numCpuThreads,
                numDiskThreads, numMmfThreads);
    }

    @Override
    public ThreadPoolExecutor getTransitionExecutor(final TransitionType transitionType) {
        // Network always maps to the static executor shared by every instance. Other types come
        // from this instance's map, which is empty until the first start.
        return (transitionType == TransitionType.Network) ? SHARED_NETWORK_EXECUTOR.get() : mExecutors.get(transitionType);
    }

    @Override
    public HandlerThread getOverlordThread() {
        return mOverlordThread;
    }

    /**
     * Trigger spooling up the worker threads for transient transitions.
     * After this is called, the executor thread pools will be available.
     */
    @Override
    public void onStart(final ISicsCache cache, final ThreadPriority priority) {
        // The first cache to start builds the threads and later caches reuse them. A cache started
        // twice is held only once by the set.
        synchronized (this) {
            if (mCaches.isEmpty()) {
                buildThreads(cache);
            }
            mCaches.add(cache);
        }
    }

    @Override
    public void onThreadPriorityChanged(final ISicsCache cache, final ThreadPriority priority) {
        // no-op
    }

    /**
     * Trigger the shutdown of the worker threads for transient transitions once the last cache stops.
     * After this, the executor thread pools are no longer available.
     */
    @Override
    public void onStop(final ISicsCache cache) {
        synchronized (this) {
            // Stopping with no started caches does nothing. A cache that was never started leaves
            // the set and the threads unchanged. Threads shut down only when the last cache
            // leaves.
            if (!mCaches.isEmpty()) {
                mCaches.remove(cache);
                if (mCaches.isEmpty()) {
                    shutdownThreads();
                }
            }
        }
    }

    private void buildThreads(final ISicsCache cache) {
        final String threadPrefix = String.format("SICS_%s_", mModelName);

        // The shared network executor is built at most once and is not in mExecutors, so stopping
        // this model never shuts it down.
        buildSharedNetworkExecutorIfNeeded();

        // Create and start the overlord thread which handles entry to and transitions within SICS
        mOverlordThread = new ProfiledHandlerThread(Profiler.TraceLevel.INFO, threadPrefix + "Overlord");
        mOverlordThread.start();


        // Only Cpu, Disk and Mmf pools are stored per instance. A later start overwrites these
        // entries with new pools.
        mExecutors.put(TransitionType.Cpu,
                NamedExecutors.newExpiringPrioritizedFixedThreadPool(mCpuThreads, threadPrefix + "CPU", Profiler.TRACE_LV_2));

        mExecutors.put(TransitionType.Disk,
                NamedExecutors.newExpiringPrioritizedFixedThreadPool(mDiskThreads, threadPrefix + "Disk", Profiler.TRACE_LV_2));

        mExecutors.put(TransitionType.Mmf,
                NamedExecutors.newExpiringPrioritizedFixedThreadPool(mMmfThreads, threadPrefix + "MMF", Profiler.TRACE_LV_2));
    }

    private void buildSharedNetworkExecutorIfNeeded() {
        ThreadPoolExecutor sharedNetworkExecutor = SHARED_NETWORK_EXECUTOR.get();
        if (sharedNetworkExecutor == null) {
            // The thread count comes from whichever instance builds the executor first; network
            // counts from later instances have no effect.
            final ThreadPoolExecutor newExecutor = NamedExecutors.newPrioritizedFixedThreadPool(mNetworkThreads, "SICS_Shared_Network_%d", Profiler.TRACE_LV_2);
            // Only one executor can be installed, even if two instances reach this point together;
            // the one that loses the race shuts its own executor down.
            SHARED_NETWORK_EXECUTOR.compareAndSet(null, newExecutor);
            // Another instance installed its executor first; discard this one.
            if (newExecutor != SHARED_NETWORK_EXECUTOR.get()) {
                newExecutor.shutdown();
            }
        }
    }

    /**
     * Shutdown all message processing. After this is called, the executor thread pools are no longer available.
     */
    private void shutdownThreads() {
        // After this, getOverlordThread returns null until the next start builds a new overlord
        // thread.
        mOverlordThread.quit();
        mOverlordThread = null;

        // Each pool may wait two timeouts, 1 s before shutdownNow and 1 s after it. Stopping can
        // therefore block the caller for about 6 s across the three pools.
        for (final ThreadPoolExecutor executor : mExecutors.values()) {
            shutdownExecutorAndAwaitTermination(executor);
        }
        mExecutors.clear();


    }

    /**
     * Clears the network task queue for this threading model.
     */
    private void clearNetworkTasks() {
        final ThreadPoolExecutor networkExecutor = mExecutors.get(TransitionType.Network);
        if (null != networkExecutor) {
            networkExecutor.getQueue().clear();
        }
    }

    /**
     * Shut down an {@link ExecutorService} cleanly, and force shutdown if necessary.
     *
     * @param executorService
     *            to shutdown.
     */
    private static void shutdownExecutorAndAwaitTermination(final ExecutorService executorService) {
        executorService.shutdown();

        try {
            // Wait until all threads are finished or the wait times out.
            if (!executorService.awaitTermination(TERMINATION_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                DLog.warn("Thread pool termination timed-out. Trying forced shutdown.");

                executorService.shutdownNow();
                if (!executorService.awaitTermination(TERMINATION_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                    throw new Exception("Thread pool termination timed-out!");
                }
            }
        } catch (final Exception e) {
            // Both a second timeout and an InterruptedException land here. Either way the pool is
            // forced down and the current thread is marked interrupted.
            DLog.warnf("Clean shutdown failed. Doing forced shutdown. Reason: %s", e);
            executorService.shutdownNow();

            // Attempted cleanup failed; mark the current thread as interrupted.
            Thread.currentThread().interrupt();
        }
    }
}
