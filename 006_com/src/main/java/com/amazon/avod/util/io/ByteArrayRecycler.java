package com.amazon.avod.util.io;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * This is not thread-safe! It's expected that you either create one per thread otherwise you synchronize
 * on your invocations to {@link ByteArrayRecycler#requestByteArray(int)}
 */
@NotThreadSafe
public class ByteArrayRecycler {
    private byte[] mByteArray = null;

    /**
     * WARNING: you should not store or use the returned array for longer than required versus a new byte[] because
     * you'll be taking away the array from other clients that also use this recycler. Using it beyond the
     * this defeats the purpose of the recycler because it in turn would just allocate a new array for an
     * overlapping call using this recycler or it could override parts of the returned array and cause
     * bugs in your logic.
     * 
     * @param requestedByteArraySize the minimum number of bytes you need. If it's larger than the max size
     *          asked before then a new array of the requested size will be created internally and returned
     * @return a byte array of {@code requestedByteArraySize} or larger.
     */
    @SuppressWarnings("PMD.MethodReturnsInternalArray")
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(
            value = "EI_EXPOSE_REP",
            justification = "internal byte array exposed for reuse for performance reasons")
    public byte[] requestByteArray(final int requestedByteArraySize) {
        // The array only grows: a smaller request gets the held array back, so it may be longer
        // than asked and still holds bytes from earlier use. Callers must rely on the size they
        // requested, not on its length.
        if (mByteArray == null || mByteArray.length < requestedByteArraySize) {
            // The old array is dropped, not copied, so anything written into it before growth is
            // not carried over.
            mByteArray = new byte[requestedByteArraySize];
        }
        return mByteArray;
    }
}
