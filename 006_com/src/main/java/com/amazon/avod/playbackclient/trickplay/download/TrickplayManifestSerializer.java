/*
 * Stores a trickplay manifest on disk with Java object serialization and reads it back, using one
 * fixed file name inside the storage directory passed to each call. Writing reports success as a
 * boolean. Reading does not throw for the IO and class errors it catches; it answers with the
 * shared empty manifest instead, so callers can run isValid() on whatever comes back.
 */
package com.amazon.avod.playbackclient.trickplay.download;

import com.amazon.avod.util.DLog;
import com.amazon.avod.util.io.Closer;
import com.google.common.io.Files;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;

import javax.annotation.concurrent.ThreadSafe;

@ThreadSafe
public final class TrickplayManifestSerializer {
    private static final String TRICKPLAY_MANIFEST_FILE_NAME = "manifest.ser";

    /**
     * Returns true unless an IOException is raised while creating parent directories, opening the
     * file or writing the object. The file stream and the object stream are registered with the
     * closer, which is closed in finally on both paths.
     */
    public boolean persistManifest(final TrickplayManifest result, final String trickplayStoragePath) {
        boolean persisted = true;
        final Closer closer = new Closer();
        try {
            final File manifestFile = new File(trickplayStoragePath, TRICKPLAY_MANIFEST_FILE_NAME);
            // Missing directories along the storage path are created first, so opening the output
            // stream does not fail when the storage directory does not exist yet.
            Files.createParentDirs(manifestFile);
            final OutputStream fileStream = closer.add(new FileOutputStream(manifestFile));
            final ObjectOutputStream manifestOut = closer.add(new ObjectOutputStream(fileStream));
            manifestOut.writeObject(result);
        } catch (final IOException e) {
            DLog.exception(e, "Encountered IO error trying to persist trickplay manifest.");
            persisted = false;
        } finally {
            closer.close();
        }

        return persisted;
    }

    /**
     * A missing file, or any of the four caught failures, yields EMPTY_MANIFEST. Its map is empty
     * and its dimensions are -1, so isValid() on it is false.
     */
    public TrickplayManifest fetchResultFromDisk(final String trickplayStoragePath) {
        final File manifestFile = new File(trickplayStoragePath, TRICKPLAY_MANIFEST_FILE_NAME);

        final TrickplayManifest manifest;
        if (!manifestFile.exists()) {
            manifest = TrickplayManifest.EMPTY_MANIFEST;
        } else {
            final Closer closer = new Closer();
            try {
                final FileInputStream manifestFileInputStream = closer.add(new FileInputStream(manifestFile));
                final ObjectInputStream manifestInputStream = closer.add(new ObjectInputStream(manifestFileInputStream));
                // Returning here still runs the finally block, so the streams are closed before
                // the caller gets the manifest.
                return (TrickplayManifest) manifestInputStream.readObject();
            } catch (final FileNotFoundException e) {
                DLog.exception(e, "Unexpected IO error. Trickplay manifest file no longer exists.");
            } catch (final StreamCorruptedException e) {
                DLog.exception(e, "File containing trickplay manifest is not a serialized object.");
            } catch (final IOException e) {
                DLog.exception(e, "Encountered IO error trying to read existing trickplay manifest.");
            } catch (final ClassNotFoundException e) {
                DLog.exception(e, "Encountered deserialization error trying to read existing trickplay manifest.");
            } finally {
                closer.close();
            }
            // Reached only after one of the catch blocks ran, since a successful read has already
            // returned.
            manifest = TrickplayManifest.EMPTY_MANIFEST;
        }

        return manifest;
    }
}
