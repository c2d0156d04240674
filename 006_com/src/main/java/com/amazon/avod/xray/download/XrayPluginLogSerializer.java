/*
 * Turns a finished XrayPluginLog into a JSON string for logging, nested under a single "Xray" key
 * with one sub-object per stage: availability, URL lookup, index download and image download.
 * Every stage object is written even when it ends up empty, while the fields inside are skipped
 * when the log holds null or a negative number, since the builder leaves unset times and counts at
 * -1. The output is built in memory by a Jackson generator writing into a StringWriter.
 */
package com.amazon.avod.xray.download;

import com.amazon.avod.util.DLog;
import com.amazon.org.codehaus.jackson.JsonFactory;
import com.amazon.org.codehaus.jackson.JsonGenerationException;
import com.amazon.org.codehaus.jackson.JsonGenerator;
import com.amazon.sics.IFileIdentifier;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import java.io.IOException;
import java.io.StringWriter;

import javax.annotation.Nonnull;

/**
 * Serializes a {@link XrayPluginLog} into JSon form.
 */
class XrayPluginLogSerializer {
    /**
     * These key names appear verbatim in the output; TIME is reused in each stage object, which is
     * allowed because each object holds it at most once.
     */
    private static final String ASIN = "Asin";
    private static final String ERROR = "Error";
    private static final String TIME = "Time (ms)";
    private static final String PLUGIN_NAME = "Xray";
    private static final String SERVER_ENABLED = "Server Enabled";
    private static final String WAN_DISABLED = "WAN Disabled";
    private static final String XRAY_AVAILABILITY = "Availability";
    private static final String XRAY_URL = "Xray Url";
    private static final String XRAY_INDEX = "Xray Index";
    private static final String VALID = "Valid";
    private static final String XRAY_IMAGES = "Xray Images";
    private static final String MISSING_IMAGES = "Missing Images";
    private static final String TOTAL_IMAGES = "Total Images";
    private static final String TRIES = "Tries";
    private static final String MISSING_IDS = "Missing IDs";

    /**
     * Serializes a {@link XrayPluginLog} into json form.
     * 
     * @param xrayPluginLog The class to be serialized, not {@code null}
     * @return A String containing the serialized form of the {@link XrayPluginLog}, or null if serialization failed
     */
    public static String serialize(@Nonnull final XrayPluginLog xrayPluginLog) {
        // Fails fast with a NullPointerException before any JSON is started.
        Preconditions.checkNotNull(xrayPluginLog, "XrayPluginLog cannot be null");

        final String asin = xrayPluginLog.getAsin();

        // isServerEnabled returns a primitive, so this boxed value is never null and the "Server
        // Enabled" field is always written below.
        final Boolean serverEnabled = xrayPluginLog.isServerEnabled();
        final String checkAvailabilityError = xrayPluginLog.getCheckAvailabilityError();
        final long checkAvailabilityTime = xrayPluginLog.getCheckAvailabityTime();
        final Boolean serverWanDisabled = xrayPluginLog.isWanDisabled();

        final String documentUrlError = xrayPluginLog.getDocumentUrlError();
        final long documentUrlTime = xrayPluginLog.getDocumentUrlTime();

        final Boolean validIndexStatus = xrayPluginLog.isIndexValid();
        final long indexDownloadTime = xrayPluginLog.getIndexDownloadTime();

        final ImmutableSet<IFileIdentifier> missingImages = xrayPluginLog.getMissingImages();
        final int totalNumImages = xrayPluginLog.getTotalNumImages();
        final int numTries = xrayPluginLog.getNumTries();
        final long downloadImageTime = xrayPluginLog.getDownloadImageTime();

        // Every getter is read before the try block, so only generator failures reach the catch
        // clauses below.
        try {
            final StringWriter stringWriter = new StringWriter();
            final JsonFactory jsonFactory = new JsonFactory();
            final JsonGenerator jsonGenerator = jsonFactory.createJsonGenerator(stringWriter);
            // Resulting shape: {"Xray": {"Asin": ..., "Availability": {...}, "Xray Url": {...},
            // "Xray Index": {...}, "Xray Images": {...}}}; each writeStartObject must be paired
            // with a writeEndObject in the same order.
            jsonGenerator
                    .writeStartObject();
            jsonGenerator
                    .writeFieldName(PLUGIN_NAME);
            jsonGenerator
                    .writeStartObject();
            jsonGenerator
                    .writeStringField(ASIN, asin);

            jsonGenerator
                    .writeFieldName(XRAY_AVAILABILITY);
            jsonGenerator
                    .writeStartObject();
            if (serverEnabled != null) {
                jsonGenerator.writeObjectField(SERVER_ENABLED, serverEnabled);
            }
            if (checkAvailabilityError != null) {
                jsonGenerator.writeStringField(ERROR, checkAvailabilityError);
            }
            // The builder's -1 default marks an unset time, so a recorded time of 0 is still
            // written while -1 is dropped; the same test guards every count and time below.
            if (checkAvailabilityTime >= 0) {
                jsonGenerator.writeNumberField(TIME, checkAvailabilityTime);
            }
            if (serverWanDisabled != null) {
                jsonGenerator.writeObjectField(WAN_DISABLED, serverWanDisabled);
            }
            jsonGenerator
                    .writeEndObject();

            jsonGenerator
                    .writeFieldName(XRAY_URL);
            jsonGenerator
                    .writeStartObject();
            if (documentUrlError != null) {
                jsonGenerator.writeStringField(ERROR, documentUrlError);
            }
            if (documentUrlTime >= 0) {
                jsonGenerator.writeNumberField(TIME, documentUrlTime);
            }
            jsonGenerator
                    .writeEndObject();

            jsonGenerator
                    .writeFieldName(XRAY_INDEX);
            jsonGenerator
                    .writeStartObject();
            if (validIndexStatus != null) {
                jsonGenerator.writeObjectField(VALID, validIndexStatus);
            }
            if (indexDownloadTime >= 0) {
                jsonGenerator.writeNumberField(TIME, indexDownloadTime);
            }
            jsonGenerator
                    .writeEndObject();

            jsonGenerator
                    .writeFieldName(XRAY_IMAGES);
            jsonGenerator
                    .writeStartObject();
            // A total of -1 means images were never attempted, for example after an invalid index,
            // which the builder forbids from having a total; "Total Images" is then left out.
            if (totalNumImages >= 0) {
                jsonGenerator.writeNumberField(TOTAL_IMAGES, totalNumImages);
            }
            // A non-null set is written as its size even when empty, giving 0; the "Missing IDs"
            // array of file names appears only when at least one image failed, so a set of 3
            // identifiers yields "Missing Images": 3 plus three names.
            if (missingImages != null) {
                jsonGenerator.writeNumberField(MISSING_IMAGES, missingImages.size());
                if (missingImages.size() > 0) {
                    jsonGenerator
                            .writeFieldName(MISSING_IDS);
                    jsonGenerator
                            .writeStartArray();
                    for (IFileIdentifier id : missingImages) {
                        jsonGenerator.writeString(id.getFilename());
                    }
                    jsonGenerator
                            .writeEndArray();
                }
            }
            if (numTries >= 0) {
                jsonGenerator.writeNumberField(TRIES, numTries);
            }
            if (downloadImageTime >= 0) {
                jsonGenerator.writeNumberField(TIME, downloadImageTime);
            }
            jsonGenerator
                    .writeEndObject();

            // Closes the "Xray" object, then the outer root object.
            jsonGenerator
                    .writeEndObject();
            jsonGenerator
                    .writeEndObject();
            // Closing flushes the generator's buffered output into the StringWriter; reading the
            // writer before this could return partial JSON.
            jsonGenerator.close();

            return stringWriter.toString();
        } catch (JsonGenerationException e) {
            DLog.exception(e, "JsonGenerationException occured when trying to serialize the XrayPluginLog");
        } catch (IOException e) {
            DLog.exception(e, "IOException occured when trying to serialize the XrayPluginLog");
        }

        // Reached only after an exception has been logged, so callers must handle a null result
        // rather than an empty string.
        return null;
    }
}
