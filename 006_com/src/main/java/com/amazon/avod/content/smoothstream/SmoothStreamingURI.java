package com.amazon.avod.content.smoothstream;

import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingManifest;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingQualityLevel;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingStreamIndex;
import com.amazon.avod.media.TimeSpan;

import javax.annotation.Nullable;

/**
 * Represents a URI in a SmoothStreaming manifest.
 */
public class SmoothStreamingURI {
    /**
     * Identifies one chunk by manifest, stream, quality level and chunk index; the quality level
     * may be null.
     */
    private final SmoothStreamingManifest mManifest;
    private final SmoothStreamingStreamIndex mStream;
    private final SmoothStreamingQualityLevel mQuality;
    private final int mChunkIndex;

    /**
     * Constructs a SmoothStreamingURI
     * @param manifest the Manifest of the Stream this belongs to
     * @param stream the Stream this Chunk belongs to
     * @param qualityLevel the quality level this URI refers to
     * @param chunkIndex the chunk number within the stream
     */
    public SmoothStreamingURI(final SmoothStreamingManifest manifest, final SmoothStreamingStreamIndex stream, final SmoothStreamingQualityLevel qualityLevel, final int chunkIndex) {
        mManifest = manifest;
        mStream = stream;
        mQuality = qualityLevel;
        mChunkIndex = chunkIndex;
    }

    /**
     * Constructs a SmoothStreamingURI
     * @param manifest the Manifest of the Stream this belongs to
     * @param stream the Stream this Chunk belongs to
     * @param chunkIndex the chunk number within the stream
     */
    public SmoothStreamingURI(final SmoothStreamingManifest manifest, final SmoothStreamingStreamIndex stream, final int chunkIndex) {
        // Without a quality level, getAbsoluteUrl throws NullPointerException when it fills in the
        // bitrate.
        this(manifest, stream, null, chunkIndex);
    }

    // Getters
    public SmoothStreamingManifest getManifest() {
        return mManifest;
    }
    public TimeSpan getPresentationTime() {
        return mStream.getChunkTime(getChunkIndex());
    }

    /**
     * Gets the next SmoothStreamingURI in this stream.
     * @return Null if this is the final chunk within the stream
     */
    public SmoothStreamingURI getNextURI() {
        // The quality level carries over to the next URI; for example, with 10 chunks, index 9 has
        // no next URI.
        int endIndex = mStream.getNumChunks();
        int nextIndex = getChunkIndex() + 1;
        return nextIndex >= endIndex ? null : new SmoothStreamingURI(getManifest(), getStream(), getQualityLevel(), nextIndex);
    }

    public boolean isLastInStream() {
        return getNextURI() == null;
    }

    /**
     * Allows you to generate SmoothStreamingURIs for other qualities of the same chunk.
     * @param usingQuality the quality level you need the URI for
     * @return SmoothStreamingURI for selected quality level
     */
    public SmoothStreamingURI getSmoothStreamingUriForQuality(final SmoothStreamingQualityLevel usingQuality) {
        return new SmoothStreamingURI(getManifest(), getStream(), usingQuality, getChunkIndex());
    }

    public TimeSpan getDuration() {
        return mStream.getChunkDuration(getChunkIndex());
    }
    public boolean isAudio() {
        return mStream.isAudio();
    }
    public boolean isVideo() { return mStream.isVideo(); }
    public SmoothStreamingStreamIndex getStream() { return mStream; }
    @Nullable
    public SmoothStreamingQualityLevel getQualityLevel() { return mQuality; }
    public int getChunkIndex() { return mChunkIndex; }

    public boolean isValid() {
        // Valid means below the chunk count, for example 0 through 9 for 10 chunks.
        return mChunkIndex < mStream.getNumChunks();
    }

    private static final String MANIFEST = "Manifest";

    /**
     * Gets an 'absolute' URL to this particular chunk of data (including host)
     * @param manifestUrl The URL of the manifest file, including host and query string (security tokens)
     * @return absolute URL to this file fragment
     */
    public String getAbsoluteUrl(final String manifestUrl) {
        // strip query string
        int argumentDelimiterPosition = manifestUrl.indexOf('?');
        // Only the part before the first '?' is kept, so query tokens from the manifest URL never
        // reach chunk URLs.
        String manifestUrlWithoutQuerystring = (argumentDelimiterPosition >= 0) ? manifestUrl.substring(0, argumentDelimiterPosition) : manifestUrl;

        // strip generic manifest name
        if (!manifestUrlWithoutQuerystring.toLowerCase().endsWith(MANIFEST.toLowerCase())) {
            throw new IllegalArgumentException("Manifest URL does not end with 'Manifest'");
        }
        // The suffix test ignores case, and the 8 characters of "Manifest" are removed whatever
        // their case.
        String hostAndUri = manifestUrlWithoutQuerystring.substring(0, manifestUrlWithoutQuerystring.length() - MANIFEST.length());

        // add absolute chunk URL to host and manifest path
        String relativeUrl = mStream.getUrl();

        // fill in the bitrate and start time placeholders of the stream URL template
        relativeUrl = relativeUrl.replace("{bitrate}", Integer.toString(mQuality.getBitrate()));
        // Uses the stream's raw chunk timestamp, not the TimeSpan presentation time; with bitrate
        // 1500000, "{bitrate}" becomes "1500000".
        relativeUrl = relativeUrl.replace("{start time}", Long.toString(mStream.getChunkTimestamp(mChunkIndex)));
        return hostAndUri + relativeUrl;
    }

    @Override
    public String toString() {
        return String.format("(%s - %s - %d)", mStream, mQuality, mChunkIndex);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (getClass() != obj.getClass()) {
            return false;
        } else {
            SmoothStreamingURI other = (SmoothStreamingURI)obj;
            // Stream, manifest and quality compare by reference, so equal-looking levels held in
            // distinct objects make the URIs unequal.
            return (other.getStream() == getStream()) &&
                    (other.getManifest() == getManifest()) &&
                    (other.getQualityLevel() == getQualityLevel()) &&
                    (other.getChunkIndex() == getChunkIndex());
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Built only from the chunk index, stream index and bitrate, which equal URIs always
        // share; a null quality hashes as bitrate 0.
        result = prime * result + Integer.valueOf(getChunkIndex()).hashCode();
        result = prime * result + Integer.valueOf(mStream.getIndex()).hashCode();
        result = prime * result + Integer.valueOf(mQuality == null ? 0 : mQuality.getBitrate()).hashCode();

        return result;
    }
}
