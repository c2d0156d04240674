/*
 * Turns a SubtitlePluginLog into a single JSON string using a streaming Jackson generator.
 * Everything is nested under a "Subtitles" object, which holds the ASIN, a preset section, a URL
 * section, a language-count section and one entry per subtitle file keyed by its language code.
 * Optional values are left out instead of written as null, and zero file times and sizes are also
 * skipped. Any generation or I/O failure is logged and produces a null result instead of an
 * exception.
 */
package com.amazon.avod.playbackclient.subtitle.download;

import com.amazon.avod.media.download.plugin.PluginLoadStatus.Source;
import com.amazon.avod.media.download.plugin.PluginLogConstants;
import com.amazon.avod.playbackclient.subtitle.SubtitleLanguage;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.DataUnit;
import com.amazon.org.codehaus.jackson.JsonFactory;
import com.amazon.org.codehaus.jackson.JsonGenerationException;
import com.amazon.org.codehaus.jackson.JsonGenerator;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import java.io.IOException;
import java.io.StringWriter;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Serializes a {@link SubtitlePluginLog} object to a Json String
 */
class SubtitlePluginLogSerializer {
    /**
     * JSON keys for the nested sections; the count labels differ from the log's names, so "Valid"
     * carries accepted and "Disabled" carries rejected.
     */
    private static final String PLUGIN_NAME = "Subtitles";
    private static final String DISABLED_LANGUAGES = "Disabled Languages";
    private static final String SUBTITLE_AVAILABLE_LANGUAGES = "Available Languages";
    private static final String SUBTITLE_PRESETS = "Presets";
    private static final String SUBTITLE_URL = "Subtitle Url";
    private static final String SUBTITLE_LANGUAGE_FILES = "Subtitle Files";
    private static final String TOTAL_AVAILABLE_LANGUAGES = "Available";
    private static final String TOTAL_VALID_LANGUAGES = "Valid";
    private static final String TOTAL_MALFORMED_LANGUAGES = "Malformed";
    private static final String TOTAL_DISABLED_LANGUAGES = "Disabled";

    @Nullable
    public static String serialize(@Nonnull final SubtitlePluginLog subtitlePluginLog) {
        Preconditions.checkNotNull(subtitlePluginLog, "Subtitle plugin log cannot be null");
        // All values are read before the generator starts, so the try block only deals with
        // writing.
        final String asin = subtitlePluginLog.getAsin();
        final Source presetSource = subtitlePluginLog.getPresetSource();
        final String presetError = subtitlePluginLog.getPresetError();
        final String presetErrorReason = subtitlePluginLog.getPresetErrorReason();
        final long presetActionDuration = subtitlePluginLog.getPresetActionDuration();
        final Source urlSource = subtitlePluginLog.getUrlSource();
        final String urlError = subtitlePluginLog.getUrlError();
        final String urlErrorReason = subtitlePluginLog.getUrlErrorReason();
        final long urlActionDuration = subtitlePluginLog.getUrlActionDuration();
        final int numAvailable = subtitlePluginLog.getNumAvailable();
        final int numAccepted = subtitlePluginLog.getNumAccepted();
        final int numMalformed = subtitlePluginLog.getNumMalformed();
        final int numRejected = subtitlePluginLog.getNumRejected();
        final ImmutableSet<SubtitleLanguage> rejectedLanguageCodes = subtitlePluginLog.getRejectedLanguageCodes();
        final ImmutableSet<SubtitleLanguageLog> downloadedLanguageLogs = subtitlePluginLog.getDownloadedLanguageLogs();

        try {
            // The generator writes into this in-memory writer, whose text is returned once the
            // generator is closed.
            final StringWriter writer = new StringWriter();
            final JsonFactory factory = new JsonFactory();
            final JsonGenerator generator = factory.createJsonGenerator(writer);
            generator.writeStartObject();
            generator.writeFieldName(PLUGIN_NAME);
            generator.writeStartObject();

            // write the ASIN field that the log belongs to
            generator.writeStringField("Asin", asin);

            // write the state of the preset data
            generator.writeFieldName(SUBTITLE_PRESETS);
            generator.writeStartObject();
            // SOURCE_MAP turns the Source value into the label that is written.
            generator.writeStringField("Source", PluginLogConstants.SOURCE_MAP.get(presetSource));
            if (presetError != null) {
                generator.writeStringField("Error", presetError);
            }
            if (presetErrorReason != null) {
                generator.writeStringField("Error Reason", presetErrorReason);
            }
            // The preset time is always written, even when it is 0.
            generator.writeNumberField("Time (ms)", presetActionDuration);
            generator.writeEndObject();

            // write the state of the URL data
            generator.writeFieldName(SUBTITLE_URL);
            generator.writeStartObject();
            generator.writeStringField("Source", PluginLogConstants.SOURCE_MAP.get(urlSource));
            if (urlError != null) {
                generator.writeStringField("Error", urlError);
            }
            if (urlErrorReason != null) {
                generator.writeStringField("Error Reason", urlErrorReason);
            }
            generator.writeNumberField("Time (ms)", urlActionDuration);
            generator.writeEndObject();

            // write the available language counts and the disabled languages
            generator.writeFieldName(SUBTITLE_AVAILABLE_LANGUAGES);
            generator.writeStartObject();
            // The four counts are written as boxed ints under the labels above, so they appear as
            // JSON numbers.
            generator.writeObjectField(TOTAL_AVAILABLE_LANGUAGES, numAvailable);
            generator.writeObjectField(TOTAL_VALID_LANGUAGES, numAccepted);
            generator.writeObjectField(TOTAL_MALFORMED_LANGUAGES, numMalformed);
            generator.writeObjectField(TOTAL_DISABLED_LANGUAGES, numRejected);
            // The field is skipped when the set is null or empty. Otherwise the codes are joined
            // with spaces and the leading space is trimmed, e.g. "en" and "fr" become " en fr" and
            // then "en fr".
            if (rejectedLanguageCodes != null && rejectedLanguageCodes.size() > 0) {
                final StringBuilder rejectedLangBuilder = new StringBuilder();
                for (final SubtitleLanguage lang : rejectedLanguageCodes) {
                    rejectedLangBuilder.append(" ").append(lang.getLanguageCode());
                }
                generator.writeStringField(DISABLED_LANGUAGES, rejectedLangBuilder.toString().trim());
            }
            generator.writeEndObject();

            // write the details of each subtitle file
            generator.writeFieldName(SUBTITLE_LANGUAGE_FILES);
            generator.writeStartObject();
            for (final SubtitleLanguageLog subtitleLanguageLog : downloadedLanguageLogs) {
                final String languageCode = subtitleLanguageLog.getLanguageCode();
                final String source = PluginLogConstants.SOURCE_MAP.get(subtitleLanguageLog.getSource());
                final long downloadTime = subtitleLanguageLog.getDownloadTime();
                // DataUnit converts bytes to kilobytes, and the long cast drops the fraction. A
                // file smaller than one kilobyte therefore gives 0, and "Size (kb)" is then left
                // out.
                final long fileSize = (long)DataUnit.BYTES.toKiloBytes(subtitleLanguageLog.getFileSize());
                final String errorReason = subtitleLanguageLog.getErrorReason();

                // The language code becomes the key of this file's object inside "Subtitles
                // Files".
                generator.writeFieldName(languageCode);
                generator.writeStartObject();
                generator.writeStringField("Source", source);
                // A SubtitleLanguageLog holds 0 when no time or size was set, so only positive
                // values are written.
                if (downloadTime > 0) {
                    generator.writeNumberField("Time (ms)", downloadTime);
                }
                if (fileSize > 0) {
                    generator.writeNumberField("Size (kb)", fileSize);
                }
                // This is either the download error text or the "ClassName message" summary of an
                // exception, as chosen by SubtitleLanguageLog's builder.
                if (errorReason != null) {
                    generator.writeStringField("Error", errorReason);
                }
                generator.writeEndObject();
            }
            // Together with the two closes below, this closes the three objects opened above; each
            // start needs one end or the generator throws.
            generator.writeEndObject(); // closes subtitle files field

            generator.writeEndObject(); // closes plugin name field
            generator.writeEndObject(); // closes parent object
            // Closing flushes any buffered output into the StringWriter before its text is read.
            generator.close();

            return writer.toString();
        } catch (final JsonGenerationException e) {
            // Both failure paths only log, then fall through to the null return.
            DLog.exception(e);
        } catch (final IOException e) {
            DLog.exception(e);
        }

        // Null means serialization failed; SubtitlePluginLoadStatus.getPluginLog returns it
        // unchanged.
        return null;
    }
}
