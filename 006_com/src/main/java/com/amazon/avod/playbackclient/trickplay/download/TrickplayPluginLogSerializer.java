/*
 * Turns a TrickplayPluginLog into a single JSON object string for logging. serialize reads every
 * value through the record's getters. It then writes an outer object with one key, Trickplay,
 * whose object holds the asin, a Check Availability section and a Manifest Check section. A BIF
 * File section and a Create Manifest section follow only when they have data. Null values and
 * numbers not above zero are left out, which hides the builder's -1 markers. Any JSON or IO error
 * is logged and turns the result into null.
 */
package com.amazon.avod.playbackclient.trickplay.download;

import com.amazon.avod.media.download.plugin.PluginLoadStatus;
import com.amazon.avod.media.download.plugin.PluginLogConstants;
import com.amazon.avod.util.DLog;
import com.amazon.org.codehaus.jackson.JsonFactory;
import com.amazon.org.codehaus.jackson.JsonGenerationException;
import com.amazon.org.codehaus.jackson.JsonGenerator;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.StringWriter;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Its single method is static and needs no instance. The key strings below are the labels that
 * appear in the output.
 */
class TrickplayPluginLogSerializer {
    private static final String PLUGIN_NAME = "Trickplay";

    private static final String ASIN = "Asin";

    private static final String CHECK_AVAILABILITY = "Check Availability";
    private static final String IS_TRAILER = "Is Trailer";
    private static final String SERVER_ENABLED = "Server Enabled";

    private static final String VALID_MANIFEST_CHECK = "Manifest Check";

    private static final String BIF_FILE_ACTION = "BIF File";

    private static final String MANIFEST_CREATION = "Create Manifest";
    private static final String PERSISTED_MANIFEST = "Persisted Manifest";
    private static final String NUM_IMAGES = "Number of images";
    private static final String IMAGE_PARSE_TIME = "Image Parse Time (ms)";

    /**
     * Example: a log with asin A1, trailer false, server enabled, no source and a manifest check
     * of 12 ms gives {"Trickplay":{"Asin":"A1","Check Availability":{"Is Trailer":false,"Server
     * Enabled":true},"Manifest Check":{"Time (ms)":12}}}.
     */
    @Nullable
    public static String serialize(@Nonnull final TrickplayPluginLog trickplayPluginLog) {

        Preconditions.checkNotNull(trickplayPluginLog, "Trickplay plugin log cannot be null");

        final String asin = trickplayPluginLog.getAsin();

        final boolean isTrailer = trickplayPluginLog.isTrailer();
        final Boolean isServerEnabled = trickplayPluginLog.isServerEnabled();

        final PluginLoadStatus.Source manifestSource = trickplayPluginLog.getManifestSource();
        final String manifestDiskPath = trickplayPluginLog.getManifestDiskPath();
        final long validManifestTime = trickplayPluginLog.getValidManifestTime();

        final PluginLoadStatus.Source bifSource = trickplayPluginLog.getBifSource();
        final String bifUrlPath = trickplayPluginLog.getBifUrlPath();
        final String bifError = trickplayPluginLog.getBifError();
        final long bifFileSize = trickplayPluginLog.getBifFileSize();
        final long bifFileTime = trickplayPluginLog.getBifFileTime();

        final Boolean createManifestPersisted = trickplayPluginLog.createManifestPersisted();
        final String createManifestError = trickplayPluginLog.getCreateManifestError();
        final long createManifestTime = trickplayPluginLog.getCreateManifestTime();
        final int numParsedImages = trickplayPluginLog.getNumParsedImages();
        final long parseImageTime = trickplayPluginLog.getParseImageTime();

        try {
            final StringWriter stringWriter = new StringWriter();
            final JsonFactory jsonFactory = new JsonFactory();
            // The generator writes into the StringWriter, so the text is read from the writer only
            // after close() has flushed it.
            final JsonGenerator jsonGenerator = jsonFactory.createJsonGenerator(stringWriter);

            jsonGenerator.writeStartObject();
            jsonGenerator.writeFieldName(PLUGIN_NAME);
            jsonGenerator.writeStartObject();

            jsonGenerator.writeStringField(ASIN, asin);

            jsonGenerator.writeFieldName(CHECK_AVAILABILITY);
            jsonGenerator.writeStartObject();
            // Always written, since the trailer flag cannot be unset in a built record.
            jsonGenerator.writeObjectField(IS_TRAILER, isTrailer);
            if (isServerEnabled != null) {
                jsonGenerator.writeObjectField(SERVER_ENABLED, isServerEnabled);
            }
            jsonGenerator.writeEndObject();

            jsonGenerator.writeFieldName(VALID_MANIFEST_CHECK);
            jsonGenerator.writeStartObject();
            // Source labels come from PluginLogConstants.SOURCE_MAP. The keys Source, Url and Time
            // (ms) recur in several sections without clashing, because each section is its own
            // object.
            if (manifestSource != null) {
                jsonGenerator.writeStringField("Source", PluginLogConstants.SOURCE_MAP.get(manifestSource));
            }
            if (manifestDiskPath != null) {
                jsonGenerator.writeStringField("Url", manifestDiskPath);
            }
            // A check that took 0 ms is left out, just like the unset -1.
            if (validManifestTime > 0) {
                jsonGenerator.writeNumberField("Time (ms)", validManifestTime);
            }
            jsonGenerator.writeEndObject();

            // The BIF section appears only when a source or an error was recorded; a URL, size or
            // time alone does not open it.
            if (bifSource != null || bifError != null) {
                jsonGenerator.writeFieldName(BIF_FILE_ACTION);
                jsonGenerator.writeStartObject();
                if (bifSource != null) {
                    jsonGenerator.writeStringField("Source", PluginLogConstants.SOURCE_MAP.get(bifSource));
                }
                if (bifUrlPath != null) {
                    jsonGenerator.writeStringField("Url", bifUrlPath);
                }
                if (bifError != null) {
                    jsonGenerator.writeStringField("Error", bifError);
                }
                // Kilobytes, as converted by the builder.
                if (bifFileSize > 0) {
                    jsonGenerator.writeNumberField("Size (kb)", bifFileSize);
                }
                if (bifFileTime > 0) {
                    jsonGenerator.writeNumberField("Time (ms)", bifFileTime);
                }
                jsonGenerator.writeEndObject();
            }

            // The whole Create Manifest section depends on a positive creation time. A persisted
            // flag, error, image count or parse time recorded without one is not written.
            if (createManifestTime > 0) {
                jsonGenerator.writeFieldName(MANIFEST_CREATION);
                jsonGenerator.writeStartObject();
                if (createManifestPersisted != null) {
                    jsonGenerator.writeObjectField(PERSISTED_MANIFEST, createManifestPersisted);
                }
                if (createManifestError != null) {
                    jsonGenerator.writeStringField("Error", createManifestError);
                }
                if (createManifestTime > 0) {
                    jsonGenerator.writeNumberField("Time (ms)", createManifestTime);
                }
                if (numParsedImages > 0) {
                    jsonGenerator.writeNumberField(NUM_IMAGES, numParsedImages);
                }
                if (parseImageTime > 0) {
                    jsonGenerator.writeNumberField(IMAGE_PARSE_TIME, parseImageTime);
                }
                jsonGenerator.writeEndObject();
            }
            // Closes the Trickplay object; the next call closes the outer object.
            jsonGenerator.writeEndObject();

            jsonGenerator.writeEndObject();
            jsonGenerator.close();
            return stringWriter.toString();
        } catch (final JsonGenerationException e) {
            DLog.exception(e, "JsonGenerationException encountered when trying to serialize the trickplay log");
        } catch (final IOException e) {
            DLog.exception(e, "IOException encountered when trying to serialize the trickplay log");
        }
        // Reached only when writing failed, so callers get null instead of partial JSON.
        return null;
    }
}
