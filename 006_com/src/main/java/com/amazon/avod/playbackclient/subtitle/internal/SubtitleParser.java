/*
 * Reads a timed-text XML file with a namespace-aware pull parser and turns it into a
 * SubtitleCollection holding the sorted text cues, the style and region maps keyed by ID, and the
 * body's default region. Start tags of p, style, region and span merge their recognized attributes
 * into one shared attribute map, while text events and br tags append to one shared text buffer.
 * The end tag of p, style or region hands that map to TextElementParser, StyleElementParser or
 * RegionElementParser, which first validate it and then build the element, and the map is cleared
 * afterwards. Unrecognized elements are skipped together with their children, and the cues are
 * sorted by time before returning.
 */
package com.amazon.avod.playbackclient.subtitle.internal;

import com.amazon.avod.playbackclient.subtitle.internal.attributes.Dimension;
import com.amazon.avod.playbackclient.subtitle.internal.attributes.Overflow;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.io.Closer;
import com.amazon.avod.util.playback.DurationUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parses a subtitle XML file into text, style and region elements.
 */
class SubtitleParser {
    /**
     * Starting capacity of the text buffer; the buffer still grows past 64 characters for longer
     * cues.
     */
    private static final int ESTIMATED_SUBTITLE_TEXT_ELEMENT_LENGTH = 64;
    /**
     * The three element parsers are injected so tests can replace validation and building; none of
     * them keeps state between calls, so one instance serves every element.
     */
    private final TextElementParser mTextElementParser;
    private final StyleElementParser mStyleElementParser;
    private final RegionElementParser mRegionElementParser;

    /**
     * Wires the real element parsers; the other constructor exists for tests.
     */
    SubtitleParser() {
        this(new TextElementParser(), new StyleElementParser(), new RegionElementParser());
    }

    @VisibleForTesting
    SubtitleParser(@Nonnull final TextElementParser textElementParser,
                          @Nonnull final StyleElementParser styleElementParser,
                          @Nonnull final RegionElementParser regionElementParser) {
        mTextElementParser = Preconditions.checkNotNull(textElementParser);
        mStyleElementParser = Preconditions.checkNotNull(styleElementParser);
        mRegionElementParser = Preconditions.checkNotNull(regionElementParser);
    }

    /**
     * Throws NoSuchFieldException when getAttributes sees an attribute count of -1,
     * XmlPullParserException on malformed XML, and IOException when the file cannot be opened or
     * read; the streams are closed in the finally block whether or not parsing throws.
     */
    @Nonnull
    SubtitleCollection parseXmlFile(@Nonnull final File subtitleFile)
            throws XmlPullParserException, NoSuchFieldException, IOException {
        Preconditions.checkNotNull(subtitleFile);
        final List<SubtitleTextElement> subtitleList = Lists.newArrayList();
        final ImmutableMap.Builder<String, SubtitleStyleElement> styleMapBuilder = ImmutableMap.builder();
        final ImmutableMap.Builder<String, SubtitleRegionElement> regionMapBuilder = ImmutableMap.builder();
        // Stays null unless a body tag carries a region attribute; if several body tags do, the
        // last one wins.
        String defaultRegion = null;
        //Instantiate XML factory and parser
        final XmlPullParserFactory xmlFactory = XmlPullParserFactory.newInstance();
        // With namespaces on, getName returns the local name without its prefix, so prefixed tags
        // such as tt:p still match the SubtitleTag names.
        xmlFactory.setNamespaceAware(true);
        final XmlPullParser subtitleParser = xmlFactory.newPullParser();
        // Collects both streams so the single close in the finally block releases them together.
        final Closer closer = new Closer();
        try {
            final FileInputStream fileInputStream = closer.add(new FileInputStream(subtitleFile));
            final InputStream inputStream = closer.add(new BufferedInputStream(fileInputStream));
            // The input is decoded as UTF-8.
            subtitleParser.setInput(inputStream, StandardCharsets.UTF_8.name());
            // Holds the text of the current p across nested span and br events and is emptied only
            // at the p end tag.
            final StringBuilder subtitleTextBuilder = new StringBuilder(ESTIMATED_SUBTITLE_TEXT_ELEMENT_LENGTH);
            // Shared by p, style and region elements; it must be cleared at each of their end tags
            // or one element's attributes would leak into the next.
            final Map<SubtitleAttribute, String> mapAttrs = Maps.newEnumMap(SubtitleAttribute.class);

            // next() advances one event per pass until END_DOCUMENT ends the loop.
            for (int mEventType = subtitleParser.getEventType(); mEventType != XmlPullParser.END_DOCUMENT; mEventType = subtitleParser.next()) {
                if (mEventType == XmlPullParser.START_DOCUMENT) {
                    DLog.dev("-----STARTING DOCUMENT READ-----");
                } else if (mEventType == XmlPullParser.START_TAG) {
                    final SubtitleTag beginTag = SubtitleTag.findMatch(subtitleParser.getName());
                    switch(beginTag) {
                        case TT:
                            final Map<SubtitleAttribute, String> ttMap = getAttributes(subtitleParser);
                            if (ttMap.containsKey(SubtitleAttribute.LANGUAGE)) {
                                final String language = ttMap.get(SubtitleAttribute.LANGUAGE);
                            }
                            break;
                        case BODY:
                            final Map<SubtitleAttribute, String> attributeMap = getAttributes(subtitleParser);
                            if (attributeMap.containsKey(SubtitleAttribute.STYLE)) {
                                final String style = attributeMap.get(SubtitleAttribute.STYLE);
                            }
                            if (attributeMap.containsKey(SubtitleAttribute.REGION)) {
                                defaultRegion = attributeMap.get(SubtitleAttribute.REGION);
                            }
                            break;

                        case P:
                        case STYLE:
                        case REGION:
                        case SPAN:
                            // putAll means a nested span adds to the enclosing p's attributes and
                            // replaces any it repeats: a p with begin 00:00:01.000 holding a span
                            // with begin 00:00:02.000 yields a cue that begins at 00:00:02.000.
                            mapAttrs.putAll(getAttributes(subtitleParser));
                            break;

                        case BR:
                            // The separator is added with no space around it: text a, br, text b
                            // builds " a" + separator + " b", which the trim at the p end turns
                            // into "a", separator, " b".
                            subtitleTextBuilder.append(System.getProperty("line.separator"));
                            break;

                        case UNRECOGNIZED:
                            DLog.warnf("UNSUPPORTED START TAG: <%s>", subtitleParser.getName());
                            // skipUnsupportedTag leaves the parser on the matching end tag, and
                            // continue moves straight to next(), so that end tag never reaches the
                            // END_TAG branch.
                            skipUnsupportedTag(subtitleParser);
                            continue;

                        default:
                            break;
                    }
                } else if (mEventType == XmlPullParser.TEXT && !subtitleParser.isWhitespace()) {
                    subtitleTextBuilder
                            .append(" ")
                            .append(subtitleParser.getText().trim());
                } else if (mEventType == XmlPullParser.END_TAG) {
                    final SubtitleTag endTag = SubtitleTag.findMatch(subtitleParser.getName());
                    switch(endTag) {
                        case P:
                            // A p whose times are missing, unparseable or out of order is dropped,
                            // but the buffer and map are still reset below so the next p starts
                            // empty.
                            if (mTextElementParser.hasValidAttributes(mapAttrs)) {
                                // trim removes the leading space that the first text chunk added.
                                final String subtitleText = subtitleTextBuilder.toString().trim();
                                final SubtitleTextElement textElement =
                                        mTextElementParser.parse(mapAttrs, subtitleText);
                                subtitleList.add(textElement);
                            }
                            subtitleTextBuilder.setLength(0);
                            mapAttrs.clear();
                            break;

                        case STYLE:
                            if (mStyleElementParser.hasValidAttributes(mapAttrs)) {
                                final SubtitleStyleElement styleElement =
                                        mStyleElementParser.parse(mapAttrs);
                                // ImmutableMap.Builder rejects duplicate keys when build() runs at
                                // the return, so two styles with the same ID make the whole parse
                                // throw IllegalArgumentException.
                                styleMapBuilder.put(styleElement.getId(), styleElement);
                            }
                            mapAttrs.clear();
                            break;

                        case REGION:
                            if (mRegionElementParser.hasValidAttributes(mapAttrs)) {
                                final SubtitleRegionElement regionElement =
                                        mRegionElementParser.parse(mapAttrs);
                                regionMapBuilder.put(regionElement.getId(), regionElement);
                            }
                            mapAttrs.clear();
                            break;

                        case UNRECOGNIZED:
                            // Unrecognized start tags are consumed by skipUnsupportedTag together
                            // with their end tags, so an unrecognized end tag here has no start
                            // tag of its own; it is logged and the loop continues.
                            DLog.errorf("MALFORMED XML: END TAG: <%s> DOES NOT HAVE A START TAG AND IS NOT RECOGNIZED.",
                                    subtitleParser.getName());
                            continue;

                        default:
                            break;
                    }
                }
            }
            // Orders cues by begin time and then end time; Collections.sort is stable, so cues
            // with equal times keep their document order.
            Collections.sort(subtitleList, new StartTimeComparator());
        } finally {
            DLog.dev("-----ENDING DOCUMENT READ-----");
            closer.close();
        }
        // The cue list is copied into an ImmutableList, and the map builders are built only here,
        // after all elements have been read.
        return new SubtitleCollection(
                ImmutableList.copyOf(subtitleList),
                styleMapBuilder.build(),
                regionMapBuilder.build(),
                defaultRegion);
    }

    /**
     * Returns a new map of the recognized attributes of the current start tag; unrecognized names
     * are logged and dropped. XmlPullParser reports -1 attributes when it is not positioned on a
     * start tag, and that case is turned into NoSuchFieldException.
     */
    private Map<SubtitleAttribute, String> getAttributes(final XmlPullParser parser) throws NoSuchFieldException {
        final int attributeCount = parser.getAttributeCount();
        if (attributeCount == -1) {
            throw new NoSuchFieldException("Required entity attributes missing");
        }
        final Map<SubtitleAttribute, String> attrs = new HashMap<>(attributeCount);
        for (int i = 0; i < attributeCount; i++) {
            final String attributeString = parser.getAttributeName(i);
            final String valueString = parser.getAttributeValue(i);
            final SubtitleAttribute attribute = SubtitleAttribute.findMatch(attributeString);
            if (attribute != SubtitleAttribute.UNRECOGNIZED) {
                attrs.put(attribute, valueString);
            } else {
                DLog.devf("Unrecognized attribute [%s] with value [%s]", attributeString, valueString);
            }
        }
        return attrs;
    }

    // Advances the parser to the end tag matching the current start tag.
    private void skipUnsupportedTag(final XmlPullParser parser) throws XmlPullParserException, IOException {
        // The depth count below is only correct when starting on a start tag, so any other
        // position throws IllegalStateException.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // depth counts the open elements, starting with the current one: for <x><y/></x> the start
        // of y raises it to 2, the end of y lowers it to 1, and the end of x brings it to 0 and
        // stops with the parser on x's end tag.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                default:
            }
        }
    }

    /**
     * Parser for style elements, which require an ID and may have optional
     * attributes of origin, extent, and overflow.
     */
    @VisibleForTesting
    static class StyleElementParser {
        /**
         * Only the ID is required; the optional attributes are checked in parse.
         */
        boolean hasValidAttributes(@Nonnull final Map<SubtitleAttribute, String> attributeMap) {
            return attributeMap.get(SubtitleAttribute.ID) != null;
        }

        @Nonnull
        SubtitleStyleElement parse(@Nonnull final Map<SubtitleAttribute, String> attributeMap) {
            final SubtitleStyleElement.Builder styleElementBuilder = SubtitleStyleElement.newBuilder()
                    .setId(attributeMap.get(SubtitleAttribute.ID));
            final String origin = attributeMap.get(SubtitleAttribute.ORIGIN);
            // An origin, extent or overflow that is absent or fails its isValid check is left null
            // in the built style rather than rejecting the whole style.
            if (Dimension.isValid(origin)) {
                styleElementBuilder.setOrigin(Dimension.from(origin));
            }
            final String extent = attributeMap.get(SubtitleAttribute.EXTENT);
            if (Dimension.isValid(extent)) {
                styleElementBuilder.setExtent(Dimension.from(extent));
            }
            final String overflow = attributeMap.get(SubtitleAttribute.OVERFLOW);
            if (Overflow.isValid(overflow)) {
                styleElementBuilder.setOverflow(Overflow.lookup(overflow));
            }
            return styleElementBuilder.build();
        }
    }

    /**
     * Parser for region elements, assumed to always have an ID and a style attribute
     */
    @VisibleForTesting
    static class RegionElementParser {
        /**
         * Both the ID and the style reference must be present, matching what
         * SubtitleRegionElement.Builder.build requires.
         */
        boolean hasValidAttributes(@Nonnull final Map<SubtitleAttribute, String> attributeMap) {
            return attributeMap.get(SubtitleAttribute.ID) != null &&
                    attributeMap.get(SubtitleAttribute.STYLE) != null;
        }

        @Nonnull
        SubtitleRegionElement parse(@Nonnull final Map<SubtitleAttribute, String> attributeMap) {
            return SubtitleRegionElement.newBuilder()
                    .setId(attributeMap.get(SubtitleAttribute.ID))
                    .setStyleId(attributeMap.get(SubtitleAttribute.STYLE))
                    .build();
        }
    }

    /**
     * Parser for text elements, which require parseable begin and end times with
     * the begin time before the end time, and may refer to a region.
     */
    @VisibleForTesting
    static class TextElementParser {
        /**
         * Sentinel that parseTime returns when the time string cannot be parsed.
         */
        private static final long INVALID_TIME = -1;

        /**
         * Both times must parse and begin must be strictly earlier than end: begin 00:00:05.000
         * with end 00:00:05.000 is rejected.
         */
        boolean hasValidAttributes(@Nonnull final Map<SubtitleAttribute, String> attributeMap) {
            boolean isValid;

            if (attributeMap.get(SubtitleAttribute.BEGIN) != null &&
                    attributeMap.get(SubtitleAttribute.END) != null) {
                final long beginTime = parseTime(attributeMap.get(SubtitleAttribute.BEGIN));
                final long endTime = parseTime(attributeMap.get(SubtitleAttribute.END));
                isValid = (beginTime != INVALID_TIME) && (endTime != INVALID_TIME) && (beginTime < endTime);
            } else {
                isValid = false;
            }
            return isValid;
        }

        @Nonnull
        SubtitleTextElement parse(@Nonnull final Map<SubtitleAttribute, String> attributeMap,
                                            @Nonnull final String subtitleText) {
            // The times are parsed again here without validation, so callers check
            // hasValidAttributes first; otherwise INVALID_TIME could end up in the element.
            Preconditions.checkNotNull(subtitleText, "Cannot parse null subtitle text");
            final String beginTimeString = attributeMap.get(SubtitleAttribute.BEGIN);
            final String endTimeString = attributeMap.get(SubtitleAttribute.END);
            final long beginTime = parseTime(beginTimeString);
            final long endTime = parseTime(endTimeString);
            // Null when neither the p nor a nested span names a region.
            final String regionId = attributeMap.get(SubtitleAttribute.REGION);
            final SubtitleTextElement.Builder textElementBuilder = SubtitleTextElement.newBuilder()
                    .setSubtitleText(subtitleText)
                    .setBeginTime(beginTime)
                    .setEndTime(endTime)
                    .setRegionId(regionId);
            return textElementBuilder.build();
        }

        /**
         * Parses the time with the HH:mm:ss.SSS pattern; a ParseException is logged and mapped to
         * INVALID_TIME instead of being thrown.
         */
        private long parseTime(final String time) {
            long makeTimeInMillisFromString;
            try {
                makeTimeInMillisFromString = DurationUtils.makeTimeInMillisFromString("HH:mm:ss.SSS", time);
            }
            catch (ParseException pe) {
                DLog.exceptionf(pe, "Cannot parse subtitle time %s", time);
                makeTimeInMillisFromString = INVALID_TIME;
            }
            return makeTimeInMillisFromString;
        }
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings(
        value = "SE_COMPARATOR_SHOULD_BE_SERIALIZABLE",
        justification = "We currently don't need to serialize SubtitleTextElement, " +
                        "so we don't care whether the comparator is serializable or not"
    )
    private static class StartTimeComparator implements Comparator<SubtitleTextElement> {
        @Override
        public int compare(SubtitleTextElement element1, SubtitleTextElement element2) {
            // Begin times decide first and end times break ties, so cues starting at 1000 ms and
            // ending at 3000 ms sort before ones that start at 1000 ms and end at 4000 ms.
            return ComparisonChain.start()
                    .compare(element1.getBeginTimeStamp(), element2.getBeginTimeStamp())
                    .compare(element1.getEndTimeStamp(), element2.getEndTimeStamp())
                    .result();
        }
    }
}
