package com.amazon.sics;

/**
 * The version of this image cache library.
 */
public final class LibVersion {
    private static final LibVersion INSTANCE = new LibVersion(1, 0, 0);

    private final int major;
    private final int minor;
    private final int patch;

    private LibVersion(final int major, final int minor, final int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    public static LibVersion getInstance() {
        return INSTANCE;
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + patch;
    }
}
