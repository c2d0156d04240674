package com.amazon.sics;

/**
 * Names an image for the cache: where it comes from (a remote URL or a local file), the name of its
 * copy in the download cache, and a version. Identifiers are compared with equals().
 */
public interface IFileIdentifier {
    /**
     * Rebuilds custom identifiers from the text a cold start ready file stores for them (their
     * toString()). Set it with {@link SicsConfigs.Builder#setFileIdentifierFactory(Factory)}.
     */
    interface Factory {
        IFileIdentifier fromString(String identifier);
    }

    /**
     * @return the URL or local path of the image.
     */
    String getFilename();

    /**
     * @return the name of the image's file in the download cache; an absolute path when the file
     *         has a place of its own.
     */
    String getDlFilename();

    /**
     * @return the version of the image.
     */
    long getVersion();

    /**
     * @return true if the image is a local file that needs no download.
     */
    boolean isLocal();

    /**
     * @return true if the identifier names an image at all.
     */
    boolean isValid();
}
