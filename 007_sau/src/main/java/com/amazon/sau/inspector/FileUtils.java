package com.amazon.sau.inspector;

import android.util.Log;

import com.amazon.sau.Utils;

import java.io.Closeable;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * File helpers of the inspector.
 */
final class FileUtils {

    private static final String TAG = Utils.getTag(FileUtils.class);

    private FileUtils() {
    }

    /**
     * @param path Directory to create, with its parents.
     * @return Whether the directory exists and can be written to.
     */
    static boolean createDirectory(String path) {
        File directory = new File(path);
        if (!directory.isDirectory() && !directory.mkdirs()) {
            return false;
        }
        return directory.canWrite();
    }

    /**
     * @param path File to create or overwrite.
     * @return A writer for it.
     * @throws IOException When the file cannot be opened.
     */
    static FileWriter createFileWriter(String path) throws IOException {
        return new FileWriter(path);
    }

    /** Closes a stream, logging rather than throwing on failure. */
    static void closeStream(Closeable stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException e) {
            Log.w(TAG, "Unable to close stream: " + e.getMessage());
        }
    }
}
