package com.amazon.avod.media.framework.libraries;

import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * A native library that a part of the media framework uses. Modules contribute their libraries to
 * the set that {@link PlaybackNativeLibrariesLoader} loads when the media system starts.
 */
public class LoadableNativeLibrary {
    private final String mLibraryName;

    /**
     * @param libraryName The library name as {@link System#loadLibrary(String)} takes it, e.g.
     *        "foo" for libfoo.so.
     */
    public LoadableNativeLibrary(@Nonnull final String libraryName) {
        mLibraryName = Preconditions.checkNotNull(libraryName, "libraryName");
    }

    @Nonnull
    public String getLibraryName() {
        return mLibraryName;
    }

    /**
     * Loads the library into the process.
     *
     * @throws UnsatisfiedLinkError if the library cannot be found or loaded.
     */
    public void load() {
        System.loadLibrary(mLibraryName);
    }

    @Override
    public String toString() {
        return mLibraryName;
    }
}
