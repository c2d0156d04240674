package com.amazon.sics;

import java.util.Locale;

/**
 * The cache's own {@link IFileIdentifier}: a URL (http or https) or a local path, with the name of
 * its download cache copy and a version.
 */
final class FileIdentifier implements IFileIdentifier {
    /** Separates the fields of the text form that cold start ready files store. */
    private static final char SEPARATOR = '\n';

    private final String filename;
    private final String dlFilename;
    private final long version;
    private final boolean local;

    FileIdentifier(final String filename, final long version) {
        this(filename, null, version);
    }

    /**
     * @param dlFilename the download cache name, or null to derive it from the filename.
     */
    FileIdentifier(final String filename, final String dlFilename, final long version) {
        this.filename = filename;
        this.version = version;
        this.local = isLocalName(filename);
        if (dlFilename != null) {
            this.dlFilename = dlFilename;
        } else if (local) {
            this.dlFilename = filename;
        } else {
            this.dlFilename = deriveDlFilename(filename, version);
        }
    }

    private static boolean isLocalName(final String filename) {
        if (filename == null) {
            return false;
        }
        final String lower = filename.toLowerCase(Locale.US);
        return !(lower.startsWith("http://") || lower.startsWith("https://"));
    }

    /**
     * The download cache name of a URL is its last path segment, so that an image URL keeps its
     * own file name on disk, followed by the hash of the host and directories. A query string
     * is replaced by its hash, and a version other than 0 is put in front.
     */
    private static String deriveDlFilename(final String url, final long version) {
        if (url == null) {
            return null;
        }
        String path = url;
        String query = null;
        final int fragment = path.indexOf('#');
        if (fragment >= 0) {
            path = path.substring(0, fragment);
        }
        final int queryStart = path.indexOf('?');
        if (queryStart >= 0) {
            query = path.substring(queryStart + 1);
            path = path.substring(0, queryStart);
        }
        final int schemeEnd = path.indexOf("://");
        final int hostEnd = path.indexOf('/', schemeEnd < 0 ? 0 : schemeEnd + 3);
        final int lastSlash = path.lastIndexOf('/');
        String name = hostEnd < 0 ? "" : path.substring(lastSlash + 1);
        name = name.replaceAll("[^A-Za-z0-9._,+@=-]", "_");
        if (name.isEmpty()) {
            name = "image_" + Integer.toHexString(url.hashCode());
        } else {
            name = name + "_" + Integer.toHexString(path.substring(0, lastSlash).hashCode());
        }
        if (query != null && !query.isEmpty()) {
            name = name + "_" + Integer.toHexString(query.hashCode());
        }
        return version == 0 ? name : version + "_" + name;
    }

    @Override
    public String getFilename() {
        return filename;
    }

    @Override
    public String getDlFilename() {
        return dlFilename;
    }

    @Override
    public long getVersion() {
        return version;
    }

    @Override
    public boolean isLocal() {
        return local;
    }

    @Override
    public boolean isValid() {
        return filename != null && !filename.isEmpty() && dlFilename != null && !dlFilename.isEmpty();
    }

    /**
     * @return the text form stored in cold start ready files, read back by {@link #fromStoredString}.
     */
    String toStoredString() {
        return version + String.valueOf(SEPARATOR) + dlFilename + SEPARATOR + filename;
    }

    /**
     * @return the identifier stored by {@link #toStoredString()}, or null if the text is not one.
     */
    static FileIdentifier fromStoredString(final String stored) {
        if (stored == null) {
            return null;
        }
        final int first = stored.indexOf(SEPARATOR);
        final int second = first < 0 ? -1 : stored.indexOf(SEPARATOR, first + 1);
        if (second < 0) {
            return null;
        }
        try {
            final long version = Long.parseLong(stored.substring(0, first));
            return new FileIdentifier(stored.substring(second + 1), stored.substring(first + 1, second), version);
        } catch (final NumberFormatException e) {
            return null;
        }
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FileIdentifier)) {
            return false;
        }
        final FileIdentifier that = (FileIdentifier) o;
        return version == that.version && equal(filename, that.filename) && equal(dlFilename, that.dlFilename);
    }

    private static boolean equal(final String a, final String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        int result = filename == null ? 0 : filename.hashCode();
        result = 31 * result + (dlFilename == null ? 0 : dlFilename.hashCode());
        return 31 * result + (int) (version ^ (version >>> 32));
    }

    @Override
    public String toString() {
        return filename + (version == 0 ? "" : " (v" + version + ")");
    }
}
