package com.amazon.sau.inspector;

import com.amazon.sau.Utils;
import com.amazon.sau.logging.Logger;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * A factory class for creating all types of streams used for sharing inspectable information to an
 * external entity.
 */
public class WriterFactory {

    /** The tag for this class. */
    private static final String TAG = Utils.getTag(InspectorReceiver.class);

    /** A lock used by all modifying methods of this class. */
    private final Object lock = new Object();

    /** The logger instance for this class. */
    private final Logger log;

    /** Directory name for where to store the streams. */
    private final String directory;

    /** Application name of this app. */
    private final String applicationName;

    /** List of all writers created using this factory. */
    private final List<Writer> writers;

    /**
     * Constructor.
     * 
     * @param directory Directory name to be used for writing data.
     * @param applicationName Application name to be used in directory, and files.
     */
    WriterFactory(String directory, String applicationName) {
        this.directory = directory;
        this.applicationName = applicationName;

        log = new Logger(TAG, TAG);
        writers = new ArrayList<Writer>();
    }

    /**
     * Creates a new writer for data type.
     * 
     * @param dataType Which file format to create.
     * @param suggestedName Suggested name for the file.
     * 
     * @return A buffered writer for the new file.
     * 
     * @throws IOException When the data type is unsupported or the file cannot be opened.
     */
    public Writer createWriter(StreamType dataType, String suggestedName) throws IOException {
        // Guards the writers list, since create and release calls may come from different threads.
        synchronized (lock) {
            FileWriter stream;

            // A null dataType makes the switch throw NullPointerException before the default
            // branch.
            switch (dataType) {
                case TEXT_FILE:
                    // The directory is expected to end with a separator. For example, "d/", "app"
                    // and "stats" give "d/app_stats.txt".
                    stream = FileUtils.createFileWriter(directory + applicationName + "_"
                            + suggestedName + ".txt");
                    break;

                case CSV_FILE:
                    stream = FileUtils.createFileWriter(directory + applicationName + "_"
                            + suggestedName + ".csv");
                    break;

                case DB_FILE:
                    stream = FileUtils.createFileWriter(directory + applicationName + "_"
                            + suggestedName + ".db");
                    break;

                default:
                    log.e("Unsupported type of stream.");
                    throw new IOException("Unsupported type of file");
            }

            // Recorded so that releaseAllWriters() can close it if the caller never releases it.
            BufferedWriter writer = new BufferedWriter(stream);
            writers.add(writer);
            return writer;
        }
    }

    /**
     * Closes the stream.
     * 
     * @param writer Writer to close.
     */
    public void releaseWriter(Writer writer) {
        synchronized (lock) {
            // The writer is closed even if this factory did not create it. Removal then matches
            // nothing.
            FileUtils.closeStream(writer);
            writers.remove(writer);
        }
    }

    /**
     * Closes all streams created using this factory. This is pretty brutal, use only when all
     * stream need to be disposed.
     */
    public void releaseAllWriters() {
        synchronized (lock) {
            // closeStream() does not touch the list, so iterating and clearing afterwards is
            // consistent.
            for (Writer writer : writers) {
                FileUtils.closeStream(writer);
            }
            writers.clear();
        }
    }
}
