/*
 * Task contract: its result of type T arrives through the given callback.
 */
package com.amazon.avod.util.task;

public interface BackgroundTask<T> {
    void executeBackgroundTask(BackgroundTaskCallback<T> callback);
}
