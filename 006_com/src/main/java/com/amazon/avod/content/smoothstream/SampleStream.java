package com.amazon.avod.content.smoothstream;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.downloading.ContentAccessor;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingQualityLevel;
import com.amazon.avod.content.smoothstream.manifest.SmoothStreamingStreamIndex;
import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.memory.DoublingGrowableBuffer;
import com.amazon.avod.media.framework.memory.GrowableBuffer;
import com.amazon.avod.network.DataConnection;
import com.amazon.avod.playback.drm.EncryptedBufferRegion;
import com.amazon.avod.playback.sampling.Sample;
import com.amazon.avod.playback.sampling.SampleCodecData;
import com.amazon.avod.playback.sampling.SampleEncryptionInfo;
import com.amazon.avod.playback.sampling.SampleReadResult;
import com.amazon.avod.playback.sampling.mp4.Fragment;
import com.amazon.avod.playback.sampling.mp4.FragmentParser;
import com.amazon.avod.playback.sampling.mp4.FragmentUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Reads {@link Fragment}s from a {@link FragmentStream} and uses a {@link SmoothStreamingTrackAdapter}
 * to turn the samples they contain into {@link Sample}s, one sample at a time.
 */
@ThreadSafe
class SampleStream {
    
    /**
     * This is only the starting capacity of the IV buffer. getSampleEncryptionInfo grows the
     * buffer for longer IVs.
     */
    private static final int INITIALIZATION_VECTOR_DEFAULT_LENGTH = 8;
    
    /**
     * Synchronizes access to the internally managed {@link Fragment}.
     */
    private final Object mMutex = new Object();
    
    /**
     * The stream providing the {@link Fragment}s that samples are read from.
     */
    private final FragmentStream mFragmentStream;

    /**
     * Provides helper methods to aid in manipulation of an {@link Fragment}.
     */
    private final FragmentUtils mFragmentUtils;
    private final SmoothStreamingPlaybackConfig mConfig;
    private final SmoothStreamingTrackAdapter mAdapter;
    /**
     * Stores the {@link SmoothStreamingStreamIndex} that the {@link #mFragmentStream} is reading from.
     */
    private final SmoothStreamingStreamIndex mStream;
    
    /**
     * A reusable buffer that holds the initialization vector of the sample being read.
     */
    private final GrowableBuffer mIvBuffer;
    
    /*
     * Guarded by mMutex.
     */
    
    /**
     * The {@link Fragment} that is currently being read.
     */
    private Fragment mFragment = null;
    
    /**
     * Stores the URI of the current {@link #mFragment}.
     */
    private SmoothStreamingURI mUri = null;
    
    /**
     * Stores the {@link SampleCodecData} which should correspond to the current
     * {@link #mFragment}.
     */
    private SampleCodecData mCodecData = null;
    
    /**
     * Stores the current sample index being read from within the {@link #mFragment}.
     */
    private int mSampleIndex = Integer.MIN_VALUE;
    
    /**
     * The decode time of the sample that will be read next
     * upon a subsequent {@link #readSampleToBuffer(GrowableBuffer)}.
     */
    private TimeSpan mSampleDecodeTime = null;
    
    /**
     * The position that reading should start from within the next {@link Fragment} after a start or seek,
     * or null if the next fragment should be read from its first sample.
     */
    private TimeSpan mNextFragmentSampleOffset = null;
    
    /**
     * Constructor for {@link SampleStream} that defaults a handful of major components.
     */
    public SampleStream(final ContentSessionContext context,
            final SmoothStreamingStreamIndex stream,
            final FragmentParser fragmentParser,
            final ContentAccessor accessor,
            final ContentManagementEventBus eventBus,
            DataConnection dataConnection){
        // Audio streams get the audio track adapter, and every other stream gets the video one.
        this(stream,
             new FragmentStream(context, stream, fragmentParser, accessor, eventBus, dataConnection),
             new FragmentUtils(),
             SmoothStreamingPlaybackConfig.INSTANCE,
             stream.isAudio() ? new SmoothStreamingAudioTrackAdapter() : new SmoothStreamingVideoTrackAdapter(),
             new DoublingGrowableBuffer(INITIALIZATION_VECTOR_DEFAULT_LENGTH));
    }
    
    @VisibleForTesting
    SampleStream(final SmoothStreamingStreamIndex stream,
            final FragmentStream fragmentStream,
            final FragmentUtils fragmentUtils,
            final SmoothStreamingPlaybackConfig config,
            final SmoothStreamingTrackAdapter adapter,
            final GrowableBuffer ivBuffer) {
        mFragmentStream = fragmentStream;
        mFragmentUtils = fragmentUtils;
        mConfig = config;
        mAdapter = adapter;
        mStream = stream;
        mIvBuffer = ivBuffer;
    }
    
    
    /**
     * Starts the stream at the given start time.
     * 
     * @param startTime The start time to seek to and begin reading samples from the content.
     */
    public void start(final TimeSpan startTime) {
        synchronized(mMutex) {
            // The fragment stream is started first, so if it is already running the
            // IllegalStateException leaves the pending offset unchanged. The offset makes the
            // first fragment start at the sample near startTime instead of at its first sample.
            mFragmentStream.start(startTime);
            mNextFragmentSampleOffset = startTime;
        }
        
    }
    
    /**
     * Stops the underlying {@link FragmentStream} and releases the current fragment.
     */
    public void stop() {
        synchronized (mMutex) {
            mFragmentStream.stop();
            // Releasing clears mFragment, so the first read after a restart loads a new fragment.
            // mUri and mCodecData are kept, so codec data is fetched again only if the quality
            // level changes.
            releaseCurrentFragment();
        }
    }
    
    /**
     * Seeks within the stream starting from the given position.
     * <br>
     * The current fragment is released, as it is not relevant to the new position.
     * @param timePosition The time to seek to in the content.
     */
    public void seekTo(final TimeSpan timePosition) {
        synchronized (mMutex) {
            // The offset applies to the first fragment read after the seek. The fragment currently
            // held belongs to the old position.
            mFragmentStream.seekTo(timePosition);
            mNextFragmentSampleOffset = timePosition;
            releaseCurrentFragment();
        }
    }
    
    /**
     * Attempts to read the next {@link Sample} to the given {@link GrowableBuffer}.
     * This method reads a single sample. Clients must offset the buffer data themselves
     * if a previous sample was also written to the buffer's position 0. 
     * 
     * @param buffer The target buffer that the sample will be written to. If the sample is larger than the buffer,
     *     a "sample larger than destination" result is returned.
     * @return whether or not the read was successful, and if it was successful a {@link Sample} to observe.
     * @throws ContentException error if there were unexpected errors while reading the next sample.
     */
    @Nonnull
    public SampleReadResult readSampleToBuffer(final GrowableBuffer buffer) throws ContentException {
        synchronized (mMutex) {
            // Load the next fragment if there is none being read
            SampleReadResult result;
            // A non-null result means no fragment is available, either at the end of the stream or
            // while one is still downloading. Null means advanceFragment has set mFragment and
            // mSampleIndex.
            if (mFragment == null) { 
                result = advanceFragment();
                if (result != null) {
                    return result; // mFragment is not ready, we will wait the fragment...
                }
            }
            
            // Check if the current sample is too large
            final long sampleSize = mFragment.getSampleSize(mSampleIndex);
            // The configured maximum is checked before the buffer size, so an oversized sample
            // fails the read instead of asking the caller to grow the buffer.
            if (sampleSize > mConfig.getMaximumSampleSizeInBytes()) {
                throw new ContentException(ContentException.ContentError.SAMPLE_TOO_LARGE,
                        String.format("Sample %d from fragment %s is too large at %d bytes.", mSampleIndex, mUri, sampleSize));
            }
            
            // The index is not advanced on this path, so the caller can grow the buffer and retry
            // the same sample.
            if (sampleSize > buffer.getSize()) {
                // Target read buffer is not large enough.
                result = SampleReadResult.getSampleLargerThanDestResult();
            }
            else {
                // mFragment is ready, write the sample into the given buffer.
                mAdapter.writeAdaptedSample(mUri.getQualityLevel(), mFragment, mSampleIndex, buffer.getByteBuffer());
                
                // Determine the additional information we need for the Sample.
                SampleEncryptionInfo sampleEncryptionInfo = getSampleEncryptionInfo(mFragment, mSampleIndex, mIvBuffer);
                // Fragment times are ticks of the stream's time scale, measured from the
                // fragment's start. Adding the URI's presentation time makes them absolute.
                TimeSpan samplePresentationTime = TimeSpan.add(
                        mUri.getPresentationTime(),
                        new TimeSpan(mFragment.getPresentationTime(mSampleIndex), mStream.getTimeScale()));
                TimeSpan sampleDuration = new TimeSpan(mFragment.getSampleDuration(mSampleIndex), mStream.getTimeScale());
                
                // The Sample carries the decode time of the current sample. mSampleDecodeTime is
                // advanced only after this.
                final Sample sample = new Sample(buffer.getBuffer(),
                        (int) sampleSize, mSampleDecodeTime, samplePresentationTime, sampleDuration,
                        isLastSampleInStream(mSampleIndex, mFragment, mUri),
                        mCodecData, mUri.getQualityLevel().getBitrate(),
                        mAdapter.getSampleType(), sampleEncryptionInfo);
                
                // On the last sample the fragment is released instead of advancing. The decode
                // time is recomputed when the next fragment loads.
                if (isLastSampleInFragment(mSampleIndex, mFragment)) {
                    // The next read will load the next fragment.
                    releaseCurrentFragment();
                }
                else {
                    // moves on the position for the next sample to be decoded.
                    mSampleDecodeTime = TimeSpan.add(mSampleDecodeTime, new TimeSpan(mFragment.getSampleDuration(mSampleIndex), mStream.getTimeScale()));
                    ++mSampleIndex;
                }
                
                result = SampleReadResult.getReadyResult(sample);
            }
            
            return result;
        }
    }
    
    /**
     * Obtains the {@link SampleEncryptionInfo} corresponding to the sample at index i from the
     * given {@link Fragment}. If the sample has an IV, but no encrypted regions, then we
     * can assume that the encrypted regions covers the whole sample.
     * 
     * @param fragment The fragment.
     * @param sampleIndex The index of the sample within the fragment to return the {@link SampleEncryptionInfo} for.
     * @param adaptedIvBuffer Writes out adapted ivBytes.
     * @return a {@link SampleEncryptionInfo} object corresponding to the given sample, or null if no such object is found.
     * @throws ContentException if the initialization vector cannot be read
     */
    @Nullable 
    private static SampleEncryptionInfo getSampleEncryptionInfo(final Fragment fragment, final int sampleIndex, final GrowableBuffer adaptedIvBuffer) throws ContentException {
        SampleEncryptionInfo fragmentInfo = fragment.getEncryptionInfo(sampleIndex);
        if (fragmentInfo == null) {
            return null;
        }
        
        ByteBuffer ivByteBuffer = fragmentInfo.getInitializationVectorByteBuffer();
        SampleEncryptionInfo sampleInfo;
        // These stay at -1 until read, so the error message shows which values were captured
        // before the failure.
        int limit = -1;
        int remaining = -1;
        try {
            // Make sure the reusable buffer can hold the IV before copying it.
            adaptedIvBuffer.ensureCapacity(ivByteBuffer.limit());
            limit = ivByteBuffer.limit();
            remaining = ivByteBuffer.remaining();
            // ByteBuffer.get copies limit() bytes from the current position. It throws
            // BufferUnderflowException when fewer bytes remain, which happens whenever the
            // position is past 0.
            ivByteBuffer.get(adaptedIvBuffer.getBuffer(), 0, ivByteBuffer.limit());
            sampleInfo = new SampleEncryptionInfo(fragmentInfo.getEncryptedRegions(), adaptedIvBuffer.getBuffer(), ivByteBuffer.limit());
        } catch (BufferUnderflowException bue) {
            String errorMessage = String.format("ivByteBuffer.limit: %s, ivByteBuffer.remaining: %s", limit, remaining);
            throw new ContentException(ContentException.ContentError.CANNOT_GET_SAMPLE_ENCRYPTION_INFO, errorMessage, bue);
        }
        // A sample that has encryption info but no IV returns null, the same as a sample with no
        // encryption info.
        if (!sampleInfo.hasInitializationVector()) {
            return null;
        }
        
        final byte[] initializationVector = sampleInfo.getInitializationVector();
        final EncryptedBufferRegion[] regions = sampleInfo.getEncryptedRegions();
        // An IV with no regions means the whole sample is encrypted, so a single region starting
        // at 0 with the sample size is built.
        if (initializationVector != null && initializationVector.length > 0 && regions.length == 0) {
            // The whole sample is encrypted
            
            final int sampleSize = (int) fragment.getSampleSize(sampleIndex);
            final EncryptedBufferRegion[] singletonRegions = {
                    new EncryptedBufferRegion(0, sampleSize)
            };
            return new SampleEncryptionInfo(singletonRegions, sampleInfo.getInitializationVector(), sampleInfo.getInitializationVectorLength());
        }
        
        return sampleInfo;
    }
    
    /**
     * Attempts to load the next {@link Fragment} into {@link #mFragment}. On success, the starting sample is
     * calculated from {@link #mNextFragmentSampleOffset} (or the first sample) and set to {@link #mSampleIndex}.
     * 
     * <br><br>If the next fragment is not available yet, a waiting-for-IO result is returned.
     * 
     * @returns a {@link SampleReadResult} regarding the status of the stream after calling this method,
     * or null if a Fragment has been successfully advanced.
     * @throws ContentException if reading the next Fragment failed.
     */
    @Nullable
    private SampleReadResult advanceFragment() throws ContentException {
        SampleReadResult result = null;
        
        Preconditions.checkState(Thread.holdsLock(mMutex));
        Preconditions.checkState(mFragment == null);
        
        // The two non-null results are no more data once the fragment stream has ended, and
        // waiting for IO while the next fragment is not ready.
        if (!mFragmentStream.hasNext()) {
            result = SampleReadResult.getNoMoreDataResult();
        }
        else {
            FragmentStream.FragmentWrapper fragmentWrapper = mFragmentStream.readNext();
            
            if (fragmentWrapper == null) {
                // The stream has more data, but it is not available yet.
                result = SampleReadResult.getWaitingForIOResult();
            }
            else {
                // A fragment was read; update the codec data and the starting sample index.
                SmoothStreamingQualityLevel oldQuality = null;
                // Quality levels are compared by reference. For the first fragment oldQuality is
                // null, so codec data is always fetched.
                if (mUri != null) {
                    oldQuality = mUri.getQualityLevel();
                }
                SmoothStreamingQualityLevel newQuality = fragmentWrapper.getURI().getQualityLevel();
                
                // Renew Codec data
                if (oldQuality != newQuality) {
                    mCodecData = mAdapter.getSampleCodecData(newQuality);
                }
                
                // Update mFragment
                mFragment = fragmentWrapper.getFragment();
                mUri = fragmentWrapper.getURI();
                
                // The offset is used only by the first fragment after a start or seek. Later
                // fragments start at sample 0.
                if (mNextFragmentSampleOffset != null) {
                    // Start from the sample near the requested offset.
                    mSampleIndex = mFragmentUtils.getSampleNear(mFragment, mUri.getPresentationTime(), mNextFragmentSampleOffset);
                    mNextFragmentSampleOffset = null;
                }
                else {
                    mSampleIndex = 0;
                }
                
                // Reset decode time associated with whatever the current sample index is
                long advanceTime = 0;
                // Example: starting at sample 3 with sample durations of 10, 10 and 20 ticks gives
                // an advanceTime of 40. That is added to the fragment's presentation time in the
                // stream's time scale.
                for (int i = 0; i < mSampleIndex; ++i) {
                    advanceTime += mFragment.getSampleDuration(i);
                }
                mSampleDecodeTime = TimeSpan.add(
                        mUri.getPresentationTime(),
                        new TimeSpan(advanceTime, mStream.getTimeScale()));
            }
        }
        return result;
    }
    
    
    /**
     * Release the current fragment if necessary.
     */
    private void releaseCurrentFragment() {
        Preconditions.checkState(Thread.holdsLock(mMutex));
        
        if (mFragment != null) {
            mFragment.release();
            mFragment = null;
        }
    }
    
    /**
     * @param sampleIndex - the index representing the sample in the fragment
     * @param fragment - the {@link Fragment} to query <code>sampleIndex</code> in
     * @return whether or not the current sample is the last within the {@link Fragment}
     */
    private static boolean isLastSampleInFragment(final int sampleIndex, final Fragment fragment) {
        return sampleIndex == fragment.getSampleCount() - 1;
    }
    
    /**
     * @param sampleIndex - the index representing the sample in the fragment
     * @param fragment - the {@link Fragment} to query <code>sampleIndex</code> in
     * @param uri - the {@link SmoothStreamingURI} to query whether the fragment is the last in the stream.
     * @return whether or not the current sample is the last within the stream.
     */
    private static boolean isLastSampleInStream(final int sampleIndex, final Fragment fragment, final SmoothStreamingURI uri) {
        // This is true only for the last sample of a fragment whose URI is marked last in the
        // stream.
        return isLastSampleInFragment(sampleIndex, fragment) && uri.isLastInStream();
    }
}
