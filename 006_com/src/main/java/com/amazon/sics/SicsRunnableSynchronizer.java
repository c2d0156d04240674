/*
 * Lets only one runnable per key proceed at a time. The first startExecution for a key returns
 * true and should do the work, while later calls for that key queue their runnables and return
 * false. endExecution removes the key under the lock, then runs the queued runnables on the
 * calling thread outside the lock and returns the list to the pool. Because the key is removed
 * first, a queued runnable that calls startExecution for the same key starts a new round.
 */
package com.amazon.sics;

import com.amazon.sau.IObjectPool;
import com.amazon.sau.UnboundedObjectPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

class SicsRunnableSynchronizer {
    private final Object lock = new Object();
    private final Map<String, ExecutionList> currentExecution = new HashMap<>(1);
    private final IObjectPool<ExecutionList> executionListPool = new UnboundedObjectPool<>(new ReentrantLock(), new IObjectPool.IFactory<ExecutionList>() {
        @Override
        public ExecutionList create() {
            return new ExecutionList();
        }

        @Override
        public void destroy(ExecutionList object) {

        }

        @Override
        public ExecutionList[] createArray(int size) {
            return new ExecutionList[size];
        }
    }, 1, UnboundedObjectPool.GrowthMethod.QUADRATIC_GROWTH);

    /**
     * head is the runnable that won startExecution, and items are the followers that endExecution
     * runs in arrival order.
     */
    static class ExecutionList {
        private final List<Runnable> items = new ArrayList<>();
        private Runnable head;

        void executeItems() {
            for (int i = 0; i < items.size(); i++) {
                items.get(i).run();
            }
        }

        void add(Runnable runnable) {
            // The head check compares by reference, while the queue check uses equals through
            // contains.
            if (head == runnable) {
                throw new IllegalStateException("Attempted to attach a Runnable that is same as the head runnable");
            }

            if (items.contains(runnable)) {
                throw new IllegalStateException("Attempted to start a runnable that is already executing");
            }

            items.add(runnable);
        }

        void reset(Runnable runnable) {
            items.clear();
            head = runnable;
        }
    }

    /**
     * if startExecution returns true, then you are allowed to perform the operation, otherwise, you're not and just return.
     */
    public boolean startExecution(String key, Runnable runnable) {
        boolean isFirst = false;

        synchronized(lock) {
            ExecutionList list = currentExecution.get(key);
            if (list == null) {
                // A new key takes a list from the pool, and reset drops runnables left from its
                // previous use.
                list = executionListPool.obtain();
                list.reset(runnable);

                currentExecution.put(key, list);
                isFirst = true;
            } else {
              list.add(runnable);
            }
        }

        return isFirst;
    }

    public void endExecution(String key) {
        ExecutionList remove;
        synchronized(lock) {
            remove = currentExecution.remove(key);
        }

        if (remove != null) {
            remove.executeItems();
            executionListPool.release(remove);
        }
    }
}
