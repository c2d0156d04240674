/*
 * Routes bulk writes into a BufferedOutputStream through a RetriableOperation. write stores its
 * arguments in fields and then starts the operation, whose retry writes those stored bytes.
 * Because every attempt reads the same fields, they must stay unchanged until write returns; other
 * write overloads go to the decorator without the operation.
 */
package com.amazon.avod.fileio;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A thin wrapper around {@link BufferedOutputStream} whose writes go through a {@link RetriableOperation}.  This class
 * should only be used in case-by-case bases.  In general, {@link RetriableOperation} should be used directly.
 */
public class RetriableBufferedOutputStream extends OutputStreamDecorator {
    /**
     * The caller's array is held without copying, so the caller must not change it before write
     * returns.
     */
    private byte[] mBytes;
    private int mOffset;
    private int mLength;
    private final RetriableOperation<Void> mRetriableOperation = new RetriableOperation<Void>() {
        @Override
        public Void retry() throws IOException {
            actualWrite();
            return null;
        }
    };

    public RetriableBufferedOutputStream(final OutputStream out) {
        super(new BufferedOutputStream(out));
    }

    public RetriableBufferedOutputStream(final OutputStream out, final int size) {
        super(new BufferedOutputStream(out, size));
    }

    synchronized void actualWrite() throws DiskIOException {
        super.write(mBytes, mOffset, mLength);
    }

    @Override
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(
            value="EI_EXPOSE_REP2",
            justification="copying the bytes input to mBytes would result in high overhead (this would "
                            + "effectively write twice). it is not worth ensuring that it is truly immutable"
            )
    public synchronized void write(final byte[] bytes, final int offset, final int length) throws DiskIOException {
        // Storing the arguments and starting the operation under one lock keeps a concurrent write
        // from replacing them before an attempt reads them; actualWrite takes the same lock.
        mBytes = bytes;
        mOffset = offset;
        mLength = length;
        mRetriableOperation.call();
    }
}
