package com.amazon.avod.content.smoothstream.manifest;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.smoothstream.manifest.adroit.SmoothStreamingManifestAdroit;
import com.amazon.avod.playback.smoothstream.AudioQualityLevel;
import com.amazon.avod.playback.smoothstream.Chunk;
import com.amazon.avod.playback.smoothstream.Manifest;
import com.amazon.avod.playback.smoothstream.QualityLevel;
import com.amazon.avod.playback.smoothstream.StreamIndex;
import com.amazon.avod.playback.smoothstream.VideoQualityLevel;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Parses a smooth streaming client manifest (the SmoothStreamingMedia document a server returns
 * for ".../Manifest") into a {@link SmoothStreamingManifest}.
 *
 * <p>Times are kept in ticks of the manifest's TimeScale (10,000,000 per second unless the
 * manifest says otherwise). Chunks ("c" elements) may give their start time ("t"), their duration
 * ("d") and a repeat count ("r"); a missing start follows on from the previous chunk, and a missing
 * duration lasts until the next chunk starts (or, for the last chunk, until the presentation ends).
 * Anything that is not a valid manifest fails with a {@link ContentException} of
 * {@link ContentException.ContentError#CDN_ERROR}.</p>
 */
@ThreadSafe
public class SmoothStreamingManifestParser {
    private static final long DEFAULT_TIME_SCALE = 10000000L;

    private static final String ELEMENT_ROOT = "SmoothStreamingMedia";
    private static final String ELEMENT_PROTECTION_HEADER = "ProtectionHeader";
    private static final String ELEMENT_STREAM_INDEX = "StreamIndex";
    private static final String ELEMENT_QUALITY_LEVEL = "QualityLevel";
    private static final String ELEMENT_CHUNK = "c";

    /**
     * Parses the manifest held in {@code length} bytes of {@code data} from {@code offset}.
     *
     * @return The parsed manifest.
     * @throws ContentException if the bytes are not a valid smooth streaming manifest.
     */
    @Nonnull
    public SmoothStreamingManifest parse(@Nonnull final byte[] data, final int offset, final int length) throws ContentException {
        Preconditions.checkNotNull(data, "data");
        Preconditions.checkPositionIndexes(offset, offset + length, data.length);

        final Element root = parseDocument(data, offset, length).getDocumentElement();
        if (!ELEMENT_ROOT.equals(root.getTagName())) {
            throw invalid("root element is %s, not %s", root.getTagName(), ELEMENT_ROOT);
        }

        final long timeScale = getLong(root, "TimeScale", DEFAULT_TIME_SCALE);
        if (timeScale <= 0) {
            throw invalid("TimeScale %d is not positive", timeScale);
        }
        final long duration = getLong(root, "Duration", -1);
        if (duration < 0) {
            throw invalid("missing or negative Duration");
        }

        String protectionSystemId = null;
        String protectionHeader = null;
        final Element protectionHeaderElement = firstChild(root, "Protection", ELEMENT_PROTECTION_HEADER);
        if (protectionHeaderElement != null) {
            protectionSystemId = Strings.emptyToNull(protectionHeaderElement.getAttribute("SystemID"));
            protectionHeader = Strings.emptyToNull(protectionHeaderElement.getTextContent().replaceAll("\\s", ""));
            if (protectionHeader == null) {
                throw invalid("empty ProtectionHeader");
            }
        }

        final List<StreamIndex> streams = Lists.newArrayList();
        for (final Element streamElement : childElements(root, ELEMENT_STREAM_INDEX)) {
            streams.add(parseStream(streamElement, timeScale, duration));
        }
        if (streams.isEmpty()) {
            throw invalid("no StreamIndex");
        }

        final Manifest manifest = new Manifest(duration, timeScale, streams.toArray(new StreamIndex[streams.size()]),
                protectionSystemId, protectionHeader);
        return new SmoothStreamingManifestAdroit(manifest);
    }

    private static Document parseDocument(final byte[] data, final int offset, final int length) throws ContentException {
        try {
            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(false);
            try {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (final ParserConfigurationException e) {
                // Android's own parser knows no such feature and reads no external entities, so
                // it parses on without it.
            }
            factory.setExpandEntityReferences(false);
            final DocumentBuilder builder = factory.newDocumentBuilder();
            return builder.parse(new ByteArrayInputStream(data, offset, length));
        } catch (final SAXException | IOException e) {
            throw new ContentException(ContentException.ContentError.CDN_ERROR, "Manifest is not well-formed XML", e);
        } catch (final ParserConfigurationException e) {
            throw new ContentException(ContentException.ContentError.UNKNOWN_ERROR, "No XML parser available", e);
        }
    }

    private static StreamIndex parseStream(final Element streamElement, final long manifestTimeScale,
            final long manifestDuration) throws ContentException {
        final String type = streamElement.getAttribute("Type");
        final SmoothStreamingStreamType streamType;
        try {
            streamType = SmoothStreamingStreamType.fromString(type);
        } catch (final IllegalArgumentException e) {
            throw invalid("StreamIndex has unknown Type '%s'", type);
        }
        final String url = streamElement.getAttribute("Url");
        if (Strings.isNullOrEmpty(url)) {
            throw invalid("%s StreamIndex has no Url", type);
        }
        final long timeScale = getLong(streamElement, "TimeScale", manifestTimeScale);
        if (timeScale <= 0) {
            throw invalid("%s StreamIndex TimeScale %d is not positive", type, timeScale);
        }

        final List<QualityLevel> qualityLevels = Lists.newArrayList();
        for (final Element levelElement : childElements(streamElement, ELEMENT_QUALITY_LEVEL)) {
            qualityLevels.add(parseQualityLevel(levelElement, streamElement, streamType));
        }
        if (qualityLevels.isEmpty()) {
            throw invalid("%s StreamIndex has no QualityLevel", type);
        }

        // The presentation's end in this stream's time scale ends a last chunk given no duration.
        final long streamEnd = manifestDuration * timeScale / manifestTimeScale;
        final Chunk[] chunks = parseChunks(childElements(streamElement, ELEMENT_CHUNK), streamEnd, type);
        final long declaredChunks = getLong(streamElement, "Chunks", chunks.length);
        if (declaredChunks != chunks.length) {
            throw invalid("%s StreamIndex declares %d chunks but lists %d", type, declaredChunks, chunks.length);
        }

        return new StreamIndex(type, Strings.emptyToNull(streamElement.getAttribute("Name")),
                Strings.emptyToNull(streamElement.getAttribute("Language")), url, timeScale,
                qualityLevels.toArray(new QualityLevel[qualityLevels.size()]), chunks);
    }

    private static QualityLevel parseQualityLevel(final Element levelElement, final Element streamElement,
            final SmoothStreamingStreamType streamType) throws ContentException {
        final long bitrate = getLong(levelElement, "Bitrate", -1);
        if (bitrate <= 0 || bitrate > Integer.MAX_VALUE) {
            throw invalid("QualityLevel has invalid Bitrate %d", bitrate);
        }
        final String fourCC = levelElement.getAttribute("FourCC");
        final String codecPrivateData = Strings.emptyToNull(levelElement.getAttribute("CodecPrivateData"));
        switch (streamType) {
            case VIDEO:
                // A quality level without its own size takes the stream's.
                final int maxWidth = (int) getLong(levelElement, "MaxWidth", getLong(streamElement, "MaxWidth", 0));
                final int maxHeight = (int) getLong(levelElement, "MaxHeight", getLong(streamElement, "MaxHeight", 0));
                return new VideoQualityLevel((int) bitrate, fourCC, codecPrivateData, maxWidth, maxHeight);
            case AUDIO:
                return new AudioQualityLevel((int) bitrate, fourCC, codecPrivateData,
                        (int) getLong(levelElement, "SamplingRate", 0),
                        (int) getLong(levelElement, "Channels", 0),
                        (int) getLong(levelElement, "BitsPerSample", 0),
                        (int) getLong(levelElement, "PacketSize", 0),
                        (int) getLong(levelElement, "AudioTag", 0));
            default:
                return new QualityLevel((int) bitrate, fourCC, codecPrivateData);
        }
    }

    private static Chunk[] parseChunks(final List<Element> chunkElements, final long streamEnd, final String type)
            throws ContentException {
        // First pass: expand repeats into (start, duration) pairs, with -1 for what is not given.
        final List<long[]> entries = Lists.newArrayList();
        long nextStart = 0;
        for (final Element chunkElement : chunkElements) {
            final long start = getLong(chunkElement, "t", -1);
            final long duration = getLong(chunkElement, "d", -1);
            final long repeat = getLong(chunkElement, "r", 1);
            if (repeat < 1 || (repeat > 1 && duration < 0)) {
                throw invalid("%s chunk has invalid repeat count %d", type, repeat);
            }
            long chunkStart = start >= 0 ? start : nextStart;
            for (long i = 0; i < repeat; i++) {
                entries.add(new long[] {chunkStart, duration});
                chunkStart = duration >= 0 ? chunkStart + duration : -1;
            }
            nextStart = chunkStart;
        }

        final Chunk[] chunks = new Chunk[entries.size()];
        for (int i = 0; i < chunks.length; i++) {
            final long[] entry = entries.get(i);
            long start = entry[0];
            if (start < 0) {
                // Follows a chunk whose duration is given only by this chunk's start: not knowable.
                throw invalid("%s chunk %d has no start time", type, i);
            }
            long duration = entry[1];
            if (duration < 0) {
                final long end = (i + 1 < chunks.length) ? entries.get(i + 1)[0] : streamEnd;
                duration = end - start;
            }
            if (duration <= 0) {
                throw invalid("%s chunk %d has no positive duration", type, i);
            }
            if (i > 0 && start < chunks[i - 1].getTimeStamp() + chunks[i - 1].getDuration()) {
                throw invalid("%s chunk %d overlaps the chunk before it", type, i);
            }
            chunks[i] = new Chunk(start, duration);
        }
        if (chunks.length == 0) {
            throw invalid("%s StreamIndex has no chunks", type);
        }
        return chunks;
    }

    private static long getLong(final Element element, final String attribute, final long defaultValue)
            throws ContentException {
        final String value = element.getAttribute(attribute);
        if (Strings.isNullOrEmpty(value)) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (final NumberFormatException e) {
            throw invalid("%s attribute %s is not a number: %s", element.getTagName(), attribute, value);
        }
    }

    private static List<Element> childElements(final Element parent, final String tagName) {
        final List<Element> children = Lists.newArrayList();
        final NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            final Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE && tagName.equals(((Element) node).getTagName())) {
                children.add((Element) node);
            }
        }
        return children;
    }

    @Nullable
    private static Element firstChild(final Element parent, final String tagName, final String childTagName) {
        for (final Element element : childElements(parent, tagName)) {
            for (final Element child : childElements(element, childTagName)) {
                return child;
            }
        }
        return null;
    }

    private static ContentException invalid(final String format, final Object... args) {
        return new ContentException(ContentException.ContentError.CDN_ERROR,
                "Invalid smooth streaming manifest: " + String.format(format, args));
    }
}
