package com.amazon.avod.media.framework.libraries;

import com.amazon.avod.media.framework.MediaComponent;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.util.concurrent.Uninterruptibles;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Loads the native libraries that the media modules contribute, once, when the media system
 * initializes its components. A library that cannot be loaded is logged and recorded; callers
 * that need one ask {@link #isLibraryLoaded(String)}.
 */
@Singleton
@ThreadSafe
public class PlaybackNativeLibrariesLoader implements MediaComponent {
    private final ImmutableSet<LoadableNativeLibrary> mLibraries;
    private final Set<String> mLoadedLibraries = ConcurrentHashMap.newKeySet();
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
                    mLoadedLibraries.add(library.getLibraryName());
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
     * Blocks until {@link #initialize()} has tried every library.
     */
    public void waitForLibraries() {
        Uninterruptibles.awaitUninterruptibly(mLoadedLatch);
    }

    /**
     * @return true if the library of that name was loaded.
     */
    public boolean isLibraryLoaded(@Nonnull final String libraryName) {
        return mLoadedLibraries.contains(libraryName);
    }
}
