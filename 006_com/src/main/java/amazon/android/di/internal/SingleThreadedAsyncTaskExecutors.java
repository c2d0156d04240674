package amazon.android.di.internal;

import javax.annotation.Nonnull;

/**
 * Makes the {@link SingleAsyncTaskExecutor}s that inject the app's components.
 */
public final class SingleThreadedAsyncTaskExecutors {
    private SingleThreadedAsyncTaskExecutors() {
    }

    /**
     * @param name names the executor's thread (the simple name of the component it serves)
     * @return a new executor with its own background thread
     */
    @Nonnull
    public static SingleAsyncTaskExecutor getExecutor(@Nonnull final String name) {
        return new SingleAsyncTaskExecutor(name);
    }
}
