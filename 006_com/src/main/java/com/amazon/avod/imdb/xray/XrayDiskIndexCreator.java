package com.amazon.avod.imdb.xray;

import com.amazon.avod.media.download.plugin.PluginLoadStatus;
import com.amazon.avod.media.download.plugin.reporting.PluginErrorType;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.io.Closer;
import com.amazon.avod.xray.download.XrayIndexLoadStatus;
import com.amazon.avod.xray.download.XrayPluginResponseHolder;
import com.amazon.org.codehaus.jackson.JsonParseException;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.annotation.Nonnull;

/**
 * Responsible for using an on-disk version of the Xray document.  Will fill the passed response
 * holder with the relevant information.
 */
class XrayDiskIndexCreator {
    private final XrayIndexFromDiskParser mParser;

    public XrayDiskIndexCreator() {
        this(new XrayIndexFromDiskParser());
    }

    @VisibleForTesting
    XrayDiskIndexCreator(@Nonnull final XrayIndexFromDiskParser parser) {
        // Production code passes a new parser; tests inject one.
        mParser = Preconditions.checkNotNull(parser);
    }

    /**
     * Always returns the holder's finished result. On success the holder has the index and LOADED.
     * A missing or unreadable file maps to RUNTIME and bad JSON maps to PARSE. Unchecked
     * exceptions reach the caller.
     */
    public XrayIndexLoadStatus loadXray(@Nonnull final File xrayFile,
            @Nonnull final XrayPluginResponseHolder responseHolder) {

        try {
            final XrayIndex xrayIndex = mParser.tryToCreateIndex(xrayFile);
            responseHolder.setIndex(xrayIndex);
            responseHolder.transitionToStatus(PluginLoadStatus.Status.LOADED);
        } catch (final FileNotFoundException fnfEx) {
            DLog.exceptionf(fnfEx, "Could not find Xray file on disk: %s", xrayFile.getAbsolutePath());
            responseHolder.transitionToError(PluginErrorType.RUNTIME);
        } catch (final JsonParseException jsonEx) {
            DLog.exceptionf(jsonEx, "Could not parse Xray file on disk: %s", xrayFile.getAbsolutePath());
            // Malformed content maps to PARSE, kept distinct from RUNTIME, which covers file
            // access problems.
            responseHolder.transitionToError(PluginErrorType.PARSE);
        } catch (final IOException ioEx) {
            DLog.exceptionf(ioEx, "Could not read Xray file on disk: %s", xrayFile.getAbsolutePath());
            responseHolder.transitionToError(PluginErrorType.RUNTIME);
        }

        return responseHolder.getFinishedResult();
    }

    /**
     * Helper class that wraps responsibility of parsing index from file
     */
    @VisibleForTesting
    static class XrayIndexFromDiskParser {

        /**
         * Attempt to create an index from an Xray file on disk.
         * @param xrayFile The Xray file that is currently on disk.
         * @return The Xray index that was generated from the on-disk Xray file.
         * @throws IOException If there is a problem reading from the file.
         * @throws JsonParseException If there is a problem parsing the file.
         */
        public XrayIndex tryToCreateIndex(@Nonnull final File xrayFile) throws IOException, JsonParseException {
            // The Closer closes both streams in finally, also when parsing throws, so the file
            // handle is released on every path.
            final Closer closer = new Closer();
            try {
                final FileInputStream fileStream = closer.add(new FileInputStream(xrayFile));
                // Buffering keeps the parser's small reads from each going to the file.
                final BufferedInputStream bufferedFileStream = closer.add(new BufferedInputStream(fileStream));
                return parse(bufferedFileStream);
            } finally {
                closer.close();
            }
        }

        /**
         * Parsing must finish before tryToCreateIndex closes the streams. The returned index must
         * not read from inputStream afterwards.
         */
        private XrayIndex parse(@Nonnull final InputStream inputStream) throws IOException, JsonParseException {
            final XrayIndexJsonParsingImpl retVal = new XrayIndexJsonParsingImpl(inputStream);
            retVal.parse();
            return retVal;
        }
    }
}
