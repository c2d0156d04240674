package com.amazon.avod.media.framework.libraries;

import com.amazon.avod.media.framework.MediaComponent;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.util.concurrent.Uninterruptibles;

import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Loads the native libraries that the media modules contribute, once, when the media system
 * initializes its components. A library that cannot be loaded is logged; sessions wait for the
 * loading to have been tried before they begin.
 */
@Singleton
@ThreadSafe
public class PlaybackNativeLibrariesLoader implements MediaComponent {
    private static final long MAXIMUM_WAIT_SECONDS = 10;

    private final ImmutableSet<LoadableNativeLibrary> mLibraries;
    private final CountDownLatch mLoadedLatch = new CountDownLatch(1);

    @Inject
    public PlaybackNativeLibrariesLoader(@Nonnull final Set<LoadableNativeLibrary> libraries) {
        mLibraries = ImmutableSet.copyOf(Preconditions.checkNotNull(libraries, "libraries"));
    }

    @Override
    public void initialize() {
        try {
            for (final LoadableNativeLibrary library : mLibraries) {
                try {
                    library.load();
                    DLog.logf("Loaded native library %s", library);
                } catch (final UnsatisfiedLinkError | SecurityException e) {
                    DLog.errorf("Could not load native library %s: %s", library, e);
                }
            }
        } finally {
            mLoadedLatch.countDown();
        }
    }

    /**
     * Blocks until {@link #initialize()} has tried every library, or the media system has not
     * initialized its components within {@link #MAXIMUM_WAIT_SECONDS}.
     */
    public void waitForLibraries() {
        if (!Uninterruptibles.awaitUninterruptibly(mLoadedLatch, MAXIMUM_WAIT_SECONDS, TimeUnit.SECONDS)) {
            DLog.warnf("Native libraries were not loaded within %d seconds; continuing without them", MAXIMUM_WAIT_SECONDS);
        }
    }
}
