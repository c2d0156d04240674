/*
 * Drives playback of a Smooth Streaming session by pairing one video and one audio sample stream,
 * built by a factory once initialize supplies the session context, content accessor and
 * ready-to-watch checker. Start and seek positions are first snapped to the start of the video
 * chunk that contains them, written to the context's play position, then passed to both streams.
 * Each sample read goes to the stream for the requested type. If a chunk is corrupt during a
 * download that already holds more content past it, the chunk is skipped by seeking to the next
 * video chunk boundary; otherwise the underlying cause is rethrown. Encryption data, duration and
 * audio/video configurations come from the manifest and the quality configuration.
 */
package com.amazon.avod.content.smoothstream;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.downloading.ContentAccessor;
import com.amazon.avod.content.exceptions.CorruptDataStreamException;
import com.amazon.avod.content.readytowatch.ReadyToWatch;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingAudioQualityLevel;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingManifest;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingProtectionHeader;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingQualityLevel;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingStreamIndex;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingVideoQualityLevel;
import com.amazon.avod.content.smoothstream.quality.defaults.DefaultQualityConfiguration;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.framework.memory.GrowableBuffer;
import com.amazon.avod.media.playback.util.AspectRatio;
import com.amazon.avod.media.playback.util.AudioConfig;
import com.amazon.avod.media.playback.util.VideoConfig;
import com.amazon.avod.playback.PlaybackSessionProtocol;
import com.amazon.avod.playback.sampling.SampleReadResult;
import com.amazon.avod.playback.sampling.SampleType;
import com.amazon.avod.playback.sampling.mp4.FragmentParser;
import com.amazon.avod.util.Base64;
import com.amazon.avod.util.DLog;
import com.google.common.base.Preconditions;

import java.io.IOException;

/**
 * A Smooth Streaming Content Session implementation.
 */
public class SmoothStreamingSessionProtocol implements PlaybackSessionProtocol {
    /**
     * This is set only by initialize, and the other methods read it, so initialize must run before
     * start, seekTo or getNextSample.
     */
    private ContentSessionContext mContext;

    private SmoothStreamingManifest mManifest;
    /**
     * This is the video stream index chosen for the session. All start and seek positions snap to
     * its chunk boundaries, and audio corruption recovery maps back onto it.
     */
    private SmoothStreamingStreamIndex mVideoStreamIndex;

    private SampleStream mVideoStream;
    private SampleStream mAudioStream;

    private final SmoothStreamingStreamFactory mStreamFactory;
    private final DefaultQualityConfiguration mQualityConfiguration;
    private final FragmentParser mFragmentParser;

    private ContentAccessor mAccessor;
    private ReadyToWatch mReadyToWatch;

    /**
     * The stream objects are not built here, because they need the session context that arrives
     * later through initialize.
     */
    public SmoothStreamingSessionProtocol(
            final FragmentParser fragmentParser,
            final SmoothStreamingStreamFactory streamFactory,
            final DefaultQualityConfiguration qualityConfiguration) {
        mQualityConfiguration = qualityConfiguration;
        mFragmentParser = fragmentParser;
        mStreamFactory = streamFactory;
    }

    /**
     * Must be called before any playback method. It binds the context, manifest, video index and
     * accessor, then builds the two sample streams from them.
     */
    public void initialize(
            final ContentSessionContext context,
            final ContentAccessor contentAccessor,
            final ReadyToWatch readyToWatch) {
        mContext = context;

        mManifest = context.getManifest();
        mVideoStreamIndex = context.getStreamSelections().getVideoStream();

        mAccessor = contentAccessor;
        mReadyToWatch = readyToWatch;

        mVideoStream = mStreamFactory.newVideoStream(context, mAccessor);
        mAudioStream = mStreamFactory.newAudioStream(context, mAccessor);
    }


    @Override
    public boolean canResumeFromTime(final TimeSpan position) {
        return mReadyToWatch.canResumeFromTime(position).isReadyToWatch();
    }

    @Override
    public boolean canStartWatchingFromTime(final TimeSpan position) {
        return mReadyToWatch.canStartWatchingFromTime(position).isReadyToWatch();
    }

    @Override
    public SampleReadResult getNextSample(final SampleType sampleType, final GrowableBuffer destination)
            throws MediaException {
        final SampleStream requestedStream;

        // Any sample type other than VIDEO_SAMPLE is read from the audio stream.
        if (sampleType == SampleType.VIDEO_SAMPLE) {
            requestedStream = mVideoStream;
        } else {
            requestedStream = mAudioStream;
        }

        SampleReadResult result;

        try {
            result = requestedStream.readSampleToBuffer(destination);
        } catch (final CorruptDataStreamException e) {
            // The corrupt chunk's URI locates the failure. Its start time plus its duration gives
            // the time just past it; for example, a chunk at 20s lasting 2s gives 22s.
            final SmoothStreamingURI e_uri = e.getURI();
            final TimeSpan nextUriTime = TimeSpan.add(e_uri.getPresentationTime(), e_uri.getDuration());

            // This is true only when the accessor already holds content beyond the corrupt chunk,
            // which is what makes skipping the chunk worthwhile.
            final boolean downloadedMoreContent =
                    mAccessor.getDownloadedTimeAfterPosition(nextUriTime).greaterThan(TimeSpan.ZERO);

            // If there is another available value to be read, and this is a download.
            if (mContext.isDownload() && downloadedMoreContent) {
                // Jump over the corrupt chunk.
                final TimeSpan nextSafeSeek = getNextSafeVideoTimeStamp(e.getURI().getStream(), e.getURI().getChunkIndex());

                // A null seek target means nothing follows the corrupt chunk, so the read reports
                // no more data instead of seeking.
                DLog.warnf("Unable to repair corrupt data stream due to %s; seeking to %s",
                        e, (nextSafeSeek == null) ? "End of stream" : nextSafeSeek.toString());

                if (nextSafeSeek == null) {
                    result = SampleReadResult.getNoMoreDataResult();
                } else {
                    // Seeking moves both streams to a video boundary past the bad chunk. The
                    // caller is told to wait for I/O and then read again.
                    seekTo(nextSafeSeek);
                    result = SampleReadResult.getWaitingForIOResult();
                }
            } else {
                // Unrecoverable.
                throw e.getCause();
            }
        }

        return result;
    }

    /**
     * @return The next presentation time to start reading from a video stream. If the stream is already video,
     * this will be the direct equivalent; if not, this will be the next video stream chunk time after the
     * chunk time provided.
     */
    protected TimeSpan getNextSafeVideoTimeStamp(final SmoothStreamingStreamIndex streamIndex, final int chunkIndex) {
        final TimeSpan nextSafeSeek;

        // The last-chunk check comes first, so chunkIndex + 1 is never looked up past the end of
        // the stream.
        if (streamIndex.isLastChunk(chunkIndex)) {
            // There is nothing after this chunk in the stream.
            nextSafeSeek = null;
        } else if (streamIndex.isVideo()) {
            nextSafeSeek = streamIndex.getChunkTime(chunkIndex + 1);
        } else {
            // Audio and video chunks need not line up, so the start of the next audio chunk is
            // mapped onto the video index.
            final TimeSpan desiredTimeStamp = streamIndex.getChunkTime(chunkIndex + 1);

            // The lookup may land on a video chunk that starts before the desired time. For
            // example, with a desired time of 8s and video chunks at 6s and 10s, the loop below
            // steps from the 6s chunk to the 10s chunk.
            int videoIndex = mVideoStreamIndex.getChunkIndex(desiredTimeStamp);
            TimeSpan videoChunkTime = mVideoStreamIndex.getChunkTime(videoIndex);

            // Loop, looking for the next video time >= desired time.
            while (videoChunkTime.compareTo(desiredTimeStamp) < 0) {
                // Reaching the end of the video stream before the desired time yields null, the
                // same end-of-stream signal used above.
                if (mVideoStreamIndex.isLastChunk(videoIndex)) {
                    // There is nothing after the desired time.
                    return null;
                }

                videoIndex++;
                videoChunkTime = mVideoStreamIndex.getChunkTime(videoIndex);
            }
            nextSafeSeek = videoChunkTime;
        }

        return nextSafeSeek;
    }

    @Override
    public void seekTo(final TimeSpan seekPosition) {
        // Both streams seek to the same video chunk start; for example, a seek to 7s inside a
        // video chunk spanning 6s to 10s becomes 6s.
        final TimeSpan calculatedSeekPosition = resolveTimeToVideoStreamBoundary(seekPosition);

        // The context records the snapped position, not the requested one, before the streams
        // move.
        setPlayPosition(calculatedSeekPosition);

        mVideoStream.seekTo(calculatedSeekPosition);
        mAudioStream.seekTo(calculatedSeekPosition);
    }

    @Override
    public boolean isEncryptedContent() {
        // Encryption is judged only by whether the manifest carries a protection header.
        return getEncodedEncryptionHeader() != null;
    }

    @Override
    public String getEncodedEncryptionHeader() {
        final SmoothStreamingProtectionHeader header = mManifest.getProtectionHeader();
        return header != null ? header.getBase64EncodedData() : null;
    }

    @Override
    public byte[] getEncryptionInitializationData() throws ContentException {
        final String encodedHeader = getEncodedEncryptionHeader();
        final byte[] rawHeader;

        // Unprotected content yields null rather than an empty array.
        if (encodedHeader == null) {
            rawHeader = null;
        }else {
            try {
                rawHeader = Base64.decode(encodedHeader);
            } catch (final IOException e) {
                // Malformed Base64 in the manifest header is reported as a ContentException rather
                // than an IOException.
                throw new ContentException(ContentException.ContentError.INVALID_BASE64_DATA, e);
            }
        }

        return rawHeader;
    }

    @Override
    public TimeSpan getContentLength() {
        return mManifest.getDuration();
    }

    @Override
    public AudioConfig getAudioConfig() throws ContentException {
        // Audio settings come from the quality configuration's choice for this context. The FourCC
        // feeds both the codec field and the stream type lookup.
        final SmoothStreamingAudioQualityLevel audioQuality = mQualityConfiguration.getAudioQuality(mContext);
        final AudioConfig config = new AudioConfig(
                audioQuality.getFourCC(),
                AudioStreamType.valueOf(audioQuality.getFourCC()),
                audioQuality.getSampleRate(),
                audioQuality.getNumChannels(),
                audioQuality.getBitrate());

        return config;
    }

    @Override
    public VideoConfig getVideoConfig() throws ContentException {
        final SmoothStreamingVideoQualityLevel initialVideoQuality = mQualityConfiguration.getVideoQuality(mContext);
        // The initial aspect ratio uses the maximum dimensions of the starting video quality.
        final AspectRatio initialAspectRatio = new AspectRatio(initialVideoQuality.getMaxWidth(), initialVideoQuality.getMaxHeight());

        final SmoothStreamingQualityLevel[] qualityLevels = mContext.getManifest().getVideoStream().getSortedQualityLevels();
        // The last entry of the sorted levels is treated as the highest quality, so this needs a
        // non-empty level list whose entries are video levels.
        final SmoothStreamingVideoQualityLevel maxVideoQuality = (SmoothStreamingVideoQualityLevel)qualityLevels[qualityLevels.length - 1];
        final AspectRatio maxAspectRatio = new AspectRatio(maxVideoQuality.getMaxWidth(), maxVideoQuality.getMaxHeight());

        return new VideoConfig(initialVideoQuality.getFourCC(), initialAspectRatio, maxAspectRatio);
    }

    @Override
    public void start(final TimeSpan startTime) {
        // Start snaps to a video chunk boundary in the same way as seek, so both streams begin at
        // the same time.
        final TimeSpan calculatedStartTime = resolveTimeToVideoStreamBoundary(startTime);
        setPlayPosition(calculatedStartTime);

        mVideoStream.start(calculatedStartTime);
        mAudioStream.start(calculatedStartTime);
    }

    @Override
    public void stop() {
        DLog.log("Stopping SmoothStreamingSession.");

        mAudioStream.stop();
        mVideoStream.stop();
        mFragmentParser.release();
    }

    @Override
    public void setPlayPosition(final TimeSpan position) {
        // The position is stored in the context's state rather than in this object.
        mContext.getState().setPlayPosition(position);
    }

    /**
     * Resolves the given position to the start time of the video chunk it falls in.
     */
    private TimeSpan resolveTimeToVideoStreamBoundary(final TimeSpan seekPosition) {
        // Negative positions are rejected with IllegalArgumentException; zero is allowed.
        Preconditions.checkArgument(seekPosition.compareTo(TimeSpan.ZERO) >= 0, "Negative seek position ", seekPosition);

        final int chunkIndex = mVideoStreamIndex.getChunkIndex(seekPosition);
        final TimeSpan calculatedSeekPosition = mVideoStreamIndex.getChunkTime(chunkIndex);

        DLog.devf("Original seek position %s, calculated position = %s", seekPosition, calculatedSeekPosition);

        return calculatedSeekPosition;
    }

}
