package com.amazon.avod.media.framework;

import android.content.Context;

import com.amazon.avod.media.framework.platform.DeviceConfiguration;
import com.amazon.avod.perf.Profiler;
import com.amazon.avod.threading.NamedExecutors;
import com.google.common.base.Preconditions;

import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * State shared by every part of the media framework: the application context, the device's
 * configuration and the executor for background work. {@link com.amazon.avod.media.MediaSystem}
 * initializes it before any component is created.
 */
@Singleton
@ThreadSafe
public class MediaSystemSharedContext {
    private static final String EXECUTOR_NAME = "AIV.Media.SharedExecutor";
    private static final int EXECUTOR_THREADS = 4;

    private volatile Context mAppContext;
    private volatile DeviceConfiguration mDeviceConfiguration;
    private volatile ExecutorService mExecutorService;

    @Inject
    public MediaSystemSharedContext() {
    }

    /**
     * Must be called once, before any getter.
     *
     * @param appContext The application context.
     */
    public synchronized void initialize(@Nonnull final Context appContext) {
        Preconditions.checkNotNull(appContext, "appContext");
        Preconditions.checkState(mAppContext == null, "MediaSystemSharedContext is already initialized");
        mDeviceConfiguration = new DeviceConfiguration(appContext);
        mExecutorService = NamedExecutors.newFixedThreadPool(EXECUTOR_THREADS, EXECUTOR_NAME, Profiler.TRACE_LV_3);
        mAppContext = appContext;
    }

    @Nonnull
    public Context getAppContext() {
        return checkInitialized(mAppContext);
    }

    @Nonnull
    public DeviceConfiguration getDeviceConfiguration() {
        return checkInitialized(mDeviceConfiguration);
    }

    /**
     * @return The executor for the framework's background work, such as file I/O.
     */
    @Nonnull
    public ExecutorService getExecutorService() {
        return checkInitialized(mExecutorService);
    }

    private static <T> T checkInitialized(final T value) {
        Preconditions.checkState(value != null, "MediaSystemSharedContext has not been initialized");
        return value;
    }
}
