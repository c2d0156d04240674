package com.amazon.bolthttp;

import java.util.concurrent.ThreadPoolExecutor;

import javax.annotation.Nonnull;

/**
 * Supplies the executors Bolt runs its commands on, one for each {@link ExecutorType}. Tasks
 * handed to these executors are {@link Comparable}, so an executor may order its queue by them.
 */
public interface ThreadingModel {

    /**
     * @param executorType the kind of work to run.
     * @return the executor for that kind of work, never null.
     */
    @Nonnull
    ThreadPoolExecutor getExecutor(@Nonnull ExecutorType executorType);
}
