/*
 * Runs submitted CMS actions one at a time on a single named worker thread, taking waiting actions
 * in the order set by RunnableCMSAction.COMPARATOR rather than in arrival order. submit stamps
 * each action and wraps it with the shared server provider; shutdown stops new work and waits up
 * to thirty seconds.
 */
package com.amazon.avod.cms;

import com.amazon.kindle.cms.api.CMSApi;
import com.amazon.kindle.cms.api.CMSServer;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.inject.Provider;

class PrioritizedSerialExecutor implements CMSActionExecutor {

    private static final int SHUTDOWN_TIMEOUT = 30;

    private final Provider<CMSServer> mServerProvider;

    private final ExecutorService mExecutor;

    PrioritizedSerialExecutor (CMSApi cmsApi, CMSConfig config) {
        mServerProvider = new CMSServerProvider(cmsApi, config);

        // 5 is only the initial capacity: the queue is unbounded, so execute never rejects work
        // and the pool never grows past one thread.
        BlockingQueue<Runnable> priorityQueue = new PriorityBlockingQueue<>(5,
                RunnableCMSAction.COMPARATOR);

        ThreadFactory threadFactory = new ThreadFactoryBuilder()
                .setNameFormat("AIV.CMSActionExecutor").build();
        mExecutor = new ThreadPoolExecutor(1, 1, Long.MAX_VALUE,
                TimeUnit.NANOSECONDS, priorityQueue, threadFactory);
    }

    @Override
    public void submit(final CMSAction task) {
        // Stamped before execute, so the time is set before the action enters the queue.
        task.stampTimeSubmitted();
        mExecutor.execute(new RunnableCMSAction(task, mServerProvider));
    }

    @Override
    public boolean shutdown() throws InterruptedException {
        mExecutor.shutdown();
        // Returns false if queued or running actions have not finished within SHUTDOWN_TIMEOUT
        // seconds.
        return mExecutor.awaitTermination(SHUTDOWN_TIMEOUT, TimeUnit.SECONDS);
    }
}
