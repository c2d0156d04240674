/*
 * Writes a CSV report of one cache for the inspector tool: first the configuration values, then
 * one row per image with download path, image details and user object. The stream is named after
 * the cache, and the writer is returned to the factory at the end. If the cache is not ready, the
 * image section holds a single "SICS not ready" line.
 */
package com.amazon.sics;

import com.amazon.sau.inspector.IInspectable;
import com.amazon.sau.inspector.StreamType;
import com.amazon.sau.inspector.WriterFactory;

import java.io.File;
import java.io.IOException;
import java.io.Writer;

class SicsCacheInspector implements IInspectable {
    private static final char delimiter = ',';

    private final SicsCache sicsCache;

    SicsCacheInspector(SicsCache sicsCache) {
        this.sicsCache = sicsCache;
    }

    @Override
    public void onInspection(WriterFactory writerFactory) throws IOException {
        // Stream name combines a fixed prefix with the configured cache name, so each cache gets
        // its own report.
        final Writer writer = writerFactory.createWriter(StreamType.CSV_FILE, "SicsCache_" + sicsCache.getConfig().getName());
        final ISicsConfig iSicsConfig = sicsCache.getConfig();

        writer.write("Configuration: \n");
        writer.write("SICS Cache Name           ," + iSicsConfig.getName() + "\n");
        writer.write("Image Maximum Height      ," + iSicsConfig.getImageMaxHeight() + "\n");
        writer.write("Image Maximum Width       ," + iSicsConfig.getImageMaxWidth() + "\n");
        writer.write("Log Level                 ," + iSicsConfig.getLogLevel() + "\n");
        writer.write("Available Cache Size      ," + iSicsConfig.getACacheSize() + "\n");
        writer.write("CSR Cache Size            ," + iSicsConfig.getCsrCacheSize() + "\n");
        writer.write("CSR File Name             ," + iSicsConfig.getCsrCacheFile().getAbsolutePath() + "\n");
        writer.write("Downloaded Cache Size     ," + iSicsConfig.getDlCacheSize() + "\n");
        writer.write("Download Cache Path       ," + iSicsConfig.getDlCacheDir().getAbsolutePath() + "\n");
        writer.write("Mode                      ," + iSicsConfig.getMode() + "\n");
        // These two rows record only whether a custom threading model or file identifier factory
        // is set.
        writer.write("Custom ThreadingModel     ," + (null != iSicsConfig.getThreadingModel()) + "\n");
        writer.write("Custom FileIdentifier     ," + (null != iSicsConfig.getFileIdentifierFactory()) + "\n");
        writer.write("Transaction Error Resol.  ," + iSicsConfig.getTransactionErrorResolution() + "\n");
        writer.write("Current Mode              ," + sicsCache.getModeUsed() + "\n");

        // listFiles returns null when the directory does not exist, which is reported as 0 files.
        final File[] files = iSicsConfig.getDlCacheDir().listFiles();
        writer.write("Global Download Cache Size," + (files != null ? files.length : 0) + "\n");

        writer.write("\n");
        writer.write("Images: \n");
        writer.write("Download Path,Image Details,User Object\n");
        try {
            // Querying throws SicsNotReadyException before ready and after shutdown; the catch
            // below writes a marker instead of failing the inspection.
            final Iterable<ISicsImage> imageIterator = sicsCache.query(SicsQueries.all());
            for (ISicsImage img : imageIterator) {
                writer.write(img.getFileIdentifier().getDlFilename() + ",");
                // Commas inside an image's text are replaced with semicolons so that the row keeps
                // exactly three CSV columns.
                writer.write(img.toString().replace(delimiter, ';') + ",");
                writer.write((img.getUserObject() == null ? "Empty" : img.getUserObject().toString()));
                writer.write("\n");
            }
        } catch (SicsNotReadyException e) {
            writer.write("SICS not ready");
        }

        writer.write("\n");
        writerFactory.releaseWriter(writer);
    }
}
