/*
 * Turns a subtitle file into a SubtitleCollection through SubtitleParser. Each checked parsing or
 * file failure, and a result with no subtitle lines, becomes a SubtitleException with the PARSING
 * code, so callers get back either a collection with at least one line or that single exception
 * type.
 */
package com.amazon.avod.playbackclient.subtitle.internal;

import com.amazon.avod.util.DLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.annotation.Nonnull;

import org.xmlpull.v1.XmlPullParserException;

public class SubtitleDataProvider {

    private final SubtitleParser mSubtitleParser;

    public SubtitleDataProvider() {
        this(new SubtitleParser());
    }

    @VisibleForTesting
    SubtitleDataProvider(final SubtitleParser subtitleParser) {
        mSubtitleParser = subtitleParser;
    }

    @Nonnull
    public SubtitleCollection getSubtitleCollection(@Nonnull final File subtitleFile)
            throws SubtitleException {
        Preconditions.checkNotNull(subtitleFile, "Subtitle file cannot be null");

        final SubtitleCollection subtitleCollection;
        try {
            // FileNotFoundException is a subclass of IOException, so its catch must come before
            // the IOException catch to keep its own message.
            subtitleCollection = mSubtitleParser.parseXmlFile(subtitleFile);
        } catch (final FileNotFoundException exc) {
            throw new SubtitleException(SubtitleException.SubtitleErrorCode.PARSING, "Subtitles file not found.", exc);
        } catch (final XmlPullParserException exc) {
            throw new SubtitleException(SubtitleException.SubtitleErrorCode.PARSING, "Problem with the subtitle XML Parser.", exc);
        } catch (final NoSuchFieldException exc) {
            throw new SubtitleException(SubtitleException.SubtitleErrorCode.PARSING, "Problem finding an XML field for subtitles.", exc);
        } catch (final IOException exc) {
            throw new SubtitleException(SubtitleException.SubtitleErrorCode.PARSING, "Problem handling input file for subtitles.", exc);
        }
        // isEmpty checks only the subtitle lines, so a file that parses but has only styles or
        // regions still fails here.
        if (subtitleCollection.isEmpty()) {
            throw new SubtitleException(SubtitleException.SubtitleErrorCode.PARSING, "There was a problem parsing the subtitles.");
        }

        DLog.log("Subtitles Have Been Successfully Processed");
        return subtitleCollection;
    }
}
