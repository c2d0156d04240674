package com.amazon.bolthttp;

import java.util.EnumMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

@ThreadSafe
public final class SimpleThreadingModel implements ThreadingModel {

    private final EnumMap<ExecutorType, ThreadPoolExecutor> mExecutors;

    /**
     * Simple threading model using a single-threaded overlord pool plus
     * network, cpu and disk thread pools.
     *
     * @param numNetworkThreads number of threads for network requests.
     * @param numCpuThreads     number of threads for cpu tasks.
     * @param numDiskThreads    number of threads for disk tasks.
     */
    public SimpleThreadingModel(int numNetworkThreads, int numCpuThreads, int numDiskThreads) {
        if (numNetworkThreads <= 0) {
            throw new IllegalArgumentException("numNetworkThreads <= 0");
        }
        if (numCpuThreads <= 0) {
            throw new IllegalArgumentException("numCpuThreads <= 0");
        }
        if (numDiskThreads <= 0) {
            throw new IllegalArgumentException("numDiskThreads <= 0");
        }

        mExecutors = new EnumMap<>(ExecutorType.class);

        // A single thread, so OVERLORD tasks never run in parallel with each other.
        mExecutors.put(ExecutorType.OVERLORD, createExecutor(1));
        mExecutors.put(ExecutorType.NETWORK, createExecutor(numNetworkThreads));
        mExecutors.put(ExecutorType.CPU, createExecutor(numCpuThreads));
        mExecutors.put(ExecutorType.DISK, createExecutor(numDiskThreads));
    }

    @Nonnull
    @Override
    public ThreadPoolExecutor getExecutor(@Nonnull ExecutorType executorType) {
        return mExecutors.get(executorType);
    }

    private static ThreadPoolExecutor createExecutor(int maxThreads) {
        // Core and maximum sizes are equal, and the queue is unbounded, so the pool never grows
        // past maxThreads and extra tasks wait in the queue. The priority queue uses natural
        // ordering, so any Runnable that gets queued must be Comparable.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(maxThreads, // corePoolSize
                maxThreads, // maxPoolSize
                60000, // keepAliveTime
                TimeUnit.MILLISECONDS, // timeUnit
                new PriorityBlockingQueue<Runnable>()); // workQueue
        // Lets even core threads exit after 60 seconds idle, so an unused pool shrinks to zero
        // threads.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}
