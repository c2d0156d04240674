/*
 * Exposes a native sample-encryption object to Java by holding its pointer and fetching encryption
 * data through native methods on demand. setData points the instance at a new native object, reads
 * the IV length at once and clears the cached regions and IV so that they are rebuilt lazily.
 * Region objects and the IV buffer come from SspkPool, and release returns them to it.
 */
package com.amazon.avod.playback.sampling.mp4;

import com.amazon.avod.playback.drm.EncryptedBufferRegion;
import com.amazon.avod.playback.sampling.SampleEncryptionInfo;

import java.nio.ByteBuffer;

public final class CSampleEncryptionInfo extends SampleEncryptionInfo {
    private EncryptedBufferRegion[] mEncryptedRegions;
    private int mInitializationVectorLength = 0;
    private ByteBuffer mInitializationVector;
    private long mPointer;
    private int mNumEncryptedRegions;
    
    /**
     * Passes nulls and zero to the base because every getter is overridden to read from the native
     * object.
     */
    CSampleEncryptionInfo() {
        // no need to pass EBR, IV to super - will be overriding get* methods
        super(null, null, 0);
    }

    /**
     * @param pointer The address of the CSampleEncryptionInfo native object.
     * @param numEncRegion The number of encrypted regions.
     */
    void setData(final long pointer, final int numEncRegion) {
        mPointer = pointer;
        mNumEncryptedRegions = numEncRegion;

        // IV length is read eagerly, while regions and IV bytes wait until a getter asks for them.
        mInitializationVectorLength = getIVLengthNative(mPointer);
        
        // reset EBR, IV
        mEncryptedRegions = null;
        mInitializationVector = null;
    }
    
    @Override
    public int getInitializationVectorLength() {
        return mInitializationVectorLength;
    }

    @Override
    public EncryptedBufferRegion[] getEncryptedRegions() {
        if (mEncryptedRegions == null) {
        	// Built once per setData; later calls return the same cached array.
        	mEncryptedRegions = new EncryptedBufferRegion[mNumEncryptedRegions];
        	// metadata holds (offset, length) pairs, one per region
        	final int buffer[] = getEncryptedRegionsMetaData(mPointer, mNumEncryptedRegions);
        	int bufferIndex = 0;
        	for (int i =0; i < mNumEncryptedRegions; ++i) {
        		// Java evaluates arguments left to right, so region i gets buffer[2i] as its first
        		// argument and buffer[2i+1] as its second.
        		mEncryptedRegions[i] = SspkPool.checkOutEbrObj(buffer[bufferIndex++], buffer[bufferIndex++]);
        	}
        }
        
        return mEncryptedRegions;
    }

    @Override
    public byte[] getInitializationVector() {

    	if (mInitializationVector == null) {
    		// Shares the cached field with getInitializationVectorByteBuffer, so whichever getter
    		// runs first decides how the IV is filled.
    		mInitializationVector = getInitializationVectorNative(mPointer);
    	}

    	// copy out, since callers expect byte[]
    	final int limit = mInitializationVector.limit();
    	final byte[] buffer = new byte[limit]; 
    	// Reads through a duplicate so the copy does not move the cached buffer's position.
    	mInitializationVector.duplicate().get(buffer, 0, limit);
    	return buffer;
    }
    
    @Override
    public ByteBuffer getInitializationVectorByteBuffer() {
    	
    	if (mInitializationVector == null) {
            // Pooled buffer of the IV length, filled through its backing array by the native call
            // and then made readable.
            mInitializationVector = SspkPool.checkOutByteBufferObj(mInitializationVectorLength);
            getInitializationVectorNativeModed(mPointer, mInitializationVector.array());
            SspkPool.makeByteBufferReadable(mInitializationVector, mInitializationVectorLength);
    	}

    	return mInitializationVector;
    }
    
    /**
     * setData only drops the references, so pooled regions and the IV buffer are handed back to
     * the pool here.
     */
    void release() {
    	// check in each pooled region individually
    	if (mEncryptedRegions != null) {
	    	for (EncryptedBufferRegion ebr : mEncryptedRegions) {
	    		if (ebr != null) {
	    			SspkPool.checkInEbrObj((CEncryptedBufferRegion) ebr);
	    		}
	    	}
    	}
        if (mInitializationVector != null) {
            SspkPool.checkInByteBufferObj(mInitializationVector);
        }
    }

    private native int getIVLengthNative(long pointer);
    
    private native EncryptedBufferRegion[] getEncryptedRegionsNative(long pointer);
    private native int[] getEncryptedRegionsMetaData(long pointer, int numEncRegion);

    private native ByteBuffer getInitializationVectorNative(long pointer);
    private native void getInitializationVectorNativeModed(long pointer, byte buffer[]);
}
