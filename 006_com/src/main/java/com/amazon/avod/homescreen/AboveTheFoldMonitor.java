/*
 * Counts down the loads of the above-the-fold sections and runs queued tasks once the last one
 * reports. Each wrapper made by registerATFSection decrements the shared counter on load; the load
 * that brings it to exactly zero runs every task added through addTaskOnFinish, in insertion
 * order, so tasks must be queued before then.
 */
package com.amazon.avod.homescreen;

import com.amazon.avod.client.loadlistener.LoadEventListener;
import com.amazon.avod.util.DLog;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Helper class for monitoring loading status of the "above the fold" sections of the homescreen.
 */
@NotThreadSafe
class AboveTheFoldMonitor {
    /*
     * Internal state
     */
    private final List<Runnable> mOnFinishTasks = Lists.newLinkedList();
    private final AtomicInteger mRemaining;

    /*
     * Public implementation
     */
    AboveTheFoldMonitor(final int atfSectionCount) {
        mRemaining = new AtomicInteger(atfSectionCount);
    }
    
    LoadEventListener registerATFSection(final LoadEventListener sectionLoadListener) {
        return new LoadEventListener() {
            @Override
            public void onLoad() {
                sectionLoadListener.onLoad();
                // The user's listener runs first; only the exact transition to zero triggers the
                // tasks, so surplus loads never rerun them.
                if (mRemaining.decrementAndGet() == 0) {
                    DLog.log("Above the fold sections finished loading. Running registered tasks");
                    AboveTheFoldMonitor.this.onFinish();
                }
            }
        };
    }
    
    void addTaskOnFinish(final Runnable task) {
        mOnFinishTasks.add(task);
    }
    
    void onFinish() {
        for (final Runnable task : mOnFinishTasks) {
            task.run();
        }
    }
    
    boolean isATFComplete() {
        // Uses <= 0 so it stays true even if more loads arrive than were counted.
        return mRemaining.get() <= 0;
    }
}
