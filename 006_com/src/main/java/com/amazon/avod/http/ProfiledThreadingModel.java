package com.amazon.avod.http;

import com.amazon.avod.perf.Profiler;
import com.amazon.avod.threading.NamedExecutors;
import com.amazon.bolthttp.ExecutorType;
import com.amazon.bolthttp.ThreadingModel;

import java.util.EnumMap;
import java.util.concurrent.ThreadPoolExecutor;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * The threading model of the app's HTTP client: named, profiled pools whose idle threads expire.
 * Bolt's tasks are {@link Comparable}, so the pools order their queues by them.
 */
@ThreadSafe
public final class ProfiledThreadingModel implements ThreadingModel {

    /**
     * The overlord must stay single-threaded: its state is not synchronized.
     */
    private static final int OVERLORD_THREADS = 1;
    private static final int NETWORK_THREADS = 4;
    private static final int CPU_THREADS = 2;
    private static final int DISK_THREADS = 1;

    private final EnumMap<ExecutorType, ThreadPoolExecutor> mExecutors = new EnumMap<>(ExecutorType.class);

    public ProfiledThreadingModel() {
        mExecutors.put(ExecutorType.OVERLORD, newPool(OVERLORD_THREADS, "Overlord"));
        mExecutors.put(ExecutorType.NETWORK, newPool(NETWORK_THREADS, "Network"));
        mExecutors.put(ExecutorType.CPU, newPool(CPU_THREADS, "CPU"));
        mExecutors.put(ExecutorType.DISK, newPool(DISK_THREADS, "Disk"));
    }

    @Nonnull
    @Override
    public ThreadPoolExecutor getExecutor(@Nonnull final ExecutorType executorType) {
        return mExecutors.get(executorType);
    }

    private static ThreadPoolExecutor newPool(final int threads, @Nonnull final String name) {
        return NamedExecutors.newExpiringPrioritizedFixedThreadPool(threads, "BoltHttp-" + name, Profiler.TRACE_LV_3);
    }
}
