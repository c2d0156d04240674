package com.amazon.sics;

/**
 * Makes the cache's {@link IFileIdentifier}s.
 */
public final class FileIdentifiers {
    private FileIdentifiers() {
    }

    /**
     * @param filename a URL or a local path; version 0.
     */
    public static IFileIdentifier valueOf(final String filename) {
        return new FileIdentifier(filename, 0);
    }

    /**
     * @param filename a URL or a local path.
     * @param version the image's version; another version is another image.
     */
    public static IFileIdentifier valueOf(final String filename, final long version) {
        return new FileIdentifier(filename, version);
    }

    /**
     * @param filename a URL or a local path.
     * @param dlFilename where the downloaded copy goes: a name in the download cache, or an
     *        absolute path.
     * @param version the image's version.
     */
    public static IFileIdentifier valueOf(final String filename, final String dlFilename, final long version) {
        return new FileIdentifier(filename, dlFilename, version);
    }
}
