/*
 * Receives the result of type T that a task hands back.
 */
package com.amazon.avod.util.task;

public interface BackgroundTaskCallback<T> {
    void onResult(T result);
}
